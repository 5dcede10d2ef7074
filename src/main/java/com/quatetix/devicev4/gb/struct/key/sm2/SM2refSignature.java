package com.quatetix.devicev4.gb.struct.key.sm2;

/**
 * SM2 signature. Two layouts: r[32] s[32] = 64 bytes, and with isGm0018 the GM/T 0018 (SKF
 * ECCSIGNATUREBLOB) one, r[64] s[64] = 128 bytes. r and s are kept as 32 bytes and right-aligned
 * in the 64-byte slots.
 */
public class SM2refSignature extends SM2refStructBase {

    private static final int R = 0;

    private static final int S = 1;

    public SM2refSignature() {
        super(new Layout().bytes("r", LEN).bytes("s", LEN));
    }

    /**
     * Takes 32-byte values, or longer ones whose extra leading bytes are zero; shorter ones are
     * zero-padded in front.
     */
    public SM2refSignature(byte[] r, byte[] s) {
        this();
        fitBytes(R, r);
        fitBytes(S, s);
    }

    public byte[] getR() {
        return bytes(R);
    }

    public byte[] getS() {
        return bytes(S);
    }
}
