/*
 * Adds ISDSCrypto015BeiJingCA to the SKF class chain on top of SKFCrypto014ShouJiDun. It covers
 * KEK-protected key pair generation, signing and decryption with encrypted private keys, and
 * symmetric encryption, decryption and HMAC under stored keys. Every one of these methods throws
 * CryptoException with the same message and keeps no state, so there is no call order to respect.
 * Results appear only if a subclass overrides them.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto015BeiJingCA;

import java.util.List;

/**
 * 接口实现类，SKF下各方法均未实现
 */
public abstract class SKFCrypto015BeiJingCA extends SKFCrypto014ShouJiDun implements ISDSCrypto015BeiJingCA {
    /**
     * Declared to return a List of byte arrays, but no list is ever built here, and the throw
     * comes before keyLength, keyUsage, keyBits or index are examined.
     */
    @Override
    public List<byte[]> SDF_GenerateEncKeyPairWithKEK(int keyLength, int keyUsage, int keyBits, int index) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_SignWithEncPrivateKey(int signAlg, int kekAlg, int kekIndex, int iDataLen, byte[] encPriKey, byte[] data)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_GeneratSymEncKey(int encAlg, int pblKeyIndex, int keyBits) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymEncryptWithEncKey(int encAlg, byte[] arfPinVal, int encDataAlg, byte[] iv, int encKeyAlg, int encKeyIndex, byte[] encStr)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymDecryptWithEncKey(int encAlg, byte[] arfPinVal, int encDataAlg, byte[] iv, int encKeyAlg, int encKeyIndex, byte[] encStr)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_HMACWithKEK(int encKeyAlg, int encKeyIndex, byte[] data) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecryptWithEncPrivateKey(int encKeyAlg, int encKeyIndex, byte[] rarFPinVal, byte[] encData, int encLen)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The KEK-based symmetric pair throws whatever iv, encKeyType or decKeyType hold. A caller
     * therefore cannot tell an invalid parameter from this path's fixed failure by the exception
     * type alone.
     */
    @Override
    public byte[] SDF_SymEncryptWithKek(int encDataAlg, int index, byte[] plainData, int encKeyType, byte[] iv)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_SymDecryptWithKek(int encAlg, int encKeyIndex, byte[] encryptData, int decKeyType, byte[] iv)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
