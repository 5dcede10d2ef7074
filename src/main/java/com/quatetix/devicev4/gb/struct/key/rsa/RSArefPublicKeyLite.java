package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;

/**
 * RSA public key for keys up to 2048 bits: bits(4) m[256] e[256] = 516 bytes. m and e are
 * big-endian, right-aligned in their slot.
 *
 * @see RSArefPublicKeyEx
 */
public class RSArefPublicKeyLite extends RSArefKeyBase implements IRSArefPublicKey {

    private static final int LEN = 256;

    public RSArefPublicKeyLite() {
        super(publicLayout(LEN));
    }

    /**
     * m and e longer than their slot must carry only zeros in front of it.
     */
    public RSArefPublicKeyLite(int bits, byte[] m, byte[] e) {
        super(publicLayout(LEN), bits, m, e);
    }

    public static int sizeof() {
        return publicLayout(LEN).size();
    }
}
