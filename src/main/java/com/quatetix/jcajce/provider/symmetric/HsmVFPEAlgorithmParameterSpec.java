/*
 * Carries the settings of the device's VFPE format-preserving cipher (a format id, a nonce and a
 * radix), which are fixed once the object is built.
 */
package com.quatetix.jcajce.provider.symmetric;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Format-preserving encryption of the device's VFPE kind: format id, nonce and radix.
 */
public class HsmVFPEAlgorithmParameterSpec implements AlgorithmParameterSpec {
    private final int id;
    private final byte[] nonce;
    private final int radix;

    public HsmVFPEAlgorithmParameterSpec(int id, byte[] nonce, int radix) {
        this.id = id;
        // The nonce is cloned here and in getNonce, so callers never share the stored array; a
        // null nonce throws NullPointerException.
        this.nonce = nonce.clone();
        this.radix = radix;
    }

    public int getId() {
        return id;
    }

    public byte[] getNonce() {
        return nonce.clone();
    }

    public int getRadix() {
        return radix;
    }
}
