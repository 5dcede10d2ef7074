/*
 * Builds the Falcon verification command under the fixed FALCON_VERIFY code from a security level,
 * a public key, the data and a signature. The constructor's calcAdd calls and encode's writes
 * follow that order, and the layout matches the Dilithium verify request apart from the command
 * code.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.falcon;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class FalconVerifyRequest extends Request {
    private final int securityLevel;
    private final byte[] publicKey;
    private final byte[] data;
    private final byte[] signature;

    public FalconVerifyRequest(int securityLevel, byte[] publicKey,
                               byte[] data, byte[] signature) {
        super(HSMCmdCode.FALCON_VERIFY);

        this.securityLevel = securityLevel;
        this.publicKey = publicKey;
        this.data = data;
        this.signature = signature;

        // Each field gets one calcAdd call here and one write in encode, and the two sequences
        // must stay aligned field for field.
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
        log.fine("=> publicKey=" + BytesUtil.bytes2hex(publicKey));
        log.fine("=> data=" + BytesUtil.bytes2hex(data));
        log.fine("=> signature=" + BytesUtil.bytes2hex(signature));
    }
}
