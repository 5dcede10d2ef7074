/*
 * Satisfies ISDSCrypto014ShouJiDun on top of SKFCrypto013ALi for the SKF path. Each key-derivation
 * and SM2 point or scalar combination method raises a CryptoException with the same message
 * instead of returning a value. The overloads that take an extra ip string forward to their
 * overload without it, so each operation throws from one place. SKFCrypto015BeiJingCA extends this
 * class, and because the class is abstract, a subclass that overrides a base overload also changes
 * what its ip variant does.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto014ShouJiDun;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;

/**
 * 接口实现类，SKF下各方法均未实现
 */
public abstract class SKFCrypto014ShouJiDun extends SKFCrypto013ALi implements ISDSCrypto014ShouJiDun {

    /**
     * The four derivation methods each throw before reading any argument, so null or empty byte
     * arrays and any index or level all give the same CryptoException.
     */
    @Override
    public byte[] SDF_DerivativePubSign(byte[] baseKey, byte[] kS, int index, int level) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DerivativePubEnc(byte[] baseKey, byte[] kS, int index, int level) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DerivativePriSign(byte[] baseKey, byte[] kS, int index, int level) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DerivativePriEnc(byte[] data, byte[] kE, int index, int level) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_MakeFullPubKey(byte[] Bij, byte[] C) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_MakeFullPriKey(byte[] bij, byte[] c) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey g, SM2refPublicKey y)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The ip string is dropped. Through dynamic dispatch to the three-argument overload, this
     * throws the same exception unless a subclass overrides that overload.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey g, SM2refPublicKey y, String ip)
            throws CryptoException {
        return sm2MultAdd(k, g, y);
    }

    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey k, SM2refPublicKey g, SM2refPublicKey y)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * As with the int-scalar variant, ip is ignored and the call goes to the SM2refPrivateKey
     * overload.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey k, SM2refPublicKey g, SM2refPublicKey y,
                                      String ip)
            throws CryptoException {
        return sm2MultAdd(k, g, y);
    }

    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey a, SM2refPrivateKey b, SM2refPrivateKey c) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Forwards to the three-key form and discards ip.
     */
    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey a, SM2refPrivateKey b, SM2refPrivateKey c, String ip) throws CryptoException {
        return sm2ModMultAdd(a, b, c);
    }

    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey k1, SM2refPublicKey s1,SM2refPrivateKey k2, SM2refPublicKey s2, SM2refPublicKey g) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The argument order k1, s1, k2, s2, g is passed through unchanged to the overload without ip.
     */
    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey k1, SM2refPublicKey s1,SM2refPrivateKey k2, SM2refPublicKey s2, SM2refPublicKey g, String ip) throws CryptoException {
        return sm2MultAdd2(k1,s1,k2,s2,g);
    }

}
