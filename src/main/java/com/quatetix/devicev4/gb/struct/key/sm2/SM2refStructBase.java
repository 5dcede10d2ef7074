package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * The two layouts of an SM2 key or signature: its values in 32-byte slots, and with isGm0018 the
 * GM/T 0018 one, where each slot is 64 bytes and the 32-byte value is right-aligned in it. The
 * methods without isGm0018 use the first layout.
 */
abstract class SM2refStructBase extends AbstractKeyStruct {

    /** Value length, and the zero bytes in front of each value in the GM/T 0018 layout. */
    static final int LEN = 32;

    SM2refStructBase(Layout layout) {
        super(layout);
    }

    private static int pad(boolean isGm0018) {
        return isGm0018 ? LEN : 0;
    }

    public void decode(byte[] data, boolean isGm0018) throws CryptoException {
        decodePadded(data, pad(isGm0018));
    }

    public byte[] encode(boolean isGm0018) throws CryptoException {
        return encodePadded(pad(isGm0018));
    }

    public int size(boolean isGm0018) {
        return sizePadded(pad(isGm0018));
    }
}
