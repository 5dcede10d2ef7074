/*
 * Supplies the SKF layer's EdDSA public-key lookup, key generation, signing and verification for
 * ISDSCrypto004EDDSA, on top of SKFCrypto003ECDSA. Each of the six base forms throws
 * CryptoException. Each rFIP form ignores the address and calls its base form virtually, so a
 * subclass that overrides the six base signatures also covers the six rFIP ones.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto004EDDSA;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;

/**
 * Abstract, and next in the chain after the ECDSA layer; SKFCrypto005DSA extends it.
 */
public abstract class SKFCrypto004EDDSA extends SKFCrypto003ECDSA implements ISDSCrypto004EDDSA {
    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int curveType) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int curveType, String rFIP) throws CryptoException {
        // rFIP is never read; the result comes from whatever getEdDSAPublicKey(int, int) does in
        // the runtime class.
        return getEdDSAPublicKey(keyIndex, curveType);
    }

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keySize, int curveType) throws CryptoException {
        // Returns the generated pair to the caller rather than storing it at an index, but here it
        // always throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keySize, int curveType, String rFIP) throws CryptoException {
        return generateEdDSAKeyPair(keySize, curveType);
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int curveType, byte[] srcData) throws CryptoException {
        // Signing with a stored key index throws CryptoException.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int curveType, byte[] srcData, String rFIP) throws CryptoException {
        return eddsaSign(keyIndex, curveType, srcData);
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey skPrivate, byte[] srcData) throws CryptoException {
        // Signing with a caller-supplied private key also throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey skPrivate, byte[] srcData, String rFIP) throws CryptoException {
        return eddsaSign(skPrivate, srcData);
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int curveType, byte[] srcData, EdDSArefSignature refESig) throws CryptoException {
        // Throws instead of returning false, so an unsupported call is never mistaken for a failed
        // verification.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int curveType, byte[] srcData, EdDSArefSignature refESig, String rFIP) throws CryptoException {
        return eddsaVerify(keyIndex, curveType, srcData, refESig);
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey pkPublic, byte[] srcData, EdDSArefSignature refESig) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey pkPublic, byte[] srcData, EdDSArefSignature refESig, String rFIP) throws CryptoException {
        // Goes to the public-key form with srcData and refESig passed through unchanged.
        return eddsaVerify(pkPublic, srcData, refESig);
    }
}
