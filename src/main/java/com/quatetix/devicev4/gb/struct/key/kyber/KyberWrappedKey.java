package com.quatetix.devicev4.gb.struct.key.kyber;

/**
 * Result of a Kyber encapsulation: the key cipher for the holder of the private key and the
 * shared key it carries.
 */
public class KyberWrappedKey {
    private final byte[] keyCipher;
    private final byte[] sharedKey;

    public KyberWrappedKey(byte[] keyCipher, byte[] sharedKey) {
        this.keyCipher = keyCipher;
        this.sharedKey = sharedKey;
    }

    public byte[] getKeyCipher() {
        return keyCipher;
    }

    public byte[] getSharedKey() {
        return sharedKey;
    }
}
