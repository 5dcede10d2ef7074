package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;

/**
 * RSA private key bits(4) m[len] e[len] d[len] prime[2][len/2] pexp[2][len/2] coef[len/2] =
 * 4 + 3 * len + 5 * len/2 bytes, the layout of RSArefPrivateKeyLite and RSArefPrivateKeyEx, which
 * differ only in len.
 */
abstract class RSArefPrivateKeyBase extends RSArefKeyBase implements IRSArefPrivateKey {

    private static final int D = 3;

    private static final int PRIME0 = 4;

    private static final int PRIME1 = 5;

    private static final int PEXP0 = 6;

    private static final int PEXP1 = 7;

    private static final int COEF = 8;

    RSArefPrivateKeyBase(int len) {
        super(privateLayout(len));
    }

    /**
     * prime and pexp hold two values each (p, q and dP, dQ). Values longer than their slot must carry
     * only zeros in front of it.
     */
    RSArefPrivateKeyBase(int len, int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp,
                         byte[] coef) {
        super(privateLayout(len), bits, m, e);
        fitBytes(D, d);
        fitBytes(PRIME0, prime[0]);
        fitBytes(PRIME1, prime[1]);
        fitBytes(PEXP0, pexp[0]);
        fitBytes(PEXP1, pexp[1]);
        fitBytes(COEF, coef);
    }

    static Layout privateLayout(int len) {
        int plen = len / 2;
        return publicLayout(len).bytes("d", len).bytes("prime[0]", plen).bytes("prime[1]", plen)
                .bytes("pexp[0]", plen).bytes("pexp[1]", plen).bytes("coef", plen);
    }

    public byte[] getD() {
        return bytes(D);
    }

    /**
     * p and q: a new outer array each call, over the stored values themselves.
     */
    public byte[][] getPrime() {
        return new byte[][] { bytes(PRIME0), bytes(PRIME1) };
    }

    /**
     * dP and dQ: a new outer array each call, over the stored values themselves.
     */
    public byte[][] getPexp() {
        return new byte[][] { bytes(PEXP0), bytes(PEXP1) };
    }

    public byte[] getCoef() {
        return bytes(COEF);
    }
}
