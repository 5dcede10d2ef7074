package com.quatetix.devicev4.gb.struct.key.sm2;

/**
 * SM2 private key. Two layouts: bits(4) D[32] = 36 bytes, and with isGm0018 the GM/T 0018 one,
 * bits(4) K[64] = 68 bytes with D right-aligned in K.
 */
public class SM2refPrivateKey extends SM2refStructBase {

    private static final Layout LAYOUT = new Layout().int32("bits").bytes("D", LEN);

    private static final int BITS = 0;

    private static final int D = 1;

    public SM2refPrivateKey() {
        super(LAYOUT);
    }

    /**
     * Takes a 32-byte D, or a longer one whose extra leading bytes are zero; a shorter one is
     * zero-padded in front. bits is 256.
     */
    public SM2refPrivateKey(byte[] d) {
        this();
        setInt32(BITS, 256);
        fitBytes(D, d);
    }

    /**
     * Size of the non-GM/T 0018 layout.
     */
    public static int sizeof() {
        return LAYOUT.size();
    }

    public int getBits() {
        return int32(BITS);
    }

    public byte[] getD() {
        return bytes(D);
    }
}
