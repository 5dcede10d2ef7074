package com.quatetix.devicev4.gb;

/**
 * Key pair types of the device: 1 the signature pair, 2 the encryption pair.
 */
public class GBKeyConst {

	/**
	 * A name for error messages, e.g. "[sign key pair]"; other types give "[key pair type N]".
	 */
	public static String toKeyPairName(int keyType) {
		switch (keyType) {
		case 1:
			return "[sign key pair]";
		case 2:
			return "[encrypt key pair]";
		default:
			return "[key pair type " + keyType + "]";
		}
	}
}
