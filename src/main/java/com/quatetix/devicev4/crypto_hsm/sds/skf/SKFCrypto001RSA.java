/*
 * Supplies default RSA behaviour for the SKF device family. Each base overload of an RSA operation
 * throws a crypto exception with the same message. Most overloads that also take a deviceIP ignore
 * that argument and call the matching base overload. A concrete subclass therefore only has to
 * override a base overload for its deviceIP variant to follow. Which exception type a caller
 * receives depends on the overload: some throw CryptoRuntimeException, others the declared
 * CryptoException.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.ISDSCrypto001RSA;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;

/**
 * Declared abstract and meets ISDSCrypto001RSA only through these defaults; key indexes, signOrenc
 * and keytype values are passed through without any range check.
 */
public abstract class SKFCrypto001RSA extends SKFCrypto000Common implements ISDSCrypto001RSA {

	@Override
	public IRSArefPublicKey getRSAPublicKey(int keytype, int signOrenc) throws CryptoException {
		// Throws CryptoRuntimeException rather than the declared CryptoException, and both
		// index-based getRSAPublicKey overloads end up here.
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public IRSArefPublicKey getRSAPublicKey(int keytype, int signOrenc, String deviceIP) throws CryptoException {
		// The deviceIP is dropped, so whatever device the base overload uses is used regardless of
		// the address passed in.
		return getRSAPublicKey(keytype, signOrenc);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keyBits) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}
	
	@Override
	public RSArefKeyPair generateRSAKeyPair(int keyBits, String deviceIP) throws CryptoException {
		return generateRSAKeyPair(keyBits);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keyBits, int uiExp) throws CryptoException {
		// Throws CryptoException, unlike the keyBits-only overload, so callers of the exponent
		// variant must catch a different type.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keyBits, int uiExp, String deviceIP) throws CryptoException {
		return generateRSAKeyPair(keyBits, uiExp);
	}
	
	@Override
	public void generateRSAKeyPair(int keyIndex, int signOrenc, int keytype)
			throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}
	
	@Override
	public void generateRSAKeyPair(int keyIndex, int signOrenc, int keytype, String deviceIP)
			throws CryptoException {
		// Because this overload delegates, overriding the three-argument form also changes this
		// one.
		generateRSAKeyPair(keyIndex, signOrenc, keytype);
	}
	
	@Override
	public void rsaImportKeyPair(int keyIndex, int signOrenc, IRSArefPublicKey publicModulusKey,
			IRSArefPrivateKey onePrivateModulusKey) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}
	
	@Override
	public void rsaImportKeyPair(int keyIndex, int signOrenc, IRSArefPublicKey publicModulusKey,
			IRSArefPrivateKey onePrivateModulusKey, String deviceIP) throws CryptoException {
		rsaImportKeyPair(keyIndex, signOrenc, publicModulusKey, onePrivateModulusKey);
	}

	@Override
	public SyncInfoDataSt rsaSyncImportKeyPair(int keyIndex, int sign0enc, IRSArefPublicKey pubkey, IRSArefPrivateKey prikey, String syncaddr) throws CryptoException {
		// syncaddr and both keys are never read; the method throws before any SyncInfoDataSt is
		// built.
		throw new CryptoException("SKFCrypto unrealized method...");
	}
	
	@Override
	public void deleteRSAKeyPair(int keyIndex, int sign0enc) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}
	
	@Override
	public void deleteRSAKeyPair(int keyIndex, int sign0enc, String deviceIP) throws CryptoException {
		// Unlike the other deviceIP overloads, this one does not delegate. Overriding
		// deleteRSAKeyPair(int, int) therefore leaves it throwing, and it has to be overridden on
		// its own.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] rsaPublicKeyOperation(int publicModulusKeyIndex, int sign0enc, byte[] input) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] rsaPublicKeyOperation(int publicModulusKeyIndex, int sign0enc, byte[] input, String deviceIP) throws CryptoException {
		// The input array is handed on unchanged; checks on its length or padding are left to the
		// base overload.
		return rsaPublicKeyOperation(publicModulusKeyIndex, sign0enc, input);
	}

	@Override
	public byte[] rsaPrivateKeyOperation(int oneprivateModulusKeyIndex, int sign0enc, byte[] input) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}
	
	@Override
	public byte[] rsaPrivateKeyOperation(int oneprivateModulusKeyIndex, int sign0enc, byte[] input, String deviceIP) throws CryptoException {
		return rsaPrivateKeyOperation(oneprivateModulusKeyIndex, sign0enc, input);
	}

	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] input) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}
	
	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] input, String deviceIP) throws CryptoException {
		// The key object is forwarded as received, with only the deviceIP discarded.
		return rsaPublicKeyOperation(publicKey, input);
	}

	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey oneprivateModulusKey, byte[] input) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}
	
	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey oneprivateModulusKey, byte[] input, String deviceIP) throws CryptoException {
		return rsaPrivateKeyOperation(oneprivateModulusKey, input);
	}
	
	@Override
	public IRSArefPublicKey getRSAPublicKey(String label) throws CryptoException {
		// The label-addressed methods from here to the end have no deviceIP form, and each throws
		// CryptoException directly.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public void generateRSAKeyPair(String label, int bits) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public void rsaImportKeyPair(String label, IRSArefPublicKey pubKey,
			IRSArefPrivateKey priKey) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public void rsaDeleteKeyPair(String label) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] rsaPublicKeyOperation(String label, byte[] indata)
			throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] rsaPrivateKeyOperation(String label, byte[] indata)
			throws CryptoException {
		// Neither the label nor indata is read before the exception is thrown.
		throw new CryptoException("SKFCrypto unrealized method...");
	}
}
