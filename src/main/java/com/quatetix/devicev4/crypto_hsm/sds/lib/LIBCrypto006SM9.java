/*
 * Wraps SM9 identity-based cryptography operations on a native SDF device interface: master key
 * pair generation and export, user private key derivation and import, signing, verification,
 * encryption and decryption. Each direct operation follows one pattern. It validates arguments
 * with the inherited checkArgument helpers and opens a device session. It encodes key objects to
 * byte arrays, calls an SDFInterface native method with preallocated output buffers, turns the
 * return code into an exception through checkSuccess, decodes the outputs, and closes the session
 * in a finally block. Operations that can use either a key stored on the device or one held in
 * memory pass an index with a null key array, or index 0 with the encoded key bytes. Every
 * overload taking hsmIP ignores it and delegates to the matching overload without it.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto006SM9;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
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
import com.quatetix.net.log.logging.Level;

import java.util.Arrays;

/**
 * An abstract layer above LIBCrypto005DSA that declares no fields of its own. It depends on
 * inherited members: openSession, closeSession, checkArgument, checkSuccess, logMsg, logger and
 * isCard.
 */
public abstract class LIBCrypto006SM9 extends LIBCrypto005DSA implements ISDSCrypto006SM9 {

    /**
     * Creates a new SM9 signature master key pair on the device. Returns the public key, the
     * private key and the pairG bytes trimmed to the length the device reports. The session is
     * closed in finally, so a failing checkSuccess still releases it; the closing log line runs
     * only on success.
     */
    @Override
    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignMasterKeyPair()...");
        // keyBits is checked against 256 before any session is opened, so a rejected value never
        // touches the device.
        checkArgument(keyBits, 256, "The key bits should be %d", new Object[] { Integer.valueOf(256) });
        long pSessionHandle = openSession();
        SM9refSignMasterKeyPair keyPair;
        try {
            SM9refSignMasterPublicKey publicKey = new SM9refSignMasterPublicKey();
            SM9refSignMasterPrivateKey privateKey = new SM9refSignMasterPrivateKey();
            // pairG has a fixed capacity of 1536 bytes. The device reports how many it filled
            // through pairGLength, a one-element array acting as an out parameter.
            byte[] pairG = new byte[1536];
            // Key buffers are sized from each structure's own size(), so decode() later receives
            // exactly the byte layout it reads.
            byte[] pucPublicKey = new byte[publicKey.size()];
            byte[] pucPrivateKey = new byte[privateKey.size()];
            int[] pairGLength = new int[1];
            int code = SDFInterface.SDF_GenerateSignMasterPrivateKey_SM9_STD(pSessionHandle, keyBits, pucPublicKey,
                    pucPrivateKey, pairG, pairGLength);
            // Comes before decode: on a failing code checkSuccess throws, and the buffers are
            // never decoded.
            checkSuccess(code, "SDF_GenerateSignMasterPrivateKey_SM9_STD");
            publicKey.decode(pucPublicKey);
            privateKey.decode(pucPrivateKey);
            // copyOfRange keeps only the reported bytes of pairG. For example, a reported length
            // of 1000 yields bytes 0 to 999 out of the 1536 allocated.
            keyPair = new SM9refSignMasterKeyPair(publicKey, privateKey, Arrays.copyOfRange(pairG, 0, pairGLength[0]));
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignMasterKeyPair() end.");
        return keyPair;
    }

