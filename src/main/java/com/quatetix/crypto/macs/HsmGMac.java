/*
 * Computes a GMAC on the device from the buffered message and the IV that init stores. It uses the
 * device key at keyIndex when that is positive and the raw key bytes otherwise, so init must come
 * before doFinal for the IV to be set.
 */
package com.quatetix.crypto.macs;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

public class HsmGMac extends HsmMac {
	/**
	 * Taken from the ParametersWithIV in init and passed unchanged to both generateGMAC calls.
	 */
	private byte[] iv;

	public HsmGMac(String algorithm, int algorithmID, HsmSecretKeySpec key) {
		super(algorithm, algorithmID, key);
	}

	@Override
	public void init(CipherParameters params) throws IllegalArgumentException {
		super.init(params);
		if (!(params instanceof ParametersWithIV))
			throw new IllegalArgumentException("params should be ParametersWithIV");
		ParametersWithIV withIv = (ParametersWithIV) params;
		this.iv = withIv.getIV();
	}

	@Override
	public byte[] calcMac(byte[] message) throws CryptoException {
		if (keyIndex > 0) {
			return crypto.generateGMAC(algorithmId, keyIndex, iv, message);
		} else {
			return crypto.generateGMAC(algorithmId, this.keyBits, iv, message);
		}
	}
}
