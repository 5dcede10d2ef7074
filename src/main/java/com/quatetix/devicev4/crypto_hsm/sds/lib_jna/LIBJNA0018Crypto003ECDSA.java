/*
 * Supplies the ECDSA, ECIES encryption and ECDH layer of a class chain that extends the SM2 layer
 * and is extended further. Each operation has a base overload that throws CryptoException. Most
 * operations also have a variant taking an address string; that variant ignores the string and
 * calls the base overload. Because those calls go through virtual dispatch, a concrete subclass
 * that overrides a base overload also changes the matching address variant. The delete address
 * variant, the sync import and both ECDH agreements throw directly instead of delegating.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto003ECDSA;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;

/**
 * Abstract and without fields of its own, so every call reaches it through a subclass instance.
 */
public abstract class LIBJNA0018Crypto003ECDSA extends LIBJNA0018Crypto002SM2 implements ISDSCrypto003ECDSA {

    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Ignores hsmIP; the caller gets whatever the two-argument overload returns or throws.
     */
    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return getECDSAPublicKey(keyIndex, keyType);
    }

    @Override
    public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops hsmIP and forwards index, keyType, keySize and cureType unchanged, so a subclass
     * override of the four-argument form is reached here too.
     */
    @Override
    public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType, String hsmIP) throws CryptoException {
        generateECDSAKeyPair(index, keyType, keySize, cureType);
    }

    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Forwards only keySize and curveType; the returned pair comes from the two-argument overload.
     */
    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType, String hsmIP) throws CryptoException {
        return generateECDSAKeyPair(keySize, curveType);
    }

    @Override
    public void ecdsaImportKeyPair(int index, int keyType, ECDSArefPublicKey ecdsArefPublicKey, ECDSArefPrivateKey ecdsArefPrivateKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Passes both key structures through without checking them, so any null handling belongs to
     * the four-argument overload.
     */
    @Override
    public void ecdsaImportKeyPair(int index, int keyType, ECDSArefPublicKey ecdsArefPublicKey, ECDSArefPrivateKey ecdsArefPrivateKey, String hsmIP) throws CryptoException {
        ecdsaImportKeyPair(index, keyType, ecdsArefPublicKey, ecdsArefPrivateKey);
    }

    /**
     * Unlike the other address variants, this method does not delegate, so it still throws when a
     * subclass overrides ecdsaImportKeyPair.
     */
    @Override
    public SyncInfoDataSt ecdsaSyncImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey, ECDSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Throws directly instead of calling the two-argument delete, so overriding that form leaves
     * this one throwing.
     */
    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Index-based encryption: hsmIP is dropped and the three-argument overload decides the result.
     */
    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        return ecdsaEncrypt(keyIndex, keyType, input);
    }

    /**
     * Public-key encryption with an address delegates to the two-argument public-key overload, not
     * to the index-based one.
     */
    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey ecdsArefPublicKey, byte[] input, String hsmIP) throws CryptoException {
        return ecdsaEncrypt(ecdsArefPublicKey, input);
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
        return ecdsaDecrypt(keyIndex, keyType, cipher);
    }

    /**
     * Drops ipAddress and hands the private key and cipher to the two-argument overload.
     */
    @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipherdata, String ipAddress) throws CryptoException {
        return ecdsaDecrypt(refPrivateKey, cipherdata);
    }

    @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipherdata) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Index-based signing: hsmIP is dropped and the signature or exception comes from the
     * three-argument overload.
     */
    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        return ecdsaSign(keyIndex, keyType, input);
    }

    /**
     * Drops ipAddress; the signature comes from the two-argument private-key overload.
     */
    @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] inputData, String ipAddress) throws CryptoException {
        return ecdsaSign(refPrivateKey, inputData);
    }

    @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] inputData) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature ecdsArefSignature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Returns the four-argument result as is, so a false from that overload reaches the caller
     * unchanged, while failures arrive as CryptoException.
     */
    @Override
    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature ecdsArefSignature, String hsmIP) throws CryptoException {
        return ecdsaVerify(keyIndex, keyType, dataInput, ecdsArefSignature);
    }

    /**
     * Drops ipAddress and returns the three-argument public-key result unchanged.
     */
    @Override
    public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] data, ECDSArefSignature refSig, String ipAddress) throws CryptoException {
        return ecdsaVerify(refPublicKey, data, refSig);
    }

    @Override
    public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] data, ECDSArefSignature refSig) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Neither ECDH form has an address variant, and each throws directly.
     */
    @Override
    public byte[] ecdhAgreement(int ecdsIndex, int keyType, byte[] pubKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] ecdhAgreement(byte[] priKey, byte[] pubKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
