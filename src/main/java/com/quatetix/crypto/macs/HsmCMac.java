/*
 * Computes a CMAC on the device over the message the base class buffered, using the device key at
 * keyIndex when it is positive and the raw key bytes otherwise.
 */
package com.quatetix.crypto.macs;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

public class HsmCMac extends HsmMac {

	public HsmCMac(String algorithm, int algorithmID, HsmSecretKeySpec key) {
		super(algorithm, algorithmID, key);
	}

	@Override
	public byte[] calcMac(byte[] message) throws CryptoException {
		if (keyIndex > 0) {
			return crypto.generateCMAC(algorithmId, keyIndex, message);
		} else {
			return crypto.generateCMAC(algorithmId, keyBits, message);
		}
	}

}
