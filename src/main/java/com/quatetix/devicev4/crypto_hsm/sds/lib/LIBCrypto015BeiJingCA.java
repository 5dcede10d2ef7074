/*
 * Declares the BeiJingCA set of KEK-based key generation, signing, symmetric encryption, HMAC and
 * decryption operations, none of which reaches the device at this level: every method throws
 * CryptoException immediately. The class only extends the LIBCrypto014ShouJiDun chain, so its SM2
 * arithmetic is inherited unchanged.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto015BeiJingCA;

import java.util.List;

/**
 * Abstract, so these operations return data only where a concrete subclass overrides them;
 * otherwise callers receive the CryptoException below.
 */
public abstract class LIBCrypto015BeiJingCA extends LIBCrypto014ShouJiDun implements ISDSCrypto015BeiJingCA{

	/**
	 * No argument, not even kekIndex or kekAlg, is checked before the exception, so invalid and
	 * valid input fail the same way.
	 */
	@Override
	public List<byte[]> SDF_GenerateEncKeyPairWithKEK(int alg, int bits, int kekIndex, int kekAlg)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SignWithEncPrivateKey(int signAlg, int hashAlg, int kekAlg, int kekIndex, byte[] encPrivateKey,
			byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_GeneratSymEncKey(int alg, int kekIndex, int keyBits) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymEncryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex,
			byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymDecryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex,
			byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * HMAC with a KEK likewise opens no session and returns no data.
	 */
	@Override
	public byte[] SDF_HMACWithKEK(int alg, int kekIndex, byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DecryptWithEncPrivateKey(int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data,
			int decDataAlg) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymEncryptWithKek(int kekAlg, int kekIndex, byte[] data, int paddingType, byte[] iv)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymDecryptWithKek(int kekAlg, int kekIndex, byte[] data, int paddingType, byte[] iv)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

}
