/*
 * Adds the key and symmetric operations of its GMT 0018 interface on top of the post-quantum
 * layer. Each of its five methods throws CryptoException with the same message before reading its
 * arguments, so none of the int status results is ever returned and no output array such as
 * keyHandle or encData is written.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto011GMT0018;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;

public abstract class SKFCrypto011GMT0018 extends SKFCrypto010PostQuantum implements ISDSCrypto011GMT0018 {
    public SKFCrypto011GMT0018() {
    }

    @Override
    public int SDF_GenerateKeyWithIPK_ECC(int keyIndex, int uiKeyBits, SM2refCipher keyCipher, byte[] keyHandle) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public int SDF_ImportKeyWithISK_ECC(int keyIndex, SM2refCipher keyCipher, byte[] keyHandle) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public int SDF_DestroyKey(byte[] keyHandle) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Because the method throws first, encData keeps whatever the caller put in it, and it must
     * not be read as output after the exception is caught.
     */
    @Override
    public int SDF_Encrypt(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] data, byte[] encData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public int SDF_Decrypt(byte[] keyHandle, int uiAlgID, byte[] iv, byte[] encData, byte[] data) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
