/*
 * Declares HMAC, CMAC and GMAC generation with a key given by device index or as raw bytes.
 */
package com.quatetix.devicev4.api;

/**
 * This interface encapsulates all MAC cryptographic operations
 */
public interface ISDSCrypto009Mac {

    // ========== MAC ==========

    byte[] generateHMAC(int hmacMethod, int keyIndex, byte[] data) throws CryptoException;

    byte[] generateHMAC(int hmacMethod, byte[] hmackey, byte[] data) throws CryptoException;

    byte[] generateCMAC(int algType, int keyIndex, byte[] data) throws CryptoException;

    byte[] generateCMAC(int algType, byte[] mackey, byte[] data) throws CryptoException;

    /**
     * Raw form passes iv and iKEK separately; the index form below takes one DataAndIV array.
     */
    byte[] generateGMAC(int mode, byte[] iv, byte[] iKEK, byte[] add_data) throws CryptoException;

    byte[] generateGMAC(int mode, int keyIndex, byte[] DataAndIV, byte[] add_data) throws CryptoException;

    /**
     * Here the key arrives encrypted rather than raw.
     */
    byte[] generateHMACWithEncryptedKey(int hmacMethod, byte[] encryptedKey, byte[] data) throws CryptoException;
}
