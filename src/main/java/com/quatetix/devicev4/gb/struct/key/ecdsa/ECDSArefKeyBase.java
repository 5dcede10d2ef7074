package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * The fields an ECDSA public key and private key share: bits(4) curvetype(4), followed by their
 * values in 72-byte slots, big-endian and right-aligned. Curve types as in ECDSArefPublicKey.
 */
abstract class ECDSArefKeyBase extends AbstractKeyStruct {

    /** Slot length: 72 bytes hold the values of the largest curve (571 bits). */
    static final int LEN = 72;

    private static final int BITS = 0;

    private static final int CURVETYPE = 1;

    /**
     * The header followed by one 72-byte slot per name; the first slot is field 2.
     */
    ECDSArefKeyBase(String... slots) {
        super(layout(slots));
    }

    private static Layout layout(String... slots) {
        Layout layout = new Layout().int32("bits").int32("curvetype");
        for (String slot : slots) {
            layout = layout.bytes(slot, LEN);
        }
        return layout;
    }

    final void setHeader(int bits, int curvetype) {
        setInt32(BITS, bits);
        setInt32(CURVETYPE, curvetype);
    }

    public int getBits() {
        return int32(BITS);
    }

    public int getCurvetype() {
        return int32(CURVETYPE);
    }

    public void setCurvetype(int curvetype) {
        setInt32(CURVETYPE, curvetype);
    }
}
