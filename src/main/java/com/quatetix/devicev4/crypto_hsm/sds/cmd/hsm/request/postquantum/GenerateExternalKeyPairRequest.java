/*
 * Key-pair generation request that carries only a security level, sent under a command code chosen
 * by the caller; the Dilithium and Falcon key-pair subclasses fix that code. The level is
 * registered by calcAdd, written by encode and logged in decimal, and this class does not check
 * its range.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.net.log.logging.Logger;

public class GenerateExternalKeyPairRequest extends Request {
    private final int securityLevel;

    public GenerateExternalKeyPairRequest(int nCommand, int securityLevel) {
        super(nCommand);
        this.securityLevel = securityLevel;

        calcAddInt(); // securityLevel
    }


    @Override
    public void encode() {
        super.encode();
        writeInt(securityLevel);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);

        log.fine("=> securityLevel=" + securityLevel);
    }
}
