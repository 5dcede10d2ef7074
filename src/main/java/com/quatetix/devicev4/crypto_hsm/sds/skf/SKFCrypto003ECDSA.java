/*
 * Provides the SKF layer's ECDSA key handling, signing and verification, encryption and decryption
 * to and from ECIESrefCipher, and ECDH agreement for ISDSCrypto003ECDSA, on top of the SM2 layer
 * it extends. Each form without an address throws CryptoException. Eleven of the twelve rFIP
 * overloads drop the address and call the matching shorter form. Because that call is virtual, a
 * subclass that overrides a short form changes its rFIP form too. The rFIP form of
 * deleteECDSAKeyPair and ecdsaSyncImportKeyPair throw directly, and neither ECDH method has an
 * address form.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto003ECDSA;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;

/**
 * Declared abstract, so it is only reached through a subclass, and every method here overrides an
 * ISDSCrypto003ECDSA member; SKFCrypto004EDDSA continues the chain.
 */
public abstract class SKFCrypto003ECDSA extends SKFCrypto002SM2 implements ISDSCrypto003ECDSA {

    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int curveType) throws CryptoException {
        // Always throws, so the rFIP overload below also throws unless a subclass overrides this
        // two-argument form.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int curveType, String rFIP) throws CryptoException {
        // rFIP is never read; the virtual call lands on a subclass override of the two-argument
        // form when one exists.
        return getECDSAPublicKey(keyIndex, curveType);
    }

    @Override
    public void generateECDSAKeyPair(int index, int availability, int keySize, int curveType) throws CryptoException {
        // Generating a key pair into a stored index always throws here.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void generateECDSAKeyPair(int index, int availability, int keySize, int cureType, String rFIP) throws CryptoException {
        // cureType is passed on unchanged as the curveType argument of the four-argument form.
        generateECDSAKeyPair(index, availability, keySize, cureType);
    }

    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int cureType) throws CryptoException {
        // Unlike the indexed form, this one returns the key pair to the caller, but here it always
        // throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int cureType, String rFIP) throws CryptoException {
        return generateECDSAKeyPair(keySize, cureType);
    }

    /**
     * Importing a caller-supplied key pair into keyIndex always throws here.
     */
    @Override
    public void ecdsaImportKeyPair(int keyIndex, int keyLen, ECDSArefPublicKey pkPublic, ECDSArefPrivateKey skPrivate) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void ecdsaImportKeyPair(int keyIndex, int keyLen, ECDSArefPublicKey pkPublic, ECDSArefPrivateKey skPrivate, String rFIP) throws CryptoException {
        ecdsaImportKeyPair(keyIndex, keyLen, pkPublic, skPrivate);
    }

    /**
     * Has no shorter form to delegate to, so a subclass must override this method itself to get a
     * SyncInfoDataSt back.
     */
    @Override
    public SyncInfoDataSt ecdsaSyncImportKeyPair(int keyIndex, int keyLen, ECDSArefPublicKey pkPublic, ECDSArefPrivateKey skPrivate,
                                                 String ipAddress) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int curveType) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int curveType, String rFIP) throws CryptoException {
        // Throws directly instead of calling the two-argument form, so overriding
        // deleteECDSAKeyPair(int, int) alone leaves this overload throwing.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyLen, byte[] srcData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");

    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyLen, byte[] srcData, String rFIP) throws CryptoException {
        // The address is dropped and the call goes to the key-index form.
        return ecdsaEncrypt(keyIndex, keyLen, srcData);
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey pkPublic, byte[] srcData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey pkPublic, byte[] srcData, String rFIP) throws CryptoException {
        // The public-key form uses the supplied key instead of a stored index.
        return ecdsaEncrypt(pkPublic, srcData);
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyLen, ECIESrefCipher encData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyLen, ECIESrefCipher encData, String rFIP) throws CryptoException {
        // Decryption by key index ignores rFIP in the same way as encryption.
        return ecdsaDecrypt(keyIndex, keyLen, encData);
    }

    @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey skPrivate, ECIESrefCipher encData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey skPrivate, ECIESrefCipher encData, String rFIP) throws CryptoException {
        // Goes to the private-key form, which throws unless a subclass overrides it.
        return ecdsaDecrypt(skPrivate, encData);
    }

    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int curveType, byte[] srcData) throws CryptoException {
        // A signature is never produced here; callers get CryptoException.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int curveType, byte[] srcData, String rFIP) throws CryptoException {
        return ecdsaSign(keyIndex, curveType, srcData);
    }

    @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey skPrivate, byte[] srcData) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey skPrivate, byte[] srcData, String rFIP) throws CryptoException {
        return ecdsaSign(skPrivate, srcData);
    }

    @Override
    public boolean ecdsaVerify(int keyIndex, int curveType, byte[] srcData, ECDSArefSignature refESig) throws CryptoException {
        // Throws rather than returning false, so a caller can tell an unavailable operation from a
        // signature that does not match.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify(int keyIndex, int curveType, byte[] srcData, ECDSArefSignature refESig, String rFIP) throws CryptoException {
        return ecdsaVerify(keyIndex, curveType, srcData, refESig);
    }

    @Override
    public boolean ecdsaVerify(ECDSArefPublicKey pkPublic, byte[] srcData, ECDSArefSignature refESig) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify(ECDSArefPublicKey pkPublic, byte[] srcData, ECDSArefSignature refESig, String rFIP) throws CryptoException {
        // Goes to the public-key verify form; rFIP is never read.
        return ecdsaVerify(pkPublic, srcData, refESig);
    }

    @Override
    public byte[] ecdhAgreement(int keyIndex, int keyLen, byte[] peerPublicKey) throws CryptoException {
        // Agreement by key index has no rFIP overload, so a subclass overrides this signature
        // directly.
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] ecdhAgreement(byte[] priKey, byte[] peerPublicKey) throws CryptoException {
        // The raw-byte form takes the private key as bytes and also always throws.
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
