package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * An SM9 master private key: bits(4) s[32] = 36 bytes, s big-endian; the layout of
 * SM9refEncMasterPrivateKey and SM9refSignMasterPrivateKey.
 */
abstract class SM9refMasterPrivateKeyBase extends AbstractKeyStruct {

    private static final int BITS = 0;

    private static final int S = 1;

    SM9refMasterPrivateKeyBase() {
        super(new Layout().int32("bits").bytes("s", 32));
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getS() {
        return bytes(S);
    }
}
