/*
 * Supplies the ISDSCrypto014ShouJiDun methods for this class chain, and every method declared here
 * answers with a CryptoException before any argument is read. It extends LIBJNA0018Crypto013ALi
 * and is itself extended by LIBJNA0018Crypto015BeiJingCA, so these throwing overrides pass down to
 * each later class of the chain unless a subclass overrides them again. The class declares no
 * fields and keeps no state between calls, so call order makes no difference.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto014ShouJiDun;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;

/**
 * Abstract, so it is only ever used through a concrete subclass further down the chain, which
 * inherits these methods as they stand.
 */
public abstract class LIBJNA0018Crypto014ShouJiDun
        extends LIBJNA0018Crypto013ALi
        implements ISDSCrypto014ShouJiDun {

    @Override
    public byte[] SDF_DerivativePubSign(byte[] A, byte[] kS, int i, int j) throws CryptoException {
        // The throw comes first, so null or empty A and kS and any i and j all give this same
        // CryptoException rather than a NullPointerException or a range error.
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_DerivativePubEnc(byte[] A, byte[] kS, int i, int j) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_DerivativePriSign(byte[] A, byte[] kS, int i, int j) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_DerivativePriEnc(byte[] p, byte[] kE, int i, int j) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_MakeFullPubKey(byte[] Qij, byte[] C) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] SDF_MakeFullPriKey(byte[] qij, byte[] c) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2, SM2refPublicKey b) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2, SM2refPublicKey b, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

}
