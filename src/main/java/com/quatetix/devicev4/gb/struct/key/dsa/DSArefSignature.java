package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.AbstractRSSignature;

/**
 * DSA signature: r[32] s[32] = 64 bytes, big-endian, right-aligned.
 */
public class DSArefSignature extends AbstractRSSignature {

    public DSArefSignature() {
        super(32);
    }
}
