package com.quatetix.devicev4.gb.struct.key;

/**
 * A key that is a point: bits(4) x[len] y[len] = 4 + 2 * len bytes, coordinates big-endian and
 * right-aligned, shared by the structures that differ only in len.
 */
public abstract class AbstractPointKey extends AbstractKeyStruct {

    private static final int BITS = 0;

    private static final int X = 1;

    private static final int Y = 2;

    protected AbstractPointKey(int len) {
        super(new Layout().int32("bits").bytes("x", len).bytes("y", len));
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getX() {
        return bytes(X);
    }

    public byte[] getY() {
        return bytes(Y);
    }
}
