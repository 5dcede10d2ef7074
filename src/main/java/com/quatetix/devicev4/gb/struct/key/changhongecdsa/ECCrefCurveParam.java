package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * GM/T 0018 ECCrefCurveParam: p[64] a[64] b[64] gx[64] gy[64] n[64] len(4) = 388 bytes. The
 * curve values are big-endian and right-aligned; len is the length of p in bytes.
 */
public class ECCrefCurveParam extends AbstractKeyStruct {

    private static final int LEN = 64;

    private static final int P = 0;

    private static final int A = 1;

    private static final int B = 2;

    private static final int GX = 3;

    private static final int GY = 4;

    private static final int N = 5;

    private static final int LEN_FIELD = 6;

    public ECCrefCurveParam() {
        super(new Layout().bytes("p", LEN).bytes("a", LEN).bytes("b", LEN).bytes("gx", LEN).bytes("gy", LEN)
                .bytes("n", LEN).int32("len"));
    }

    public byte[] getP() {
        return bytes(P);
    }

    public byte[] getA() {
        return bytes(A);
    }

    public byte[] getB() {
        return bytes(B);
    }

    public byte[] getGx() {
        return bytes(GX);
    }

    public byte[] getGy() {
        return bytes(GY);
    }

    public byte[] getN() {
        return bytes(N);
    }

    public int getLen() {
        return int32(LEN_FIELD);
    }
}
