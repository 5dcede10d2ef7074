package com.quatetix.devicev4.util;

/**
 * Hex dumps for console and log output.
 */
public class PrintUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case hex, bytes separated by a space, 16 bytes per line ("\n" between lines, none at the
	 * end); null gives "null" and an empty array "".
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(i % 16 == 0 ? '\n' : ' ');
			}
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}
}
