/*
 * Supplies the SM9 part of the ISDSCrypto006SM9 contract on top of the LIBJNA0018Crypto005DSA
 * chain, and every method here answers by throwing CryptoException with one fixed message, so no
 * native call, key lookup or parameter check takes place. Operations come in pairs: a base form
 * and an overload that adds an hsmIP string. Signing, verifying, encrypting and decrypting also
 * vary by whether the key is given as a device index or as a key structure, and whether a pairG
 * byte array is passed. No method reads or keeps state, so call order does not matter. The class
 * is abstract, so these bodies reach callers through concrete subclasses unless those override
 * them.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto006SM9;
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
 *SM9相关接口函数，当前均未实现，调用时抛出CryptoException
 */

public abstract class LIBJNA0018Crypto006SM9 extends LIBJNA0018Crypto005DSA implements ISDSCrypto006SM9
{
    /**
     * Master signing key pair generation throws at once for any keyBits, including zero or
     * negative values, since the value is never inspected. Callers catching CryptoException can
     * tell this outcome from other failures only by the message text, not by the exception type.
     */
    @Override
    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The hsmIP overload behaves exactly like the single-argument form: the string is not read, so
     * a null or empty hsmIP raises the same CryptoException rather than a NullPointerException.
     */
    @Override
    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Encryption master key pair generation mirrors the signing form above: keyBits is ignored and
     * nothing is returned.
     */
    @Override
    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The public key lookup does no range check on keyIndex, so an index such as -1 reaches the
     * same throw as a valid one.
     */
    @Override
    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The encryption master public key lookup matches the signing lookup above, with keyIndex
     * unread in both overloads.
     */
    @Override
    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * These byte[] getters never return null or an empty array; the exception is the only result,
     * so a caller needs no null check on this path.
     */
    @Override
    public byte[] getSM9SignMasterKeyPairG(int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * User signing key derivation from a master key index ignores hid, userId and the index; an
     * empty or null userId gives the same exception.
     */
    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * In the overloads taking a master private key structure, that structure is neither read nor
     * modified before the throw.
     */
    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey, byte hid, byte[] userId) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Encryption user key derivation follows the signing pattern above, with four overloads that
     * each throw before touching hid or userId.
     */
    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid, byte[] userId) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The import methods return void, and because the throw comes first, nothing is written to the
     * slot named by signUserKeyIndex by this call.
     */
    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Importing an encryption user key likewise leaves the slot named by encUserKeyIndex
     * untouched, whatever privateKey and encMasterPublicKey hold.
     */
    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * sm9Sign has eight overloads, covering a key index or a key structure, with or without pairG,
     * and with or without hsmIP; in each one the data array is neither read nor copied.
     */
    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The pairG variants take the array as given; no length or content check is made before the
     * exception.
     */
    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Signing with a user private key structure and pairG throws the same way; no SM9refSignature
     * object is built.
     */
    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * sm9Verify has four overloads and declares a boolean result, yet none returns true or false,
     * so a caller that treats false as rejection will instead see the exception.
     */
    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, SM9refSignature signature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The pairG verify forms ignore the signature and data arrays as well as pairG itself.
     */
    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, SM9refSignature signature) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * sm9Encrypt has four overloads; encMode is not checked against any set of modes, and no
     * SM9refCipher is produced.
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Passing pairG to encryption changes nothing in the outcome here; the exception text is
     * identical.
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * sm9Decrypt has four overloads taking the user key either by index or as a structure; the
     * cipher argument is not read and no plaintext array is returned.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * With a user private key structure, decryption also throws before reading userId or encMode.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * The last hsmIP overload ends the class with the same fixed message, so every SM9 entry point
     * here fails the same way.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

}
