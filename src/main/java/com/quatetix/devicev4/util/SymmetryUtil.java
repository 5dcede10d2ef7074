package com.quatetix.devicev4.util;

/**
 * Checks of symmetric algorithm ids, IVs and input lengths, and the IV update between chunks.
 * <p>
 * An id is base | mode. Bases: SM1 0x100, SSF33 0x200, AES 0x400, 3DES 0x800, SM4 0x2000,
 * SM7 0x8000. Modes: ECB 1, CBC 2, CFB 4, OFB 8, CTR 0x20 (all bases); GCM 0x40, CCM 0xA0,
 * XTS 0x80, FF1 0xE0, FF1-CN 0xE1, FF3 0xF0 (AES and SM4); VFPE 0xF2 (AES only). The block size
 * is 8 bytes for 3DES, SSF33 and SM7 (as the JCE engine uses them) and 16 for the others.
 */
public class SymmetryUtil {

	private static final int SM1 = 0x100;
	private static final int SSF33 = 0x200;
	private static final int AES = 0x400;
	private static final int DES3 = 0x800;
	private static final int SM4 = 0x2000;
	private static final int SM7 = 0x8000;

	private static final int ECB = 0x01;
	private static final int CBC = 0x02;
	private static final int CFB = 0x04;
	private static final int OFB = 0x08;
	private static final int CTR = 0x20;
	private static final int GCM = 0x40;
	private static final int XTS = 0x80;
	private static final int CCM = 0xA0;
	private static final int FF1 = 0xE0;
	private static final int FF1_CN = 0xE1;
	private static final int FF3 = 0xF0;
	private static final int VFPE = 0xF2;

	private static int base(int alg) {
		return alg & ~0xFF;
	}

	private static int mode(int alg) {
		return alg & 0xFF;
	}

	private static boolean isBase(int base) {
		return base == SM1 || base == SSF33 || base == AES || base == DES3 || base == SM4 || base == SM7;
	}

	private static boolean isAesOrSm4(int alg) {
		return base(alg) == AES || base(alg) == SM4;
	}

	private static int blockSize(int alg) {
		int base = base(alg);
		return (base == DES3 || base == SSF33 || base == SM7) ? 8 : 16;
	}

	/**
	 * A block or stream mode that single-part encrypt and decrypt take: ECB, CBC, CFB, OFB or CTR
	 * of any base.
	 */
	public static boolean isRightAlg(int alg) {
		int mode = mode(alg);
		return isBase(base(alg)) && (mode == ECB || mode == CBC || mode == CFB || mode == OFB || mode == CTR);
	}

	/**
	 * GCM or CCM of AES or SM4.
	 */
	public static boolean isRightAlgCM(int alg) {
		return isAesOrSm4(alg) && (mode(alg) == GCM || mode(alg) == CCM);
	}

	/**
	 * XTS of AES or SM4.
	 */
	public static boolean isRightAlgXTS(int alg) {
		return isAesOrSm4(alg) && mode(alg) == XTS;
	}

	/**
	 * FF1, FF1-CN or FF3 of AES or SM4 (VFPE has calls of its own).
	 */
	public static boolean isRightAlgFPE(int alg) {
		int mode = mode(alg);
		return isAesOrSm4(alg) && (mode == FF1 || mode == FF1_CN || mode == FF3);
	}

	private static boolean isKnown(int alg) {
		return isRightAlg(alg) || isRightAlgCM(alg) || isRightAlgXTS(alg) || isRightAlgFPE(alg) || alg == (AES | VFPE);
	}

	/**
	 * Whether the mode uses an IV; only ECB does not.
	 */
	public static boolean shouldInputIv(int alg) {
		return mode(alg) != ECB;
	}

	/**
	 * The IV the mode needs: ECB any (null too); CBC, CFB, OFB and CTR at least one block (the
	 * first block is used); GCM and CCM at least 1 byte; XTS 16 bytes; FF1 and FF1-CN any tweak
	 * (null too); FF3 a 7- or 8-byte tweak. An unknown id gives false.
	 */
	public static boolean isRightIV(int alg, byte[] iv) {
		if (!isKnown(alg)) {
			return false;
		}
		switch (mode(alg)) {
		case CBC:
		case CFB:
		case OFB:
		case CTR:
			return iv != null && iv.length >= blockSize(alg);
		case GCM:
		case CCM:
			return iv != null && iv.length >= 1;
		case XTS:
			return iv != null && iv.length == 16;
		case FF3:
			return iv != null && (iv.length == 7 || iv.length == 8);
		default:
			return true;
		}
	}

	/**
	 * Non-empty input of a length the mode takes: ECB and CBC whole blocks, XTS whole 16-byte blocks,
	 * every other mode any length. An unknown id gives false.
	 */
	public static boolean isRightInput(int alg, byte[] input) {
		if (input == null || input.length == 0 || !isKnown(alg)) {
			return false;
		}
		switch (mode(alg)) {
		case ECB:
		case CBC:
			return input.length % blockSize(alg) == 0;
		case XTS:
			return input.length % 16 == 0;
		default:
			return true;
		}
	}

	/**
	 * Updates iv in place after one chunk (in to out) so that the next chunk continues the same
	 * stream: CBC and CFB take the last cipher block (out when encrypting, in when decrypting), OFB
	 * the last keystream block (cipher XOR plain), CTR adds the number of blocks to the counter
	 * (big-endian, with carry). Only the first block of iv changes. Other modes do nothing. Exact
	 * when chunks are whole blocks; a trailing partial block is not counted.
	 */
	public static void setIv(boolean encrypt, int alg, byte[] iv, byte[] in, byte[] out) {
		int mode = mode(alg);
		if (mode != CBC && mode != CFB && mode != OFB && mode != CTR) {
			return;
		}
		int bs = blockSize(alg);
		if (iv == null || iv.length < bs || in == null || out == null) {
			return;
		}
		int blocks = Math.min(in.length, out.length) / bs;
		if (blocks == 0) {
			return;
		}
		int last = (blocks - 1) * bs;
		switch (mode) {
		case CBC:
		case CFB:
			System.arraycopy(encrypt ? out : in, last, iv, 0, bs);
			break;
		case OFB:
			for (int i = 0; i < bs; i++) {
				iv[i] = (byte) (in[last + i] ^ out[last + i]);
			}
			break;
		default:
			// CTR: counter += blocks
			long carry = blocks;
			for (int i = bs - 1; i >= 0 && carry != 0; i--) {
				long sum = (iv[i] & 0xFF) + carry;
				iv[i] = (byte) sum;
				carry = sum >>> 8;
			}
			break;
		}
	}
}
