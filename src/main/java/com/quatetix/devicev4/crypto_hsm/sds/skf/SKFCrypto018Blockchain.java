/*
 * Adds ISDSCrypto018Blockchain on top of SKFCrypto017WenTianLiangZi. It covers ECDSA signing and
 * verification with stored or supplied keys, keys derived from keyPathBytes, public key export,
 * and key generation, deletion, access-right change and import. Every method throws
 * CryptoException with the same message, and none touches its arguments, so pins, key paths and
 * data buffers are never checked or used. The class stays abstract, so any working behaviour has
 * to come from a subclass overriding these methods.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto018Blockchain;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;

public abstract class SKFCrypto018Blockchain extends SKFCrypto017WenTianLiangZi implements ISDSCrypto018Blockchain {
    /**
     * Both ecdsaSign_BC overloads throw, whether the key is named by keyBits and keyType with a
     * pin or passed as an ECDSArefPrivateKey.
     */
    @Override
    public byte[] ecdsaSign_BC(int keyBits, int keyType, int sm3WithSm2, byte[] pin, byte[] data) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC(ECDSArefPrivateKey ecdsaPrivateKey, int sm3WithSm2, byte[] data) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The verify methods are declared boolean but never return false for a bad signature. They
     * throw before any comparison, so callers must handle the exception rather than test the
     * result.
     */
    @Override
    public boolean ecdsaVerify_BC(int keyBits, int keyType, int sm3WithSm2, byte[] data, byte[] signData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(ECDSArefPublicKey ecdsaPublicKey, int sm3WithSm2, byte[] data, byte[] signData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC_Bip(int internalKeyEnd, byte[] keyPathBytes, int iAlg, byte[] pin, byte[] data) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC_Bip(int internalKeyEnd, byte[] keyPathBytes, int iAlg, byte[] data, byte[] signData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Both public key lookups, with or without curveType, throw before keyPathBytes is read.
     */
    @Override
    public byte[] getECDSAPublicKey_BC_Bip(int internalKeyEnd, byte[] keyPathBytes) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip_Ex(int internalKeyEnd, int curveType, byte[] keyPathBytes) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void generateECDSAKeyPair(int keyUsage, int cryptoEng, int algLen, int userKeyIndex, byte[] pin) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The key lifecycle operations from here on (generate, delete, access-right change, import)
     * throw first, so they leave key storage untouched.
     */
    @Override
    public void generateKey(int keyIndex, int keySize, byte[] paswd) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void deleteKey(int userKeyIndex, byte[] pin) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int cryptoEng, int userKeyIndex, byte[] pin) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void setKeyAccessRight(int userKeyIndex, int accessRight, byte[] oldPin, byte[] newPin) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void importECDSAKeyPair(int randomEng, int RSAPrivateKeyIndex, int RSAPrivateKeyUse, int ECDSAKeyType, int cryptoEng, byte[] pin, int algLen, byte[] encryptedECDSAPrivateKey, byte[] ECDSAPublicKey, byte[] encryptedSymKey) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
