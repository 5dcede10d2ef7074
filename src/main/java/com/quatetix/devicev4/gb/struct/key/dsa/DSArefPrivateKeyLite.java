package com.quatetix.devicev4.gb.struct.key.dsa;

/**
 * DSA private key for p up to 2048 bits: bits(4) p[256] q[32] g[256] y[256] x[32] = 836 bytes.
 * Values are big-endian, right-aligned in their slot.
 *
 * @see DSArefPrivateKeyEx
 */
public class DSArefPrivateKeyLite extends DSArefPrivateKeyBase {

    private static final int LEN = 256;

    public DSArefPrivateKeyLite() {
        super(LEN);
    }

    public static int sizeof() {
        return privateLayout(LEN).size();
    }
}
