/*
 * Immutable holder of the randomized-signing flag that DigestSignatureSpi hands to the HSM when
 * signing; the constructor rejects values other than 0 and 1.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

import java.security.spec.AlgorithmParameterSpec;

public class DilithiumSignatureAlgorithmParameterSpec implements AlgorithmParameterSpec {
    private int randomizeSigning;

    public DilithiumSignatureAlgorithmParameterSpec(int randomizeSigning) {
        if ((randomizeSigning != 0) && (randomizeSigning != 1)) {
            throw new IllegalArgumentException("randomizeSigning must be 0 or 1");
        }
        this.randomizeSigning = randomizeSigning;
    }

    public int getRandomizeSigning() {
        return randomizeSigning;
    }

}
