package com.quatetix.devicev4.gb.struct.key.rsa;

/**
 * RSA private key for keys up to 4096 bits: bits(4) m[512] e[512] d[512] prime[2][256]
 * pexp[2][256] coef[256] = 2820 bytes. Values are big-endian, right-aligned in their slot.
 *
 * @see RSArefPrivateKeyLite
 */
public class RSArefPrivateKeyEx extends RSArefPrivateKeyBase {

    private static final int LEN = 512;

    public RSArefPrivateKeyEx() {
        super(LEN);
    }

    /**
     * prime and pexp hold two values each (p, q and dP, dQ).
     */
    public RSArefPrivateKeyEx(int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp,
                              byte[] coef) {
        super(LEN, bits, m, e, d, prime, pexp, coef);
    }

    public static int sizeof() {
        return privateLayout(LEN).size();
    }
}
