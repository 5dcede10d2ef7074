/*
 * Computes a CBC-MAC on the device by CBC-encrypting the whole buffered message with the IV stored
 * by init and keeping only the final block. init must run before the base class's doFinal calls
 * calcMac, because the IV it stores also sets how many trailing bytes come back.
 */
package com.quatetix.crypto.macs;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithIV;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import org.bouncycastle.util.Arrays;

public class HsmCBCMac extends HsmMac {
	/**
	 * Set only by init from the ParametersWithIV; its length decides the size of the returned MAC.
	 */
	private byte[] iv;

	public HsmCBCMac(String algorithm, int algorithmID, HsmSecretKeySpec key) {
		super(algorithm, algorithmID, key);
	}

	@Override
	public void init(CipherParameters params) throws IllegalArgumentException {
		// super.init clears the buffered message first, so the buffer is empty even when the type
		// check below throws.
		super.init(params);
		if (!(params instanceof ParametersWithIV))
			throw new IllegalArgumentException("params should be ParametersWithIV");
		ParametersWithIV withIv = (ParametersWithIV) params;
		this.iv = withIv.getIV();
	}

	@Override
	public byte[] calcMac(byte[] message) throws CryptoException {		
		// Holds the full ciphertext; for example, a 48-byte result with a 16-byte IV gives bytes
		// 32 to 47 as the MAC.
		byte[] data = null;
		// Key sources are tried in order: a positive device key index, then a key label
		// (rejected), then external key bytes whose encrypted type picks the device call.
		if (this.keyIndex > 0) {
			data = crypto.encrypt(algorithmId, keyIndex, iv, message);
		} else if (this.keyLabel != null) {
			throw new CryptoException("Not supported internal label key:"+keyLabel);
		} else {
			// 0: raw external key, 1: external key encrypted with a cipher key
			if (this.keyEncryptedType == 0) {
				data = crypto.encrypt(algorithmId,  keyValue, iv, message);
			} else if (this.keyEncryptedType == 1) {
				// This branch also cuts the device result down to the last block below.
				data = crypto.encryptWithCipherKey(algorithmId, keyValue, iv, message);
			} else {
				throw new CryptoException("Not supported external key encrypt type:" + this.keyEncryptedType);
			}
		}
		// the MAC is the last cipher block
		return Arrays.copyOfRange(data, data.length - iv.length, data.length);
	}
}
