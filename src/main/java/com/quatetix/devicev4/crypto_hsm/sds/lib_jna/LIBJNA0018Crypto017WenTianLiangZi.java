/*
 * Adds the ISDSCrypto017WenTianLiangZi methods on top of LIBJNA0018Crypto016JiDaAnXin, each ending
 * in a CryptoException with its arguments unread. Because Init throws, no session handle is ever
 * returned to pass to Update or Final, so the Init, Update, Final sequence stops at its first
 * step. The one-shot SDF_DecAndCalculateMAC throws the same way.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto017WenTianLiangZi;

public abstract class LIBJNA0018Crypto017WenTianLiangZi
        extends LIBJNA0018Crypto016JiDaAnXin
        implements ISDSCrypto017WenTianLiangZi {

    @Override
    public long SDF_DecAndCalculateMAC_Init(int uiKEKIndex, int uiMACFlag) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public long SDF_DecAndCalculateMAC_Update(long pSessionHandle, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecAndCalculateMAC_Final(long pSessionHandle) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecAndCalculateMAC(int uiKEKIndex, int uiMACFlag, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SWC_AML_Encrypt_GCM(int asymmetricAlg, int asymmetricKeyIndex, byte[] asymmetricPrivateKey, int mode, byte[] encryptedPin, byte[] encryptedRandomClient, byte[] randomServer, byte[] userName, int symmetricAlg, int symmetricKeyIndex, byte[] symmetricKey, byte[] iv, byte[] aad) throws CryptoException {
        // None of the thirteen arguments is read or checked for null before the throw.
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

}
