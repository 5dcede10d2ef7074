/*
 * Declares blockchain-oriented ECDSA signing, verification, path-based public key lookup and key
 * management on top of the LIBCrypto017WenTianLiangZi chain. Every method here throws
 * CryptoException at once, without opening a session or reading its arguments, pins included. Sign
 * and verify come in pairs: one form names a device key by index and type, the other takes an
 * ECDSArefPrivateKey or ECDSArefPublicKey object, and both forms fail the same way. The verify
 * methods never return false at this level, so callers see an exception rather than a rejected
 * signature.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto018Blockchain;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;

/**
 * Abstract; it inherits the working SM2 and MAC methods from the classes it extends, while every
 * ECDSA call here yields a result only through a subclass override.
 */
public abstract class LIBCrypto018Blockchain extends LIBCrypto017WenTianLiangZi implements ISDSCrypto018Blockchain {

    @Override
    public byte[] ecdsaSign_BC(int keyIndex, int keyType, int mod, byte[] pin, byte[] input) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC(ECDSArefPrivateKey refPrivateKey, int mod, byte[] input) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(int keyIndex, int keyType, int mod, byte[] dataInput, byte[] signature) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(ECDSArefPublicKey refPublicKey, int mod, byte[] dataInput, byte[] signature) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * The path-based sign, verify and public-key lookups take keyPath as raw bytes, with no
     * parsing or length check before the exception.
     */
    @Override
    public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] keyPath, int mod, byte[] pin, byte[] input) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC_Bip(int keyIndex, byte[] keyPath, int mod, byte[] input, byte[] signature) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip(int keyIndex, byte[] keyPath) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip_Ex(int keyIndex, int mod, byte[] keyPath) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * Key generation, deletion and access-right changes likewise throw before any pin is compared,
     * so nothing is created, removed or changed on the device.
     */
    @Override
    public void generateECDSAKeyPair(int keyIndex, int keyType, int keySize, int curveType, byte[] pin) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void generateKey(int keyIndex, int keySize, byte[] paswd) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void deleteKey(int keyIndex, byte[] pin) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType, byte[] pin) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void setKeyAccessRight(int keyIndex, int keyType, byte[] pinOld, byte[] pinNew) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * The import takes both an RSA key slot and an ECDSA key slot plus wrapped key material, but
     * none of it is decoded or sent before the exception.
     */
    @Override
    public void importECDSAKeyPair(int version, int rsaKeyIndex, int rsaKeyType, int ecdsaKeyIndex,
                                                                            int ecdsaKeyType, byte[] pin, int symAlgorithm, byte[] symEncryptedECDSAPrivateKey, byte[] ecdsaPublicKey,
                                                                            byte[] rsaEncryptedSymKey) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

}
