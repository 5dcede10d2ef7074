/*
 * Supplies default EdDSA key-pair generation, public-key export, signing and verification for the
 * library chain; it sits on top of the ECDSA layer and is itself extended by the DSA layer. Every
 * operation comes as a pair of overloads. The one taking hsmIP ignores the address and forwards to
 * the one without it. That base overload raises CryptoException here, so a subclass that overrides
 * only the base overload makes both entry points work.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto004EDDSA;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;

public abstract class LIBCrypto004EDDSA extends LIBCrypto003ECDSA
	implements ISDSCrypto004EDDSA {

	@Override
	public EdDSArefKeyPair generateEdDSAKeyPair(int keysize, int curetype) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The hsmIP value is dropped, so every address reaches the same base overload and this layer
	 * does no per-host routing.
	 */
	@Override
	public EdDSArefKeyPair generateEdDSAKeyPair(int keysize, int curetype, String hsmIP) throws CryptoException {
		return generateEdDSAKeyPair(keysize, curetype);
	}

	@Override
	public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return getEdDSAPublicKey(keyIndex, keyType);
	}

	@Override
	public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return eddsaSign(keyIndex, keyType, input);
	}

	/**
	 * This overload takes the private key as a caller-supplied structure, whereas the earlier one
	 * refers to a key held by the device at keyIndex and keyType.
	 */
	@Override
	public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
		return eddsaSign(refPrivateKey, input);
	}

	@Override
	public boolean eddsaVerify(int keyIndex, int keyType,
                               byte[] dataInput, EdDSArefSignature refSig) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature refSig, String hsmIP) throws CryptoException {
		return eddsaVerify(keyIndex, keyType, dataInput, refSig);
	}

	/**
	 * This overload verifies against a caller-supplied public key structure instead of a
	 * device-held key chosen by keyIndex and keyType.
	 */
	@Override
	public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] dataInput,
                               EdDSArefSignature refSig) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] dataInput, EdDSArefSignature refSig, String hsmIP) throws CryptoException {
		return eddsaVerify(refPublicKey, dataInput, refSig);
	}
}
