/*
 * Builds the Falcon signing command under the fixed FALCON_SIGN code from a security level, a
 * private key and the data. It has no randomize field, unlike the Dilithium signing request, so
 * the layout is level, key and then data, registered by calcAdd and written by encode in that
 * order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.falcon;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class FalconSignRequest extends Request {
    private final int securityLevel;
    private final byte[] privateKey;
    private final byte[] data;

    public FalconSignRequest(int securityLevel, byte[] privateKey, byte[] data) {
        super(HSMCmdCode.FALCON_SIGN);

        this.securityLevel = securityLevel;
        this.privateKey = privateKey;
        this.data = data;

        calcAddInt();  // securityLevel
        calcAddBytes(privateKey);
        calcAddBytes(data);
    }

    @Override
    public void encode() {
        super.encode();

        writeInt(securityLevel);
        writeBytes(privateKey);
        writeBytes(data);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        // The level is logged in decimal, unlike the algorithm codes in the MAC requests, which
        // are logged in hex.
        log.fine("=> securityLevel=" + securityLevel);
        // private key material is not written to the log, only its length
        log.fine("=> privateKey=" + (privateKey != null ? "[" + privateKey.length + " bytes]" : "null"));
        log.fine("=> data=" + BytesUtil.bytes2hex(data));
    }
}
