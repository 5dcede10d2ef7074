package com.quatetix.devicev4.gb.struct.key.sm2;

/**
 * SM2 public key. Two layouts: bits(4) x[32] y[32] = 68 bytes, and with isGm0018 the GM/T 0018
 * (SKF ECCPUBLICKEYBLOB) one, bits(4) x[64] y[64] = 132 bytes. Coordinates are kept as 32 bytes
 * and right-aligned in the 64-byte slots.
 */
public class SM2refPublicKey extends SM2refStructBase {

    private static final Layout LAYOUT = new Layout().int32("bits").bytes("x", LEN).bytes("y", LEN);

    private static final int BITS = 0;

    private static final int X = 1;

    private static final int Y = 2;

    public SM2refPublicKey() {
        super(LAYOUT);
    }

    /**
     * Takes 32-byte coordinates, or longer ones (64 bytes from a GM/T 0018 structure) whose extra
     * leading bytes are zero; shorter ones are zero-padded in front. bits is 256.
     */
    public SM2refPublicKey(byte[] x, byte[] y) {
        this();
        setInt32(BITS, 256);
        fitBytes(X, x);
        fitBytes(Y, y);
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

    public byte[] getX() {
        return bytes(X);
    }

    public byte[] getY() {
        return bytes(Y);
    }
}
