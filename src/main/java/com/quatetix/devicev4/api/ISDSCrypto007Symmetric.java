/*
 * Declares symmetric key handling and cipher calls for a device: keys are named by an int index,
 * by a String keyId, or passed as raw key bytes, and serve plain block encryption, List-based
 * batches, AEAD with additional data, XTS, FPE and VFPE, plus PBKDF2 derivation, a KCV and a sync
 * import. Most single-shot operations have a twin with a trailing String decryptKEKkey; the List
 * batch forms and the keyId forms have none. Several overloads share a name and differ only in
 * argument types or order, so those types decide which one a call binds to.
 */
package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;

import java.util.List;

/**
 * This interface encapsulates all SYM cryptographic operations
 */
public interface ISDSCrypto007Symmetric {

    // ========== Key management ==========

    /**
     * Generate symmetric key in device
     *
     * @param keyIndex      Key index in device, generated key will use this index to save in device
     * @param symmetricAlgo Symmetric algorithm identifier
     */
    void generateKey(int keyIndex, int symmetricAlgo) throws CryptoException;

    /**
     * decryptKEKkey variant of generating a device key under keyIndex.
     */
    void generateKey(int keyIndex, int symmetricAlgo, String decryptKEKkey) throws CryptoException;

    /**
     * Input KEK into device
     *
     * @param keyIndex  KEK index in device
     * @param encryptedSymmetricKey protected KEK
     */
    void inputKEK(int keyIndex, byte[] encryptedSymmetricKey) throws CryptoException;

    /**
     * Stores encryptedSymmetricKey under keyIndex as a KEK; this overload adds the decryptKEKkey
     * string.
     */
    void inputKEK(int keyIndex, byte[] encryptedSymmetricKey, String decryptKEKkey) throws CryptoException;

    /**
     * Delete symmetric key in device
     * @param keyIndex Key index in device
     */
    void deleteKey(int keyIndex) throws CryptoException;

    /**
     * Delete symmetric key in device
     * @param keyIndex Key index in device
     * @param decryptKEKkey KEK authorization data
     */
    void deleteKey(int keyIndex, String decryptKEKkey) throws CryptoException;

    /**
     * Returns a KCV for the key at keyIndex; there is no decryptKEKkey variant.
     */
    byte[] genKCV(int keyIndex) throws CryptoException;

    /**
     * Derives a key from the char[] ucpinnum and salt using hashMethod, KEKindex and keylen; no
     * iteration count is passed in this form.
     */
    byte[] genPBKDF2Key(int hashMethod, int KEKindex, int keylen, char[] ucpinnum, byte[] salt) throws CryptoException;

    /**
     * Same inputs plus an explicit iteration count iter; a later genPBKDF2KeyExt replaces iter
     * with a String decryptKEKkey, so the type of the last argument picks the overload.
     */
    byte[] genPBKDF2KeyExt(int hashMethod, int KEKindex, int keylen, char[] ucpinnum, byte[] salt, int iter) throws CryptoException;

    // ---------- Symmetric encrypt/decrypt ----------

    byte[] encrypt(int symmetricAlgo, int keyIndex, byte[] iv, byte[] encryptData) throws CryptoException;