    /**
     * hsmIP is not used; this delegates to the one-argument overload.
     */
    @Override
    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits, String hsmIP) throws CryptoException {
        return generateSM9SignMasterKeyPair(keyBits);
    }

    /**
     * Same flow as signature master key generation, but with the encryption key structures, a
     * 384-byte pairG buffer and the encryption native call. The log text names the native function
     * rather than this Java method.
     */
    @Override
    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_GenerateEncMasterPrivateKey_SM9()...");
        checkArgument(keyBits, 256, "The key bits should be %d", new Object[] { Integer.valueOf(256) });
        long pSessionHandle = openSession();
        SM9refEncMasterKeyPair keyPair;
        try {
            SM9refEncMasterPublicKey publicKey = new SM9refEncMasterPublicKey();
            SM9refEncMasterPrivateKey privateKey = new SM9refEncMasterPrivateKey();
            // Fixed capacity of 384 bytes, smaller than the signature variant; the filled length
            // comes back in pairGLength[0].
            byte[] pairG = new byte[384];
            byte[] pucPublicKey = new byte[publicKey.size()];
            byte[] pucPrivateKey = new byte[privateKey.size()];
            int[] pairGLength = new int[1];
            int code = SDFInterface.SDF_GenerateEncMasterPrivateKey_SM9(pSessionHandle, keyBits, pucPublicKey,
                    pucPrivateKey, pairG, pairGLength);
            // Throws before the decode calls if the device reports failure, so no half-filled key
            // pair is built.
            checkSuccess(code, "SDF_GenerateEncMasterPrivateKey_SM9");
            publicKey.decode(pucPublicKey);
            privateKey.decode(pucPrivateKey);
            // The pairG copy is trimmed to the reported length, like the signature variant, so
            // callers never see the unused tail of the buffer.
            keyPair = new SM9refEncMasterKeyPair(publicKey, privateKey, Arrays.copyOfRange(pairG, 0, pairGLength[0]));
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_GenerateEncMasterPrivateKey_SM9() end.");
        return keyPair;
    }

    /**
     * hsmIP is ignored; generation goes to the single-argument overload.
     */
    @Override
    public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits, String hsmIP) throws CryptoException {
        return generateSM9EncMasterKeyPair(keyBits);
    }

    /**
     * Reads only the public half of the signature master key stored on the device at keyIndex; no
     * private key bytes are passed or returned.
     */
    @Override
    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.getSM9SignMasterPublicKey()...");
        // keyIndex is checked with a lower bound of 1 and no upper bound (null). Index 0 is what
        // the in-memory overloads in this class send alongside key bytes.
        checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        long pSessionHandle = openSession();
        // Created before try so it can be returned after finally. It is filled only by decode,
        // which runs only after checkSuccess accepts the code.
        SM9refSignMasterPublicKey publicKey = new SM9refSignMasterPublicKey();
        try {
            byte[] pucPublicKey = new byte[publicKey.size()];
            int code = SDFInterface.SDF_ExportSignMasterPublicKey_SM9_STD(pSessionHandle, keyIndex, pucPublicKey);
            checkSuccess(code, "SDF_ExportSignMasterPublicKey_SM9_STD");
            publicKey.decode(pucPublicKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.getSM9SignMasterPublicKey() end.");
        return publicKey;
    }

    /**
     * hsmIP is not used; delegates to the index-only overload.
     */
    @Override
    public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        return getSM9SignMasterPublicKey(keyIndex);
    }

    /**
     * Exports the public half of the encryption master key stored at keyIndex, with the same
     * validation, buffer sizing and session handling as the signature variant.
     */
    @Override
    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterPublicKey_SM9()...");
        checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        long pSessionHandle = openSession();
        SM9refEncMasterPublicKey publicKey = new SM9refEncMasterPublicKey();
        try {
            byte[] pucPublicKey = new byte[publicKey.size()];
            // The buffer is sized from SM9refEncMasterPublicKey.size(); the native call writes the
            // key bytes into it in place.
            int code = SDFInterface.SDF_ExportEncMasterPublicKey_SM9(pSessionHandle, keyIndex, pucPublicKey);
            checkSuccess(code, "SDF_ExportEncMasterPublicKey_SM9");
            publicKey.decode(pucPublicKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterPublicKey_SM9() end.");
        return publicKey;
    }

    /**
     * hsmIP is ignored; delegates to the index-only overload.
     */
    @Override
    public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException {
        return getSM9EncMasterPublicKey(keyIndex);
    }

    /**
     * Exports the pairG bytes for the signature master key stored at keyIndex. The result can be
     * passed to the pairG overloads of sm9Sign and sm9Verify.
     */
    @Override
    public byte[] getSM9SignMasterKeyPairG(int keyIndex) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportSignMasterKeyPairG_SM9()...");
        checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        long pSessionHandle = openSession();
        // Starts as a 1536-byte buffer and is replaced by its trimmed copy on success. A failure
        // throws before reassignment, and the untrimmed buffer is never returned.
        byte[] pairG = new byte[1536];
        try {
            int[] pairGLength = new int[1];
            int code = SDFInterface.SDF_ExportSignMasterKeyPairG_SM9(pSessionHandle, keyIndex, pairG, pairGLength);
            // Checked before trimming, so pairGLength[0] is read only after the device reports
            // success.
            checkSuccess(code, "SDF_ExportSignMasterKeyPairG_SM9");
            pairG = Arrays.copyOfRange(pairG, 0, pairGLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportSignMasterKeyPairG_SM9() end.");

        return pairG;
    }

    /**
     * hsmIP is not used; delegates to the single-argument overload.
     */
    @Override
    public byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        return getSM9SignMasterKeyPairG(keyIndex);
    }

    /**
     * Exports the pairG bytes for the encryption master key stored at keyIndex, for use with the
     * pairG overload of sm9Encrypt.
     */
    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterKeyPairG_SM9()...");
        checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        long pSessionHandle = openSession();
        // A 384-byte capacity, matching the one used when the encryption master pair is generated;
        // trimmed to the reported length after success.
        byte[] pairG = new byte[384];
        try {
            int[] pairGLength = new int[1];
            int code = SDFInterface.SDF_ExportEncMasterKeyPairG_SM9(pSessionHandle, keyIndex, pairG, pairGLength);
            checkSuccess(code, "SDF_ExportEncMasterKeyPairG_SM9");
            pairG = Arrays.copyOfRange(pairG, 0, pairGLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterKeyPairG_SM9() end.");

        return pairG;
    }

    /**
     * hsmIP is ignored; delegates to the single-argument overload.
     */
    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        return getSM9EncMasterKeyPairG(keyIndex);
    }

    /**
     * Derives a user's signature private key from the master key stored at signMasterKeyIndex, for
     * the identity formed by hid and userId. null takes the place of master key bytes, because the
     * key is addressed by index here.
     */
    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey()...");
        checkArgument(signMasterKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        // userId length is limited to 1 to 128 bytes. The native call takes the length separately,
        // so userId.length travels with the array.
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        long pSessionHandle = openSession();
        SM9refSignUserPrivateKey privateKey = new SM9refSignUserPrivateKey();
        try {
            // The output buffer is sized from the user key structure, and decode reads it back
            // only after the device reports success.
            byte[] pucPrivateKey = new byte[privateKey.size()];
            int code = SDFInterface.SDF_GenerateSignUserPrivateKeyEx_SM9(pSessionHandle, signMasterKeyIndex, null, hid,
                    userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateSignUserPrivateKeyEx_SM9");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey() end.");
        return privateKey;
    }

    /**
     * hsmIP is not used; delegates to the index-based overload.
     */
    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId,
            String hsmIP) throws CryptoException {
        return generateSM9SignUserPrivateKey(signMasterKeyIndex, hid, userId);
    }

    /**
     * Derives a signature user private key from a master private key held in memory. The device
     * receives index 0 together with the encoded master key bytes.
     */
    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey,
            byte hid, byte[] userId) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey()...");
        // Guards the encode() call below. The boolean form is given the failure condition,
        // matching the message text.
        checkArgument(signMasterPrivateKey == null, "The ksignMasterPrivateKey is null");
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        long pSessionHandle = openSession();
        SM9refSignUserPrivateKey privateKey = new SM9refSignUserPrivateKey();
        try {
            byte[] pucPrivateKey = new byte[privateKey.size()];
            // Index 0 paired with non-null key bytes is this class's convention for an in-memory
            // key; the index-based overload sends a real index and null.
            int code = SDFInterface.SDF_GenerateSignUserPrivateKeyEx_SM9(pSessionHandle, 0,
                    signMasterPrivateKey.encode(), hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateSignUserPrivateKeyEx_SM9");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey() end.");
        return privateKey;
    }

    /**
     * hsmIP is ignored; delegates to the in-memory master key overload.
     */
    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey,
            byte hid, byte[] userId, String hsmIP) throws CryptoException {
        return generateSM9SignUserPrivateKey(signMasterPrivateKey, hid, userId);
    }

    /**
     * Derives an encryption user private key for hid and userId from the master key stored at the
     * given index, using the standard-variant native call with null master key bytes.
     */
    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey()...");
        checkArgument(signMasterKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        long pSessionHandle = openSession();
        SM9refEncUserPrivateKey privateKey = new SM9refEncUserPrivateKey();
        try {
            byte[] pucPrivateKey = new byte[privateKey.size()];
            // Takes the same argument shape as the signature variant (index, null key, hid,
            // userId, length, output buffer), but calls the encryption native function.
            int code = SDFInterface.SDF_GenerateEncUserPrivateKeyEx_SM9_STD(pSessionHandle, signMasterKeyIndex, null,
                    hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateEncUserPrivateKeyEx_SM9_STD");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey() end.");
        return privateKey;
    }

    /**
     * hsmIP is not used; delegates to the index-based overload.
     */
    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId,
            String hsmIP) throws CryptoException {
        return generateSM9EncUserPrivateKey(signMasterKeyIndex, hid, userId);
    }

    /**
     * Derives an encryption user private key from an in-memory master private key, sending index 0
     * and its encoded bytes.
     */
    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid,
            byte[] userId) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey()...");
        // Rejects a null master key before a session is opened, so encode() is never reached with
        // null.
        checkArgument(encMasterPrivateKey == null, "The encMasterPrivateKey is null");
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        long pSessionHandle = openSession();
        SM9refEncUserPrivateKey privateKey = new SM9refEncUserPrivateKey();
        try {
            byte[] pucPrivateKey = new byte[privateKey.size()];
            int code = SDFInterface.SDF_GenerateEncUserPrivateKeyEx_SM9_STD(pSessionHandle, 0,
                    encMasterPrivateKey.encode(), hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateEncUserPrivateKeyEx_SM9_STD");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey() end.");
        return privateKey;
    }

    /**
     * hsmIP is ignored; delegates to the in-memory overload.
     */
    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid,
            byte[] userId, String hsmIP) throws CryptoException {
        return generateSM9EncUserPrivateKey(encMasterPrivateKey, hid, userId);
    }

    /**
     * Stores a signature user private key into device slot signUserKeyIndex. Which native import
     * is used, and which arguments are needed, depends on isCard.
     */
    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid,
            byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9ImportSignUserPrivateKey()...");
        checkArgument(signUserKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        // Only the key index and private key are validated up front. userId and the master public
        // key are checked inside the isCard branch, the only branch that uses them.
        checkArgument(privateKey == null, "The private key is null");

        long pSessionHandle = openSession();
        try {
            // Encoding happens inside try, after the session opens, so an exception from encode
            // still reaches the finally that closes the session.
            byte[] pucPrivateKey = privateKey.encode();
            // With isCard set, the SWCSM import also takes userId, its length, hid and the encoded
            // master public key, so those are validated here. The other branch passes only the
            // slot and key bytes; hid, userId and signMasterPublicKey are then ignored.
            if (this.isCard) {
                checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                        new Object[0]);
                checkArgument(signMasterPublicKey == null, "The signMasterPublicKey key is null");
                byte[] masterPublicKey = signMasterPublicKey.encode();
                int code = SDFInterface.SWCSM_ImportSignUserPrivateKey_SM9_STD(pSessionHandle, signUserKeyIndex,
                        pucPrivateKey, userId, userId.length, hid, masterPublicKey);
                checkSuccess(code, "SWCSM_ImportSignUserPrivateKey_SM9_STD");
            } else {
                int code = SDFInterface.SDF_ImportUserSignPrivateKey_SM9(pSessionHandle, signUserKeyIndex,
                        pucPrivateKey);
                checkSuccess(code, "SDF_ImportUserSignPrivateKey_SM9");
            }
        } finally {
            closeSession(pSessionHandle);
        }
        // The closing log text names the non-card native function whichever branch ran.
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ImportUserSignPrivateKey_SM9() end.");
    }

    /**
     * hsmIP is not used; delegates to the five-argument import.
     */
    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid,
            byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, String hsmIP) throws CryptoException {
        sm9ImportSignUserPrivateKey(signUserKeyIndex, privateKey, hid, userId, signMasterPublicKey);
    }

    /**
     * Stores an encryption user private key into device slot encUserKeyIndex. Like the signature
     * import, it branches on isCard between an SWCSM call needing identity and master public key
     * and an SDF call needing only the key bytes.
     */
    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid,
            byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ImportUserEncPrivateKey_SM9()...");
        checkArgument(encUserKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        checkArgument(privateKey == null, "The private key is null");

        long pSessionHandle = openSession();
        try {
            byte[] pucPrivateKey = privateKey.encode();
            // userId and encMasterPublicKey are checked only when isCard is set. In the other
            // branch they may be null, since nothing reads them there.
            if (this.isCard) {
                checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                        new Object[0]);
                checkArgument(encMasterPublicKey == null, "The encMasterPublicKey key is null");
                byte[] masterPublicKey = encMasterPublicKey.encode();
                int code = SDFInterface.SWCSM_ImportEncUserPrivateKey_SM9_STD(pSessionHandle, encUserKeyIndex,
                        pucPrivateKey, userId, userId.length, hid, masterPublicKey);
                checkSuccess(code, "SWCSM_ImportEncUserPrivateKey_SM9_STD");
            } else {
                int code = SDFInterface.SDF_ImportUserEncPrivateKey_SM9(pSessionHandle, encUserKeyIndex, pucPrivateKey);
                checkSuccess(code, "SDF_ImportUserEncPrivateKey_SM9");
            }
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ImportUserEncPrivateKey_SM9() end.");
    }

    /**
     * hsmIP is ignored; delegates to the five-argument import.
     */
    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid,
            byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, String hsmIP) throws CryptoException {
        sm9ImportEncUserPrivateKey(encUserKeyIndex, privateKey, hid, userId, encMasterPublicKey);
    }

    /**
     * Signs data with the user signature key stored at signUserKeyIndex. The encoded master public
     * key is sent with each request, and null fills the user-key-bytes argument.
     */
    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        checkArgument(signUserKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        // Only null is rejected; a zero-length array passes this check and is sent with length 0.
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            // The signature buffer is sized by SM9refSignature.size() regardless of data length;
            // decode fills the returned signature only after success.
            byte[] pucSignature = new byte[signature.size()];
            int code = SDFInterface.SDF_Sign_SM9_STD(pSessionHandle, signUserKeyIndex, null, masterPublicKey, data,
                    data.length, pucSignature);
            checkSuccess(code, "SDF_Sign_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");

        return signature;
    }

    /**
     * hsmIP is not used; delegates to the index-based sign.
     */
    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data,
            String hsmIP) throws CryptoException {
        return sm9Sign(signUserKeyIndex, signMasterPublicKey, data);
    }

    /**
     * Signs with a user private key held in memory, sending index 0 and the encoded key bytes
     * together with the encoded master public key.
     */
    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey,
            SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        checkArgument(signUserPrivateKey == null, "The user private key is null");
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            // Both keys are encoded inside try, so a failure while encoding still closes the
            // already opened session.
            byte[] userPrivateKey = signUserPrivateKey.encode();
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = new byte[signature.size()];
            int code = SDFInterface.SDF_Sign_SM9_STD(pSessionHandle, 0, userPrivateKey, masterPublicKey, data,
                    data.length, pucSignature);
            checkSuccess(code, "SDF_Sign_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");

        return signature;
    }

    /**
     * hsmIP is ignored; delegates to the in-memory key sign.
     */
    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey,
            SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(signUserPrivateKey, signMasterPublicKey, data);
    }

    /**
     * Signing variant that also sends a caller-supplied pairG with its length, for example bytes
     * from getSM9SignMasterKeyPairG, through the Ex native call with a stored user key.
     */
    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
            byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        checkArgument(signUserKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        // pairG is checked only for null; its length is not validated here and is passed to the
        // device as given.
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = new byte[signature.size()];
            int code = SDFInterface.SDF_SignEx_SM9_STD(pSessionHandle, signUserKeyIndex, null, masterPublicKey, pairG,
                    pairG.length, data, data.length, pucSignature);
            checkSuccess(code, "SDF_SignEx_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");

        return signature;
    }

    /**
     * hsmIP is not used; delegates to the index-based pairG sign.
     */
    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
            byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(signUserKeyIndex, signMasterPublicKey, pairG, data);
    }

    /**
     * Combines the in-memory user key (index 0 plus encoded bytes) with a caller-supplied pairG in
     * the Ex native signing call.
     */
    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey,
            SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        checkArgument(signUserPrivateKey == null, "The user private key is null");
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] userPrivateKey = signUserPrivateKey.encode();
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = new byte[signature.size()];
            int code = SDFInterface.SDF_SignEx_SM9_STD(pSessionHandle, 0, userPrivateKey, masterPublicKey, pairG,
                    pairG.length, data, data.length, pucSignature);
            checkSuccess(code, "SDF_SignEx_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");

        return signature;
    }

    /**
     * hsmIP is ignored; delegates to the in-memory pairG sign.
     */
    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey,
            SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP)
            throws CryptoException {
        return sm9Sign(signUserPrivateKey, signMasterPublicKey, pairG, data);
    }

    /**
     * Verifies a signature for the identity hid plus userId under the signature master public key.
     * It needs no user key, so no index or private key is taken. A failed check comes back as
     * false, not as an exception.
     */
    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data,
            SM9refSignature signature) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify()...");
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(data == null, "The data is null");
        // All four inputs are validated before the session opens, so none of the encode() calls
        // below sees null.
        checkArgument(signature == null, "The signature is null");
        long pSessionHandle = openSession();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = signature.encode();
            int code = SDFInterface.SDF_Verify_SM9_STD(pSessionHandle, hid, userId, userId.length, masterPublicKey,
                    data, data.length, pucSignature);
            // These device codes mean the signature did not verify
            if ((code == 16778585) || (code == 16777230)) {
                // Returning from inside try still runs finally, so the session is closed, but the
                // end-of-method log line is skipped on this path.
                return false;
            }
            // Reached for any code other than the two handled above. Success falls through to
            // return true, and every other failure throws.
            checkSuccess(code, "SDF_Verify_SM9_STD");
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify() end.");

        return true;
    }

    /**
     * hsmIP is not used; delegates to the five-argument verify.
     */
    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data,
            SM9refSignature signature, String hsmIP) throws CryptoException {
        return sm9Verify(hid, userId, signMasterPublicKey, data, signature);
    }

    /**
     * Verification variant that also sends a caller-supplied pairG and its length through the Ex
     * native call. It maps results the same way: false for the two listed codes, an exception for
     * other failures.
     */
    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
            byte[] data, SM9refSignature signature) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify()...");
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        checkArgument(signature == null, "The signature is null");
        long pSessionHandle = openSession();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = signature.encode();
            int code = SDFInterface.SDF_VerifyEx_SM9_STD(pSessionHandle, hid, userId, userId.length, masterPublicKey,
                    pairG, pairG.length, data, data.length, pucSignature);
            // These device codes mean the signature did not verify
            if ((code == 16778585) || (code == 16777230)) {
                return false;
            }
            // Any code not caught by the check above goes through checkSuccess, so true is
            // returned only after a success code.
            checkSuccess(code, "SDF_VerifyEx_SM9_STD");
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify() end.");

        return true;
    }

    /**
     * hsmIP is ignored; delegates to the pairG verify.
     */
    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
            byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        return sm9Verify(hid, userId, signMasterPublicKey, pairG, data, signature);
    }

    /**
     * Encrypts data to the identity given by hid and userId under the encryption master public
     * key. No user key is involved, so the call needs neither an index nor a private key.
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt()...");
        // encMode must be one of the listed values, 0 or 1, and is passed unchanged to the native
        // call.
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1", new Object[0]);
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        checkArgument(encMasterPublicKey == null, "The master public key is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refCipher cipher = new SM9refCipher();
        try {
            byte[] masterPublicKey = encMasterPublicKey.encode();
            // The cipher buffer is sized by SM9refCipher.size(), a fixed size not derived from
            // data.length; decode turns it into the returned object after success.
            byte[] pucCipher = new byte[cipher.size()];
            int code = SDFInterface.SDF_Encrypt_SM9(pSessionHandle, encMode, hid, userId, userId.length,
                    masterPublicKey, data, data.length, pucCipher);
            checkSuccess(code, "SDF_Encrypt_SM9");
            cipher.decode(pucCipher);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt() end.");

        return cipher;
    }

    /**
     * hsmIP is not used; delegates to the five-argument encrypt.
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] data, String hsmIP) throws CryptoException {
        return sm9Encrypt(hid, encMode, userId, encMasterPublicKey, data);
    }

    /**
     * Encryption variant that also passes a caller-supplied pairG, for example from
     * getSM9EncMasterKeyPairG, with its length through the Ex native call.
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] pairG, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt()...");
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1", new Object[0]);
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        checkArgument(encMasterPublicKey == null, "The master public key is null");
        // pairG is checked only for null, in the same way as the signing and verification pairG
        // overloads.
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refCipher cipher = new SM9refCipher();
        try {
            byte[] masterPublicKey = encMasterPublicKey.encode();
            byte[] pucCipher = new byte[cipher.size()];
            int code = SDFInterface.SDF_EncryptEx_SM9(pSessionHandle, encMode, hid, userId, userId.length,
                    masterPublicKey, pairG, pairG.length, data, data.length, pucCipher);
            checkSuccess(code, "SDF_EncryptEx_SM9");
            cipher.decode(pucCipher);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt() end.");

        return cipher;
    }

    /**
     * hsmIP is ignored; delegates to the pairG encrypt.
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        return sm9Encrypt(hid, encMode, userId, encMasterPublicKey, pairG, data);
    }

    /**
     * Decrypts a cipher with the user encryption key stored at encUserKeyIndex, sending encMode,
     * userId and the encoded cipher. null fills the user-key-bytes argument.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt()...");
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1", new Object[0]);
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        checkArgument(encUserKeyIndex, Integer.valueOf(1), (Integer) null, "The key index should be more than %d",
                new Object[] { Integer.valueOf(1) });
        checkArgument(cipher == null, "The cipher is null");
        long pSessionHandle = openSession();
        // Starts as null so the variable is definitely assigned. Every failing path throws, so a
        // completed call returns the trimmed array, never null.
        byte[] pucPlainData = null;
        try {
            byte[] pucCipher = cipher.encode();
            // Output capacity is taken from cipher.getL(). The device writes the actual plaintext
            // length into puiPlainDataLength[0], and the array is cut to that length after
            // checkSuccess.
            pucPlainData = new byte[cipher.getL()];
            int[] puiPlainDataLength = new int[1];
            int code = SDFInterface.SDF_Decrypt_SM9_STD(pSessionHandle, encMode, userId, userId.length, encUserKeyIndex,
                    null, pucCipher, pucPlainData, puiPlainDataLength);
            checkSuccess(code, "SDF_Decrypt_SM9_STD");
            pucPlainData = Arrays.copyOfRange(pucPlainData, 0, puiPlainDataLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt() end.");

        return pucPlainData;
    }

    /**
     * hsmIP is not used; delegates to the index-based decrypt.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher, String hsmIP)
            throws CryptoException {
        return sm9Decrypt(encMode, userId, encUserKeyIndex, cipher);
    }

    /**
     * Decrypts with a user private key held in memory, sending index 0 and the encoded key bytes.
     * Buffer sizing and trimming match the index-based overload.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt()...");
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1", new Object[0]);
        checkArgument(userId, Integer.valueOf(1), Integer.valueOf(128), "The userId length should be 1-128",
                new Object[0]);
        // Both objects are checked for null here because their encode() calls run after the
        // session is opened.
        checkArgument(encUserPrivateKey == null, "The user private key is null");
        checkArgument(cipher == null, "The cipher is null");

        long pSessionHandle = openSession();
        byte[] pucPlainData = null;
        try {
            byte[] pucPrivate = encUserPrivateKey.encode();
            byte[] pucCipher = cipher.encode();
            pucPlainData = new byte[cipher.getL()];
            int[] puiPlainDataLength = new int[1];
            int code = SDFInterface.SDF_Decrypt_SM9_STD(pSessionHandle, encMode, userId, userId.length, 0, pucPrivate,
                    pucCipher, pucPlainData, puiPlainDataLength);
            checkSuccess(code, "SDF_Decrypt_SM9_STD");
            // copyOfRange keeps only the bytes the device reported. For example, a reported length
            // of 16 in a larger buffer yields a 16-byte result.
            pucPlainData = Arrays.copyOfRange(pucPlainData, 0, puiPlainDataLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }

        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt() end.");

        return pucPlainData;
    }

    /**
     * hsmIP is ignored; delegates to the in-memory key decrypt.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher,
            String hsmIP) throws CryptoException {
        return sm9Decrypt(encMode, userId, encUserPrivateKey, cipher);
    }
}
