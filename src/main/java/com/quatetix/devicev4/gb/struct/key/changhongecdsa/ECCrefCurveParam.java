package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * GM/T 0018 ECCrefCurveParam: p[64] a[64] b[64] gx[64] gy[64] n[64] len(4) = 388 bytes. The
 * curve values are big-endian and right-aligned; len is the length of p in bytes.
 */
public class ECCrefCurveParam implements IKeyPair {

    private static final int LEN = 64;

    private byte[] p = new byte[LEN];

    private byte[] a = new byte[LEN];

    private byte[] b = new byte[LEN];

    private byte[] gx = new byte[LEN];

    private byte[] gy = new byte[LEN];

    private byte[] n = new byte[LEN];

    private int len;

    public ECCrefCurveParam() {
    }

    public byte[] getP() {
        return p;
    }

    public byte[] getA() {
        return a;
    }

    public byte[] getB() {
        return b;
    }

    public byte[] getGx() {
        return gx;
    }

    public byte[] getGy() {
        return gy;
    }

    public byte[] getN() {
        return n;
    }

    public int getLen() {
        return len;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("ECCrefCurveParam data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        p = Arrays.copyOfRange(data, 0, LEN);
        a = Arrays.copyOfRange(data, LEN, 2 * LEN);
        b = Arrays.copyOfRange(data, 2 * LEN, 3 * LEN);
        gx = Arrays.copyOfRange(data, 3 * LEN, 4 * LEN);
        gy = Arrays.copyOfRange(data, 4 * LEN, 5 * LEN);
        n = Arrays.copyOfRange(data, 5 * LEN, 6 * LEN);
        len = BytesUtil.bytes2int(data, 6 * LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        int pos = 0;
        for (byte[] field : new byte[][] { p, a, b, gx, gy, n }) {
            System.arraycopy(field, 0, out, pos, LEN);
            pos += LEN;
        }
        System.arraycopy(BytesUtil.int2bytes(len), 0, out, pos, 4);
        return out;
    }

    @Override
    public int size() {
        return 6 * LEN + 4;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("  p: ").append(BytesUtil.bytes2hex(p)).append(nl);
        buf.append("  a: ").append(BytesUtil.bytes2hex(a)).append(nl);
        buf.append("  b: ").append(BytesUtil.bytes2hex(b)).append(nl);
        buf.append(" gx: ").append(BytesUtil.bytes2hex(gx)).append(nl);
        buf.append(" gy: ").append(BytesUtil.bytes2hex(gy)).append(nl);
        buf.append("  n: ").append(BytesUtil.bytes2hex(n)).append(nl);
        buf.append("len: ").append(len).append(nl);
        return buf.toString();
    }
}
