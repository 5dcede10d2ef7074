/*
 * Builds the Dilithium signing command, always under the fixed DILITHIUM_SIGN code, from a
 * security level, a randomizeSigning value, a private key and the data to sign. The calcAdd calls
 * in the constructor and the writes in encode list these four fields in the same order, so a field
 * added to one must be added to the other at the same position.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.dilithium;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class DilithiumSignRequest extends Request {
    private final int securityLevel;
    /**
     * randomizeSigning is an int that is passed through unchanged; no value is checked or mapped
     * here.
     */
    private final int randomizeSigning;
    private final byte[] privateKey;
    private final byte[] data;

    public DilithiumSignRequest(int securityLevel, int randomizeSigning,
                                byte[] privateKey, byte[] data) {

        super(HSMCmdCode.DILITHIUM_SIGN);

        this.securityLevel = securityLevel;
        this.randomizeSigning = randomizeSigning;
        this.privateKey = privateKey;
        this.data = data;

        calcAddInt();  // securityLevel
        calcAddInt();  // randomizeSigning
        calcAddBytes(privateKey);
        calcAddBytes(data);
    }

    @Override
    public void encode() {
        super.encode();

        writeInt(securityLevel);
        writeInt(randomizeSigning);
        writeBytes(privateKey);
        writeBytes(data);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        log.fine("=> securityLevel=" + securityLevel);
        log.fine("=> randomizeSigning=" + randomizeSigning);
        // private key material is not written to the log, only its length
        log.fine("=> privateKey=" + (privateKey != null ? "[" + privateKey.length + " bytes]" : "null"));
        log.fine("=> data=" + BytesUtil.bytes2hex(data));
    }
}
