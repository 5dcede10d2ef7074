/*
 * Supplies the encrypted-key, envelope, key-transfer and re-encryption operations that
 * ISDSCrypto019EncryptedKey requires by throwing a CryptoException with one shared message from
 * every one of them. No override reads its arguments, touches a field or calls another method, so
 * the methods share no state and need no call order. The class stays abstract, so instances come
 * only from subclasses, and a subclass that overrides one of these signatures replaces the
 * throwing behaviour for that signature alone.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;

/**
 * Extending SKFCrypto018Blockchain keeps every operation defined higher in the chain available.
 * This layer adds only the ISDSCrypto019EncryptedKey methods, and none of them is final, so
 * subclasses can override them one at a time.
 */
public abstract class SKFCrypto019EncryptedKey extends SKFCrypto018Blockchain implements ISDSCrypto019EncryptedKey {
    /**
     * The throw comes before keyBits, protectKeyInfo or hsmIP is read. A size of 0 or -1, a null
     * protectKeyInfo and an unreachable address therefore all produce the same CryptoException,
     * and no key bytes are returned.
     */
    @Override
    public byte[] generateEncryptedKey(int keyBits, ProtectKeyInfo protectKeyInfo, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * All derivation inputs are ignored, including iv, deriveFactor and encryptedRootKey. A null
     * or empty array cannot cause a NullPointerException here because the body throws
     * CryptoException first.
     */
    @Override
    public byte[] deriveEncryptedKey(int keyBits, int deriveHashAlgorithmId, int deriveEncryptAlgorithm,
                                     int derivePaddingMode, byte[] iv, byte[] deriveFactor, byte[] encryptedRootKey,
                                     ProtectKeyInfo protectKeyInfo, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * This method, like the SM2 and ECDSA variants below, never yields an EncryptedByteKeyPair.
     * Callers that unpack the pair must handle CryptoException; they will not receive a null pair.
     */
    @Override
    public EncryptedByteKeyPair generateEncryptedRSAKeyPair(int keyBits, ProtectKeyInfo protectKeyInfo,
                                                            String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public EncryptedByteKeyPair generateEncryptedSM2KeyPair(ProtectKeyInfo protectKeyInfo,
                                                            String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * curveType is not checked, so a known curve and an arbitrary integer such as 999 end in the
     * same exception.
     */
    @Override
    public EncryptedByteKeyPair generateEncryptedECDSAKeyPair(int keyBits, int curveType, ProtectKeyInfo protectKeyInfo,
                                                              String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The paddingMode and iv combination is never validated, because the throw precedes any use of
     * them.
     */
    @Override
    public byte[] encryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey,
                                          ProtectKeyInfo protectKeyInfo, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The interface declares a byte[][] result, but this body produces no array of any length; the
     * GCM path fails exactly as the plain path above does.
     */
    @Override
    public byte[][] encryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad,
                                               byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                               byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Decryption mirrors the two encryption methods above, so a round trip through this class
     * stops at the encrypt step and never reaches this point.
     */
    @Override
    public byte[] decryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey,
                                          ProtectKeyInfo protectKeyInfo, byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The tag is never compared, so a caller cannot tell from this method whether the tag would
     * have matched; every input gives the same CryptoException.
     */
    @Override
    public byte[] decryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad, byte[] tag,
                                             byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                             byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Private-key decryption, signing and HMAC below all share this one-line body, so the
     * algorithm and padding identifiers select nothing here.
     */
    @Override
    public byte[] decryptWithEncryptedPrivateKey(int algorithmId, int paddingMode, byte[] encryptedPrivateKey,
                                                 ProtectKeyInfo protectKeyInfo, byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * hashMode and saltLength make no difference to the outcome; a saltLength of 0 or a negative
     * value still reaches the same throw.
     */
    @Override
    public byte[] signWithEncryptedPrivateKey(int algorithmId, int paddingMode, int hashMode, int saltLength,
                                              byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo,
                                              byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] hMacWithEncryptedKey(int hashAlgorithmId, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                       byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The two encryptEnvelop overloads differ only in how the asymmetric key is named: by
     * asymmetricKeyIndex here and by publicKeyData in the next. Both throw the identical message,
     * so the message alone does not show which overload ran.
     */
    @Override
    public byte[][] encryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, int asymmetricPaddingMode, int symmetricKeyBits, int symmetricAlgorithmId,
                                   int symmetricPaddingMode, byte[] iv, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[][] encryptEnvelop(int asymmetricAlgorithm, byte[] publicKeyData, int asymmetricPaddingMode,
                                   int symmetricKeyBits, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv,
                                   byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Like the envelope encryption pair, the decryptEnvelop overloads name the key either by index
     * or by an encrypted private key with its ProtectKeyInfo. encryptedKEK and encryptedData are
     * never unwrapped.
     */
    @Override
    public byte[] decryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, int asymmetricPaddingMode,
                                 int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, byte[] encryptedKEK,
                                 byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] decryptEnvelop(int asymmetricAlgorithm, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo,
                                 int asymmetricPaddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, byte[] encryptedKEK,
                                 byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * In both exportKeyWithPublicKey overloads, kekIndex is not range-checked, and the wrapping
     * key given by index or by raw bytes is never used.
     */
    @Override
    public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, int asymmetricKeyIndex, int paddingMode, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, byte[] publicKey, int paddingMode, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The declared boolean result is never produced, neither true nor false. A caller that tests
     * only the boolean must still catch CryptoException to see the failure.
     */
    @Override
    public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override,
                                           int asymmetricAlgorithm, int asymmetricKeyIndex, int paddingMode,
                                           byte[] encryptedKek, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Naming the private key by encrypted bytes plus ProtectKeyInfo, instead of by index, leads to
     * the same exception. The override flag has no effect.
     */
    @Override
    public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override,
                                           int asymmetricAlgorithm, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo,
                                           int paddingMode, byte[] encryptedKek, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The exportKeyWithEncryptedKey overloads take both an index and encrypted KEK bytes, but
     * neither source is consulted, so supplying both or neither makes no difference.
     */
    @Override
    public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm,
                                            int asymmetricKeyIndex, int paddingMode,
                                            int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm,
                                            byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int paddingMode,
                                            int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }


    /**
     * Re-wrapping from a KEK to a public key is offered with the public key named by index here
     * and by bytes in the next overload; kekEncryptedData is returned in no form.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding,
                                                      byte[] iv, int publicKeyType, int publicKeyIndex,
                                                      int publicKeyEncryptPadding, byte[] kekEncryptedData,
                                                      String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding,
                                                      byte[] iv, int publicKeyType, byte[] publicKey,
                                                      int publicKeyEncryptPadding, byte[] kekEncryptedData,
                                                      String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
    /**
     * The reverse direction, from public-key ciphertext to KEK ciphertext, also has index-based
     * and encrypted-private-key variants. privateDecryptUnpadding is ignored in both.
     */
    @Override
    public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, int privateKeyIndex, int privateDecryptUnpadding,
                                                      int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding,
                                                      byte[] iv, byte[] publicKeyEncryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
    @Override
    public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo,
                                                      int privateDecryptUnpadding, int kekType, int kekIndex, int kekEncryptAlgorithmId,
                                                      int kekEncryptPadding, byte[] iv, byte[] publicKeyEncryptedData,
                                                      String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * The four encryptWithKEK2EncryptWithKEK overloads cover every pairing of source key a and
     * target key b, each given either by type and index or by encrypted bytes with ProtectKeyInfo.
     * This variant uses indexes for both sides.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, int aEncryptAlgorithmId, int aPadding, byte[] aIv,
                                                byte[] aEncryptedData, int bKEKType, int bKEKIndex, int bEncryptAlgorithmId, int bPadding, byte[] bIv,
                                                String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Source a is given by index and target b by encrypted KEK. bProtectKeyInfo is not read, so a
     * null value is not detected.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, int aEncryptAlgorithmId, int aPadding, byte[] aIv,
                                                byte[] aEncryptedData, byte[] bEncryptedKEK, ProtectKeyInfo bProtectKeyInfo, int bEncryptAlgorithmId, int bPadding, byte[] bIv,
                                                String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Source a is given by encrypted KEK and target b by index. aEncryptedData is never decrypted,
     * so its length and padding are unchecked.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(byte[] aEncryptedKEK, ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId,
                                                int aPadding, byte[] aIv, byte[] aEncryptedData, int bKEKType,
                                                int bKEKIndex, int bEncryptAlgorithmId, int bPadding, byte[] bIv,
                                                String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    /**
     * Both sides are given by encrypted KEK. Passing the same array as aEncryptedKEK and
     * bEncryptedKEK changes nothing, because the method throws before comparing or using either.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(byte[] aEncryptedKEK, ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId,
                                                int aPadding, byte[] aIv, byte[] aEncryptedData, byte[] bEncryptedKEK,
                                                ProtectKeyInfo bProtectKeyInfo, int bEncryptAlgorithmId, int bPadding, byte[] bIv,
                                                String hsmIP) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }
}
