/*
 * Extends LIBJNA0018Crypto017WenTianLiangZi and implements ISDSCrypto018Blockchain, so any
 * concrete subclass also carries the throwing methods of LIBJNA0018Crypto014ShouJiDun through
 * LIBJNA0018Crypto017WenTianLiangZi. Each ECDSA sign, verify, public key query and key management
 * method here throws a CryptoException before reading its arguments. The class keeps no state
 * between calls, so no key created, changed or deleted through one method is visible to another.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto018Blockchain;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;

public abstract class LIBJNA0018Crypto018Blockchain
        extends LIBJNA0018Crypto017WenTianLiangZi
        implements ISDSCrypto018Blockchain {

    @Override
    public byte[] ecdsaSign_BC(int keyIndex, int keyType, int mod, byte[] pin, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC(ECDSArefPrivateKey refPrivateKey, int mod, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(int keyIndex, int keyType, int mod, byte[] dataInput, byte[] signature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(ECDSArefPublicKey refPublicKey, int mod, byte[] dataInput, byte[] signature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] keyPath, int mod, byte[] pin, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC_Bip(int keyIndex, byte[] keyPath, int mod, byte[] input, byte[] signature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip(int keyIndex, byte[] keyPath) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip_Ex(int keyIndex, int mod, byte[] keyPath) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void generateECDSAKeyPair(int keyIndex, int keyType, int keySize, int curveType, byte[] pin) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void generateKey(int keyIndex, int keySize, byte[] paswd) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void deleteKey(int keyIndex, byte[] pin) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType, byte[] pin) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void setKeyAccessRight(int keyIndex, int keyType, byte[] pinOld, byte[] pinNew) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void importECDSAKeyPair(int version, int rsaKeyIndex, int rsaKeyType, int ecdsaKeyIndex, int ecdsaKeyType, byte[] pin, int symAlgorithm, byte[] symEncryptedECDSAPrivateKey, byte[] ecdsaPublicKey, byte[] rsaEncryptedSymKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

}
