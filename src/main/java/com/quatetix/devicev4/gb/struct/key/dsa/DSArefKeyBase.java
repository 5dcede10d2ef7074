package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * The fields a DSA public key and private key share, in both the Lite and the Ex layout:
 * bits(4) p[len] q[32] g[len] y[len], the whole public key and the start of the private key.
 * Values are big-endian, right-aligned in their slot.
 */
abstract class DSArefKeyBase extends AbstractKeyStruct {

    static final int QLEN = 32;

    private static final int BITS = 0;

    private static final int P = 1;

    private static final int Q = 2;

    private static final int G = 3;

    private static final int Y = 4;

    DSArefKeyBase(Layout layout) {
        super(layout);
    }

    /**
     * bits(4) p[len] q[32] g[len] y[len] = 4 + 3 * len + 32 bytes.
     */
    static Layout publicLayout(int len) {
        return new Layout().int32("bits").bytes("p", len).bytes("q", QLEN).bytes("g", len).bytes("y", len);
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getP() {
        return bytes(P);
    }

    public byte[] getQ() {
        return bytes(Q);
    }

    public byte[] getG() {
        return bytes(G);
    }

    public byte[] getY() {
        return bytes(Y);
    }
}
