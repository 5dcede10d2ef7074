package com.quatetix.devicev4.gb.struct.key;

/**
 * A signature of two values r[len] s[len] = 2 * len bytes, big-endian and right-aligned, shared by
 * the signature structures that differ only in len.
 */
public abstract class AbstractRSSignature extends AbstractKeyStruct {

    private static final int R = 0;

    private static final int S = 1;

    protected AbstractRSSignature(int len) {
        super(new Layout().bytes("r", len).bytes("s", len));
    }

    public byte[] getR() {
        return bytes(R);
    }

    public byte[] getS() {
        return bytes(S);
    }
}
