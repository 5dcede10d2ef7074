package com.quatetix.util;

import java.math.BigInteger;

/**
 * Conversions between BigInteger and the fixed 32-byte unsigned values of the SM2 device structures.
 */
public class BigIntegerUitl {

    /**
     * The value as exactly 32 bytes, big-endian, zero-padded in front; a longer magnitude keeps its
     * low 32 bytes.
     */
    public static byte[] asUnsigned32ByteArray(BigInteger n) {
        byte[] bytes = n.toByteArray();
        byte[] out = new byte[32];
        if (bytes.length > 32) {
            System.arraycopy(bytes, bytes.length - 32, out, 0, 32);
        } else {
            System.arraycopy(bytes, 0, out, 32 - bytes.length, bytes.length);
        }
        return out;
    }

    /**
     * The bytes read as an unsigned big-endian number.
     */
    public static BigInteger toPositiveInteger(byte[] in) {
        return new BigInteger(1, in);
    }
}
