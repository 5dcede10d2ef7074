package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM9 encryption master public key, a point of G1: bits(4) x[32] y[32] = 68 bytes, values
 * big-endian.
 */
public class SM9refEncMasterPublicKey implements IKeyPair {

    private static final int LEN = 32;

    private int bits;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    public SM9refEncMasterPublicKey() {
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
            throw new CryptoException("SM9refEncMasterPublicKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        x = Arrays.copyOfRange(data, 4, 36);
        y = Arrays.copyOfRange(data, 36, 68);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(x, 0, out, 4, LEN);
        System.arraycopy(y, 0, out, 36, LEN);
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
