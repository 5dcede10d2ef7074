/*
 * Supplies default DSA key-pair generation, public-key export, signing and verification, stacked
 * on the EdDSA layer. As there, each hsmIP overload discards the address and calls its sibling
 * without it. Those base overloads raise CryptoException unless a subclass overrides them, so
 * overriding only the base overload covers both forms.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto005DSA;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;

public abstract class LIBCrypto005DSA extends LIBCrypto004EDDSA
	implements ISDSCrypto005DSA {

	@Override
	public DSArefKeyPair generateDSAKeyPair(int keysize) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The parameter is spelled keySize here and keysize in the base overload, but the value is
	 * forwarded unchanged.
	 */
	@Override
	public DSArefKeyPair generateDSAKeyPair(int keySize, String hsmIP) throws CryptoException {
		return generateDSAKeyPair(keySize);
	}

	/**
	 * The public key is returned through the IDSArefPublicKey interface, so callers must not
	 * assume a concrete class.
	 */
	@Override
	public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return getDSAPublicKey(keyIndex, keyType);
	}

	@Override
	public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return dsaSign(keyIndex, keyType, input);
	}

	/**
	 * Signing here uses a private key passed in by the caller, not one stored in the device under
	 * an index.
	 */
	@Override
	public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
		return dsaSign(refPrivateKey, input);
	}

	@Override
	public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig, String hsmIP) throws CryptoException {
		return dsaVerify(keyIndex, keyType, dataInput, refSig);
	}

	@Override
	public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig, String hsmIP) throws CryptoException {
		return dsaVerify(refPublicKey, dataInput, refSig);
	}
}
