/*
 * Declares the ISDSCrypto013ALi operations for the JNA-backed chain. These cover key wrapping and
 * key generation with an LMK, symmetric encryption in plain and GCM form, SM2 and RSA operations
 * with encrypted private keys, KEK and LMK re-encryption, and label and index lookup. Every method
 * throws CryptoException at once with the same message and ignores its arguments, so none of them
 * reaches the native library. Each operation comes as a pair of overloads, one of which adds a
 * String hsmIP, and both overloads behave the same way here.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto013ALi;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

/**
 * Stays abstract and sits after the ChangHong layer, so a subclass inherits the working GM/T 0018
 * methods together with these throwing ones.
 */
public abstract class LIBJNA0018Crypto013ALi extends LIBJNA0018Crypto012ChangHong implements ISDSCrypto013ALi {

	/**
	 * Throws without reading lmkPrivateKey or envelopedKey, so null or empty arrays produce the
	 * same exception as valid ones.
	 */
	@Override
	public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * The hsmIP string is ignored, and this overload throws exactly as the two-argument form does.
	 */
	@Override
	public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * uiKeyBits is not validated here, unlike in SDF_GenerateKeyWithIPK_ECC, which accepts only
	 * 64, 128, 192 or 256.
	 */
	@Override
	public byte[] generateKeyWithLMK(int uiKeyBits) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] generateKeyWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * No SM2refKeyPair is built, and the call ends in the exception whatever uiKeyBits is.
	 */
	@Override
	public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public RSArefKeyPair generateRSAKeyPairWithLMK(int uiKeyBits) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public RSArefKeyPair generateRSAKeyPairWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * None of SDF_Encrypt's SymmetryUtil checks on algorithm, IV or input length are made, because
	 * the body throws first.
	 */
	@Override
	public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * pbAAD is never read, and the GCM pair fails in the same way as the plain pair.
	 */
	@Override
	public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * encryptedPrivateKey and pucInData are left untouched, and no SM2refSignature is returned.
	 */
	@Override
	public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, byte[] pucInData) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, byte[] pucInData, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * The SM2refCipher input is never encoded, whereas SDF_ImportKeyWithISK_ECC serializes its
	 * cipher before the native call.
	 */
	@Override
	public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, SM2refCipher pucInData) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, SM2refCipher pucInData, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * Accepts any IRSArefPrivateKey implementation but throws before inspecting it.
	 */
	@Override
	public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey encryptedPrivateKey, byte[] input) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey encryptedPrivateKey, byte[] input, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * unKeyIndex is not checked, unlike the key indexes in the GM/T 0018 methods.
	 */
	@Override
	public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * Takes the same six parameters in the same order as encryptFromKEKToLMK and likewise only
	 * throws.
	 */
	@Override
	public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * No lookup happens, so neither overload ever gives callers an int index.
	 */
	@Override
	public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * Every method throws the same message text, so the exception alone does not show which
	 * operation was called.
	 */
	@Override
	public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

}
