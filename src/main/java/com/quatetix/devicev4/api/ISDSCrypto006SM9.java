/*
 * Declares the SM9 identity-based operations offered against a device: creating and reading sign
 * and encrypt master key pairs held under a device index, deriving user private keys from a master
 * key plus an ID type byte and a user ID, importing those user keys under a target index, and then
 * signing, verifying, encrypting and decrypting with them. The signatures link the steps: a user
 * key is derived from a master key index or a master private key, and the matching master public
 * key is passed again to import, sign, verify and encrypt. Each call shape comes in two forms, the
 * second adding a trailing String authorization value.
 */
package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

/**
 * This interface encapsulates all SM9 cryptographic operations
 */
public interface ISDSCrypto006SM9 {

    // ========== Master key pair management ==========

    SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyIndex) throws CryptoException;

    /**
     * Same as the one-argument form but adds an authCode string; the master key methods below
     * repeat this pairing for each operation.
     */
    SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyIndex, String authCode) throws CryptoException;

    /**
     * Encrypt master key pairs have their own return type, separate from the sign master pair, so
     * one cannot be used where the other is expected at compile time.
     */
    SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyIndex) throws CryptoException;

    SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyIndex, String authCode) throws CryptoException;

    /**
     * Reads back only the public half of the sign master key stored at keyIndex, as a typed
     * structure rather than raw bytes.
     */
    SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex) throws CryptoException;

    SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String authCode) throws CryptoException;

    SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex) throws CryptoException;

    SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String authCode) throws CryptoException;

    /**
     * Unlike the public key getters, this returns an untyped byte array for the sign master key
     * pair at keyIndex, so the caller must know its layout.
     */
    byte[] getSM9SignMasterKeyPairG(int keyIndex) throws CryptoException;

    byte[] getSM9SignMasterKeyPairG(int keyIndex, String authCode) throws CryptoException;

    byte[] getSM9EncMasterKeyPairG(int keyIndex) throws CryptoException;

    byte[] getSM9EncMasterKeyPairG(int keyIndex, String authCode) throws CryptoException;

    // ---------- User private key generation ----------

    /**
     * @param masterKeyIndex Sign master key index
     * @param hid            ID type
     * @param userID         User ID
     */
    SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int masterKeyIndex, byte hid,
                                                           byte[] userID) throws CryptoException;

    SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int masterKeyIndex, byte hid,
                                                           byte[] userID, String authCode) throws CryptoException;

    /**
     * Derives the user key from a master private key structure held by the caller instead of one
     * addressed by index in the device.
     */
    SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey masterPrivateKey, byte hid,
                                                           byte[] userID) throws CryptoException;

    SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey masterPrivateKey, byte hid,
                                                           byte[] userID, String authCode) throws CryptoException;

    /**
     * @param masterKeyIndex Encrypt master key index
     * @param hid            ID type
     * @param userID         User ID
     */
    SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int masterKeyIndex, byte hid,
                                                         byte[] userID) throws CryptoException;

    SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int masterKeyIndex, byte hid,
                                                         byte[] userID, String authCode) throws CryptoException;

    /**
     * Caller-held encrypt master private key form; the result type differs from the sign variant,
     * so the two user key kinds are not interchangeable.
     */
    SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey masterPrivateKey, byte hid,
                                                         byte[] userID) throws CryptoException;

    SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey masterPrivateKey, byte hid,
                                                         byte[] userID, String authCode) throws CryptoException;

    /**
     * Stores a sign user private key under targetIndex; the hid, userID and sign master public key
     * are passed along with it, the same identity inputs that derivation takes.
     */
    void sm9ImportSignUserPrivateKey(int targetIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userID,
                                     SM9refSignMasterPublicKey masterPublicKey) throws CryptoException;

    /**
     * The trailing String here is named importKeyCode rather than authCode, unlike the other
     * overloads in this interface.
     */
    void sm9ImportSignUserPrivateKey(int targetIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userID,
                                     SM9refSignMasterPublicKey masterPublicKey, String importKeyCode) throws CryptoException;

    void sm9ImportEncUserPrivateKey(int targetIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userID,
                                    SM9refEncMasterPublicKey masterPublicKey) throws CryptoException;

    void sm9ImportEncUserPrivateKey(int targetIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userID,
                                    SM9refEncMasterPublicKey masterPublicKey, String importKeyCode) throws CryptoException;

    // ---------- Signing and verification ----------

    /**
     * @param keyIndex        Index of the user private key in device
     * @param masterPublicKey Sign master public key
     */
    SM9refSignature sm9Sign(int keyIndex, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data) throws CryptoException;

    SM9refSignature sm9Sign(int keyIndex, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data, String authCode) throws CryptoException;

    /**
     * Signs with a caller-held user private key instead of an index; the sign master public key is
     * still required.
     */
    SM9refSignature sm9Sign(SM9refSignUserPrivateKey userPrivateKey, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data) throws CryptoException;

    SM9refSignature sm9Sign(SM9refSignUserPrivateKey userPrivateKey, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data, String authCode) throws CryptoException;

    /**
     * Adds a dataRnd byte array after data; because both are byte arrays, swapping them still
     * compiles but passes each value in the other's role.
     */
    SM9refSignature sm9Sign(int keyIndex, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data, byte[] dataRnd) throws CryptoException;

    SM9refSignature sm9Sign(int keyIndex, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data, byte[] dataRnd, String authCode) throws CryptoException;

    SM9refSignature sm9Sign(SM9refSignUserPrivateKey userPrivateKey, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data, byte[] dataRnd) throws CryptoException;

    SM9refSignature sm9Sign(SM9refSignUserPrivateKey userPrivateKey, SM9refSignMasterPublicKey masterPublicKey,
                            byte[] data, byte[] dataRnd, String authCode) throws CryptoException;

    /**
     * Verification needs no user key: it takes the signer's hid and userID with the sign master
     * public key and reports the result as a boolean.
     */
    boolean sm9Verify(byte hid, byte[] userID, SM9refSignMasterPublicKey masterPublicKey,
                      byte[] data, SM9refSignature signature) throws CryptoException;

    boolean sm9Verify(byte hid, byte[] userID, SM9refSignMasterPublicKey masterPublicKey,
                      byte[] data, SM9refSignature signature, String authCode) throws CryptoException;

    /**
     * In the verify overloads dataRnd sits between data and signature, while in sm9Sign it follows
     * data at the end of the list.
     */
    boolean sm9Verify(byte hid, byte[] userID, SM9refSignMasterPublicKey masterPublicKey,
                      byte[] data, byte[] dataRnd, SM9refSignature signature) throws CryptoException;

    boolean sm9Verify(byte hid, byte[] userID, SM9refSignMasterPublicKey masterPublicKey,
                      byte[] data, byte[] dataRnd, SM9refSignature signature, String authCode) throws CryptoException;

    // ---------- Encrypt and decrypt ----------

    SM9refCipher sm9Encrypt(byte hid, int keyIndex, byte[] userID, SM9refEncMasterPublicKey masterPublicKey,
                            byte[] data) throws CryptoException;

    /**
     * Encryption addresses the recipient by hid and userID together with the encrypt master public
     * key, also takes a keyIndex, and returns a structured SM9refCipher.
     */
    SM9refCipher sm9Encrypt(byte hid, int keyIndex, byte[] userID, SM9refEncMasterPublicKey masterPublicKey,
                            byte[] data, String authCode) throws CryptoException;

    /**
     * dataRnd variant; with the authCode form below, the four encrypt overloads differ only in
     * these trailing arguments.
     */
    SM9refCipher sm9Encrypt(byte hid, int keyIndex, byte[] userID, SM9refEncMasterPublicKey masterPublicKey,
                            byte[] data, byte[] dataRnd) throws CryptoException;

    SM9refCipher sm9Encrypt(byte hid, int keyIndex, byte[] userID, SM9refEncMasterPublicKey masterPublicKey,
                            byte[] data, byte[] dataRnd, String authCode) throws CryptoException;

    /**
     * Decrypts for userID with the key at keyIndex; macLen is passed explicitly in this form.
     */
    byte[] sm9Decrypt(int keyIndex, byte[] userID, int macLen, SM9refCipher cipher) throws CryptoException;

    byte[] sm9Decrypt(int keyIndex, byte[] userID, int macLen, SM9refCipher cipher, String authCode) throws CryptoException;

    /**
     * This form keeps keyIndex and userID but takes an encrypt user private key structure in place
     * of macLen.
     */
    byte[] sm9Decrypt(int keyIndex, byte[] userID, SM9refEncUserPrivateKey userPrivateKey,
                      SM9refCipher cipher) throws CryptoException;

    byte[] sm9Decrypt(int keyIndex, byte[] userID, SM9refEncUserPrivateKey userPrivateKey,
                      SM9refCipher cipher, String authCode) throws CryptoException;

}
