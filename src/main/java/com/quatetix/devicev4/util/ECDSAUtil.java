package com.quatetix.devicev4.util;

/**
 * Checks of ECDSA curve families and key sizes.
 */
public class ECDSAUtil {

	/** NIST prime curves P-192 … P-521. */
	private static final int CURVE_P = 524289;
	/** NIST Koblitz curves K-163 … K-571. */
	private static final int CURVE_K = 524290;
	/** NIST binary curves B-163 … B-571. */
	private static final int CURVE_B = 524291;
	/** Brainpool r1 curves 160 … 512. */
	private static final int CURVE_BRAINPOOL_R1 = 524292;
	/** Brainpool t1 curves 160 … 512. */
	private static final int CURVE_BRAINPOOL_T1 = 524293;

	private static final int[] P_BITS = { 192, 224, 256, 384, 521 };
	private static final int[] K_B_BITS = { 163, 233, 283, 409, 571 };
	private static final int[] BRAINPOOL_BITS = { 160, 192, 224, 256, 320, 384, 512 };

	public static boolean checkCurveType(int curveType) {
		return curveType >= CURVE_P && curveType <= CURVE_BRAINPOOL_T1;
	}

	/**
	 * True when the family of curveType has a curve of that many bits.
	 */
	public static boolean checkKeyLength(int curveType, int bits) {
		switch (curveType) {
		case CURVE_P:
			return contains(P_BITS, bits);
		case CURVE_K:
		case CURVE_B:
			return contains(K_B_BITS, bits);
		case CURVE_BRAINPOOL_R1:
		case CURVE_BRAINPOOL_T1:
			return contains(BRAINPOOL_BITS, bits);
		default:
			return false;
		}
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}