    /**
     * Index-based encrypt with decryptKEKkey; the decrypt pair below mirrors these arguments.
     */
    byte[] encrypt(int symmetricAlgo, int keyIndex, byte[] iv, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt(int symmetricAlgo, int keyIndex, byte[] iv, byte[] decryptData) throws CryptoException;

    byte[] decrypt(int symmetricAlgo, int keyIndex, byte[] iv, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    /**
     * Raw-key forms swap the int keyIndex for a byte[] key, so passing an array rather than an int
     * selects between them.
     */
    byte[] encrypt(int symmetricAlgo, byte[] key, byte[] iv, byte[] encryptData) throws CryptoException;

    byte[] encrypt(int symmetricAlgo, byte[] key, byte[] iv, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt(int symmetricAlgo, byte[] key, byte[] iv, byte[] decryptData) throws CryptoException;

    byte[] decrypt(int symmetricAlgo, byte[] key, byte[] iv, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    /**
     * Batch form taking a List of IVs and a List of inputs under one raw key and returning a List
     * of results.
     */
    List<byte[]> encrypt(int symmetricAlgo, byte[] key, List<byte[]> iv, List<byte[]> encryptData) throws CryptoException;

    List<byte[]> decrypt(int symmetricAlgo, byte[] key, List<byte[]> iv, List<byte[]> decryptData) throws CryptoException;

    /**
     * Same batch shape with the key addressed by index.
     */
    List<byte[]> encrypt(int symmetricAlgo, int keyIndex, List<byte[]> iv, List<byte[]> encryptData) throws CryptoException;

    List<byte[]> decrypt(int symmetricAlgo, int keyIndex, List<byte[]> iv, List<byte[]> decryptData) throws CryptoException;

    // ---------- AEAD (with AAD) encrypt/decrypt ----------

    byte[] encrypt_add(int symmetricAlgo, byte[] key, byte[] iv, byte[] encryptData, byte[] add) throws CryptoException;

    /**
     * Raw-key AEAD with decryptKEKkey; the additional data comes after the payload in this form.
     */
    byte[] encrypt_add(int symmetricAlgo, byte[] key, byte[] iv, byte[] encryptData, byte[] add, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_add(int symmetricAlgo, byte[] key, byte[] iv, byte[] decryptData, byte[] add) throws CryptoException;

    byte[] decrypt_add(int symmetricAlgo, byte[] key, byte[] iv, byte[] decryptData, byte[] add, String decryptKEKkey) throws CryptoException;

    /**
     * Index-based AEAD takes a mode instead of symmetricAlgo and orders its arrays iv, add, data,
     * whereas the raw-key form orders them iv, data, add; all are byte arrays, so mixing the
     * orders still compiles.
     */
    byte[] encrypt_add(int keyIndex, int mode, byte[] iv, byte[] add, byte[] encryptData) throws CryptoException;

    byte[] encrypt_add(int keyIndex, int mode, byte[] iv, byte[] add, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_add(int keyIndex, int mode, byte[] iv, byte[] add, byte[] decryptData) throws CryptoException;

    byte[] decrypt_add(int keyIndex, int mode, byte[] iv, byte[] add, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    // ---------- XTS encrypt/decrypt ----------

    byte[] encrypt_xts(int keyIndex, int symmetricAlgo, int dataUnitLen, byte[] iv, byte[] encryptData) throws CryptoException;

    /**
     * Index-based XTS takes keyIndex first, then symmetricAlgo and an int dataUnitLen.
     */
    byte[] encrypt_xts(int keyIndex, int symmetricAlgo, int dataUnitLen, byte[] iv, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    /**
     * Raw-key XTS instead takes mode, key and dataUnitNo as a byte array, so the two XTS families
     * differ in both argument order and types.
     */
    byte[] encrypt_xts(int mode, byte[] key, byte[] dataUnitNo, byte[] iv, byte[] encryptData) throws CryptoException;

    byte[] encrypt_xts(int mode, byte[] key, byte[] dataUnitNo, byte[] iv, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_xts(int keyIndex, int symmetricAlgo, int dataUnitLen, byte[] iv, byte[] decryptData) throws CryptoException;

    byte[] decrypt_xts(int keyIndex, int symmetricAlgo, int dataUnitLen, byte[] iv, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_xts(int mode, byte[] key, byte[] dataUnitNo, byte[] iv, byte[] decryptData) throws CryptoException;

    byte[] decrypt_xts(int mode, byte[] key, byte[] dataUnitNo, byte[] iv, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    // ---------- Format-preserving encryption (FPE) ----------

    byte[] encrypt_fpe(int symmetricAlgo, int keyIndex, byte[] iv, byte[] encryptData, byte[] add) throws CryptoException;

    /**
     * FPE puts symmetricAlgo before the key or index, unlike XTS, and carries an add array after
     * the data.
     */
    byte[] encrypt_fpe(int symmetricAlgo, int keyIndex, byte[] iv, byte[] encryptData, byte[] add, String decryptKEKkey) throws CryptoException;

    byte[] encrypt_fpe(int symmetricAlgo, byte[] key, byte[] iv, byte[] encryptData, byte[] add) throws CryptoException;

    byte[] encrypt_fpe(int symmetricAlgo, byte[] key, byte[] iv, byte[] encryptData, byte[] add, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_fpe(int symmetricAlgo, int keyIndex, byte[] iv, byte[] decryptData, byte[] add) throws CryptoException;

    byte[] decrypt_fpe(int symmetricAlgo, int keyIndex, byte[] iv, byte[] decryptData, byte[] add, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_fpe(int symmetricAlgo, byte[] key, byte[] iv, byte[] decryptData, byte[] add) throws CryptoException;

    byte[] decrypt_fpe(int symmetricAlgo, byte[] key, byte[] iv, byte[] decryptData, byte[] add, String decryptKEKkey) throws CryptoException;

    // ---------- Variable format-preserving encryption (VFPE) ----------

    byte[] encrypt_vfpe(int symmetricAlgo, int keyIndex, int radix, byte[] iv, int mode, byte[] encryptData) throws CryptoException;

    /**
     * VFPE passes radix before iv and mode after it, then the data.
     */
    byte[] encrypt_vfpe(int symmetricAlgo, int keyIndex, int radix, byte[] iv, int mode, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    byte[] encrypt_vfpe(int symmetricAlgo, byte[] key, int radix, byte[] iv, int mode, byte[] encryptData) throws CryptoException;

    byte[] encrypt_vfpe(int symmetricAlgo, byte[] key, int radix, byte[] iv, int mode, byte[] encryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_vfpe(int symmetricAlgo, int keyIndex, int radix, byte[] iv, int mode, byte[] decryptData) throws CryptoException;

    byte[] decrypt_vfpe(int symmetricAlgo, int keyIndex, int radix, byte[] iv, int mode, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    byte[] decrypt_vfpe(int symmetricAlgo, byte[] key, int radix, byte[] iv, int mode, byte[] decryptData) throws CryptoException;

    byte[] decrypt_vfpe(int symmetricAlgo, byte[] key, int radix, byte[] iv, int mode, byte[] decryptData, String decryptKEKkey) throws CryptoException;

    /**
     * Key addressed by a String keyId instead of an index; symAlgoID selects the algorithm.
     */
    void generateKey(String keyId, int symAlgoID) throws CryptoException;
    /**
     * Imports key material given as DER bytes under keyId.
     */
    void importKey(String keyId, byte[] derKey) throws CryptoException;
    void deleteKey(String keyId) throws CryptoException;
    byte[] genPBKDF2KeyExt(int hashMethod, int KEKindex, int keylen, char[] ucpinnum, byte[] salt, String decryptKEKkey) throws CryptoException;
    /**
     * keyId-based encrypt; this addressing has no List or decryptKEKkey variants.
     */
    byte[] encrypt(int symmetricAlgo, String keyId, byte[] iv, byte[] encryptData) throws CryptoException;
    byte[] decrypt(int symmetricAlgo, String keyId, byte[] iv, byte[] decryptData) throws CryptoException;
    /**
     * keyId AEAD keeps the raw-key ordering, with the AAD after the data.
     */
    byte[] encrypt_add(int symmetricAlgo, String keyId, byte[] iv, byte[] encryptData, byte[] AAD) throws CryptoException;
    byte[] decrypt_add(int symmetricAlgo, String keyId, byte[] iv, byte[] decryptData, byte[] AAD) throws CryptoException;
    /**
     * Takes the encrypted sync bytes with pDeriveKeyIndex and decryptKEKkey and returns a
     * SyncInfoDataSt structure.
     */
    SyncInfoDataSt syncImportKey(int pDeriveKeyIndex, byte[] pbEncryptedSyncInfo, String decryptKEKkey) throws CryptoException;
}
