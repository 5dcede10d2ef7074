package com.quatetix.jcajce.provider.hsm;

import java.security.PrivateKey;

/**
 * The private half of a key pair stored on the device (RSA, EC): only its index, type and size;
 * the key itself never leaves the device, so there is no encoding.
 */
public class HsmPrivateKey extends HsmKey implements PrivateKey {
    private static final long serialVersionUID = 1L;

    private final String algorithm;

    public HsmPrivateKey(String algorithm, int keyIndex, int keyType, int bits) {
        this.algorithm = algorithm;
        this.keyIndex = keyIndex;
        this.keyType = keyType;
        this.bits = bits;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
