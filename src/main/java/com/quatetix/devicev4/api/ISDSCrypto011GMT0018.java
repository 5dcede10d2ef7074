/*
 * Declares key and cipher calls following GMT 0018: each returns an int and works through
 * caller-supplied byte arrays such as keyHDL and odata.
 */
package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;

/**
 * This interface encapsulates device commands that conform to GMT 0018
 */
public interface ISDSCrypto011GMT0018 {

    /**
     * keyHDL is the same caller array type that the destroy, encrypt and decrypt calls take.
     */
    int SDF_GenerateKeyWithIPK_ECC(int ipk, int keybits, SM2refCipher key, byte[] keyHDL) throws CryptoException;

    int SDF_ImportKeyWithISK_ECC(int isk, SM2refCipher EncryptedKey, byte[] keyHDL) throws CryptoException;

    int SDF_DestroyKey(byte[] keyHDL) throws CryptoException;

    int SDF_Encrypt(byte[] keyHDL, int input, byte[] iv, byte[] idata, byte[] odata) throws CryptoException;

    int SDF_Decrypt(byte[] keyHDL, int output, byte[] iv, byte[] idata, byte[] odata) throws CryptoException;

}
