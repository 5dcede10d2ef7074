/*
 * Supplies the SKF layer's DSA public-key lookup, key generation, signing and verification for
 * ISDSCrypto005DSA, on top of the EdDSA layer. Each of the six base forms throws CryptoException.
 * Each overload with an extra hsmIP string drops it and calls the matching base form virtually, so
 * a subclass only overrides the base signatures. Keys are passed through the IDSArefPublicKey and
 * IDSArefPrivateKey interfaces, while key pairs and signatures use the DSA structure types.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto005DSA;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;

/**
 * Abstract, and the last layer here on top of SKFCrypto004EDDSA.
 */
public abstract class SKFCrypto005DSA extends SKFCrypto004EDDSA implements ISDSCrypto005DSA {

    @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        // keyType picks among stored keys only in a subclass; here the call always throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        // hsmIP is never read; the call dispatches to the two-argument form.
        return getDSAPublicKey(keyIndex, keyType);
    }

    @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize) throws CryptoException {
        // Only a key size is taken, and no index, so the pair would go back to the caller; here it
        // throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize, String hsmIP) throws CryptoException {
        return generateDSAKeyPair(keySize);
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        // Signing by stored key index always throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        return dsaSign(keyIndex, keyType, input);
    }

    @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
        // Signing with a supplied IDSArefPrivateKey throws the same way.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
        return dsaSign(refPrivateKey, input);
    }

    @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
        // Throws instead of returning false for every input.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig, String hsmIP) throws CryptoException {
        return dsaVerify(keyIndex, keyType, dataInput, refSig);
    }

    @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig, String hsmIP) throws CryptoException {
        // Forwards the public key, data and signature unchanged and drops hsmIP.
        return dsaVerify(refPublicKey, dataInput, refSig);
    }
}
