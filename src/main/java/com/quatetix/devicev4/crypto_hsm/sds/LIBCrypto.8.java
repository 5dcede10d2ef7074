/*
 * Bridges SM9 identity-based key generation, key import, signing and verification to native SDF
 * functions reached through the SDFInterface JNI binding. Every operation follows one sequence:
 * validate arguments with the inherited checkArgument helpers, open a session, encode key
 * structures to bytes, call the native function, pass its return code to checkSuccess, decode any
 * output buffer into a structure, and close the session in a finally block. Overloads that take an
 * index pass null for the key bytes, and overloads that take a key structure pass index 0 with the
 * encoded key. Every overload with an hsmIP parameter ignores it and forwards to the matching
 * overload without it.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import java.util.Arrays;

/**
 * Each public method owns its session from open to close and keeps no session between calls, so
 * calls do not depend on one another's order.
 */
public final class LIBCrypto extends AbstractCrypto {

    /**
     * Shared by every method to log an entry line before work begins and an end line after
     * success.
     */
    private final Logger logger = CryptoLogger.logger;

    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex) throws CryptoException {
        // The end message is only logged when the call succeeds, so an entry line without a
        // matching end line marks a call that threw.
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterKeyPairG_SM9()...");
        // Runs before openSession, so an index below 1 is rejected without a native call being
        // made.
        checkArgument(keyIndex, 1, null,"The key index should be more than %d", 1);
        long pSessionHandle = openSession();
        // Fixed 384-byte output buffer; the native call writes into it and reports how many bytes
        // it used through the one-element length array.
        byte[] pairG = new byte[384];
        try {
            // A one-element array acts as an out-parameter because JNI cannot write back into a
            // Java int.
            int[] pairGLength = new int[1];
            int code = SDFInterface.SDF_ExportEncMasterKeyPairG_SM9(pSessionHandle, keyIndex, pairG, pairGLength);
            checkSuccess(code, "SDF_ExportSignMasterKeyPairG_SM9");
            // Trims the buffer to the reported length, so a report of 384 returns the whole array
            // and a smaller report returns only its first bytes.
            pairG = Arrays.copyOfRange(pairG, 0, pairGLength[0]);
        } finally {
            // Runs whether the native call or checkSuccess throws, so a failed export still
            // releases its session.
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterKeyPairG_SM9() end.");
        return pairG;
    }

    @Override
    public byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException {
        // hsmIP is not used; the local device serves every call.
        return getSM9EncMasterKeyPairG(keyIndex);
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey()...");
        checkArgument(signMasterKeyIndex, 1, null,"The key index should be more than %d", 1);
        // userId must hold 1 to 128 bytes, and its length is passed to the native call next to the
        // array.
        checkArgument(userId, 1, 128,"The userId length should be 1-128");
        long pSessionHandle = openSession();
        SM9refSignUserPrivateKey privateKey = new SM9refSignUserPrivateKey();
        try {
            // Sized from the structure that will decode it, so the native output and the decode
            // step agree on the byte layout.
            byte[] pucPrivateKey = new byte[privateKey.size()];
            // Passes the master key index with null key bytes, so the master key is selected by
            // index and not supplied by the caller.
            int code = SDFInterface.SDF_GenerateSignUserPrivateKeyEx_SM9(pSessionHandle, signMasterKeyIndex, null, hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateSignUserPrivateKeyEx_SM9");
            // decode fills the structure created before the try, and that same object is returned.
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey() end.");
        return privateKey;
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        return generateSM9SignUserPrivateKey(signMasterKeyIndex, hid, userId);
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey, byte hid, byte[] userId) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey()...");
        // The boolean form receives the failure condition itself, so passing signMasterPrivateKey
        // == null rejects a missing key before encode() would dereference it inside the try.
        checkArgument(signMasterPrivateKey == null, "The ksignMasterPrivateKey is null");
        checkArgument(userId, 1, 128,"The userId length should be 1-128");
        long pSessionHandle = openSession();
        SM9refSignUserPrivateKey privateKey = new SM9refSignUserPrivateKey();
        try {
            byte[] pucPrivateKey = new byte[privateKey.size()];
            // Index 0 together with the encoded master private key supplies the key in memory
            // instead of naming a stored one; the buffer and decode steps match the index
            // overload.
            int code = SDFInterface.SDF_GenerateSignUserPrivateKeyEx_SM9(pSessionHandle, 0, signMasterPrivateKey.encode(), hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateSignUserPrivateKeyEx_SM9");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignUserPrivateKey() end.");
        return privateKey;
    }

    @Override
    public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey signMasterPrivateKey, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        return generateSM9SignUserPrivateKey(signMasterPrivateKey, hid, userId);
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey()...");
        // The index is checked against the same lower bound of 1 as the sign overloads.
        checkArgument(signMasterKeyIndex, 1, null,"The key index should be more than %d", 1);
        checkArgument(userId, 1, 128,"The userId length should be 1-128");
        long pSessionHandle = openSession();
        SM9refEncUserPrivateKey privateKey = new SM9refEncUserPrivateKey();
        try {
            byte[] pucPrivateKey = new byte[privateKey.size()];
            // Uses the Enc _STD native function with null key bytes, the same index-or-bytes
            // convention as the sign key generation.
            int code = SDFInterface.SDF_GenerateEncUserPrivateKeyEx_SM9_STD(pSessionHandle, signMasterKeyIndex, null, hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateEncUserPrivateKeyEx_SM9_STD");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey() end.");
        return privateKey;
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        return generateSM9EncUserPrivateKey(signMasterKeyIndex, hid, userId);
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid, byte[] userId) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey()...");
        // Rejects a null master key before a session opens, because encode() is called on it
        // inside the try.
        checkArgument(encMasterPrivateKey == null,"The encMasterPrivateKey is null");
        checkArgument(userId, 1, 128,"The userId length should be 1-128");
        long pSessionHandle = openSession();
        SM9refEncUserPrivateKey privateKey = new SM9refEncUserPrivateKey();
        try {
            byte[] pucPrivateKey = new byte[privateKey.size()];
            // Index 0 paired with the encoded master private key, matching the convention of the
            // sign overload that takes key bytes.
            int code = SDFInterface.SDF_GenerateEncUserPrivateKeyEx_SM9_STD(pSessionHandle
                    , 0, encMasterPrivateKey.encode(), hid, userId, userId.length, pucPrivateKey);
            checkSuccess(code, "SDF_GenerateEncUserPrivateKeyEx_SM9_STD");
            privateKey.decode(pucPrivateKey);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9EncUserPrivateKey() end.");
        return privateKey;
    }

    @Override
    public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid, byte[] userId, String hsmIP) throws CryptoException {
        return generateSM9EncUserPrivateKey(encMasterPrivateKey, hid, userId);
    }

    /**
     * Selects which native import routine the two import methods call; the field starts false, and
     * this class never assigns it again.
     */
    private boolean isCard = false;
    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9ImportSignUserPrivateKey()...");
        checkArgument(signUserKeyIndex, 1, null,"The key index should be more than %d", 1);
        // Only the index and the private key are checked up front; userId and the master public
        // key are checked later, and only on the branch that uses them.
        checkArgument(privateKey == null, "The private key is null");
        long pSessionHandle = openSession();
        try {
            // Encoded before the branch because both import routines take the private key as
            // bytes.
            byte[] pucPrivateKey = privateKey.encode();
            // The card path needs userId, hid and the master public key, while the other path
            // sends only the index and the private key, so there a null userId or master key is
            // accepted.
            if(isCard) {
                // This check runs inside the try, so when it throws, the finally block still
                // closes the session that was already opened.
                checkArgument(userId, 1, 128, "The userId length should be 1-128");
                checkArgument(signMasterPublicKey == null, "The signMasterPublicKey key is null");
                byte[] masterPublicKey = signMasterPublicKey.encode();
                int code = SDFInterface.SWCSM_ImportSignUserPrivateKey_SM9_STD(pSessionHandle, signUserKeyIndex, pucPrivateKey, userId, userId.length, hid, masterPublicKey);
                checkSuccess(code, "SWCSM_ImportSignUserPrivateKey_SM9_STD");
            }else {
                // hid, userId and signMasterPublicKey are not passed on this path.
                int code = SDFInterface.SDF_ImportUserSignPrivateKey_SM9(pSessionHandle, signUserKeyIndex, pucPrivateKey);
                checkSuccess(code, "SDF_ImportUserSignPrivateKey_SM9");
            }
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ImportUserSignPrivateKey_SM9() end.");
    }

    @Override
    public void sm9ImportSignUserPrivateKey(int signUserKeyIndex, SM9refSignUserPrivateKey privateKey, byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, String hsmIP) throws CryptoException {
        // Forwards every argument except hsmIP unchanged.
        sm9ImportSignUserPrivateKey(signUserKeyIndex, privateKey, hid, userId, signMasterPublicKey);
    }

    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey) throws CryptoException{
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ImportUserEncPrivateKey_SM9()...");
        checkArgument(encUserKeyIndex, 1, null,"The key index should be more than %d", 1);
        // Mirrors the sign import: the index and the private key are checked before the session
        // opens, and the other arguments are checked only on the card branch.
        checkArgument(privateKey == null, "The private key is null");
        long pSessionHandle = openSession();
        try {
            byte[] pucPrivateKey = privateKey.encode();
            // Same branch as the sign import, using the Enc native functions and the encoded
            // encryption master public key.
            if(isCard) {
                checkArgument(userId, 1, 128, "The userId length should be 1-128");
                checkArgument(encMasterPublicKey == null, "The encMasterPublicKey key is null");
                byte[] masterPublicKey = encMasterPublicKey.encode();
                int code = SDFInterface.SWCSM_ImportEncUserPrivateKey_SM9_STD(pSessionHandle, encUserKeyIndex, pucPrivateKey, userId, userId.length, hid, masterPublicKey);
                checkSuccess(code, "SWCSM_ImportEncUserPrivateKey_SM9_STD");
            }else {
                // Sends only the index and the encoded private key.
                int code = SDFInterface.SDF_ImportUserEncPrivateKey_SM9(pSessionHandle, encUserKeyIndex, pucPrivateKey);
                checkSuccess(code, "SDF_ImportUserEncPrivateKey_SM9");
            }
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ImportUserEncPrivateKey_SM9() end.");
    }

    @Override
    public void sm9ImportEncUserPrivateKey(int encUserKeyIndex, SM9refEncUserPrivateKey privateKey, byte hid, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, String hsmIP) throws CryptoException {
        sm9ImportEncUserPrivateKey(encUserKeyIndex, privateKey, hid, userId, encMasterPublicKey);
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        // The user private key is named by index, so only the master public key and data need
        // checking for null.
        checkArgument(signUserKeyIndex, 1, null,"The key index should be more than %d", 1);
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        // Empty data passes this check and is sent with length 0.
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            // Sized by SM9refSignature so that decode reads exactly the layout the native call
            // writes.
            byte[] pucSignature = new byte[signature.size()];
            // null key bytes with a positive index sign with the stored user key at that index.
            int code = SDFInterface.SDF_Sign_SM9_STD(pSessionHandle, signUserKeyIndex, null, masterPublicKey, data, data.length, pucSignature);
            checkSuccess(code, "SDF_Sign_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");
        return signature;
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(signUserKeyIndex, signMasterPublicKey, data);
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        // All three inputs are dereferenced inside the try, so each is checked for null before a
        // session is opened.
        checkArgument(signUserPrivateKey == null, "The user private key is null");
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] userPrivateKey = signUserPrivateKey.encode();
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = new byte[signature.size()];
            // Index 0 with the encoded user private key signs with a caller-held key instead of a
            // stored one.
            int code = SDFInterface.SDF_Sign_SM9_STD(pSessionHandle, 0, userPrivateKey, masterPublicKey, data, data.length, pucSignature);
            checkSuccess(code, "SDF_Sign_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");
        return signature;
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(signUserPrivateKey, signMasterPublicKey, data);
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        checkArgument(signUserKeyIndex, 1, null,"The key index should be more than %d", 1);
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        // pairG is not checked for length, only for null, and it is passed with its own length.
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = new byte[signature.size()];
            // Same as the plain index signing except that the Ex function also takes the caller's
            // pairG bytes and their length.
            int code = SDFInterface.SDF_SignEx_SM9_STD(pSessionHandle, signUserKeyIndex, null
                    , masterPublicKey, pairG, pairG.length, data, data.length, pucSignature);
            checkSuccess(code, "SDF_SignEx_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");
        return signature;
    }

    @Override
    public SM9refSignature sm9Sign(int signUserKeyIndex, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(signUserKeyIndex, signMasterPublicKey, pairG, data);
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign()...");
        checkArgument(signUserPrivateKey == null, "The user private key is null");
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        // Four null checks, covering the key, master key, pairG and data, all run before the
        // session is opened.
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        long pSessionHandle = openSession();
        SM9refSignature signature = new SM9refSignature();
        try {
            byte[] userPrivateKey = signUserPrivateKey.encode();
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = new byte[signature.size()];
            // Index 0 plus encoded key bytes, with pairG and data each passed with their own
            // lengths.
            int code = SDFInterface.SDF_SignEx_SM9_STD(pSessionHandle, 0, userPrivateKey
                    , masterPublicKey, pairG, pairG.length, data, data.length, pucSignature);
            checkSuccess(code, "SDF_SignEx_SM9_STD");
            signature.decode(pucSignature);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Sign() end.");
        return signature;
    }

    @Override
    public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        return sm9Sign(signUserPrivateKey, signMasterPublicKey, pairG, data);
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, SM9refSignature signature) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify()...");
        // Verification needs no key index; the signer is identified by hid and userId against the
        // master public key.
        checkArgument(userId, 1, 128,"The userId length should be 1-128");
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(data == null, "The data is null");
        checkArgument(signature == null, "The signature is null");
        long pSessionHandle = openSession();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            // The signature structure is encoded to bytes so that the native call can compare it.
            byte[] pucSignature = signature.encode();
            int code = SDFInterface.SDF_Verify_SM9_STD(pSessionHandle, hid, userId, userId.length, masterPublicKey, data, data.length, pucSignature);
            // These two return codes produce false instead of an exception; returning from inside
            // the try still runs the finally block, so the session is closed, but the end log line
            // is skipped.
            if(code == 0x01000559 || code == 0x0100000E)  return false;//签名验证失败
            // Any other non-zero code is left to checkSuccess, so callers can tell a failed
            // verification (false) from a device or argument error (exception).
            checkSuccess(code, "SDF_Verify_SM9_STD");
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify() end.");
        // Reached only when the native code was not one of the two failure codes and checkSuccess
        // did not throw.
        return true;
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        return sm9Verify(hid, userId, signMasterPublicKey, data, signature);
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, SM9refSignature signature) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify()...");
        // The checks match the plain verify, plus a null check on pairG.
        checkArgument(userId, 1, 128,"The userId length should be 1-128");
        checkArgument(signMasterPublicKey == null, "The master public key is null");
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");
        checkArgument(signature == null, "The signature is null");
        long pSessionHandle = openSession();
        try {
            byte[] masterPublicKey = signMasterPublicKey.encode();
            byte[] pucSignature = signature.encode();
            // Like the plain verify, but the Ex function also takes pairG and its length.
            int code = SDFInterface.SDF_VerifyEx_SM9_STD(pSessionHandle, hid,userId, userId.length, masterPublicKey, pairG, pairG.length, data, data.length, pucSignature);
            // The same two codes map to false here, and the finally block closes the session
            // before the method returns.
            if(code == 0x01000559 || code == 0x0100000E)  return false;//签名验证失败
            checkSuccess(code, "SDF_VerifyEx_SM9_STD");
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Verify() end.");
        return true;
    }

    @Override
    public boolean sm9Verify(byte hid, byte[] userId, SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        // Forwards to the pairG verify overload, ignoring hsmIP.
        return sm9Verify(hid, userId, signMasterPublicKey, pairG, data, signature);
    }

}
