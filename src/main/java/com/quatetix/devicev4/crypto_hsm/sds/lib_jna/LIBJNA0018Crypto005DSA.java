/*
 * Supplies the DSA layer on top of the EdDSA layer: key pair generation, public key lookup,
 * signing and verification. Each base overload throws CryptoException. Each overload taking an
 * address string discards the address and calls its base overload, so a subclass override of a
 * base overload also changes the address form.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto005DSA;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;

/**
 * Key arguments use the IDSAref interface types rather than concrete classes, so any implementing
 * key type can be passed to the key-based overloads.
 */
public abstract class LIBJNA0018Crypto005DSA extends LIBJNA0018Crypto004EDDSA implements ISDSCrypto005DSA {

    @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * keySize is the only value forwarded; the pair or exception comes from
     * generateDSAKeyPair(int).
     */
    @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize, String hsmIP) throws CryptoException {
        return generateDSAKeyPair(keySize);
    }

    @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops hsmIP and returns whatever the two-argument lookup returns.
     */
    @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return getDSAPublicKey(keyIndex, keyType);
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Index-based signing with an address: the three-argument overload decides the signature.
     */
    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        return dsaSign(keyIndex, keyType, input);
    }

    @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] inputData) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops ipAddress and signs through the two-argument private-key overload.
     */
    @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] inputData, String ipAddress) throws CryptoException {
        return dsaSign(refPrivateKey, inputData);
    }

    @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature dsaSignature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Returns the four-argument verification result unchanged, so a false passes straight through.
     */
    @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature dsaSignature, String hsmIP) throws CryptoException {
        return dsaVerify(keyIndex, keyType, dataInput, dsaSignature);
    }

    @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] data, DSArefSignature refSig) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops ipAddress; the boolean comes from the three-argument public-key overload.
     */
    @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] data, DSArefSignature refSig, String ipAddress) throws CryptoException {
        return dsaVerify(refPublicKey, data, refSig);
    }

}
