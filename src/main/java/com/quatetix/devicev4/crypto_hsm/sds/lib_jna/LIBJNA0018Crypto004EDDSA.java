/*
 * Supplies the EdDSA layer on top of the ECDSA layer: key pair generation, public key lookup,
 * signing and verification. Every base overload throws CryptoException. Each overload taking an
 * address string ignores it and calls its base overload through virtual dispatch, so a subclass
 * that overrides a base overload also serves the address form. Unlike the ECDSA layer, every
 * address variant here delegates.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto004EDDSA;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;

public abstract class LIBJNA0018Crypto004EDDSA extends LIBJNA0018Crypto003ECDSA implements ISDSCrypto004EDDSA {

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keysize, int curetype) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Forwards only keysize and curetype; the key pair or exception comes from the two-argument
     * overload.
     */
    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keysize, int curetype, String hsmIP) throws CryptoException {
        return generateEdDSAKeyPair(keysize, curetype);
    }

    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops hsmIP and returns the two-argument lookup result unchanged.
     */
    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return getEdDSAPublicKey(keyIndex, keyType);
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Index-based signing with an address: the three-argument overload produces the signature.
     */
    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
        return eddsaSign(keyIndex, keyType, input);
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] inputData) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops ipAddress and signs through the two-argument private-key overload.
     */
    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] inputData, String ipAddress) throws CryptoException {
        return eddsaSign(refPrivateKey, inputData);
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature eddsArefSignature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Returns the four-argument result unchanged, so a false verification passes straight through.
     */
    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature eddsArefSignature, String hsmIP) throws CryptoException {
        return eddsaVerify(keyIndex, keyType, dataInput, eddsArefSignature);
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] data, EdDSArefSignature refSig) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Drops ipAddress; the boolean comes from the three-argument public-key overload.
     */
    @Override
    public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] data, EdDSArefSignature refSig, String ipAddress) throws CryptoException {
        return eddsaVerify(refPublicKey, data, refSig);
    }

}
