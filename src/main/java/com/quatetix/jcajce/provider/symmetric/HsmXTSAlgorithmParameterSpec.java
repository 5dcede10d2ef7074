/*
 * Carries the XTS tweak key and tweak value; the key is held by reference, while the tweak value
 * is copied in and out.
 */
package com.quatetix.jcajce.provider.symmetric;

import java.security.spec.AlgorithmParameterSpec;

/**
 * XTS mode: the second (tweak) key and the tweak value.
 */
public class HsmXTSAlgorithmParameterSpec implements AlgorithmParameterSpec {
    private final HsmSecretKeySpec key;
    private final byte[] iv;

    public HsmXTSAlgorithmParameterSpec(HsmSecretKeySpec key, byte[] iv) {
        this.key = key;
        // A null iv throws NullPointerException here.
        this.iv = iv.clone();
    }

    public HsmSecretKeySpec getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv.clone();
    }
}
