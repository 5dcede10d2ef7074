/*
 * Carries out SM2 signing and verification through TASSUtil while keeping the sign and verify
 * interface of SM2Signer. init stores the key, unwrapping a ParametersWithRandom, together with
 * the mode; sign and verify then build a java.security key from it. A key index of zero converts
 * the key values in the parameters through KeyUtil and TASSUtil, and any other index fetches a key
 * pair from TASSUtil by index and type.
 */
package com.quatetix.crypto.signers;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.tass.TASSUtil;
import com.quatetix.util.KeyUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 底层调用加密机服务端实现的签名，用于替换SM2Signer
 */
public class SM2HsmTASSSigner extends SM2Signer {

	public SM2HsmTASSSigner() {
	}

	public void init(boolean forSign, CipherParameters param) {
		if (param instanceof ParametersWithRandom) {
			ParametersWithRandom rParam = (ParametersWithRandom) param;
			key = (SM2KeyParameters) rParam.getParameters();
		} else {
			key = (SM2KeyParameters) param;
		}
		this.forSign = forSign;
	}

	public byte[] sign(byte[] in, int inOff, int inLen) {
		if (key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}
		// Signing needs the private parameters from init; public parameters fail this cast.
		SM2PrivateKeyParameters keyParam = (SM2PrivateKeyParameters) key;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		keyParam.getHsmIP();
		PrivateKey privateKey;
		if (keyIndex == 0) {
			// The private key is built from x, y and d together, so all three must be set on the
			// parameters when the index is zero.
			privateKey = TASSUtil.transPrivateKey("SM2", KeyUtil.getSM2PrivateKey(keyParam.getX(),
					keyParam.getY(), keyParam.getD()).getEncoded());
		} else {
			privateKey = TASSUtil.getInternalKeyPair("SM2", keyIndex, keyType).getPrivate();
		}
		// The signature format is whatever TASSUtil.sign produces for "SM2". verify passes
		// the given range of sigBytes unchanged to TASSUtil.verify.
		return TASSUtil.sign("SM2", privateKey, java.util.Arrays.copyOfRange(in, inOff, inOff + inLen));
	}

	public boolean verify(byte[] in, int inOff, int inLen, byte[] sigBytes, int sigOff, int sigLen) {
		if (key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}

		SM2KeyParameters keyParam = key;

		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		keyParam.getHsmIP();
		PublicKey publicKey;
		if (keyIndex == 0) {
			// Only x and y are read here, so public parameters are enough when the index is zero.
			publicKey = TASSUtil.transPublicKey("SM2", KeyUtil.getSM2PublicKey(keyParam.getX(),
					keyParam.getY()).getEncoded());
		} else {
			publicKey = TASSUtil.getInternalKeyPair("SM2", keyIndex, keyType).getPublic();
		}
		return TASSUtil.verify("SM2", publicKey, java.util.Arrays.copyOfRange(in, inOff, inOff + inLen),
				java.util.Arrays.copyOfRange(sigBytes, sigOff, sigOff + sigLen));
	}

}
