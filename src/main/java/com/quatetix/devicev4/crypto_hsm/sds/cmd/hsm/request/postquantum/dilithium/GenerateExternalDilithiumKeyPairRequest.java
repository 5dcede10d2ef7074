/*
 * Dilithium key-pair generation request that only fixes the command code to
 * GENERATE_DILITHIUM_KEY_PAIR and leaves the encoding and logging of the security level to its
 * parent class.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.dilithium;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.GenerateExternalKeyPairRequest;

public class GenerateExternalDilithiumKeyPairRequest extends GenerateExternalKeyPairRequest {
    public GenerateExternalDilithiumKeyPairRequest(int securityLevel) {
        super(HSMCmdCode.GENERATE_DILITHIUM_KEY_PAIR, securityLevel);
    }
}
