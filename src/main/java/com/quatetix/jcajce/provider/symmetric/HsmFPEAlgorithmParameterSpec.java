package com.quatetix.jcajce.provider.symmetric;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Format-preserving encryption: the tweak and the character set the data is drawn from.
 */
public class HsmFPEAlgorithmParameterSpec implements AlgorithmParameterSpec {
    private final byte[] iv;
    private final byte[] charset;

    public HsmFPEAlgorithmParameterSpec(byte[] iv, byte[] charset) {
        this.iv = iv.clone();
        this.charset = charset.clone();
    }

    public byte[] getIv() {
        return iv.clone();
    }

    public byte[] getCharset() {
        return charset.clone();
    }
}
