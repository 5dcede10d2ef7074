/*
 * Fixed 68-byte GM/T 0018 ECC private key; getters read fields by their position in the layout.
 */
package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * GM/T 0018 ECCrefPrivateKey: bits(4) K[64] = 68 bytes, K big-endian and right-aligned.
 */
public class ECCrefPrivateKey extends AbstractKeyStruct {

    /**
     * Indexes follow the order the constructor adds fields, bits first and then K.
     */
    private static final int BITS = 0;

    private static final int K = 1;

    public ECCrefPrivateKey() {
        super(new Layout().int32("bits").bytes("K", 64));
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getK() {
        return bytes(K);
    }
}
