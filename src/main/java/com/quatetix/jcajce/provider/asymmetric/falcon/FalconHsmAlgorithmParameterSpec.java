/*
 * Parameter spec that carries a Falcon security level, and optionally an HSM address, into
 * KeyPairGeneratorSpi.initialize.
 */
package com.quatetix.jcajce.provider.asymmetric.falcon;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

public class FalconHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {
    public FalconHsmAlgorithmParameterSpec(int securityLevel) {
        super(securityLevel);
    }

    public FalconHsmAlgorithmParameterSpec(int securityLevel, String hsmIP) {

        super(securityLevel, hsmIP);

        // Only the two-argument form enforces level 1 or 5, after the superclass has stored the
        // values; the one-argument form accepts any level.
        if (securityLevel == 1 || securityLevel == 5) {
            // ok
        } else {
            throw new IllegalArgumentException("Security Level should be 1 or 5");
        }
    }
}
