package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.gb.struct.key.AbstractPointKey;

/**
 * SM9 encryption master public key, a point of G1: bits(4) x[32] y[32] = 68 bytes, values
 * big-endian.
 */
public class SM9refEncMasterPublicKey extends AbstractPointKey {

    public SM9refEncMasterPublicKey() {
        super(32);
    }
}
