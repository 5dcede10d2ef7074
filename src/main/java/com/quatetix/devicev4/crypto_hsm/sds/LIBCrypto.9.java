/*
 * Gives SM9 identity-based encryption and decryption, and SM2 point and scalar combination, by
 * calling a native SDF device interface through JNI. Every working operation follows the same
 * path: it checks its arguments, opens a device session, encodes the key and cipher objects to
 * bytes, calls one native routine, checks its return code, decodes the output bytes and closes the
 * session in a finally block. The SM2 methods share the config field, whose isGm0018() flag picks
 * the byte layout for every encode, size and decode. Each overload that takes an hsmIP string
 * ignores it and delegates to the matching overload without it. The label, LMK, KEK and
 * symmetric-key methods throw a CryptoException on every call.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import java.util.Arrays;

/**
 * Each operation opens and closes its own session, so no session handle is kept between calls.
 */
public final class LIBCrypto extends AbstractCrypto {
    /**
     * 日志
     */
    private final Logger logger = CryptoLogger.logger;

    /**
     * Its isGm0018() flag must give the same answer for an object's encode, size and decode calls,
     * because the native output buffer is sized with it and then parsed with it.
     */
    private Config config;

    /**
     * SM9用户公钥加密算法
     *
     * @param hid                  用户标识
     * @param encMode              加密模式，0或1
     * @param userId               用户ID，长度1-128
     * @param encMasterPublicKey   授权中心的加密公钥
     * @param data                 需要加密的数据
     * @return 返回的SM9加密数据
     * @throws CryptoException 加密失败抛出异常
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt()...");
        // encMode must be exactly 0 or 1, and userId must be 1 to 128 bytes long. hid is passed to
        // the device without any check.
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1");
        checkArgument(userId, 1, 128, "The userId length should be 1-128");
        checkArgument(encMasterPublicKey == null, "The master public key is null");
        checkArgument(data == null, "The data is null");

        // The session is opened before the try block, so if opening fails there is no handle to
        // close.
        long pSessionHandle = openSession();
        SM9refCipher cipher = new SM9refCipher();
        try {
            byte[] masterPublicKey = encMasterPublicKey.encode();
            // A fresh SM9refCipher reports the fixed buffer size the native call writes into, and
            // the same object is filled from that buffer once the call succeeds.
            byte[] pucCipher = new byte[cipher.size()];
            int code = SDFInterface.SDF_Encrypt_SM9(pSessionHandle, encMode, hid, userId,
                    userId.length, masterPublicKey, data, data.length, pucCipher);
            // checkSuccess runs before decode, so the cipher object is only filled from a call
            // that reported success; the finally block still closes the session when it throws.
            checkSuccess(code, "SDF_Encrypt_SM9");

            cipher.decode(pucCipher);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt() end.");
        return cipher;
    }

    /**
     * SM9用户公钥加密算法
     *
     * @param hid                  用户标识
     * @param encMode              加密模式，0或1
     * @param userId               用户ID，长度1-128
     * @param encMasterPublicKey   授权中心的加密公钥
     * @param data                 需要加密的数据
     * @param hsmIP                密码设备的IP地址，该参数被忽略
     * @return 返回的SM9加密数据
     * @throws CryptoException 加密失败抛出异常
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] data, String hsmIP) throws CryptoException {

        // The device address is ignored; the call behaves exactly like the five-argument form.
        return sm9Encrypt(hid, encMode, userId, encMasterPublicKey, data);
    }

    /**
     * SM9用户公钥加密算法，附带pairG数据
     *
     * @param hid                  用户标识
     * @param encMode              加密模式，0或1
     * @param userId               用户ID，长度1-128
     * @param encMasterPublicKey   授权中心的加密公钥
     * @param pairG                pairG数据
     * @param data                 需要加密的数据
     * @return 返回的SM9加密数据
     * @throws CryptoException 加密失败抛出异常
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] pairG, byte[] data) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt()...");
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1");
        checkArgument(userId, 1, 128, "The userId length should be 1-128");
        checkArgument(encMasterPublicKey == null, "The master public key is null");
        // Unlike the plain form, this variant also requires pairG, and passes it with its length
        // to the extended native call.
        checkArgument(pairG == null, "The pairG is null");
        checkArgument(data == null, "The data is null");

        long pSessionHandle = openSession();
        SM9refCipher cipher = new SM9refCipher();
        try {
            byte[] masterPublicKey = encMasterPublicKey.encode();
            byte[] pucCipher = new byte[cipher.size()];
            // The argument order differs from SDF_Encrypt_SM9 only by pairG and its length, placed
            // just after the master public key.
            int code = SDFInterface.SDF_EncryptEx_SM9(pSessionHandle, encMode, hid, userId,
                    userId.length, masterPublicKey, pairG, pairG.length, data, data.length, pucCipher);
            checkSuccess(code, "SDF_EncryptEx_SM9");

            cipher.decode(pucCipher);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Encrypt() end.");
        return cipher;
    }

    /**
     * SM9用户公钥加密算法，附带pairG数据
     *
     * @param hid                  用户标识
     * @param encMode              加密模式，0或1
     * @param userId               用户ID，长度1-128
     * @param encMasterPublicKey   授权中心的加密公钥
     * @param pairG                pairG数据
     * @param data                 需要加密的数据
     * @param hsmIP                密码设备的IP地址，该参数被忽略
     * @return 返回的SM9加密数据
     * @throws CryptoException 加密失败抛出异常
     */
    @Override
    public SM9refCipher sm9Encrypt(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
            byte[] pairG, byte[] data, String hsmIP) throws CryptoException {

        // The device address is ignored, and the call goes to the pairG form.
        return sm9Encrypt(hid, encMode, userId, encMasterPublicKey, pairG, data);
    }

