package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.gb.struct.key.AbstractRSSignature;

/**
 * GM/T 0018 ECCSignature: r[64] s[64] = 128 bytes, big-endian, right-aligned.
 */
public class ECCSignature extends AbstractRSSignature {

    public ECCSignature() {
        super(64);
    }
}
