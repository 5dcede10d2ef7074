package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * The fields an RSA public key and private key share, in both the Lite and the Ex layout:
 * bits(4) m[len] e[len], the whole public key and the start of the private key. Values are
 * big-endian, right-aligned in their slot.
 */
abstract class RSArefKeyBase extends AbstractKeyStruct {

    private static final int BITS = 0;

    private static final int M = 1;

    private static final int E = 2;

    RSArefKeyBase(Layout layout) {
        super(layout);
    }

    /**
     * m and e longer than their slot must carry only zeros in front of it.
     */
    RSArefKeyBase(Layout layout, int bits, byte[] m, byte[] e) {
        super(layout);
        setInt32(BITS, bits);
        fitBytes(M, m);
        fitBytes(E, e);
    }

    /**
     * bits(4) m[len] e[len] = 4 + 2 * len bytes.
     */
    static Layout publicLayout(int len) {
        return new Layout().int32("bits").bytes("m", len).bytes("e", len);
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getM() {
        return bytes(M);
    }

    public byte[] getE() {
        return bytes(E);
    }
}
