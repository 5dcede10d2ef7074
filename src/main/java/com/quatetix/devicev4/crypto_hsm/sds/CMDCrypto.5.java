/*
 * Carries out MAC, PBKDF2, HSM file, key-label and symmetric cipher operations by checking
 * arguments and then passing each request to the HSMCmd held in hsmCmd. MAC methods come in pairs:
 * one names a key stored in the HSM by index and passes null key bytes, the other passes the
 * caller's key bytes with index 0. Most methods make a single hsmCmd call and rethrow any
 * CryptoException with a message that names the operation. encrypt and decrypt split input longer
 * than packageSize into chunks and chain the IV from one chunk to the next. No method writes
 * either field, so calls share no state beyond the command object.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.devicev4.util.SymmetryUtil;

import java.nio.charset.StandardCharsets;

public class CMDCrypto extends AbstractCrypto {

    /**
     * Largest input, in bytes, that encrypt or decrypt sends in one hsmCmd call. Longer input is
     * split into chunks of this size.
     */
    private int packageSize = 8000;

    /**
     * The command object that receives every request once its arguments have passed the checks.
     */
    private HSMCmd hsmCmd;

    /**
     * Computes an HMAC with an HSM-held key. keyIndex must be at least 1, and the key-bytes
     * argument to hsmCmd is left null.
     */
    @Override
    public byte[] generateHMAC(int algId, int keyIndex, byte[] input)
            throws CryptoException {
        // The boolean checks name the failure case, so negating isRightHmacAlg rejects any id
        // HashUtil does not accept. The id is shown in hex in the message.
        checkArgument(!HashUtil.isRightHmacAlg(algId), "Illegal hash alg: %08x", algId);
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        byte[] hmac;
        try {
            hmac = hsmCmd.generateHMAC(algId, keyIndex, null, input);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal key generate HMAC error:" + ex.getMessage(), ex);
        }
        return hmac;
    }

    /**
     * Same as the index form, but the caller's key, which must be non-null and at least one byte
     * long, goes to hsmCmd with index 0.
     */
    @Override
    public byte[] generateHMAC(int algId, byte[] key, byte[] input) throws CryptoException {
        checkArgument(!HashUtil.isRightHmacAlg(algId), "Illegal hash alg: %08x", algId);
        checkArgument(key, 1, null, "Key is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        byte[] hmac;
        try {
            hmac = hsmCmd.generateHMAC(algId, 0, key, input);
        } catch (CryptoException ex) {
            throw new CryptoException("External key generate HMAC error:" + ex.getMessage(), ex);
        }
        return hmac;
    }

    @Override
    public byte[] generateCMAC(int algId, int keyIndex, byte[] input)
            throws CryptoException {
        // CMAC uses its own algorithm check, isRightCmacAlg. The other checks and the internal-key
        // call shape match generateHMAC.
        checkArgument(!HashUtil.isRightCmacAlg(algId), "Illegal hash alg: %08x", algId);
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        byte[] cmac;
        try {
            cmac = hsmCmd.generateCMAC(algId, keyIndex, null, input);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal key generate CMAC error:" + ex.getMessage(), ex);
        }
        return cmac;
    }

    @Override
    public byte[] generateCMAC(int algId, byte[] key, byte[] input) throws CryptoException {
        checkArgument(!HashUtil.isRightCmacAlg(algId), "Illegal hash alg: %08x", algId);
        checkArgument(key, 1, null, "Key is null");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        byte[] cmac;

        try {
            cmac = hsmCmd.generateCMAC(algId, 0, key, input);
        } catch (CryptoException ex) {
            throw new CryptoException("External key generate CMAC error:" + ex.getMessage(), ex);
        }
        return cmac;
    }

    /**
     * The iv must have at least one byte. The aad is passed through unchecked and may be null or
     * empty.
     */
    @Override
    public byte[] generateGMAC(int algId, byte[] key, byte[] iv, byte[] aad) throws CryptoException {
        checkArgument(!HashUtil.isRightGmacAlg(algId), "Illegal hash alg: %08x", algId);
        checkArgument(key, 1, null, "Key is null");
        checkArgument(iv, 1, null, "iv is null.");
        byte[] gcmMac;
        try {
            gcmMac = hsmCmd.generateGMAC(algId, 0, key, iv, aad);
        } catch (CryptoException ex) {
            throw new CryptoException("External key generate GMAC error:" + ex.getMessage(), ex);
        }
        return gcmMac;
    }

    /**
     * Internal-key GMAC. The index must be at least 1 and null goes in place of key bytes.
     */
    @Override
    public byte[] generateGMAC(int algId, int keyIndex, byte[] iv, byte[] aad) throws CryptoException {
        checkArgument(!HashUtil.isRightGmacAlg(algId), "Illegal hash alg: %08x", algId);
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(iv, 1, null, "iv is null.");

        byte[] gcmMac;

        try {
            gcmMac = hsmCmd.generateGMAC(algId, keyIndex, null, iv, aad);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal key generate GMAC error:" + ex.getMessage(), ex);
        }
        return gcmMac;
    }

    @Override
    public byte[] genPBKDF2Key(int hashAlg, int iterateCount, int outLength, char[] pwd, byte[] salt) throws CryptoException {
        checkArgument(!HashUtil.isRightSHAAlg(hashAlg), "Illegal hash alg: %08x", hashAlg);
        checkArgument(iterateCount, 0, null, "Illegal iterateCount(%s)", iterateCount);
        checkArgument(pwd == null || pwd.length == 0, "pwd is empty");
        checkArgument(salt, 1, null, "salt data is empty");

        byte[] pbkdf2key;
        try {
            pbkdf2key = hsmCmd.genPBKDF2Key(hashAlg, iterateCount, outLength, new String(pwd).getBytes(StandardCharsets.UTF_8), salt);
        } catch (CryptoException ex) {
            throw new CryptoException("genPBKDF2Key error:" + ex.getMessage(), ex);
        }

        return pbkdf2key;
    }

    /**
     * Adds an HSM key index, which must be at least 1 and is checked before every other argument.
     * The derivation inputs are then checked and converted as in genPBKDF2Key.
     */
    @Override
    public byte[] genPBKDF2KeyExt(int hashAlg, int iterateCount, int outLength, char[] pwd,
                                  byte[] salt, int keyIndex) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(!HashUtil.isRightSHAAlg(hashAlg), "Illegal hash alg: %08x", hashAlg);
        checkArgument(iterateCount, 0, null, "Illegal iterateCount(%s)", iterateCount);
        checkArgument(pwd == null || pwd.length == 0, "pwd is empty");
        checkArgument(salt, 1, null, "salt data is empty");

        byte[] pbkdf2key;
        try {
            pbkdf2key = hsmCmd.genPBKDF2KeyExt(hashAlg, iterateCount, outLength, new String(pwd).getBytes(StandardCharsets.UTF_8), salt, keyIndex);
        } catch (CryptoException ex) {
            throw new CryptoException("genPBKDF2Key error:" + ex.getMessage(), ex);
        }

        return pbkdf2key;
    }

    @Override
    public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
        // The short-circuit rejects null or empty names before length() is read, so names of 1 to
        // 128 characters pass.
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        // Requested file sizes from 1 to 8192 bytes are accepted.
        checkArgument(maxLength, 1, 8192, "file length 1-8192 )");

        int retval;
        try {
            retval = hsmCmd.hsmCreateFile(fileName, maxLength);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmCreateFile, ErrorCode:" + ex.getMessage());
        }

        return retval;
    }

    @Override
    public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        // The bound applies to where the read ends. startPosition 8000 with readLength 200 gives
        // 8200 and is rejected, while 8000 plus 192 gives 8192 and passes.
        checkArgument((startPosition + readLength), 1, 8192, "file length(startPosition+readLength) >8192");

        byte[] readData;
        try {
            readData = hsmCmd.hsmReadFile(fileName, startPosition, readLength);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmReadFile, ErrorCode:" + ex.getMessage());
        }

        return readData;
    }

    @Override
    public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        // Same end-of-range rule as hsmReadFile, with the data length in place of a read length.
        checkArgument((startPosition + data.length), 1, 8192, "file length(startPosition+readLength) >8192");

        int retval;
        try {
            retval = hsmCmd.hsmWriteFile(fileName, startPosition, data);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmWriteFile, ErrorCode:" + ex.getMessage());
        }

        return retval;
    }

    @Override
    public int hsmDeleteFile(String fileName) throws CryptoException {
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        int retval;
        try {
            retval = hsmCmd.hsmDeleteFile(fileName);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmDeleteFile, ErrorCode:" + ex.getMessage());
        }

        return retval;
    }

    @Override
    public void importKey(String keyLabel, byte[] key) throws CryptoException {
        // Labels must be 1 to 31 characters long. Every label-based method in this class applies
        // the same rule.
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        checkArgument(key == null || key.length == 0, "key is null");

        try {
            // The key bytes are sent under the label through hsmCmd.inputKey.
            hsmCmd.inputKey(keyLabel, key);
        } catch (CryptoException ex) {
            throw new CryptoException("inputKey(" + keyLabel + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void deleteKey(String keyLabel) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32,
                "keyLabel should <32");

        try {
            hsmCmd.deleteKey(keyLabel);
        } catch (CryptoException ex) {
            throw new CryptoException("Import RSA(" + keyLabel + ") error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void generateKey(String keyLabel, int keysize) throws CryptoException {
        // No HSM call is made, so every call ends in this exception.
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public byte[] encrypt(int algoType, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
        // SymmetryUtil judges both the IV for this algorithm and, at the last check, whether the
        // input length suits the algorithm's block size. The IV is checked before the input is
        // checked for null.
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input), "Integer multiple of the non grouped length of the input data");

        byte[] output;
        byte[] bufIn, bufOut;
        // An input of exactly packageSize bytes still takes the single-call branch, because the
        // test is strictly greater than.
        if (input.length > packageSize) { // 如果大于一个包大小 则需要分包，并且每次都需要输出IV值
            // szIV is a copy of the caller's iv array, so the chaining blocks never change iv.
            byte szIV[] = iv.clone();
            // Trace for 20000 bytes: the chunks at offsets 0 and 8000 send 8000 bytes each. Then
            // nLeftLen is 4000, below packageSize, so a 4000-byte buffer carries offset 16000 and
            // nLeftLen reaches 0.
            int sendLen = packageSize;
            int nLeftLen = input.length;
            bufIn = new byte[packageSize];
            output = new byte[input.length];

            while (nLeftLen > 0) {
                // bufIn is reallocated only for a short final chunk, so its length always equals
                // sendLen. A final chunk of exactly packageSize reuses the full buffer.
                if (nLeftLen < packageSize) {
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                }
                // input.length - nLeftLen is the offset of the first byte not yet sent.
                System.arraycopy(input, input.length - nLeftLen, bufIn, 0, sendLen);
                try {
                    // Passing szIV means the first chunk uses the caller's IV and each later chunk
                    // uses the value carried from the one before.
                    bufOut = hsmCmd.encrypt(algoType, keyLabel, null, szIV, bufIn);
                } catch (CryptoException ex) {
                    throw new CryptoException("Inner key (" + keyLabel + ") (" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")encrypt error: " + ex.getMessage(), ex);
                }
                // sendLen bytes of the result go to the same offset in output, so output ends up
                // the same length as input.
                System.arraycopy(bufOut, 0, output, input.length - nLeftLen, sendLen);
                // The last IV-sized block of this chunk's ciphertext becomes the next chunk's IV.
                // This reproduces a single pass for a mode chained on the previous ciphertext
                // block, such as CBC.
                System.arraycopy(bufOut, bufOut.length - szIV.length, szIV, 0, szIV.length);
                nLeftLen -= sendLen;
            }
        } else {
            try {
                output = hsmCmd.encrypt(algoType, keyLabel, null, iv, input);
            } catch (CryptoException ex) {
                throw new CryptoException("Inner key(" + keyLabel + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")encrypt error: " + ex.getMessage(), ex);
            }
        }

        return output;
    }

    @Override
    public byte[] decrypt(int algoType, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");
        checkArgument(!SymmetryUtil.isRightInput(algoType, input), "Integer multiple of the non grouped length of the input data");

        byte[] output;
        byte[] bufIn, bufOut;
        if (input.length > packageSize) {
            // As in encrypt, chaining updates a copy, so the caller's iv array keeps its value.
            byte szIV[] = iv.clone();
            int sendLen = packageSize;
            int nLeftLen = input.length;
            bufIn = new byte[packageSize];
            output = new byte[input.length];

            while (nLeftLen > 0) {
                if (nLeftLen < packageSize) {
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                }
                System.arraycopy(input, input.length - nLeftLen, bufIn, 0, sendLen);
                try {
                    // Every chunk is decrypted with the IV carried in szIV, which starts as the
                    // caller's IV.
                    bufOut = hsmCmd.decrypt(algoType, keyLabel, null, szIV, bufIn);
                } catch (CryptoException ex) {
                    throw new CryptoException("Inner key(" + keyLabel + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")decrypt error: " + ex.getMessage(), ex);
                }
                System.arraycopy(bufOut, 0, output, input.length - nLeftLen, sendLen);
                // In decryption the carried IV is the last block of the ciphertext chunk just sent
                // (bufIn), not the plaintext that came back. It must be read before bufIn is
                // refilled on the next pass.
                System.arraycopy(bufIn, bufIn.length - szIV.length, szIV, 0, szIV.length);
                nLeftLen -= sendLen;
            }
        } else {
            try {
                output = hsmCmd.decrypt(algoType, keyLabel, null, iv, input);
            } catch (CryptoException ex) {
                throw new CryptoException("Inner key(" + keyLabel + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ")decrypt error: " + ex.getMessage(), ex);
            }
        }
        return output;
    }

    /**
     * Makes one hsmCmd call with no chunking and no block-size check on input. addInput is
     * forwarded unchecked. The rethrown exception carries the original message but not the
     * original as its cause.
     */
    @Override
    public byte[] encrypt_add(int algoType, String keyLabel, byte[] iv, byte[] input, byte[] addInput)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        byte[] output;
        try {
            output = hsmCmd.encryptAdditional(algoType, keyLabel, null, iv, input, addInput);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key(" +
                    " " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " )" +
                    " encrytption error:" + ex.getMessage());
        }
        return output;
    }

    /**
     * Mirrors encrypt_add for decryption: one call, no chunking, and the original exception's
     * message kept without the exception itself as cause.
     */
    @Override
    public byte[] decrypt_add(int algoType, String keyLabel, byte[] iv, byte[] input, byte[] addInput)
            throws CryptoException {
        checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32,
                "keyLabel should <32");
        checkArgument(input == null || input.length == 0, "Input operation data is null.");

        byte[] output;
        try {
            output = hsmCmd.decryptAdditional(algoType, keyLabel, null, iv, input, addInput);
        } catch (CryptoException ex) {
            throw new CryptoException("External symmetric key (" +
                    " " + GBAlgorithmID_SGD.toAllAlgoName(algoType) + " )" +
                    " decryption error:" + ex.getMessage());
        }
        return output;
    }

    /**
     * Label form of genPBKDF2KeyExt. The label is checked first with the usual 1-to-31 character
     * rule, then the same derivation checks and UTF-8 password conversion apply.
     */
    @Override
    public byte[] genPBKDF2KeyExt(int hashAlg, int iterateCount, int outLength, char[] pwd, byte[] salt, String keyLabel) throws CryptoException {
        checkArgument(keyLabel == null || keyLabel.length() < 1 || keyLabel.length() >= 32, "keyLabel should <32");
        checkArgument(!HashUtil.isRightSHAAlg(hashAlg), "Illegal hash alg:%08x", hashAlg);
        checkArgument(iterateCount, 0, null, "Illegal iterateCount(%s)", iterateCount);
        checkArgument(pwd == null || pwd.length == 0, "pwd is empty");
        checkArgument(salt, 1, null, "salt data is empty");

        byte[] pbkdf2key;
        try {
            pbkdf2key = hsmCmd.genPBKDF2KeyExt(hashAlg, iterateCount, outLength, new String(pwd).getBytes(StandardCharsets.UTF_8), salt, keyLabel);
        } catch (CryptoException ex) {
            throw new CryptoException("genPBKDF2Key error:" + ex.getMessage(), ex);
        }

        return pbkdf2key;
    }
}
