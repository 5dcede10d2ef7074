package com.quatetix.devicev4.gb.struct.key.dsa;

/**
 * DSA private key for p up to 4096 bits: bits(4) p[512] q[32] g[512] y[512] x[32] = 1604 bytes.
 * Values are big-endian, right-aligned in their slot.
 *
 * @see DSArefPrivateKeyLite
 */
public class DSArefPrivateKeyEx extends DSArefPrivateKeyBase {

    private static final int LEN = 512;

    public DSArefPrivateKeyEx() {
        super(LEN);
    }

    public static int sizeof() {
        return privateLayout(LEN).size();
    }
}
