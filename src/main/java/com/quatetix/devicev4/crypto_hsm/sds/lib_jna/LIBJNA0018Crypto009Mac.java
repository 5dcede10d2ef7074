/*
 * Declares the MAC layer of a chain of abstract classes, sitting between the hash layer it extends
 * and the post-quantum layer built on top of it. Every one of its seven methods throws
 * CryptoException without reading its arguments. This covers HMAC, CMAC and GMAC with either a key
 * index or raw key bytes, plus HMAC with an encrypted key. A caller therefore always gets an
 * exception, never a MAC value, unless a subclass overrides the method.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto009Mac;

/**
 * Subclasses inherit both the hash methods and these throwing MAC methods, so overriding one MAC
 * overload leaves its sibling overloads still throwing.
 */
public abstract class LIBJNA0018Crypto009Mac extends LIBJNA0018Crypto008Hash implements ISDSCrypto009Mac {

    @Override
    public byte[] generateHMAC(int algId, int keyIndex, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] generateHMAC(int algId, byte[] key, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] generateCMAC(int algId, int keyIndex, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] generateCMAC(int algId, byte[] key, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Both GMAC overloads take an iv and aad but no message input, and both throw before using
     * either.
     */
    @Override
    public byte[] generateGMAC(int algId, byte[] key, byte[] iv, byte[] aad) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] generateGMAC(int algId, int keyIndex, byte[] iv, byte[] aad) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] generateHMACWithEncryptedKey(int algId, byte[] encryptedKey, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
