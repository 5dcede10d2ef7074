/*
 * Extends SKFCrypto015BeiJingCA with the two ECC key pair import methods of
 * ISDSCrypto016JiDaAnXin, and both throw CryptoException, so no key material in encKeyPair is ever
 * imported on this path.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto016JiDaAnXin;

/**
 * 接口实现类，SKF下各方法均未实现
 */
public abstract class SKFCrypto016JiDaAnXin extends SKFCrypto015BeiJingCA implements ISDSCrypto016JiDaAnXin {
    @Override
    public void importKeyPair_ECC(int signKeyBits, int uiAppId, int kekIndex, byte[] encKeyPair) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void importEncKeyPair_ECC(int keyUsage, byte[] encKeyPair) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

}
