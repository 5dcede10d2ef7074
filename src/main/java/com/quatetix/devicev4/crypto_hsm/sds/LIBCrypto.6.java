/*
 * Adapts native SDF/SWCSM functions, reached through the static SDFInterface methods, to the
 * AbstractCrypto operations for ECDSA key generation, signing and verification, and for one-shot
 * hashing. Each working method follows the same steps. It logs its inputs and checks its
 * arguments, then opens a session. It turns key, curve and signature objects into byte arrays with
 * encode(), calls the native function, and decodes any output arrays back into objects. The
 * session handle is a local variable closed in a finally block, so no session is shared between
 * calls. Sign, generate and hash paths pass native result codes to checkSuccess, while the verify
 * paths turn the code into a boolean; EdDSA, key-management, import and streaming-hash operations
 * throw CryptoException, and their hsmIP overloads delegate to the overloads without it.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import java.util.Arrays;

public final class LIBCrypto extends AbstractCrypto {

    /**
     * Shared logger from CryptoLogger. Entry and exit lines go out at INFO; argument and result
     * dumps are written at FINE.
     */
    private final Logger logger = CryptoLogger.logger;

    @Override
    public void SDF_InitECC_Secp256k1() throws CryptoException {
        logger.info("-> LIBCrypto.SDF_InitECC_Secp256k1()...");

        // The session opened here lives only for this one native call. The finally below closes it
        // even when the call or checkSuccess throws.
        long pSessionHandle = openSession();
        try {
            int code = SDFInterface.SDF_InitECC_Secp256k1(pSessionHandle);
            checkSuccess(code, "SDF_InitECC_Secp256k1");
        } finally {
            closeSession(pSessionHandle);
        }

        logger.info("-> LIBCrypto.SDF_InitECC_Secp256k1() end.");
    }

    @Override
    public void SWCSM_GenerateECCKeyPair_ECDSA(int keyIndex, ECCrefCurveParam pECCParam) throws CryptoException {
        logger.info("-> LIBCrypto.SWCSM_GenerateECCKeyPair_ECDSA()...");
        if (logger.isLoggable(Level.INFO)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("ECCrefCurveParam:" + pECCParam);
        }

        // pECCParam is dereferenced right after the session opens, so a null has to be caught by
        // this check before then.
        checkArgument(pECCParam == null, "Illegal pECCParam(null).");
        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");

        long pSessionHandle = openSession();
        try {
            // The curve parameters travel as one byte array, which the native call receives and
            // can also write into.
            byte[] eccParam = pECCParam.encode();
            int code = SDFInterface.SWCSM_GenerateECCKeyPair_ECDSA(pSessionHandle, keyIndex, eccParam);
            checkSuccess(code, "SWCSM_GenerateECCKeyPair_ECDSA");

            // Decoding the same array back into pECCParam hands any bytes the native call wrote
            // there on to the caller. It runs only after checkSuccess has seen the result code.
            pECCParam.decode(eccParam);
        } finally {
            closeSession(pSessionHandle);
        }

        logger.info("-> LIBCrypto.SWCSM_GenerateECCKeyPair_ECDSA() end.");
    }

    @Override
    public ECCrefKeyPair SDF_GenerateKeyPair_ECDSA(int uiAlgID, int uiKeyBits, ECCrefCurveParam pECCParam) throws CryptoException {
        logger.info("-> LIBCrypto.SDF_GenerateKeyPair_ECDSA()...");
        if (logger.isLoggable(Level.INFO)) {
            logger.fine("uiAlgID:" + uiAlgID);
            logger.fine("uiKeyBits:" + uiKeyBits);
            logger.fine("ECCrefCurveParam:" + pECCParam);
        }

        // Only the two algorithm ids 131328 and 132096 pass. The other ECDSA sign and verify
        // methods here accept the same pair.
        checkArgument(uiAlgID != 131328 && uiAlgID != 132096, "Illegal uiAlgID parameter(" + uiAlgID + ")");
        checkArgument(uiKeyBits, 1, null, "Illegal uiKeyBits.");
        checkArgument(pECCParam == null, "Illegal pECCParam(null).");

        ECCrefPublicKey pucPublicKey;
        ECCrefPrivateKey pucPrivateKey;

        long pSessionHandle = openSession();
        try {
            pucPublicKey = new ECCrefPublicKey();
            pucPrivateKey = new ECCrefPrivateKey();

            // Output buffers are sized from the empty key objects' size(), so each buffer matches
            // the encoded form that decode() later reads.
            byte[] priKey = new byte[pucPrivateKey.size()];
            byte[] pubKey = new byte[pucPublicKey.size()];

            // The public-key buffer is passed before the private-key buffer, which is the reverse
            // of the local declarations; swapping them would decode each key from the other's
            // bytes.
            int code = SDFInterface.SDF_GenerateKeyPair_ECDSA(pSessionHandle, uiAlgID, uiKeyBits, pECCParam.encode(), pubKey, priKey);
            checkSuccess(code, "SDF_GenerateKeyPair_ECDSA");

            // Decoding follows checkSuccess, so the buffers are read only once the result code has
            // been checked.
            pucPrivateKey.decode(priKey);
            pucPublicKey.decode(pubKey);
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.fine("pucPublicKey:" + pucPublicKey);
            // private key material is never written to the log
            logger.fine("pucPrivateKey:" + (pucPrivateKey == null ? "null" : "<hidden>"));
        }
        logger.info("-> LIBCrypto.SDF_GenerateKeyPair_ECDSA() end.");

        // The pair is built after the session is closed. Both key objects are definitely assigned
        // here, because any failure inside the try leaves the method by exception.
        return new ECCrefKeyPair(pucPublicKey, pucPrivateKey);
    }

    @Override
    public ECCSignature SDF_ExternalSign_ECDSA(int uiAlgID, ECCrefPrivateKey pucPrivateKey, byte[] pucData, int uiDataLength) throws CryptoException {
        logger.info("-> LIBCrypto.SDF_ExternalSign_ECDSA()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("uiAlgID:" + uiAlgID);
            // private key material is never written to the log
            logger.fine("pucPrivateKey:" + (pucPrivateKey == null ? "null" : "<hidden>"));
            logger.fine("pucData:" + BytesUtil.bytes2hex(pucData));
            logger.fine("uiDataLength:" + uiDataLength);
        }

        checkArgument(uiAlgID != 131328 && uiAlgID != 132096, "Illegal uiAlgID parameter(" + uiAlgID + ")");
        checkArgument(pucPrivateKey == null, "Illegal pucPrivateKey(null).");
        checkArgument(pucData == null || pucData.length == 0, "Illegal pucData(null).");
        // uiDataLength must be above zero and is passed unchanged to the native call as the data
        // length, separately from pucData itself.
        checkArgument(uiDataLength <= 0, "Illegal uiDataLength(<0).");

        ECCSignature refSignature;

        long pSessionHandle = openSession();
        try {
            refSignature = new ECCSignature();
            byte[] signVal = new byte[refSignature.size()];

            // The private key is encoded to bytes only for this call. The signature buffer takes
            // its length from an empty ECCSignature's size().
            int code = SDFInterface.SDF_ExternalSign_ECDSA(pSessionHandle, uiAlgID, pucPrivateKey.encode(), pucData, uiDataLength, signVal);
            checkSuccess(code, "SDF_ExternalSign_ECDSA");

            // Decoded into the same ECCSignature whose size() set the buffer length.
            refSignature.decode(signVal);
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("eccRefSignature:" + refSignature);
        }

        logger.info("-> LIBCrypto.SDF_ExternalSign_ECDSA() end.");

        return refSignature;
    }

    @Override
    public boolean SDF_ExternalVerify_ECDSA(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucDataInput, int uiInputLength, ECCSignature pucSignature) throws CryptoException {
        logger.info("-> LIBCrypto.SDF_ExternalVerify_ECDSA()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("pucPublicKey:" + pucPublicKey);
            logger.fine("pucDataInput:" + BytesUtil.bytes2hex(pucDataInput));
            logger.fine("pucSignature:" + pucSignature);
        }
        checkArgument(uiAlgID != 131328 && uiAlgID != 132096, "Illegal uiAlgID parameter(" + uiAlgID + ")");
        checkArgument(pucPublicKey == null, "The ECCrefPublicKey data is null.");
        checkArgument(pucDataInput == null || pucDataInput.length < 1, "The pucDataInput data is null.");
        checkArgument(pucSignature == null, "The pucSignature data is null.");

        // -1 is only a starting value. If the native call throws, the method leaves by exception
        // and this value is never returned.
        int code = -1;

        // Same one-call session pattern: the finally closes the handle whether the native verify
        // returns or throws.
        long pSessionHandle = openSession();
        try {
            // There is no checkSuccess here. The raw result code is kept so the method can answer
            // true or false instead of throwing.
            code = SDFInterface.SDF_ExternalVerify_ECDSA(pSessionHandle, uiAlgID, pucPublicKey.encode(), pucDataInput, uiInputLength, pucSignature.encode());
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.INFO)) {
            // toErrorInfo renders the code into the INFO log whether it is success or failure.
            logger.info(GBErrorCode_SDR.toErrorInfo(code));
        }
        logger.info("-> LIBCrypto.SDF_ExternalVerify_ECDSA() end.");
        // Only code 0 counts as a valid signature. Any other code, whether a mismatch or a device
        // error, yields false.
        return code == 0;
    }

    @Override
    public ECCSignature SDF_InternalSign_ECDSA_Ex(int keyIndex, int uiAlgID, byte[] pucData, int uiDataLength) throws CryptoException {

        logger.info("-> LIBCrypto.SDF_InternalSign_ECDSA_Ex()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("uiAlgID:" + uiAlgID);
            logger.fine("pucData:" + BytesUtil.bytes2hex(pucData));
            logger.fine("uiDataLength:" + uiDataLength);
        }

        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(uiAlgID != 131328 && uiAlgID != 132096, "Illegal uiAlgID parameter(" + uiAlgID + ")");
        checkArgument(pucData == null || pucData.length < 1, "The pucDataInput data is null.");
        checkArgument(uiDataLength <= 0, "Illegal uiDataLength(<0).");

        ECCSignature refSignature;

        long pSessionHandle = openSession();
        try {
            refSignature = new ECCSignature();
            // The output buffer is the encoded form of an empty ECCSignature; the native call
            // fills it, and decode() reads it back below.
            byte[] signVal = refSignature.encode();

            // The length sent is pucData.length. uiDataLength is only checked for being positive
            // and is not forwarded.
            int code = SDFInterface.SDF_InternalSign_ECDSA_Ex(pSessionHandle, keyIndex, uiAlgID, pucData, pucData.length, signVal);
            checkSuccess(code, "SDF_InternalSign_ECDSA_Ex");

            // Runs after checkSuccess, so the signature object is filled only from a checked
            // result.
            refSignature.decode(signVal);
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsaRefSignature:" + refSignature);
        }

        logger.info("-> LIBCrypto.SDF_InternalSign_ECDSA_Ex() end.");

        return refSignature;
    }

    @Override
    public boolean SDF_InternalVerify_ECDSA_Ex(int keyIndex, int uiAlgID, byte[] pucData, int uiDataLength, ECCSignature pucSignature) throws CryptoException {
        logger.info("-> LIBCrypto.SDF_InternalVerify_ECDSA_Ex()...");
        if (logger.isLoggable(Level.INFO)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("uiAlgID:" + uiAlgID);
            logger.fine("pucData:" + BytesUtil.bytes2hex(pucData));
            logger.fine("uiDataLength:" + uiDataLength);
            logger.fine("pucSignature:" + pucSignature);
        }

        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(uiAlgID != 131328 && uiAlgID != 132096, "Illegal uiAlgID parameter(" + uiAlgID + ")");
        checkArgument(pucData == null || pucData.length < 1, "Input data is null");
        checkArgument(uiDataLength <= 0, "Illegal uiDataLength(<0).");
        checkArgument(pucSignature == null, "The ECCSignature data is null.");

        int code = -1;

        long pSessionHandle = openSession();
        try {
            // As in the sign method, pucData.length is sent as the data length, and the signature
            // travels as its encoded bytes.
            code = SDFInterface.SDF_InternalVerify_ECDSA_Ex(pSessionHandle, keyIndex, uiAlgID, pucData, pucData.length, pucSignature.encode());
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.info(GBErrorCode_SDR.toErrorInfo(code));
        }
        logger.info("-> LIBCrypto.SDF_InternalVerify_ECDSA_Ex() end.");

        // As in the external verify, a nonzero code maps to false rather than an exception.
        return code == 0;
    }

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keysize, int curetype) throws CryptoException {
        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public EdDSArefKeyPair generateEdDSAKeyPair(int keysize, int curetype, String hsmIP) throws CryptoException {

        // hsmIP is not used. The call goes to the two-argument overload, and the other hsmIP
        // overloads below follow the same pattern.
        return generateEdDSAKeyPair(keysize, curetype);
    }

    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public EdDSArefPublicKey getEdDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {

        return getEdDSAPublicKey(keyIndex, keyType);
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public EdDSArefSignature eddsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {

        return eddsaSign(keyIndex, keyType, input);
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public EdDSArefSignature eddsaSign(EdDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {

        return eddsaSign(refPrivateKey, input);
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature refSig) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean eddsaVerify(int keyIndex, int keyType, byte[] dataInput, EdDSArefSignature refSig, String hsmIP) throws CryptoException {

        return eddsaVerify(keyIndex, keyType, dataInput, refSig);
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] dataInput, EdDSArefSignature refSig) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean eddsaVerify(EdDSArefPublicKey refPublicKey, byte[] dataInput, EdDSArefSignature refSig, String hsmIP) throws CryptoException {

        return eddsaVerify(refPublicKey, dataInput, refSig);
    }

    @Override
    public SyncInfoDataSt rsaSyncImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey, IRSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public SyncInfoDataSt sm2SyncImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public SyncInfoDataSt ecdsaSyncImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey, ECDSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String ipAddress) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC(int keyIndex, int keyType, int mod, byte[] pin, byte[] input) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC(ECDSArefPrivateKey refPrivateKey, int mod, byte[] input) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(int keyIndex, int keyType, int mod, byte[] dataInput, byte[] signature) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC(ECDSArefPublicKey refPublicKey, int mod, byte[] dataInput, byte[] signature) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] keyPath, int mod, byte[] pin, byte[] input) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public boolean ecdsaVerify_BC_Bip(int keyIndex, byte[] keyPath, int mod, byte[] input, byte[] signature) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip(int keyIndex, byte[] keyPath) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] getECDSAPublicKey_BC_Bip_Ex(int keyIndex, int mod, byte[] keyPath) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void generateECDSAKeyPair(int keyIndex, int keyType, int keySize, int curveType, byte[] pin) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void generateKey(int keyIndex, int keySize, byte[] paswd) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void deleteKey(int keyIndex, byte[] pin) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void deleteECDSAKeyPair(int keyIndex, int keyType, byte[] pin) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void setKeyAccessRight(int keyIndex, int keyType, byte[] pinOld, byte[] pinNew) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public void importECDSAKeyPair(int version, int rsaKeyIndex, int rsaKeyType, int ecdsaKeyIndex, int ecdsaKeyType, byte[] pin, int symAlgorithm, byte[] symEncryptedECDSAPrivateKey, byte[] ecdsaPublicKey, byte[] rsaEncryptedSymKey) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] hash(int algId, byte[] pubKey, byte[] id, byte[] data) throws CryptoException {
        logger.info("-> LIBCrypto.hash()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("algId:" + algId);
            logger.fine("pubKey:" + BytesUtil.bytes2hex(pubKey));
            logger.fine("id:" + BytesUtil.bytes2hex(id));
            logger.fine("data:" + BytesUtil.bytes2hex(data));
        }

        // HashUtil.isRightAlg decides which algorithm ids are accepted. Only data has to be
        // non-empty; pubKey and id are not checked here.
        checkArgument(!HashUtil.isRightAlg(algId), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString(algId));
        checkArgument(data == null || 0 == data.length, "The Key data is null.");

        byte[] pucDataOutput;

        long pSessionHandle = openSession();
        try {
            // A null id is sent with length 0, the same length an empty array would give.
            int idLength = (id == null) ? 0 : id.length;
            // 初始化
            int code = SDFInterface.SDF_HashInit(pSessionHandle, algId, pubKey, id, idLength);
            // Init, update and final must run in this order on one session handle, which is why
            // all three sit inside a single open/close pair.
            checkSuccess(code, "SDF_HashInit");

            // 更新数据
            code = SDFInterface.SDF_HashUpdate(pSessionHandle, data, data.length);
            checkSuccess(code, "SDF_HashUpdate");

            // 获取摘要结果
            pucDataOutput = new byte[128];
            // The 128-byte buffer is an upper bound. SDF_HashFinal reports the real digest length
            // in puiOutputLength[0], a one-element array used as an out parameter.
            int[] puiOutputLength = new int[1];
            code = SDFInterface.SDF_HashFinal(pSessionHandle, pucDataOutput, puiOutputLength);
            checkSuccess(code, "SDF_HashFinal");
            // Trimmed to the reported length. For example, if the native side reports 32, bytes 0
            // to 31 are returned and the other 96 are dropped. A reported length above 128 would
            // make copyOfRange pad the result with zeros, and a negative one makes it throw
            // IllegalArgumentException.
            pucDataOutput = Arrays.copyOfRange(pucDataOutput, 0, puiOutputLength[0]);
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
        }

        logger.info("-> LIBCrypto.hash() end.");

        // The trimmed copy is returned, and it belongs to the caller because it is no longer tied
        // to the session.
        return pucDataOutput;
    }

    @Override
    public byte[] hashInit(int algId, byte[] id, byte[] pubKey) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] hashUpdate(int algId, byte[] data, byte[] hashHandle) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }

    @Override
    public byte[] hashFinal(int algId, byte[] hashHandle) throws CryptoException {

        throw new CryptoException("LIBCrypto unrealized method...");
    }
}
