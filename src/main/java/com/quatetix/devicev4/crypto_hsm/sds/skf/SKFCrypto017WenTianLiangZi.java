/*
 * Adds ISDSCrypto017WenTianLiangZi over SKFCrypto016JiDaAnXin: a session-style decrypt-and-MAC
 * sequence of Init, Update and Final, a one-shot form, and a GCM encryption call. Each of these
 * throws CryptoException, so Init never yields a session handle for Update or Final to use.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto017WenTianLiangZi;

/**
 * 接口实现类，SKF下各方法均未实现
 */
public abstract class SKFCrypto017WenTianLiangZi extends SKFCrypto016JiDaAnXin implements ISDSCrypto017WenTianLiangZi {

    /**
     * Since this never returns a handle, a caller following Init, Update, Final fails at the first
     * step and never reaches the later ones.
     */
    @Override
    public long SDF_DecAndCalculateMAC_Init(int encKeyIndex, int uiMACFlag) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public long SDF_DecAndCalculateMAC_Update(long pSessionHandle, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecAndCalculateMAC_Final(long pSessionHandle) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
    @Override
    public byte[] SDF_DecAndCalculateMAC(int encKeyIndex, int uiMACFlag, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
    @Override
    public byte[] SWC_AML_Encrypt_GCM(int asymmetricAlg, int asymmetricKeyIndex, byte[] asymmetricPrivateKey, int mode, byte[] encryptedPin, byte[] encryptedRandomClient, byte[] randomServer, byte[] userName, int symmetricAlg, int symmetricKeyIndex, byte[] symmetricKey, byte[] iv, byte[] aad) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
