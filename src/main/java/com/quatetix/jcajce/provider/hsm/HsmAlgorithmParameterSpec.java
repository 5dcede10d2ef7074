package com.quatetix.jcajce.provider.hsm;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Key generation on the device: a new key of keySize bits, or the stored key at keyIndex/keyType;
 * hsmIP picks the HSM (null for any).
 */
public class HsmAlgorithmParameterSpec implements AlgorithmParameterSpec {
    private int keySize;
    private String hsmIP;
    private HsmKeyParameter hsmKeyParameter;

    public HsmAlgorithmParameterSpec(int keySize) {
        this.keySize = keySize;
    }

    public HsmAlgorithmParameterSpec(int keySize, String hsmIP) {
        this.keySize = keySize;
        this.hsmIP = hsmIP;
    }

    public HsmAlgorithmParameterSpec(int keyIndex, int keyType) {
        this.hsmKeyParameter = new HsmKeyParameter(keyIndex, keyType);
    }

    public HsmAlgorithmParameterSpec(int keyIndex, int keyType, String hsmIP) {
        this(keyIndex, keyType);
        this.hsmIP = hsmIP;
    }

    public int getKeySize() {
        return keySize;
    }

    public String getHsmIP() {
        return hsmIP;
    }

    public HsmKeyParameter getHsmKeyParameter() {
        return hsmKeyParameter;
    }
}
