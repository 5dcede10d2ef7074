package com.quatetix.devicev4.util;

/**
 * IP address checks.
 */
public class IpUtil {

	/**
	 * True for an IPv4 dotted quad: four decimal parts of 1 to 3 digits, each 0 to 255.
	 */
	public static boolean ipCheck(String ip) {
		if (ip == null) {
			return false;
		}
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() < 1 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
