package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.jcajce.provider.hsm.HsmKey;

import javax.crypto.SecretKey;

/**
 * A symmetric key for the device: the key at keyIndex (> 0), the key named by keyLabel, or the key
 * bytes themselves (index 0); keyEncryptedType 1 marks key bytes encrypted under the LMK.
 */
public class HsmSecretKeySpec extends HsmKey implements SecretKey {
    private static final long serialVersionUID = 1L;

    private final byte[] key;
    private final String algorithm;

    public HsmSecretKeySpec(int keyIndex, byte[] key, String algorithm) {
        this.keyIndex = keyIndex;
        this.key = key == null ? null : key.clone();
        this.algorithm = algorithm;
        this.bits = key == null ? 0 : key.length * 8;
    }

    public HsmSecretKeySpec(int keyIndex, byte[] key, String algorithm, String hsmIP) {
        this(keyIndex, key, algorithm);
        this.hsmIP = hsmIP;
    }

    public HsmSecretKeySpec(byte[] key, String algorithm, int keyEncryptedType) {
        this(0, key, algorithm);
        this.keyEncryptedType = keyEncryptedType;
    }

    public HsmSecretKeySpec(String keyLabel, String algorithm) {
        this(0, null, algorithm);
        this.keyLabel = keyLabel;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return key == null ? null : key.clone();
    }
}
