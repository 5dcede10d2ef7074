/*
 * Completes the chain of abstract LIB crypto classes with the methods of ISDSCrypto013ALi:
 * wrapping keys under an LMK, cipher-key and GCM encryption, operations with encrypted SM2 and RSA
 * private keys, re-encryption between a KEK and the LMK, and key label lookup. None of them does
 * any work here. Each throws CryptoException with the same message before reading its arguments,
 * opening a session or calling native code. Every method has an overload that adds an hsmIP
 * string, and both forms behave alike, ignoring the address. Callers reaching these methods
 * through this class must expect the exception on every call.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto013ALi;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

/**
 * 基于lib形式的Crypto模块
 * 本类中的LMK相关接口均未实现，调用时抛出CryptoException
 */
public abstract class LIBCrypto013ALi extends LIBCrypto012ChangHong implements
        ISDSCrypto013ALi {

    /**
     * Neither lmkPrivateKey nor envelopedKey is read, so null input gives the same CryptoException
     * as any other input, not a NullPointerException.
     */
    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * No key is generated whatever uiKeyBits is. Zero or negative sizes produce the same exception
     * as valid ones.
     */
    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * No SM2refKeyPair is returned on any path; the only exit is the thrown exception.
     */
    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * Like the SM2 form above, the only exit is the thrown exception, and uiKeyBits is never
     * checked.
     */
    @Override
    public RSArefKeyPair generateRSAKeyPairWithLMK(int uiKeyBits)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public RSArefKeyPair generateRSAKeyPairWithLMK(int uiKeyBits, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * unAlgID is not compared against any allowed list here, unlike the ECDSA methods inherited
     * from LIBCrypto012ChangHong, which reject identifiers before opening a session.
     */
    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey,
                                       byte[] pIV, byte[] pucInData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey,
                                       byte[] pIV, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey,
                                       byte[] pIV, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey,
                            byte[] pIV, byte[] pucEncData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }


    /**
     * The GCM forms also take pbAAD, which is ignored along with the key, the IV and the data.
     */
    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey,
                                          byte[] pIV, byte[] pucInData, byte[] pbAAD)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey,
                                          byte[] pIV, byte[] pucInData, byte[] pbAAD, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }


    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey,
                                          byte[] pIV, byte[] pucEncData, byte[] pbAAD)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey,
                                          byte[] pIV, byte[] pucEncData, byte[] pbAAD, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }


    /**
     * The encrypted SM2 private key is never encoded or sent to the device, so no session is
     * opened for it.
     */
    @Override
    public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, byte[] pucInData)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, byte[] pucInData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }


    /**
     * The outcome is the same for any SM2refCipher, including null.
     */
    @Override
    public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, SM2refCipher pucInData)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, SM2refCipher pucInData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * input is never read, so its length is not checked against the key size.
     */
    @Override
    public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey encryptedPrivateKey, byte[] input)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey encryptedPrivateKey,
                                      byte[] input, String hsmIP) throws CryptoException{
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * unKeyIndex has no range check here, unlike the index checks in the inherited ECDSA methods.
     */
    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV,
                                      byte[] pbAAD, byte[] pucInData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV,
                                      byte[] pbAAD, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * Only the name points the other way from the KEK-to-LMK method; the body throws the same
     * exception.
     */
    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV,
                                      byte[] pbAAD, byte[] pucInData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV,
                                      byte[] pbAAD, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * This method is declared to return an index, but no value is ever produced, so a caller
     * cannot test for a sentinel result and must catch the exception instead.
     */
    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * No label array is built, and nKeyType and unAlgID are ignored.
     */
    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

}
