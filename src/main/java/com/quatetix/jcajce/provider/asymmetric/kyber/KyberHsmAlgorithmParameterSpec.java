/*
 * Key-generation parameters for Kyber that carry a security level and an optional hsmIP, accepting
 * only levels 1, 3 and 5.
 */
package com.quatetix.jcajce.provider.asymmetric.kyber;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

public class KyberHsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {
    public KyberHsmAlgorithmParameterSpec(int securityLevel) {
        this(securityLevel, null);
    }

    public KyberHsmAlgorithmParameterSpec(int securityLevel, String hsmIP) {
        super(securityLevel, hsmIP);

        // Example: level 2 is passed to the super constructor first, then rejected here, so no
        // instance is returned.
        if (securityLevel != 1 && securityLevel != 3 && securityLevel != 5){
            throw new IllegalArgumentException("Security Level should be 1 or 3 or 5");
        }
    }
}
