/*
 * An SM2-typed HsmAlgorithmParameterSpec, the only spec type KeyPairGeneratorSpi.initialize
 * accepts. Each constructor forwards unchanged to the matching superclass constructor.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.jcajce.provider.hsm.HsmAlgorithmParameterSpec;

public class SM2HsmAlgorithmParameterSpec extends HsmAlgorithmParameterSpec {
    public SM2HsmAlgorithmParameterSpec(int keySize) {
        super(keySize);
    }

    public SM2HsmAlgorithmParameterSpec(int keySize, String hsmIP) {
        super(keySize, hsmIP);
    }

    /**
     * Refers to an existing HSM key by index and type, instead of a key size.
     */
    public SM2HsmAlgorithmParameterSpec(int keyIndex, int keyType) {
        super(keyIndex, keyType);
    }

    public SM2HsmAlgorithmParameterSpec(int keyIndex, int keyType, String hsmIP) {
        super(keyIndex, keyType, hsmIP);
    }
}
