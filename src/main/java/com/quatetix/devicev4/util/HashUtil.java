package com.quatetix.devicev4.util;

/**
 * Checks of hash and MAC algorithm ids. Hash ids: SM3 1, SHA1 2, SHA256 4, SHA512 8, SHA384 0x10,
 * SHA224 0x20.
 */
public class HashUtil {

	/**
	 * One of the six hash ids.
	 */
	public static boolean isRightAlg(int alg) {
		switch (alg) {
		case 0x01:
		case 0x02:
		case 0x04:
		case 0x08:
		case 0x10:
		case 0x20:
			return true;
		default:
			return false;
		}
	}

	/**
	 * HMAC takes any of the hash ids.
	 */
	public static boolean isRightHmacAlg(int alg) {
		return isRightAlg(alg);
	}

	/**
	 * The hash ids accepted for PBKDF2. SM3 is included: the demo offers it with the SHA family.
	 */
	public static boolean isRightSHAAlg(int alg) {
		return isRightAlg(alg);
	}

	/**
	 * CMAC is named by the ECB id of its cipher: SM4 0x2001 or AES 0x401.
	 */
	public static boolean isRightCmacAlg(int alg) {
		return alg == 0x2001 || alg == 0x401;
	}

	/**
	 * GMAC is named by the GCM id of its cipher: SM4 0x2040 or AES 0x440.
	 */
	public static boolean isRightGmacAlg(int alg) {
		return alg == 0x2040 || alg == 0x440;
	}
}
