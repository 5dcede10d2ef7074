package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.gb.struct.key.AbstractRSSignature;

/**
 * ECDSA signature: r[72] s[72] = 144 bytes, big-endian, right-aligned; 72 bytes hold the values
 * of the largest curve (571 bits).
 */
public class ECDSArefSignature extends AbstractRSSignature {

    public ECDSArefSignature() {
        super(72);
    }
}
