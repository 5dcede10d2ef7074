/*
 * Validates arguments for symmetric-key operations and forwards each one to hsmCmd, turning device
 * failures into a CryptoException whose message names the key and algorithm. A key is addressed in
 * one of three ways: by a stored index starting at 1, by raw key bytes (the external paths send
 * index 0 with those bytes), or by a label of 1 to 31 characters. Plain block encrypt and decrypt
 * go through cipher or the label methods, which split input longer than packageSize into chunks
 * and carry the IV from one chunk to the next. The list-based batch methods just loop over the
 * single-buffer calls. The AEAD-style, XTS, FPE and VFPE calls each check their own rules and then
 * make one device call.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto007Symmetric;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.devicev4.util.IpUtil;
import com.quatetix.devicev4.util.SymmetryUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * hsmCmd, config, packageSize, checkArgument and checkContains are not declared in this class but
 * inherited. In the boolean form of checkArgument, the condition passed is the case to reject, as
 * the messages show, so each test reads as the failure.
 */
public abstract class CMDCrypto007Symmetric extends CMDCrypto006SM9 implements ISDSCrypto007Symmetric {

    /**
     * Each short overload in this class that has an hsmIP form forwards null for hsmIP. Whatever
     * null selects is decided by hsmCmd.
     */
    @Override
    public void generateKey(int keyIndex, int keySize) throws CryptoException {
        generateKey(keyIndex, keySize, (String) null);
    }

