/*
 * Builds a MAC command under a caller-chosen command code, carrying a hash algorithm code, a
 * cipherKey byte array and the data. The calcAdd calls in the constructor and the writes in encode
 * list these three fields in the same order, and recordLog prints all of them, with the hash code
 * in hex.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.mac;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class GenerateMACWithEncryptedKeyRequest extends Request {
    private final int hashAlgorithm;
    private final byte[] cipherKey;
    private final byte[] data;

    public GenerateMACWithEncryptedKeyRequest(final int command, int hashAlgorithm, byte[] cipherKey, byte[] data) {
        super(command);
        this.hashAlgorithm = hashAlgorithm;
        this.cipherKey = cipherKey;
        this.data = data;

        calcAddInt(); // hashAlgorithm
        calcAddBytes(cipherKey);
        calcAddBytes(data);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(hashAlgorithm);
        writeBytes(cipherKey);
        writeBytes(data);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        log.fine("=> hashAlgorithm=" + Integer.toHexString(hashAlgorithm));
        log.fine("=> cipherKey=" + BytesUtil.bytes2hex(cipherKey));
        log.fine("=> data=" + BytesUtil.bytes2hex(data));
    }
}
