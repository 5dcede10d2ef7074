package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;

/**
 * DSA private key bits(4) p[len] q[32] g[len] y[len] x[32] = 4 + 3 * len + 64 bytes, the layout of
 * DSArefPrivateKeyLite and DSArefPrivateKeyEx, which differ only in len.
 */
abstract class DSArefPrivateKeyBase extends DSArefKeyBase implements IDSArefPrivateKey {

    private static final int X = 5;

    DSArefPrivateKeyBase(int len) {
        super(privateLayout(len));
    }

    static Layout privateLayout(int len) {
        return publicLayout(len).bytes("x", QLEN);
    }

    public byte[] getX() {
        return bytes(X);
    }
}
