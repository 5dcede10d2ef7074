/*
 * Falcon key-pair generation request that only fixes the command code to GENERATE_FALCON_KEY_PAIR;
 * its parent class encodes and logs the security level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.falcon;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.GenerateExternalKeyPairRequest;

public class GenerateExternalFalconKeyPairRequest extends GenerateExternalKeyPairRequest {
    public GenerateExternalFalconKeyPairRequest(int securityLevel) {
        super(HSMCmdCode.GENERATE_FALCON_KEY_PAIR, securityLevel);
    }
}
