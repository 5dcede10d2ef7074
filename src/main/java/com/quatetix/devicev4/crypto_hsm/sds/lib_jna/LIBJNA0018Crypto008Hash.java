/*
 * Adds the hash layer on top of the symmetric one in the same inherited chain, but none of its
 * four operations reaches the native library. hash, hashInit, hashUpdate and hashFinal each throw
 * CryptoException, so the stepwise init, update and final sequence cannot work through this class.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto008Hash;

/**
 *   国标算法  0.0.1.8版 调用库中Hash计算实现
 */
public abstract class LIBJNA0018Crypto008Hash extends LIBJNA0018Crypto007Symmetric implements ISDSCrypto008Hash {
    @Override
    public byte[] hash(int hashAlg, byte[] pubKey,byte[] id, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * A stepwise hash fails at its first call, before any hash handle exists to pass to hashUpdate
     * or hashFinal.
     */
    @Override
    public byte[] hashInit(int hashAlg, byte[] id, byte[] pubKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] hashUpdate(int hashAlg, byte[] data, byte[] hashHandle) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] hashFinal(int hashAlg, byte[] hashHandle) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
