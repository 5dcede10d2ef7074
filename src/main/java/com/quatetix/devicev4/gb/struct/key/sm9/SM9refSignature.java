package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * SM9 signature: h[32] x[32] y[32] = 96 bytes (h and the point S), values big-endian.
 */
public class SM9refSignature extends AbstractKeyStruct {

    private static final int LEN = 32;

    private static final int H = 0;

    private static final int X = 1;

    private static final int Y = 2;

    public SM9refSignature() {
        super(new Layout().bytes("h", LEN).bytes("x", LEN).bytes("y", LEN));
    }

    public byte[] getH() {
        return bytes(H);
    }

    public byte[] getX() {
        return bytes(X);
    }

    public byte[] getY() {
        return bytes(Y);
    }
}
