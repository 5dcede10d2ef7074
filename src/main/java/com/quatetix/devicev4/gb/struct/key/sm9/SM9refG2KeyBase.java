package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * An SM9 key that is a point of G2: bits(4) xa[32] xb[32] ya[32] yb[32] = 132 bytes, values
 * big-endian; the layout of SM9refEncUserPrivateKey and SM9refSignMasterPublicKey.
 */
abstract class SM9refG2KeyBase extends AbstractKeyStruct {

    private static final int LEN = 32;

    private static final int BITS = 0;

    private static final int XA = 1;

    private static final int XB = 2;

    private static final int YA = 3;

    private static final int YB = 4;

    SM9refG2KeyBase() {
        super(new Layout().int32("bits").bytes("xa", LEN).bytes("xb", LEN).bytes("ya", LEN).bytes("yb", LEN));
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getXa() {
        return bytes(XA);
    }

    public byte[] getXb() {
        return bytes(XB);
    }

    public byte[] getYa() {
        return bytes(YA);
    }

    public byte[] getYb() {
        return bytes(YB);
    }
}
