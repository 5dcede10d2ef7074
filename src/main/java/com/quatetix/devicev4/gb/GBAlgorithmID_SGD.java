package com.quatetix.devicev4.gb;

/**
 * Names of algorithm ids. Symmetric ids are base | mode (see SymmetryUtil); hash ids are SM3 1,
 * SHA1 2, SHA256 4, SHA512 8, SHA384 0x10, SHA224 0x20; RSA is 0x10000 and SM2 0x20000.
 */
public class GBAlgorithmID_SGD {

	/**
	 * E.g. "SGD_SM4_CBC" for 0x2002, "SGD_SHA256" for 4, "SGD_AES_FPE_FF1" for 0x4E0; an unknown id
	 * gives its hex ("0x00012345").
	 */
	public static String toAllAlgoName(int id) {
		String name = hashName(id);
		if (name == null) {
			name = symmetricName(id);
		}
		if (name == null) {
			if (id == 0x10000) {
				name = "SGD_RSA";
			} else if (id == 0x20000) {
				name = "SGD_SM2";
			}
		}
		return name != null ? name : String.format("0x%08X", id);
	}

	private static String hashName(int id) {
		switch (id) {
		case 0x01:
			return "SGD_SM3";
		case 0x02:
			return "SGD_SHA1";
		case 0x04:
			return "SGD_SHA256";
		case 0x08:
			return "SGD_SHA512";
		case 0x10:
			return "SGD_SHA384";
		case 0x20:
			return "SGD_SHA224";
		default:
			return null;
		}
	}

	private static String symmetricName(int id) {
		String base;
		switch (id & ~0xFF) {
		case 0x100:
			base = "SM1";
			break;
		case 0x200:
			base = "SSF33";
			break;
		case 0x400:
			base = "AES";
			break;
		case 0x800:
			base = "3DES";
			break;
		case 0x2000:
			base = "SM4";
			break;
		case 0x8000:
			base = "SM7";
			break;
		default:
			return null;
		}
		String mode;
		switch (id & 0xFF) {
		case 0x01:
			mode = "ECB";
			break;
		case 0x02:
			mode = "CBC";
			break;
		case 0x04:
			mode = "CFB";
			break;
		case 0x08:
			mode = "OFB";
			break;
		case 0x10:
			mode = "MAC";
			break;
		case 0x20:
			mode = "CTR";
			break;
		case 0x40:
			mode = "GCM";
			break;
		case 0x80:
			mode = "XTS";
			break;
		case 0xA0:
			mode = "CCM";
			break;
		case 0xE0:
			mode = "FPE_FF1";
			break;
		case 0xE1:
			mode = "FPE_FF1_CN";
			break;
		case 0xF0:
			mode = "FPE_FF3";
			break;
		case 0xF2:
			mode = "VFPE";
			break;
		default:
			return null;
		}
		return "SGD_" + base + "_" + mode;
	}
}
