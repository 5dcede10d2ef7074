/*
 * Adds the last SKF layer shown. Its operations cover enveloping keys to an LMK; generating
 * symmetric, SM2 and RSA keys with the LMK; plain and GCM symmetric encryption and decryption; SM2
 * and RSA private-key operations with encrypted keys; re-encryption between a KEK and the LMK; and
 * lookups between key labels and indexes. Every method throws CryptoException with one fixed
 * message before reading its arguments. As in the layers below, each operation comes in a pair
 * whose second form adds an hsmIP string that is not read.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto013ALi;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

/**
 * Abstract and the most derived of these four classes. It inherits the post-quantum, GMT 0018 and
 * ECDSA methods through its superclass, so a subclass instance answers each of those calls as
 * those layers define unless it overrides them.
 */
public abstract class SKFCrypto013ALi extends SKFCrypto012ChangHong implements ISDSCrypto013ALi {
    public SKFCrypto013ALi() {
    }

    /**
     * Throws for every input, so lmkPrivateKey and envelopedKey are neither read nor changed.
     */
    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * No key is produced for any uiKeyBits, and the value is not validated, so an unusual size
     * gives the same exception as a common one.
     */
    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The RSA variant behaves like the SM2 one above: no key pair is built and the caller gets
     * CryptoException.
     */
    @Override
    public RSArefKeyPair generateRSAKeyPairWithLMK(int uiKeyBits) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public RSArefKeyPair generateRSAKeyPairWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * unAlgID, pKey and pIV are not inspected, so a null IV or a wrong key length does not produce
     * a different error.
     */
    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The GCM forms also take a pbAAD array but never read it, and both encryption and decryption
     * throw, so no tag is produced or checked.
     */
    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Returns no SM2refSignature; encryptedPrivateKey is neither decrypted nor used.
     */
    @Override
    public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, SM2refCipher pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey encryptedPrivateKey, SM2refCipher pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Throws whatever the length of input is, so no size check against the key happens here.
     */
    @Override
    public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey encryptedPrivateKey, byte[] input) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey encryptedPrivateKey, byte[] input, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The KEK-to-LMK and LMK-to-KEK conversions take the same six arguments in the same order;
     * both throw, so a round trip through this class cannot be made.
     */
    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD, byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Returns no index for any label: every lookup throws, so a missing label cannot be told apart
     * from any other case through this class.
     */
    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The reverse lookup also throws, whatever unKeyIndex, unAlgID and nKeyType are.
     */
    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
