/*
 * Adds the hash contract to the SKF chain. The one-shot hash and the hashInit, hashUpdate and
 * hashFinal sequence all throw CryptoException with the same fixed message. None of them delegates
 * to another, so each has to be overridden on its own.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto008Hash;

public abstract class SKFCrypto008Hash extends SKFCrypto007Symmetric implements ISDSCrypto008Hash
{

    @Override
    public byte[] hash(int algoType, byte[] key, byte[] id, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] hashInit(int algoType, byte[] id, byte[] key) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The context is passed in and returned as a caller-held byte array. This class declares no
     * fields, so nothing here keeps state between the init, update and final calls.
     */
    @Override
    public byte[] hashUpdate(int algoType, byte[] input, byte[] hashContext) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] hashFinal(int algoType, byte[] hashContext) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

}
