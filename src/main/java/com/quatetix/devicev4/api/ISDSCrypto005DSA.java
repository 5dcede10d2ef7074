package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;

/**
 * This interface encapsulates all DSA cryptographic operations
 */
public interface ISDSCrypto005DSA {

    /**
     * Generate DSA key pair in device.
     *
     * @param length Bit len for DSA key pair
     */
    DSArefKeyPair generateDSAKeyPair(int length) throws CryptoException;

    /**
     * Generate DSA key pair in device.
     *
     * @param length Bit len for DSA key pair
     */
    DSArefKeyPair generateDSAKeyPair(int length, String password) throws CryptoException;

    /**
     * Get DSA public key from device
     *
     * @param length Bit len for DSA key pair
     * @param index  Designate the blade index
     */
    IDSArefPublicKey getDSAPublicKey(int index, int length) throws CryptoException;

    /**
     * Get DSA public key from device
     *
     * @param length Bit len for DSA key pair
     * @param index  Designate the blade index
     */
    IDSArefPublicKey getDSAPublicKey(int index, int length, String password) throws CryptoException;

    /**
     * DSA signature
     *
     * @param keyIndex  Key index in device
     * @param algorithm Blade index
     * @param data      To be signed
     */
    DSArefSignature dsaSign(int algorithm, int keyIndex, byte[] data) throws CryptoException;

    /**
     * DSA signature
     *
     * @param keyIndex      Key index in device
     * @param algorithm     Blade index
     * @param data          To be signed
     * @param decryptKEKkey KEK in device to decrypt internal storaged private key
     */
    DSArefSignature dsaSign(int algorithm, int keyIndex, byte[] data, String decryptKEKkey) throws CryptoException;

    /**
     * DSA signature
     *
     * @param privateKey Private key used for signing
     * @param data       To be signed
     */
    DSArefSignature dsaSign(IDSArefPrivateKey privateKey, byte[] data) throws CryptoException;

    /**
     * DSA signature
     *
     * @param privateKey    Private key used for signing
     * @param data          To be signed
     * @param decryptKEKkey KEK in device to decrypt internal storaged private key
     */
    DSArefSignature dsaSign(IDSArefPrivateKey privateKey, byte[] data, String decryptKEKkey) throws CryptoException;

    /**
     * DSA verify signature
     *
     * @param algorithm Blade index
     * @param keyIndex  Key index in device
     * @param data      To be signed
     * @param dsasign   Signature
     */
    boolean dsaVerify(int algorithm, int keyIndex, byte[] data, DSArefSignature dsasign) throws CryptoException;

    /**
     * DSA verify signature
     *
     * @param algorithm     Blade index
     * @param keyIndex      Key index in device
     * @param data          To be signed
     * @param dsasign       Signature
     * @param decryptKEKkey KEK in device to decrypt internal storaged private key
     */
    boolean dsaVerify(int algorithm, int keyIndex, byte[] data, DSArefSignature dsasign, String decryptKEKkey) throws CryptoException;

    /**
     * DSA verify signature
     *
     * @param publicKey Public key used for verification
     * @param data      To be signed
     * @param dsasign   Signature
     */
    boolean dsaVerify(IDSArefPublicKey publicKey, byte[] data, DSArefSignature dsasign) throws CryptoException;

    /**
     * DSA verify signature
     *
     * @param publicKey     Public key used for verification
     * @param data          To be signed
     * @param dsasign       Signature
     * @param decryptKEKkey KEK in device to decrypt internal storaged private key
     */
    boolean dsaVerify(IDSArefPublicKey publicKey, byte[] data, DSArefSignature dsasign, String decryptKEKkey) throws CryptoException;

}
