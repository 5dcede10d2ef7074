/*
 * Computes an HMAC on the device over the buffered message, with the device key at keyIndex when
 * it is positive and the raw key bytes otherwise, and returns the device result unchanged.
 */
package com.quatetix.crypto.macs;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

public class HsmHMac extends HsmMac {

	public HsmHMac(String algorithm, int algorithmID, HsmSecretKeySpec key) {
		super(algorithm, algorithmID, key);
	}

	@Override
	public byte[] calcMac(byte[] message) throws CryptoException {
		byte[] data = null;
		if (keyIndex > 0) {
			data = crypto.generateHMAC(algorithmId, keyIndex, message);
		} else {
			data = crypto.generateHMAC(algorithmId, keyBits, message);
		}
		return data;

	}

}
