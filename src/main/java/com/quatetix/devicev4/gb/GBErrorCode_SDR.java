package com.quatetix.devicev4.gb;

/**
 * Names of the GM/T 0018 device error codes (SDR_OK = 0, the others SDR_BASE 0x01000000 + n).
 */
public class GBErrorCode_SDR {

	private static final int SDR_BASE = 0x01000000;

	/** Index n holds the name of SDR_BASE + n. */
	private static final String[] NAMES = { "SDR_BASE", "SDR_UNKNOWERR", "SDR_NOTSUPPORT", "SDR_COMMFAIL",
			"SDR_HARDFAIL", "SDR_OPENDEVICE", "SDR_OPENSESSION", "SDR_PARDENY", "SDR_KEYNOTEXIST",
			"SDR_ALGNOTSUPPORT", "SDR_ALGMODNOTSUPPORT", "SDR_PKOPERR", "SDR_SKOPERR", "SDR_SIGNERR",
			"SDR_VERIFYERR", "SDR_SYMOPERR", "SDR_STEPERR", "SDR_FILESIZEERR", "SDR_FILENOEXIST",
			"SDR_FILEOFSERR", "SDR_KEYTYPEERR", "SDR_KEYERR", "SDR_ENCDATAERR", "SDR_RANDERR", "SDR_PRKRERR",
			"SDR_MACERR", "SDR_FILEEXISTS", "SDR_FILEWERR", "SDR_NOBUFFER", "SDR_INARGERR", "SDR_OUTARGERR" };

	/**
	 * "SDR_KEYNOTEXIST(0x01000008)" for a standard code, "SDR_OK(0x00000000)" for 0, the bare hex
	 * ("0x0100FFFF") for any other code.
	 */
	public static String toErrorInfo(int code) {
		String hex = String.format("0x%08X", code);
		if (code == 0) {
			return "SDR_OK(" + hex + ")";
		}
		int n = code - SDR_BASE;
		if (n > 0 && n < NAMES.length) {
			return NAMES[n] + "(" + hex + ")";
		}
		return hex;
	}
}
