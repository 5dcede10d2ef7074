/*
 * Adds the two ISDSCrypto016JiDaAnXin key import methods to the chain above
 * LIBJNA0018Crypto015BeiJingCA; both throw a CryptoException before reading any argument, so
 * nothing is stored at keyIndex.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto016JiDaAnXin;

public abstract class LIBJNA0018Crypto016JiDaAnXin
        extends LIBJNA0018Crypto015BeiJingCA
        implements ISDSCrypto016JiDaAnXin {

    @Override
    public void importKeyPair_ECC(int keyIndex, int keyType, int keyPriKeyIndex, byte[] eccPairEnvelopedKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void importEncKeyPair_ECC(int keyIndex, byte[] eccPairEnvelopedKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
