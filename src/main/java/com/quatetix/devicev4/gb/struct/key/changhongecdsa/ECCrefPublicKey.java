package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * GM/T 0018 ECCrefPublicKey: bits(4) x[64] y[64] = 132 bytes, coordinates big-endian and
 * right-aligned.
 */
public class ECCrefPublicKey implements IKeyPair {

    private static final int LEN = 64;

    private int bits;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    public ECCrefPublicKey() {
    }

    public int getBits() {
        return bits;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("ECCrefPublicKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        x = Arrays.copyOfRange(data, 4, 68);
        y = Arrays.copyOfRange(data, 68, 132);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(x, 0, out, 4, LEN);
        System.arraycopy(y, 0, out, 68, LEN);
        return out;
    }

    @Override
    public int size() {
        return 4 + 2 * LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("bits: ").append(bits).append(nl);
        buf.append("   x: ").append(BytesUtil.bytes2hex(x)).append(nl);
        buf.append("   y: ").append(BytesUtil.bytes2hex(y)).append(nl);
        return buf.toString();
    }
}