    /**
     * Decrypts an SM9 cipher with a user encryption key already held by the device at
     * encUserKeyIndex; no private key bytes leave the caller.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt()...");
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1");
        checkArgument(userId, 1, 128, "The userId length should be 1-128");
        // The index has a lower bound of 1 and no upper bound, since null is passed as the upper
        // limit.
        checkArgument(encUserKeyIndex, 1, null, "The key index should be more than %d", 1);
        checkArgument(cipher == null, "The cipher is null");

        long pSessionHandle = openSession();
        byte[] pucPlainData = null;
        try {
            byte[] pucCipher = cipher.encode();
            // The plaintext buffer is sized from the cipher's L value. The device reports the real
            // length in the one-element array, which serves as an output parameter.
            pucPlainData = new byte[cipher.getL()];
            int[] puiPlainDataLength = new int[1];

            // Passing null for the private key bytes and a nonzero index makes this the stored-key
            // form of the same native routine that the private-key overload uses.
            int code = SDFInterface.SDF_Decrypt_SM9_STD(pSessionHandle, encMode, userId, userId.length,
                    encUserKeyIndex, null, pucCipher, pucPlainData, puiPlainDataLength);
            checkSuccess(code, "SDF_Decrypt_SM9_STD");

            // Trims the buffer to the length the device reported; for example, with getL() of 32
            // and a reported length of 20, only the first 20 bytes are returned.
            pucPlainData = Arrays.copyOfRange(pucPlainData, 0, puiPlainDataLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt() end.");
        return pucPlainData;
    }

    /**
     * The device address is ignored, and the call goes to the key-index form.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, int encUserKeyIndex, SM9refCipher cipher, String hsmIP)
            throws CryptoException {

        // Delegates without changes, so the argument checks and session handling run once, in the
        // delegate.
        return sm9Decrypt(encMode, userId, encUserKeyIndex, cipher);
    }

    /**
     * SM9用户私钥解密算法
     *
     * @param encMode              加密模式，0或1
     * @param userId               用户ID，长度1-128
     * @param encUserPrivateKey    用户的私钥
     * @param cipher               参与解密的密文
     * @return 解密后的数据
     * @throws CryptoException 解密失败抛出异常
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher)
            throws CryptoException {
        // Same steps as the key-index form, but the caller supplies the user private key instead
        // of a device key index.
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt()...");
        checkArgument(encMode, new int[] { 0, 1 }, "The encMode should be 0 or 1");
        checkArgument(userId, 1, 128, "The userId length should be 1-128");
        checkArgument(encUserPrivateKey == null, "The user private key is null");
        checkArgument(cipher == null, "The cipher is null");

        long pSessionHandle = openSession();
        byte[] pucPlainData = null;
        try {
            // The private key is encoded inside the try block, so the session is closed even if
            // encoding throws.
            byte[] pucPrivate = encUserPrivateKey.encode();
            byte[] pucCipher = cipher.encode();
            pucPlainData = new byte[cipher.getL()];
            int[] puiPlainDataLength = new int[1];

            // Key index 0 together with the encoded private key bytes selects the caller-supplied
            // key in this shared native routine.
            int code = SDFInterface.SDF_Decrypt_SM9_STD(pSessionHandle, encMode, userId,
                    userId.length, 0, pucPrivate, pucCipher, pucPlainData, puiPlainDataLength);
            checkSuccess(code, "SDF_Decrypt_SM9_STD");

            pucPlainData = Arrays.copyOfRange(pucPlainData, 0, puiPlainDataLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm9Decrypt() end.");
        return pucPlainData;
    }

    /**
     * The device address is ignored, and the call goes to the private-key form.
     */
    @Override
    public byte[] sm9Decrypt(int encMode, byte[] userId, SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher,
            String hsmIP) throws CryptoException {

        return sm9Decrypt(encMode, userId, encUserPrivateKey, cipher);
    }

