package com.quatetix.devicev4.util;

/**
 * Byte helpers. Ints and longs are little-endian: the byte layout of the GM/T 0018 structures
 * handed to native libraries on x86 and Arm, also used by the HSM command protocol.
 */
public class BytesUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case hex of the bytes, no separators; null gives "null".
	 */
	public static String bytes2hex(byte[] data) {
		if (data == null) {
			return "null";
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[data[i] & 0x0F];
		}
		return new String(out);
	}

	public static String hexEncode(byte[] data) {
		return bytes2hex(data);
	}

	/**
	 * Reads hex digits of either case; white space is skipped. An odd count or another character
	 * throws IllegalArgumentException.
	 */
	public static byte[] hex2bytes(String hex) {
		String s = hex.replaceAll("\\s", "");
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd hex length: " + s.length());
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex string: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static byte[] int2bytes(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static int bytes2int(byte[] data) {
		return bytes2int(data, 0);
	}

	public static int bytes2int(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}

	public static byte[] longToBytes(long value) {
		byte[] out = new byte[8];
		for (int i = 0; i < 8; i++) {
			out[i] = (byte) (value >>> (8 * i));
		}
		return out;
	}

	public static long bytes2Long(byte[] data) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}

	/**
	 * Same length and content; two nulls are equal.
	 */
	public static boolean isEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static byte[] subbytes(byte[] data, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(data, offset, out, 0, length);
		return out;
	}
}
