package com.quatetix.devicev4.gb.struct.key.rsa;

/**
 * RSA private key for keys up to 2048 bits: bits(4) m[256] e[256] d[256] prime[2][128]
 * pexp[2][128] coef[128] = 1412 bytes. Values are big-endian, right-aligned in their slot.
 *
 * @see RSArefPrivateKeyEx
 */
public class RSArefPrivateKeyLite extends RSArefPrivateKeyBase {

    private static final int LEN = 256;

    public RSArefPrivateKeyLite() {
        super(LEN);
    }

    /**
     * prime and pexp hold two values each (p, q and dP, dQ).
     */
    public RSArefPrivateKeyLite(int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp,
                                byte[] coef) {
        super(LEN, bits, m, e, d, prime, pexp, coef);
    }

    public static int sizeof() {
        return privateLayout(LEN).size();
    }
}