    /**
     * Combines SM2 public keys using a private key held by the device at index k; a is required
     * and b may be null.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd()...");
        // k has a lower bound of 0 and no upper bound.
        checkArgument(k, 0, null, "The key index should be more than %d", 0);
        checkArgument(a == null, "The a public key should not be null");

        long pSessionHandle = openSession();
        SM2refPublicKey c = new SM2refPublicKey();
        try {
            // All three SM2 byte arrays in this method use the same isGm0018() layout, so the
            // sizes of a, b and c agree with each other.
            byte[] aData = a.encode(config.isGm0018());

            // A null b is sent to the device as a null array and is not replaced with a default
            // point.
            byte[] bData = b == null ? null : b.encode(config.isGm0018());
            byte[] cData = new byte[c.size(config.isGm0018())];
            // The null third argument tells the shared SDF_ECCMultAdd routine to use the key at
            // index k instead of caller-supplied private key bytes.
            int code = SDFInterface.SDF_ECCMultAdd(pSessionHandle, k, null, aData, bData, cData);
            checkSuccess(code, "SDF_ECCMultAdd");

            c.decode(cData, config.isGm0018());
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd() end.");
        return c;
    }

    /**
     * The device address is ignored, and the call goes to the index form.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(int k, SM2refPublicKey a, SM2refPublicKey b, String hsmIP)
            throws CryptoException {
        return sm2MultAdd(k, a, b);
    }

    /**
     * Same native routine as the index form, but the scalar comes from a caller-supplied private
     * key e, which may be null; only a is checked.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd()...");
        checkArgument(a == null, "The a public key should not be null");

        long pSessionHandle = openSession();
        SM2refPublicKey c = new SM2refPublicKey();
        try {
            // Each optional input is encoded only when present and otherwise passed as null.
            byte[] eData = e == null ? null : e.encode(config.isGm0018());
            byte[] aData = a.encode(config.isGm0018());
            byte[] bData = b == null ? null : b.encode(config.isGm0018());
            byte[] cData = new byte[c.size(config.isGm0018())];
            // Index 0 is passed here, so the device relies on the eData bytes, or on their
            // absence, instead of a stored key.
            int code = SDFInterface.SDF_ECCMultAdd(pSessionHandle, 0, eData, aData, bData, cData);
            checkSuccess(code, "SDF_ECCMultAdd");

            c.decode(cData, config.isGm0018());
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd() end.");
        return c;
    }

    /**
     * The device address is ignored, and the call goes to the private-key form.
     */
    @Override
    public SM2refPublicKey sm2MultAdd(SM2refPrivateKey e, SM2refPublicKey a, SM2refPublicKey b, String hsmIP)
            throws CryptoException {
        return sm2MultAdd(e, a, b);
    }

