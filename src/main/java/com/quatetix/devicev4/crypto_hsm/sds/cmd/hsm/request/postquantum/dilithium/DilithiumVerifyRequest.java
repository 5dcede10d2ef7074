/*
 * Builds the Dilithium verification command under the fixed DILITHIUM_VERIFY code, carrying a
 * security level followed by the public key, the data and the signature. The constructor registers
 * the fields with calcAdd, and encode writes them after the base header in that same order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.dilithium;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class DilithiumVerifyRequest extends Request {
    private final int securityLevel;
    private final byte[] publicKey;
    private final byte[] data;
    private final byte[] signature;

    public DilithiumVerifyRequest(int securityLevel, byte[] publicKey,
                                  byte[] data, byte[] signature) {

        super(HSMCmdCode.DILITHIUM_VERIFY);

        this.securityLevel = securityLevel;
        this.publicKey = publicKey;
        this.data = data;
        this.signature = signature;

        calcAddInt();  // securityLevel
        calcAddBytes(publicKey);
        calcAddBytes(data);
        calcAddBytes(signature);
    }

    @Override
    public void encode() {
        super.encode();

        writeInt(securityLevel);
        writeBytes(publicKey);
        writeBytes(data);
        writeBytes(signature);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        log.fine("=> securityLevel=" + securityLevel);
        // Unlike the private key in the signing request, the public key, the data and the
        // signature are all logged in full as hex.
        log.fine("=> publicKey=" + BytesUtil.bytes2hex(publicKey));
        log.fine("=> data=" + BytesUtil.bytes2hex(data));
        log.fine("=> signature=" + BytesUtil.bytes2hex(signature));
    }
}
