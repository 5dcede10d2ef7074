package com.quatetix.devicev4.util.encoders;

/**
 * Base64 (RFC 4648 alphabet, with padding) over byte arrays.
 */
public class Base64 {

	/**
	 * Encodes without line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes; line breaks and other characters outside the alphabet are skipped. Bad padding
	 * throws IllegalArgumentException.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
