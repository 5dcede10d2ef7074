/*
 * Declares the encrypted-key, envelope, key export and import, and re-encryption operations of
 * ISDSCrypto019EncryptedKey on top of LIBJNA0018Crypto018Blockchain. Every method body here only
 * throws a CryptoException and reads none of its arguments, including hsmIP. The class has no
 * fields or shared state, so calls may come in any order and none has side effects. A concrete
 * subclass has to override a method for that operation to return a value; otherwise callers always
 * end in their CryptoException handling.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;

/**
 * The class is abstract, so instances exist only as subclasses, and any method below that a
 * subclass does not override keeps its throwing behavior.
 */
public abstract class LIBJNA0018Crypto019EncryptedKey extends LIBJNA0018Crypto018Blockchain implements
        ISDSCrypto019EncryptedKey {
    /**
     * This no-argument constructor runs only as part of a subclass constructor and sets nothing,
     * so none of the methods below depends on prior initialization.
     */
    public LIBJNA0018Crypto019EncryptedKey() {
    }

    /**
     * Nothing checks keyBits or protectKeyInfo before the throw, so an invalid size such as 0, or
     * a null protectKeyInfo, produces the same CryptoException as valid input, and no key bytes
     * are returned.
     */
    @Override
    public byte[] generateEncryptedKey(int keyBits, ProtectKeyInfo protectKeyInfo, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * None of the derivation inputs is read, including the hash, cipher and padding ids, iv,
     * deriveFactor and encryptedRootKey, so the call always ends in the thrown CryptoException
     * rather than a derived key.
     */
    @Override
    public byte[] deriveEncryptedKey(int keyBits, int deriveHashAlgorithmId, int deriveEncryptAlgorithm, int derivePaddingMode,
                                     byte[] iv, byte[] deriveFactor, byte[] encryptedRootKey,
                                     ProtectKeyInfo protectKeyInfo, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The three key-pair generators all declare EncryptedByteKeyPair but never return one. The
     * RSA, SM2 and ECDSA variants differ only in their parameters, since SM2 takes no keyBits and
     * ECDSA adds curveType, and all three fail identically.
     */
    @Override
    public EncryptedByteKeyPair generateEncryptedRSAKeyPair(int keyBits, ProtectKeyInfo protectKeyInfo, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public EncryptedByteKeyPair generateEncryptedSM2KeyPair(ProtectKeyInfo protectKeyInfo, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public EncryptedByteKeyPair generateEncryptedECDSAKeyPair(int keyBits, int curveType,
                                                              ProtectKeyInfo protectKeyInfo, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The body throws before doing any work, so callers never get partial ciphertext; the same
     * happens for null data or a null iv.
     */
    @Override
    public byte[] encryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv,
                                          byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                          byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * A two-dimensional array is declared as the result, yet none is ever built; the
     * CryptoException is raised whatever the lengths of iv and aad.
     */
    @Override
    public byte[][] encryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad,
                                               byte[] encryptedKey, ProtectKeyInfo protectKeyInfo, byte[] data,
                                               String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * This mirrors encryptWithEncryptedKey: paddingMode, iv and encryptedData go unused and the
     * call fails with CryptoException.
     */
    @Override
    public byte[] decryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv,
                                          byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                          byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The tag argument is never compared with anything, so a wrong tag and a correct one lead to
     * the same generic CryptoException.
     */
    @Override
    public byte[] decryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad,
                                             byte[] tag, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                             byte[] encryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The private-key decryption and signing methods accept an encrypted private key with its
     * ProtectKeyInfo but throw before using either.
     */
    @Override
    public byte[] decryptWithEncryptedPrivateKey(int algorithmId, int paddingMode, byte[] encryptedPrivateKey,
                                                 ProtectKeyInfo protectKeyInfo, byte[] encryptedData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Neither hashMode nor saltLength is range-checked, so even a negative saltLength reaches the
     * throw unchanged.
     */
    @Override
    public byte[] signWithEncryptedPrivateKey(int algorithmId, int paddingMode, int hashMode, int saltLength,
                                              byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, byte[] data,
                                              String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The HMAC variant behaves the same way: hashAlgorithmId, encryptedKey and data are ignored
     * and no digest is produced.
     */
    @Override
    public byte[] hMacWithEncryptedKey(int hashAlgorithmId, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
                                       byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The two encryptEnvelop overloads are chosen at compile time by whether the second argument
     * is an int key index or a byte[] public key. Both throw, so switching overloads changes
     * nothing at run time.
     */
    @Override
    public byte[][] encryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, int asymmetricPaddingMode, int symmetricKeyBits, int symmetricAlgorithmId,
                                   int symmetricPaddingMode, byte[] iv, byte[] data, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[][] encryptEnvelop(int asymmetricAlgorithm, byte[] publicKeyData, int asymmetricPaddingMode, int symmetricKeyBits, int symmetricAlgorithmId,
                                   int symmetricPaddingMode, byte[] iv, byte[] data, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The decryptEnvelop overloads differ between an int key index and an encrypted private key
     * plus ProtectKeyInfo; neither one reads encryptedKEK or encryptedData.
     */
    @Override
    public byte[] decryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, int asymmetricPaddingMode, int symmetricAlgorithmId, int symmetricPaddingMode,
                                 byte[] iv, byte[] encryptedKEK, byte[] encryptedData,
                                 String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] decryptEnvelop(int asymmetricAlgorithm, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo,
                                 int asymmetricPaddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv,
                                 byte[] encryptedKEK, byte[] encryptedData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The exportKeyWithPublicKey overloads differ only in how the wrapping public key is given,
     * either as an index or as raw bytes; kekIndex is never resolved in either.
     */
    @Override
    public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, int asymmetricKeyIndex, int paddingMode, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, byte[] publicKey, int paddingMode,
                                         String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The declared boolean is never produced, so a caller cannot observe true or false. Any call
     * ends in CryptoException, whatever the override flag holds.
     */
    @Override
    public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override, int asymmetricAlgorithm, int asymmetricKeyIndex,
                                           int paddingMode, byte[] encryptedKek, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * This overload takes the unwrapping private key in encrypted form with its ProtectKeyInfo
     * instead of an index, and it fails the same way.
     */
    @Override
    public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override, int asymmetricAlgorithm,
                                           byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int paddingMode,
                                           byte[] encryptedKek, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The exportKeyWithEncryptedKey overloads take both a kekIndex and an encryptedKek, plus
     * symmetric cipher settings, yet both throw before reading any of them.
     */
    @Override
    public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm, int asymmetricKeyIndex,
                                            int paddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm,
                                            byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int paddingMode, int symmetricAlgorithmId,
                                            int symmetricPaddingMode, byte[] iv, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The KEK-to-public-key conversion overloads differ in whether the public key comes as an int
     * publicKeyIndex or as a byte[] publicKey; kekEncryptedData is never decrypted or
     * re-encrypted.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding,
                                                      byte[] iv, int publicKeyType, int publicKeyIndex, int publicKeyEncryptPadding, byte[] kekEncryptedData,
                                                      String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding,
                                                      byte[] iv, int publicKeyType, byte[] publicKey, int publicKeyEncryptPadding,
                                                      byte[] kekEncryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * This is the reverse direction, from public-key ciphertext to KEK ciphertext. Here the
     * overloads differ in whether the private key comes as an index or as encrypted bytes with
     * ProtectKeyInfo, and both throw.
     */
    @Override
    public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, int privateKeyIndex, int privateDecryptUnpadding, int kekType,
                                                      int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv,
                                                      byte[] publicKeyEncryptedData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, byte[] encryptedPrivateKey,
                                                      ProtectKeyInfo protectKeyInfo, int privateDecryptUnpadding, int kekType, int kekIndex, int kekEncryptAlgorithmId,
                                                      int kekEncryptPadding, byte[] iv, byte[] publicKeyEncryptedData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The four encryptWithKEK2EncryptWithKEK overloads cover each combination of source key a and
     * target key b, each given either as type plus index or as an encrypted KEK plus
     * ProtectKeyInfo. All four throw the same CryptoException.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, int aEncryptAlgorithmId, int aPadding,
                                                byte[] aIv, byte[] aEncryptedData, int bKEKType, int bKEKIndex, int bEncryptAlgorithmId,
                                                int bPadding, byte[] bIv, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * In this combination source a is indexed and target b is encrypted, so a null bProtectKeyInfo
     * still only reaches the throw.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, int aEncryptAlgorithmId, int aPadding,
                                                byte[] aIv, byte[] aEncryptedData, byte[] bEncryptedKEK,
                                                ProtectKeyInfo bProtectKeyInfo, int bEncryptAlgorithmId, int bPadding, byte[] bIv,
                                                String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Here both keys are supplied encrypted. Neither ProtectKeyInfo is consulted, so mismatched
     * protection settings between a and b make no difference to the outcome.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(byte[] aEncryptedKEK, ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId,
                                                int aPadding, byte[] aIv, byte[] aEncryptedData, byte[] bEncryptedKEK,
                                                ProtectKeyInfo bProtectKeyInfo, int bEncryptAlgorithmId, int bPadding, byte[] bIv,
                                                String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * In this last combination source a is encrypted and target b is indexed. As in the other
     * overloads, aEncryptedData is never read and the throw happens before either key is resolved.
     */
    @Override
    public byte[] encryptWithKEK2EncryptWithKEK(byte[] aEncryptedKEK, ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId,
                                                int aPadding, byte[] aIv, byte[] aEncryptedData, int bKEKType, int bKEKIndex,
                                                int bEncryptAlgorithmId, int bPadding, byte[] bIv, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
