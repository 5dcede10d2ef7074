/*
 * Builds the PBKDF2 key derivation command. The constructor stores the five inputs and grows
 * nTotalLength, encode lays them out after the header, and recordLog writes them to the log with
 * the password masked. The arrays are kept by reference, so changing them before encode changes
 * what is sent.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * PBKDF2 key derivation. Fields are sent as hashAlg, iterateCount, keyLength, password, salt.
 */
public class GeneratePBKDF2KeyRequest extends Request {

    private int hashAlg;
    private int iterateCount;
    private int keyLength;
    private byte[] password;
    private byte[] salt;

    public GeneratePBKDF2KeyRequest(int hashAlg, int iterateCount, int keyLength, byte[] password, byte[] salt) {
        super(HSMCmdCode.GENERATE_PBKDF2_KEY);
        this.hashAlg = hashAlg;
        this.iterateCount = iterateCount;
        this.keyLength = keyLength;
        this.password = password;
        this.salt = salt;

        // These sizes must match encode's writes in count and order. For example, a 16-byte
        // password and an 8-byte salt give 12 + 3 * 4 + (4 + 16) + (4 + 8) = 56 bytes. An extra
        // write runs past the buffer in System.arraycopy.
        calcAddInt(); // hashAlg
        calcAddInt(); // iterateCount
        calcAddInt(); // keyLength
        calcAddBytes(password);
        calcAddBytes(salt);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(hashAlg);
        writeInt(iterateCount);
        writeInt(keyLength);
        writeBytes(password);
        writeBytes(salt);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> hashAlg=" + Integer.toHexString(hashAlg));
        logger.fine("=> iterateCount=" + iterateCount);
        logger.fine("=> keyLength=" + keyLength);
        // the password is not written to the log
        logger.fine("=> password=" + (password == null ? "null" : "***"));
        logger.fine("=> salt=" + BytesUtil.bytes2hex(salt));
    }
}