    @Override
    public void generateKey(int keyIndex, int keySize, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        // The four accepted values are eight times the external key lengths 8, 16, 24 and 32 that
        // encrypt and decrypt accept.
        checkArgument(keySize, new int[]{64, 128, 192, 256}, "Illegal keySize parameter(need 64, 128, 192, 256)(%s)", keySize);
        try {
            // The device call takes keySize before keyIndex, the reverse of this method's
            // parameter order, so keep the two apart when editing.
            hsmCmd.generateKey(keySize, keyIndex, hsmIP);
        } catch (CryptoException ex) {
            // The wrapper keeps the device exception as its cause and adds the index and size to
            // its message.
            throw new CryptoException("Generate(No."+keyIndex+" KeySize:"+keySize+") Key error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
        inputKEK(keyIndex, key, null);
    }

    @Override
    public void inputKEK(int keyIndex, byte[] key, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        // The null test comes first, so key.length is read only when key is non-null.
        checkArgument(key == null || key.length == 0, "key is null");
        try {
            // The KEK goes to the slot keyIndex on the device chosen by hsmIP. Nothing here checks
            // whether the slot is already in use.
            hsmCmd.inputKEK(keyIndex, key, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("inputKEK(No."+keyIndex+") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String ipAddress) throws CryptoException {
        // Unlike inputKEK, this method needs a concrete ipAddress and returns the device's
        // SyncInfoDataSt rather than nothing.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(key == null || key.length == 0, "key is null");
        // The address is tested against the configured HSM list before its format is checked. A
        // malformed address therefore meets checkContains first.
        checkContains(config.getHsmInfoList(), ipAddress);
        checkArgument(!IpUtil.ipCheck(ipAddress), "ipAddress format error");
        try {
            // Maps to hsmCmd.syncInputKEK, so the key sent is handled as a KEK, the same as in
            // inputKEK.
            return  hsmCmd.syncInputKEK(keyIndex, key, ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncInputKey(" + keyIndex + ") ip="+ ipAddress
                    + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void deleteKey(int keyIndex) throws CryptoException {
        deleteKey(keyIndex, (String)null);
    }

    @Override
    public void deleteKey(int keyIndex, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        try {
            // Deleting by index goes to deleteKEK, the counterpart of inputKEK. The label-based
            // deleteKey further down uses a different device call.
            hsmCmd.deleteKEK(keyIndex, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Delete key (" + keyIndex + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] genKCV(int keyIndex) throws CryptoException {
        try {
            // The check value is the encryption of eight zero bytes under the stored key keyIndex,
            // with an eight-zero-byte IV and the fixed algorithm id 2049. It goes through the
            // index-based encrypt, so keyIndex must be at least 1.
            return encrypt(2049, keyIndex, new byte[8], new byte[8]);
        } catch (Exception ex) {
            // Exception rather than CryptoException is caught here, so runtime errors from encrypt
            // also come out as CryptoException with the original kept as cause.
            throw new CryptoException("genKCV error："+ex.getMessage(),ex);
        }
    }

    @Override
    public byte[] genPBKDF2Key(int hashAlg,int iterateCount,
                               int outLength, char[] pwd,byte[] salt) throws CryptoException {
        // The hash algorithm must pass HashUtil.isRightSHAAlg. Algorithm ids outside that set fail
        // before any device call.
        checkArgument(!HashUtil.isRightSHAAlg(hashAlg), "Illegal hash alg: %08x", hashAlg);
        // iterateCount is checked against a lower bound of 0, while salt below is checked against
        // a length bound of 1. outLength is passed on without any local check.
        checkArgument(iterateCount, 0, (Integer) null, "Illegal iterateCount(%s)", iterateCount);
        checkArgument(pwd == null || pwd.length==0, "pwd is empty");
        checkArgument(salt, 1, (Integer) null, "salt data is empty");
        try {
            // The char[] password becomes a String and then UTF-8 bytes, so a non-ASCII character
            // takes more than one byte. For example, the two chars "é1" become three bytes.
            return hsmCmd.genPBKDF2Key(hashAlg, iterateCount, outLength, new String(pwd).getBytes(StandardCharsets.UTF_8), salt);
        } catch (CryptoException ex) {
            throw new CryptoException("genPBKDF2Key error:" + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] genPBKDF2KeyExt(int hashAlg, int iterateCount, int outLength, char[] pwd, byte[] salt, int keyIndex)
            throws CryptoException {
        // Same checks as genPBKDF2Key plus the index. The derived result is passed to the device
        // together with keyIndex rather than just handed back.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(!HashUtil.isRightSHAAlg(hashAlg), "Illegal hash alg: %08x", hashAlg);
        checkArgument(iterateCount, 0, (Integer) null, "Illegal iterateCount(%s)", iterateCount);
        checkArgument(pwd == null || pwd.length==0, "pwd is empty");
        checkArgument(salt, 1, (Integer) null, "salt data is empty");
        try {
            return hsmCmd.genPBKDF2KeyExt(hashAlg, iterateCount, outLength, new String(pwd).getBytes(StandardCharsets.UTF_8), salt, keyIndex);
        } catch (CryptoException ex) {
            throw new CryptoException("genPBKDF2Key error:" + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] encrypt(int algoType, byte[] key, byte[] ivInput, byte[] input) throws CryptoException {
        return encrypt(algoType, key, ivInput, input, null);
    }

    @Override
    public byte[] encrypt(int algoType, byte[] key, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        // The emptiness check runs first, so key.length in the next message is read only for a
        // non-null key.
        checkArgument(key == null || key.length == 0, "key is null");
        // Only the lengths 8, 16, 24 and 32 pass. For example, a 20-byte key is rejected here,
        // before cipher validates the algorithm.
        checkArgument(key, new int[]{8, 16, 24, 32},
                "Illegal key length need(8,16,24,32) error(%s)", key.length);
        try {
            // Index 0 together with key bytes is how cipher and hsmCmd are told to use the
            // supplied key rather than a stored one.
            return cipher(true, algoType, 0, key, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            // The algorithm id is turned into a readable name for the message, and the cause is
            // kept.
            throw new CryptoException("External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
                    + ")encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] decrypt(int algoType, byte[] key, byte[] ivInput, byte[] input) throws CryptoException {
        return decrypt(algoType, key, ivInput, input, null);
    }

    @Override
    public byte[] decrypt(int algoType, byte[] key, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(key == null || key.length == 0, "key is null");
        // Same length whitelist as external encrypt, so a key that encrypts under one of these
        // lengths is also accepted here.
        checkArgument(key, new int[]{8, 16, 24, 32},
                "Illegal key length need(8,16,24,32) error(%s)",
                key.length);
        try {
            // Passing false for the first argument selects hsmCmd.decrypt for every chunk and the
            // decrypt rule in SymmetryUtil.setIv.
            return cipher(false, algoType, 0, key, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
                    + ")decrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input) throws CryptoException {
        return encrypt(algoType, keyIndex, ivInput, input, null);
    }

    @Override
    public byte[] encrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        // Only the index is checked here. Algorithm, IV and input are validated inside cipher.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        try {
            // Key bytes are null on this path, so hsmCmd must find the key by keyIndex.
            return cipher(true, algoType, keyIndex, null, ivInput, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner key(" + keyIndex + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
                    + ")encrypt error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input) throws CryptoException {
        return decrypt(algoType, keyIndex, ivInput, input, null);
    }

    @Override
    public byte[] decrypt(int algoType, int keyIndex, byte[] ivInput, byte[] input, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        try {
            return cipher(false, algoType, keyIndex, null, ivInput, input, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner key(No." + keyIndex + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
                    + ")decrypt error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Shared core for single-buffer symmetric encrypt and decrypt with either a stored index or
     * raw key bytes. The encrypt flag picks the device call and tells setIv which direction the IV
     * chain runs.
     */
    private byte[] cipher(boolean encrypt, int algoType,
                          int keyIndex, byte[] key, byte[] ivInput, byte[] input,String hsmIP) throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlg(algoType),
                "Illegal GBAlgorithmID_SGD:%08x", algoType);
        // isRightIV is given the algorithm, so whether a null or empty IV is allowed depends on
        // the mode it selects.
        checkArgument(!SymmetryUtil.isRightIV(algoType, ivInput), "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // SymmetryUtil.isRightInput decides whether the input length fits the algorithm's block
        // size. Inputs it rejects never reach the chunking below.
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        // A null IV becomes an empty array rather than staying null. Any IV given is copied,
        // because the same array is passed to setIv after each chunk and sent again with the next,
        // so updates land in the copy and the caller's array is left as it was.
        byte[] iv = ivInput == null ? new byte[0] : ivInput.clone();
        // Large input is sent in packageSize chunks, carrying the IV from one chunk to the next
        if (input.length > packageSize) {
            // One buffer of packageSize is reused for every full chunk, and the output has the
            // input's full length. For example, with a packageSize of 4096 and 10000 bytes of
            // input, the chunks are 4096 bytes at offset 0, 4096 at offset 4096, and 1808 at
            // offset 8192.
            byte[] bufIn = new byte[packageSize];
            byte[] output = new byte[input.length];
            int sendLen = packageSize;
            for (int nLeftLen = input.length; nLeftLen > 0; nLeftLen = nLeftLen - sendLen) {
                // Only the last chunk can be shorter. It gets its own exact-size buffer, so the
                // device never sees stale bytes from the previous chunk.
                if (nLeftLen < packageSize) {
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                }
                // input.length - nLeftLen is the offset of the current chunk. It grows by sendLen
                // each pass until nLeftLen reaches 0.
                System.arraycopy(input, input.length - nLeftLen, bufIn, 0, sendLen);
                byte[] bufOut;
                if (encrypt) {
                    bufOut = hsmCmd.encrypt(algoType, keyIndex, key, iv, bufIn,hsmIP);
                } else {
                    bufOut = hsmCmd.decrypt(algoType, keyIndex, key, iv, bufIn,hsmIP);
                }
                // This runs before the next pass overwrites bufIn, because setIv reads both the
                // chunk just sent and its result.
                SymmetryUtil.setIv(encrypt, algoType, iv, bufIn, bufOut);
                // Exactly sendLen bytes are copied from each chunk's result, so the output keeps
                // the input's length.
                System.arraycopy(bufOut, 0, output, input.length - nLeftLen, sendLen);
            }
            return output;
        } else {
            // An input of exactly packageSize bytes or less is sent in one call, using the copied
            // or empty IV.
            if (encrypt) {
                return hsmCmd.encrypt(algoType, keyIndex, key, iv, input,hsmIP);
            }
            return hsmCmd.decrypt(algoType, keyIndex, key, iv, input,hsmIP);
        }
    }

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput)
            throws CryptoException {
        return encrypt_add(algoType, key, iv, input, addInput, null);
    }

    @Override
    public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput,String hsmIP)
            throws CryptoException {
        // These methods accept only algorithms that pass isRightAlgCM, a separate set from the one
        // cipher uses.
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        // Only emptiness is checked for the key here. Unlike encrypt, no 8/16/24/32 length
        // whitelist is applied.
        checkArgument(key == null || key.length == 0, "key is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        try {
            // addInput goes to the device as given. It is not checked locally, so null or empty is
            // passed through.
            return hsmCmd.encryptAdditional(algoType,0, key, iv, input, addInput,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key ( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encryption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput)
            throws CryptoException {
        return decrypt_add(algoType, key, iv, input, addInput, null);
    }

    @Override
    public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput,String hsmIP)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(key == null || key.length == 0, "key is null");
        // Input must be non-empty, but no block-multiple check is made, unlike cipher.
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        try {
            // Index 0 with the key bytes again selects the external key, mirroring encrypt_add.
            return hsmCmd.decryptAdditional(algoType,0, key, iv, input, addInput,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key ( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decyption error:" +
                    ex.getMessage());
        }
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput)
            throws CryptoException {
        return encrypt_add(algoType, keyIndex, iv, input, addInput, null);
    }

    @Override
    public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput,String hsmIP)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        // The index check comes after the algorithm and IV checks, so a bad algorithm is reported
        // first.
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        try {
            // Null key bytes with keyIndex tell the device to use the stored key.
            return  hsmCmd.encryptAdditional(algoType, keyIndex, null, iv, input,addInput,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal symmetric key( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encrytption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput)
            throws CryptoException {
        return decrypt_add(algoType, keyIndex, iv, input, addInput, null);
    }

    @Override
    public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput,String hsmIP)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgCM(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        try {
            return hsmCmd.decryptAdditional(algoType, keyIndex, null, iv, input, addInput,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key ( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decryption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[]iv,byte[] input)
            throws CryptoException{
        return encrypt_xts(algoType, keyIndex1, keyIndex2, iv, input, null);
    }

    @Override
    public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[]iv,byte[] input,String hsmIP)
            throws CryptoException{
        // Both stored indexes must be at least 1. Nothing here requires them to differ.
        checkArgument(keyIndex1, 1, (Integer) null, "Illegal keyIndex1 parameter(%s)", keyIndex1);
        checkArgument(keyIndex2, 1, (Integer) null, "Illegal keyIndex2 parameter(%s)", keyIndex2);
        // isRightAlgXTS limits this to XTS-capable algorithm ids.
        checkArgument(!SymmetryUtil.isRightAlgXTS(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // XTS input gets the same block-length test as cipher, but it is sent in one call with no
        // chunking, whatever its size.
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        try {
            // Null key arrays go with the two indexes, so the device looks up both keys.
            return  hsmCmd.encryptXTS(algoType,keyIndex1,keyIndex2,null,null, iv, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal symmetric key( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encrypt_xts error:" + ex.getMessage());
        }

    }

    @Override
    public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[]iv,byte[] input)
            throws CryptoException{
        return encrypt_xts(algoType, key1, key2, iv, input, null);
    }

    @Override
    public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[]iv,byte[] input,String hsmIP)
            throws CryptoException{
        // Each of the two external keys only has to be non-empty. Their lengths are not compared
        // or whitelisted here.
        checkArgument(key1 == null || key1.length == 0, "key1 is null");
        checkArgument(key2 == null || key2.length == 0, "key2 is null");
        checkArgument(!SymmetryUtil.isRightAlgXTS(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        try {
            // Indexes 0 and 0 with both key arrays select the external-key form of the XTS call.
            return  hsmCmd.encryptXTS(algoType,0,0,key1,key2, iv, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encrypt_xts error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[]iv,byte[] input)
            throws CryptoException{
        return decrypt_xts(algoType, keyIndex1, keyIndex2, iv, input, null);
    }

    @Override
    public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[]iv,byte[] input,String hsmIP)
            throws CryptoException{
        checkArgument(keyIndex1, 1, (Integer) null, "Illegal keyIndex1 parameter(%s)", keyIndex1);
        checkArgument(keyIndex2, 1, (Integer) null, "Illegal keyIndex2 parameter(%s)", keyIndex2);
        checkArgument(!SymmetryUtil.isRightAlgXTS(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        try {
            // Decrypt mirrors encrypt_xts: the same checks in the same order, then one device
            // call.
            return  hsmCmd.decryptXTS(algoType,keyIndex1,keyIndex2,null,null, iv, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal symmetric key( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decrypt_xts error:" +
                    ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[]iv,byte[] input)
            throws CryptoException{
        return decrypt_xts(algoType, key1, key2, iv, input, null);
    }

    @Override
    public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[]iv,byte[] input,String hsmIP)
            throws CryptoException{
        checkArgument(key1 == null || key1.length == 0, "key1 is null");
        checkArgument(key2 == null || key2.length == 0, "key2 is null");
        checkArgument(!SymmetryUtil.isRightAlgXTS(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        try {
            // The external-key decrypt passes indexes 0 and 0 with the two key arrays, like
            // external encrypt_xts.
            return  hsmCmd.decryptXTS(algoType,0,0,key1,key2, iv, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decrypt_xts error:" +
                    ex.getMessage());
        }
    }

    @Override
    public byte[] encrypt_fpe(int algoType, int keyIndex,
                              byte[] iv, byte[] charset, byte[] input)
            throws CryptoException {
        return encrypt_fpe(algoType, keyIndex, iv, charset, input, null);
    }

    @Override
    public byte[] encrypt_fpe(int algoType, int keyIndex,
                              byte[] iv,byte[] charset, byte[] input,String hsmIP)
            throws CryptoException {
        // The FPE algorithm gate comes first, so an unsupported id fails before the key index is
        // looked at.
        checkArgument(!SymmetryUtil.isRightAlgFPE(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        // The charset must be given and non-empty. It is passed unchanged to the device with the
        // input.
        checkArgument(charset == null || charset.length == 0, "charset is null.");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // The 2-to-30-byte rule applies only to algorithm ids 1264 and 8432. For example, a
        // 31-byte input fails for those two ids, while another FPE id only needs non-empty input.
        checkArgument((algoType == 1264 || algoType == 8432) && (input.length < 2 || input.length > 30),
                "input length should be 2-30 when FPE-FF3");
        try {
            // Stored-key form: null key bytes and the checked index.
            return  hsmCmd.encryptFPE(algoType,keyIndex,null, iv,charset, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner key(" + keyIndex + ")(" +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + ") encrypt_fpe error: "
                    + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] encrypt_fpe(int algoType, byte[] key,
                              byte[] iv, byte[] charset, byte[] input)
            throws CryptoException {
        return encrypt_fpe(algoType, key, iv, charset, input, null);
    }

    @Override
    public byte[] encrypt_fpe(int algoType, byte[] key,
                              byte[] iv,byte[] charset, byte[] input,String hsmIP)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgFPE(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(key == null || key.length == 0, "key is null");
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(charset == null || charset.length == 0, "charset is null.");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument((algoType == 1264 || algoType == 8432) && (input.length < 2 || input.length > 30),
                "input length should be 2-30 when FPE-FF3");
        try {
            // External-key form: index 0 with the supplied key.
            return  hsmCmd.encryptFPE(algoType, 0, key, iv, charset, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
                    + ") encrypt_fpe error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] decrypt_fpe(int algoType, int keyIndex,
                              byte[] iv, byte[] charset, byte[] input)
            throws CryptoException {
        return decrypt_fpe(algoType, keyIndex, iv, charset, input, null);
    }

    @Override
    public byte[] decrypt_fpe(int algoType, int keyIndex,
                              byte[] iv,byte[] charset, byte[] input,String hsmIP)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgFPE(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(charset == null || charset.length == 0, "charset is null.");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        // Decrypt applies the same length rule as encrypt, so any ciphertext must also be 2 to 30
        // bytes for ids 1264 and 8432.
        checkArgument((algoType == 1264 || algoType == 8432) && (input.length < 2 || input.length > 30),
                "input length should be 2-30 when FPE-FF3");
        try {
            return hsmCmd.decryptFPE(algoType,keyIndex,null, iv,charset, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner key(" + keyIndex + ")(" +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + ") decrypt_fpe error: " +
                    ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] decrypt_fpe(int algoType, byte[] key,
                              byte[] iv, byte[] charset, byte[] input)
            throws CryptoException {
        return decrypt_fpe(algoType, key, iv, charset, input, null);
    }

    @Override
    public byte[] decrypt_fpe(int algoType, byte[] key,
                              byte[] iv,byte[] charset, byte[] input,String hsmIP)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightAlgFPE(algoType),
                "Illegal GBAlgorithmID_SGD: %08x",algoType);
        checkArgument(key == null || key.length == 0, "key is null");
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv),
                "Illegal IV parameter");
        checkArgument(charset == null || charset.length == 0, "charset is null.");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument((algoType == 1264 || algoType == 8432) && (input.length < 2 || input.length > 30),
                "input length should be 2-30 when FPE-FF3");
        try {
            // Same argument layout as external encrypt_fpe, going to decryptFPE instead.
            return hsmCmd.decryptFPE(algoType, 0, key,iv, charset, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
                    + ") decrypt_fpe error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix,
                               byte[] input) throws CryptoException {
        return encrypt_vfpe(algoType,keyIndex,id,nonce,radix,input, null);
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix,
                               byte[] input,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Only the index is checked before delegating. Algorithm, id, nonce, radix and input are
        // all checked in cipher_vfpe.
        return cipher_vfpe(true,algoType,keyIndex,null, id, nonce, radix, input,hsmIP);
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix,
                               byte[] input) throws CryptoException {
        return encrypt_vfpe(algoType, key, id , nonce, radix,input, null);
    }

    @Override
    public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix,
                               byte[] input,String hsmIP) throws CryptoException {
        checkArgument(key == null || key.length == 0, "key is null");
        // Only key emptiness is checked before delegating. Index 0 marks the external key, as
        // elsewhere.
        return cipher_vfpe(true, algoType, 0, key, id, nonce, radix, input,hsmIP);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix,
                               byte[] input) throws CryptoException{
        return decrypt_vfpe(algoType, keyIndex, id, nonce, radix, input,null);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix,
                               byte[] input,String hsmIP) throws CryptoException{
        checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Decrypt shares cipher_vfpe with encrypt, so both directions get the same checks.
        return cipher_vfpe(false,algoType,keyIndex,null,id, nonce, radix, input,hsmIP);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix,
                               byte[] input) throws CryptoException {
        return decrypt_vfpe(algoType,key,id,nonce,radix, input,null);
    }

    @Override
    public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix,
                               byte[] input,String hsmIP) throws CryptoException {
        checkArgument(key == null || key.length == 0, "key is null");
        // External-key decrypt uses index 0 with the key bytes, as in the encrypt form.
        return cipher_vfpe(false,algoType,0,key,id, nonce, radix, input,hsmIP);
    }

    /**
     * Shared VFPE path for both key kinds and both directions. The callers check the key or index,
     * and this method checks everything else.
     */
    private byte[] cipher_vfpe(boolean encryptOperation, int algoType, int keyIndex, byte[] key, int id,
                               byte[] nonce, int radix, byte[] input,String hsmIP) throws CryptoException {
        // Only algorithm id 1266 is accepted. Any other id is rejected before the device is
        // contacted.
        checkArgument(algoType != 1266,"only support AES_VFPE");
        // id must fit in 16 bits, 0 to 65535. For example, 65536 is rejected.
        checkArgument(id < 0 || id > 65535, "id should be 0-0xffff");
        // The nonce must be exactly 7 bytes. Null is rejected by the same test.
        checkArgument(nonce == null || nonce.length != 7, "nonce's length should be 7");
        // radix is limited to 2 through 128 inclusive.
        checkArgument(radix < 2 || radix > 128, "id should be 2-128");
        // Input shorter than 2 or longer than 128 bytes is rejected. The null test comes first so
        // length is never read on null.
        checkArgument(input == null || input.length < 2 || input.length > 128,
                "Input operation data length should be 2-128.");
        // The encrypt branch always returns or throws, so the decrypt block below runs only when
        // encryptOperation is false.
        if (encryptOperation) {
            try {
                return hsmCmd.encryptVFPE(algoType, keyIndex, key, id, nonce, radix, input,hsmIP);
            } catch (CryptoException ex) {
                throw new CryptoException("encrypt_vfpe(" +
                        GBAlgorithmID_SGD.toAllAlgoName(algoType) + ") error: " + ex.getMessage(), ex);
            }
        }
        try {
            return hsmCmd.decryptVFPE(algoType, keyIndex, key, id, nonce, radix, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("decrypt_vfpe(" +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public List<byte[]> encrypt(int algId,
                                byte[] key,
                                List<byte[]> ivList,
                                List<byte[]> inputList) throws CryptoException {
        // The list must hold 1 to 16 inputs. The null test runs first, so size() is never called
        // on null.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        // Here key only has to be non-empty. The 8/16/24/32 rule is applied per element by
        // encrypt, so a 5-byte key passes here and fails on the first element.
        checkArgument(key, 1, (Integer) null, "key should not be empty");
        checkArgument(!SymmetryUtil.isRightAlg(algId),
                "Illegal algId:%08x", algId);
        // Whether IVs are needed is decided once for the whole batch from the algorithm.
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        // ivList may be null when the algorithm needs no IV. If an IV is needed, this check
        // rejects null before the size comparison below reads ivList.size().
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        // When IVs are needed there must be one per input. For example, 3 inputs need exactly 3
        // IVs.
        checkArgument(needIv && ivList.size() != inputList.size(),
                "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<>(inputList.size());
        for (int index = 0; index < inputList.size(); index++) {
            // Elements are processed in order through the single-buffer encrypt, so large elements
            // are chunked there. A failure at any index throws and drops the results collected so
            // far.
            byte[] out = encrypt(algId, key, needIv ? ivList.get(index) : null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
    public List<byte[]> decrypt(int algId,
                                byte[] key,
                                List<byte[]> ivList,
                                List<byte[]> inputList) throws CryptoException {
        // Same bounds and IV pairing as the batch encrypt, applied before any element is
        // decrypted.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        checkArgument(key, 1, (Integer) null, "key should not be empty");
        checkArgument(!SymmetryUtil.isRightAlg(algId),
                "Illegal algId:%08x", algId);
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(),
                "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<>(inputList.size());
        for (int index = 0; index < inputList.size(); index++) {
            // Each element goes through the external-key decrypt, whose own key-length check runs
            // again for every element.
            byte[] out = decrypt(algId, key, needIv ? ivList.get(index) : null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
    public List<byte[]> encrypt(int algId, int keyIndex, List<byte[]> ivList, List<byte[]> inputList) throws CryptoException {
        // The stored-key batch has no algorithm check at this level. Each element's call to cipher
        // applies it, along with the keyIndex check.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(),
                "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<>(inputList.size());
        for (int index = 0; index < inputList.size(); index++) {
            // keyIndex is validated inside each per-element call before any device call, so a bad
            // index fails on element 0.
            byte[] out = encrypt(algId, keyIndex, needIv ? ivList.get(index) : null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
    public List<byte[]> decrypt(int algId, int keyIndex, List<byte[]> ivList, List<byte[]> inputList) throws CryptoException {
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(),
                "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<>(inputList.size());
        for (int index = 0; index < inputList.size(); index++) {
            // Output order matches input order. outList.get(i) is the plaintext of
            // inputList.get(i).
            byte[] out = decrypt(algId, keyIndex, needIv ? ivList.get(index) : null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
    public void importKey(String keyLabel, byte[] key) throws CryptoException {
        // Labels must have 1 to 31 characters. For example, a 32-character label is rejected.
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        checkArgument(key == null || key.length == 0, "key is null");
        try {
            // The key is stored under keyLabel through hsmCmd.inputKey. Unlike the index-based
            // imports, no hsmIP can be chosen.
            hsmCmd.inputKey(keyLabel, key);
        } catch (CryptoException ex) {
            throw new CryptoException("inputKey("+keyLabel+") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void deleteKey(String keyLabel) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        try {
            // Removes the key held under keyLabel through hsmCmd.deleteKey. This is a different
            // device call from the index-based deleteKEK.
            hsmCmd.deleteKey(keyLabel);
        } catch (CryptoException ex) {
            throw new CryptoException("Import RSA(" + keyLabel + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void generateKey(String keyLabel, int keysize) throws CryptoException {
        // Generating a key by label is not supported here. Every call throws.
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt(int algoType, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
        // No isRightAlg check is made on this label path. The IV and input-length checks are the
        // only algorithm-dependent gates before the device call.
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        // Same chunking scheme as cipher, on a copy of the caller's iv array.
        if (input.length > packageSize) {
            // The IV is copied only on the chunked path, because only that path passes it to
            // setIv. A null IV stays null.
            iv = iv == null ? null : iv.clone();
            byte[] bufIn = new byte[packageSize];
            byte[] output = new byte[input.length];
            int sendLen = packageSize;
            for (int nLeftLen = input.length; nLeftLen > 0; nLeftLen = nLeftLen - sendLen) {
                if (nLeftLen < packageSize) {
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                }
                System.arraycopy(input, input.length - nLeftLen, bufIn, 0, sendLen);
                byte[] bufOut;
                try {
                    // Each chunk is wrapped in its own try, so a failure on any chunk throws right
                    // away with the label and algorithm in the message.
                    bufOut = hsmCmd.encrypt(algoType, keyLabel, null, iv, bufIn);
                } catch (CryptoException ex) {
                    throw new CryptoException("Inner key (" + keyLabel + ") ("
                            + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")encrypt error: " + ex.getMessage(), ex);
                }
                System.arraycopy(bufOut, 0, output, input.length - nLeftLen, sendLen);
                // The next chunk continues the mode's chain (none for ECB, whose iv may be null).
                SymmetryUtil.setIv(true, algoType, iv, bufIn, bufOut);
            }
            return output;
        } else {
            try {
                // The single-call path hands the caller's IV array to the device as given.
                return hsmCmd.encrypt(algoType, keyLabel, null, iv, input);
            } catch (CryptoException ex) {
                throw new CryptoException("Inner key(" + keyLabel + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")encrypt error: "
                        + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public byte[] decrypt(int algoType, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input),
                "Integer multiple of the non grouped length of the input data");
        // Chunk sizes and offsets follow the same scheme as in encrypt.
        if (input.length > packageSize) {
            iv = iv == null ? null : iv.clone();
            byte[] bufIn = new byte[packageSize];
            byte[] output = new byte[input.length];
            int sendLen = packageSize;
            for (int nLeftLen = input.length; nLeftLen > 0; nLeftLen = nLeftLen - sendLen) {
                if (nLeftLen < packageSize) {
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                }
                System.arraycopy(input, input.length - nLeftLen, bufIn, 0, sendLen);
                byte[] bufOut;
                try {
                    // Null key bytes with the label select the stored key, as in encrypt.
                    bufOut = hsmCmd.decrypt(algoType, keyLabel, null, iv, bufIn);
                } catch (CryptoException ex) {
                    throw new CryptoException("Inner key(" + keyLabel + ")("+GBAlgorithmID_SGD
                            .toAllAlgoName(algoType)+")decrypt error: " + ex.getMessage(), ex);
                }
                System.arraycopy(bufOut, 0, output, input.length - nLeftLen, sendLen);
                // Taken before bufIn is overwritten by the next chunk's copy.
                SymmetryUtil.setIv(false, algoType, iv, bufIn, bufOut);
            }
            return output;
        } else {
            try {
                // Short inputs are decrypted in one call, with the IV uncopied.
                return hsmCmd.decrypt(algoType, keyLabel, null, iv, input);
            } catch (CryptoException ex) {
                throw new CryptoException("Inner key(" + keyLabel + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")decrypt error: " +
                        ex.getMessage(), ex);
            }
        }
    }

    @Override
    public byte[] encrypt_add(int algoType, String keyLabel, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        try {
            // No CM algorithm check is made on this label path, unlike the index and key-byte
            // forms of encrypt_add. addInput is passed unchecked.
            return  hsmCmd.encryptAdditional(algoType, keyLabel, null, iv, input,addInput);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) encrytption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] decrypt_add(int algoType, String keyLabel, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        try {
            // The label form of decrypt_add makes the same checks as its encrypt counterpart, then
            // one device call.
            return hsmCmd.decryptAdditional(algoType, keyLabel, null, iv, input, addInput);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key ( " +
                    GBAlgorithmID_SGD.toAllAlgoName(algoType) + " ) decryption error:" + ex.getMessage());
        }
    }

    @Override
    public byte[] genPBKDF2KeyExt(int hashAlg, int iterateCount, int outLength, char[] pwd, byte[] salt, String keyLabel) throws CryptoException {
        // The label is checked first here, before the hash, count, password and salt checks shared
        // with genPBKDF2Key.
        checkArgument(keyLabel == null || keyLabel.length()<1 || keyLabel.length()>=32, "keyLabel should <32");
        checkArgument(!HashUtil.isRightSHAAlg(hashAlg), "Illegal hash alg:%08x", hashAlg);
        checkArgument(iterateCount, 0, (Integer) null, "Illegal iterateCount(%s)", iterateCount);
        checkArgument(pwd == null || pwd.length==0, "pwd is empty");
        checkArgument(salt, 1, (Integer) null, "salt data is empty");
        try {
            // The password is encoded as UTF-8 bytes as in the other PBKDF2 methods, and keyLabel
            // is passed to the device alongside it.
            return hsmCmd.genPBKDF2KeyExt(hashAlg, iterateCount, outLength, new String(pwd).getBytes(StandardCharsets.UTF_8), salt,keyLabel);
        } catch (CryptoException ex) {
            throw new CryptoException("genPBKDF2Key error:" + ex.getMessage(), ex);
        }
    }

}
