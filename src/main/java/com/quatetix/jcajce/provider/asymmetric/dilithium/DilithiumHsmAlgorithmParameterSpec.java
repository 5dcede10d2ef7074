/*
 * Carries the Dilithium security level and an optional HSM address for key pair generation,
 * accepting only levels 2, 3 and 5.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

public class DilithiumHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {

    public DilithiumHsmAlgorithmParameterSpec(int securityLevel) {
        this(securityLevel, null);
    }

    public DilithiumHsmAlgorithmParameterSpec(int securityLevel, String hsmIP) {
        super(securityLevel, hsmIP);
        // Checked after super, which Java requires to come first.
        if ((securityLevel != 2) && (securityLevel != 3) && (securityLevel != 5)) {
            throw new IllegalArgumentException("Security Level should be 2 or 3 or 5");
        }
    }
}
