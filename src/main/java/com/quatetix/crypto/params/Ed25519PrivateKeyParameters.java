package com.quatetix.crypto.params;

import org.bouncycastle.util.Arrays;

/**
 * Ed25519 private key: 32 key bytes for a key outside the device, or the index and type of a device key.
 */
public final class Ed25519PrivateKeyParameters extends AsymmetricKeyParameter
{
    public static final int KEY_SIZE = 32;

    private final byte[] data = new byte[KEY_SIZE];

    public Ed25519PrivateKeyParameters(byte[] buf, int off)
    {
        super(true, 256);
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }

    public Ed25519PrivateKeyParameters(String hsmIP, int keyIndex, int keyType)
    {
        super(hsmIP, true, keyIndex, keyType, 256);
    }

    public byte[] getEncoded()
    {
        return Arrays.clone(data);
    }
}
