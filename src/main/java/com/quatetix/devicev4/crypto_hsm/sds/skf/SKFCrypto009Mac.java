/*
 * Adds the MAC contract to the SKF chain: HMAC, CMAC and GMAC, each in a key-index and a raw-key
 * form, plus HMAC over an encrypted key. Every method throws CryptoException with the same fixed
 * message. No method calls another, so a subclass must override every form it wants to support.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto009Mac;

public abstract class SKFCrypto009Mac extends SKFCrypto008Hash implements ISDSCrypto009Mac
{

    @Override
    public byte[] generateHMAC(int algoType, int keyIndex, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The overload is chosen by int keyIndex versus byte[] key; the two HMAC forms share no code.
     */
    @Override
    public byte[] generateHMAC(int algoType, byte[] key, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] generateCMAC(int algoType, int keyIndex, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] generateCMAC(int algoType, byte[] key, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * GMAC takes an iv and aad instead of a message input. Here the raw-key form is declared
     * before the index form.
     */
    @Override
    public byte[] generateGMAC(int algoType, byte[] key, byte[] iv, byte[] aad) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] generateGMAC(int algoType, int keyIndex, byte[] iv, byte[] aad) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * encryptedKey is a third way of supplying the key, besides a plain key and an index. This
     * form throws like the rest.
     */
    @Override
    public byte[] generateHMACWithEncryptedKey(int algoType, byte[] encryptedKey, byte[] input) throws CryptoException
    {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
