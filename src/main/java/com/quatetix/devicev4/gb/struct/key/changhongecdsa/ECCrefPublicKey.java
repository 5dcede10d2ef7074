package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.gb.struct.key.AbstractPointKey;

/**
 * GM/T 0018 ECCrefPublicKey: bits(4) x[64] y[64] = 132 bytes, coordinates big-endian and
 * right-aligned.
 */
public class ECCrefPublicKey extends AbstractPointKey {

    public ECCrefPublicKey() {
        super(64);
    }
}
