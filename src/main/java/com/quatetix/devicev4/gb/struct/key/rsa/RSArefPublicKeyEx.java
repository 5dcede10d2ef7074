package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;

/**
 * RSA public key for keys up to 4096 bits: bits(4) m[512] e[512] = 1028 bytes. m and e are
 * big-endian, right-aligned in their slot.
 *
 * @see RSArefPublicKeyLite
 */
public class RSArefPublicKeyEx extends RSArefKeyBase implements IRSArefPublicKey {

    private static final int LEN = 512;

    public RSArefPublicKeyEx() {
        super(publicLayout(LEN));
    }

    /**
     * m and e longer than their slot must carry only zeros in front of it.
     */
    public RSArefPublicKeyEx(int bits, byte[] m, byte[] e) {
        super(publicLayout(LEN), bits, m, e);
    }

    public static int sizeof() {
        return publicLayout(LEN).size();
    }
}
