package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * DSA public key for p up to 2048 bits: bits(4) p[256] q[32] g[256] y[256] = 804 bytes. Values
 * are big-endian, right-aligned in their slot.
 *
 * @see DSArefPublicKeyEx
 */
public class DSArefPublicKeyLite implements IDSArefPublicKey {

    private static final int LEN = 256;

    private static final int QLEN = 32;

    private int bits;

    private byte[] p = new byte[LEN];

    private byte[] q = new byte[QLEN];

    private byte[] g = new byte[LEN];

    private byte[] y = new byte[LEN];

    public DSArefPublicKeyLite() {
    }

    public static int sizeof() {
        return 4 + 3 * LEN + QLEN;
    }

    @Override
    public int getBits() {
        return bits;
    }

    public byte[] getP() {
        return p;
    }

    public byte[] getQ() {
        return q;
    }

    public byte[] getG() {
        return g;
    }

    public byte[] getY() {
        return y;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != sizeof()) {
            throw new CryptoException("DSArefPublicKeyLite data length should be " + sizeof() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        int pos = 4;
        p = Arrays.copyOfRange(data, pos, pos += LEN);
        q = Arrays.copyOfRange(data, pos, pos += QLEN);
        g = Arrays.copyOfRange(data, pos, pos += LEN);
        y = Arrays.copyOfRange(data, pos, pos + LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[sizeof()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        int pos = 4;
        for (byte[] field : new byte[][] { p, q, g, y }) {
            System.arraycopy(field, 0, out, pos, field.length);
            pos += field.length;
        }
        return out;
    }

    @Override
    public int size() {
        return sizeof();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("bits: ").append(bits).append(nl);
        buf.append("   p: ").append(BytesUtil.bytes2hex(p)).append(nl);
        buf.append("   q: ").append(BytesUtil.bytes2hex(q)).append(nl);
        buf.append("   g: ").append(BytesUtil.bytes2hex(g)).append(nl);
        buf.append("   y: ").append(BytesUtil.bytes2hex(y)).append(nl);
        return buf.toString();
    }
}