    /**
     * Combines three SM2 private-key values on the device and returns the result as a new private
     * key object. Only a is required; k and b may be null.
     */
    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b)
            throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2ModMultAdd()...");
        // Only a is checked; k and b are handled by the null tests below.
        checkArgument(a == null, "The private key a should not be null");

        long pSessionHandle = openSession();
        SM2refPrivateKey c = new SM2refPrivateKey();
        try {
            // Private keys are encoded with the same isGm0018() layout that sizes and decodes the
            // output c.
            byte[] kData = k == null ? null : k.encode(config.isGm0018());
            byte[] aData = a.encode(config.isGm0018());
            byte[] bData = b == null ? null : b.encode(config.isGm0018());
            byte[] cData = new byte[c.size(config.isGm0018())];
            // This native routine takes no key index, so every input travels as caller-supplied
            // bytes.
            int code = SDFInterface.SDF_ECCModMultAdd(pSessionHandle, kData, aData, bData, cData);
            checkSuccess(code, "SDF_ECCModMultAdd");

            c.decode(cData, config.isGm0018());
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2ModMultAdd() end.");
        return c;
    }

    /**
     * The device address is ignored, and the call goes to the three-argument form.
     */
    @Override
    public SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey k, SM2refPrivateKey a, SM2refPrivateKey b, String hsmIP)
            throws CryptoException {
        return sm2ModMultAdd(k, a, b);
    }

    /**
     * Combines up to two private-key and public-key pairs and an optional point b into one SM2
     * public key on the device.
     */
    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2, SM2refPublicKey a2,
            SM2refPublicKey b) throws CryptoException {
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd2()...");
        // The condition is true only when neither e1 with a1 nor e2 with a2 is a complete pair and
        // b is also null. For example, e1 and a1 present with the rest null makes it false.
        checkArgument((e1 == null || a1 == null) && (e2 == null || a2 == null) && (b == null),
                "e1,a1,e2,a2,b should not be all empty");

        long pSessionHandle = openSession();
        SM2refPublicKey c = new SM2refPublicKey();
        try {
            // Any input may be null and is then passed as null; the check above decides which
            // combinations reach the device.
            byte[] e1Data = e1 == null ? null : e1.encode(config.isGm0018());
            byte[] a1Data = a1 == null ? null : a1.encode(config.isGm0018());
            byte[] e2Data = e2 == null ? null : e2.encode(config.isGm0018());
            byte[] a2Data = a2 == null ? null : a2.encode(config.isGm0018());
            byte[] bData = b == null ? null : b.encode(config.isGm0018());
            byte[] cData = new byte[c.size(config.isGm0018())];
            // Output c is sized and decoded with the same layout flag used for the five encoded
            // inputs.
            int code = SDFInterface.SDF_ECCMultAdd2(pSessionHandle, e1Data, a1Data, e2Data, a2Data, bData, cData);
            checkSuccess(code, "SDF_ECCMultAdd2");

            c.decode(cData, config.isGm0018());
        } finally {
            closeSession(pSessionHandle);
        }
        logMsg(logger, Level.INFO, "-> LIBCrypto.sm2MultAdd2() end.");
        return c;
    }

    /**
     * The device address is ignored, and the call goes to the five-argument form.
     */
    @Override
    public SM2refPublicKey sm2MultAdd2(SM2refPrivateKey e1, SM2refPublicKey a1, SM2refPrivateKey e2,
            SM2refPublicKey a2, SM2refPublicKey b, String hsmIP) throws CryptoException {
        return sm2MultAdd2(e1, a1, e2, a2, b);
    }

    /**
     * Every call to this method and to each method after it throws a CryptoException with the same
     * message, whatever its arguments, and no device session is opened.
     */
    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] generateKeyWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public SM2refKeyPair generateSM2KeyPairWithLMK(int uiKeyBits, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKey(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, String hsmIP)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucInData, byte[] pbAAD,
            String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD)
            throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] decryptWithCipherKeyGCM(int unAlgID, byte[] pKey, byte[] pIV, byte[] pucEncData, byte[] pbAAD,
            String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD,
            byte[] pucInData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromKEKToLMK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD,
            byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD,
            byte[] pucInData) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] encryptFromLMKToKEK(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD,
            byte[] pucInData, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    /**
     * Label and index lookups also throw, so no label or key index can be obtained through this
     * class.
     */
    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public int getIndexByLabel(int nKeyType, byte[] pbKeyLabel, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getLabelByIndex(int unKeyIndex, int unAlgID, int nKeyType, String hsmIP) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }
}
