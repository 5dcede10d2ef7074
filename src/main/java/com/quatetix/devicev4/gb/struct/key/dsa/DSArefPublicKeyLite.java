package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;

/**
 * DSA public key for p up to 2048 bits: bits(4) p[256] q[32] g[256] y[256] = 804 bytes. Values
 * are big-endian, right-aligned in their slot.
 *
 * @see DSArefPublicKeyEx
 */
public class DSArefPublicKeyLite extends DSArefKeyBase implements IDSArefPublicKey {

    private static final int LEN = 256;

    public DSArefPublicKeyLite() {
        super(publicLayout(LEN));
    }

    public static int sizeof() {
        return publicLayout(LEN).size();
    }
}
