package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;

/**
 * DSA public key for p up to 4096 bits: bits(4) p[512] q[32] g[512] y[512] = 1572 bytes. Values
 * are big-endian, right-aligned in their slot.
 *
 * @see DSArefPublicKeyLite
 */
public class DSArefPublicKeyEx extends DSArefKeyBase implements IDSArefPublicKey {

    private static final int LEN = 512;

    public DSArefPublicKeyEx() {
        super(publicLayout(LEN));
    }

    public static int sizeof() {
        return publicLayout(LEN).size();
    }
}
