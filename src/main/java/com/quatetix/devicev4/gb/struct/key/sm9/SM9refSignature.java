package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM9 signature: h[32] x[32] y[32] = 96 bytes (h and the point S), values big-endian.
 */
public class SM9refSignature implements IKeyPair {

    private static final int LEN = 32;

    private byte[] h = new byte[LEN];

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    public SM9refSignature() {
    }

    public byte[] getH() {
        return h;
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
            throw new CryptoException("SM9refSignature data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        h = Arrays.copyOfRange(data, 0, 32);
        x = Arrays.copyOfRange(data, 32, 64);
        y = Arrays.copyOfRange(data, 64, 96);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(h, 0, out, 0, LEN);
        System.arraycopy(x, 0, out, 32, LEN);
        System.arraycopy(y, 0, out, 64, LEN);
        return out;
    }

    @Override
    public int size() {
        return 3 * LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("h: ").append(BytesUtil.bytes2hex(h)).append(nl);
        buf.append("x: ").append(BytesUtil.bytes2hex(x)).append(nl);
        buf.append("y: ").append(BytesUtil.bytes2hex(y)).append(nl);
        return buf.toString();
    }
}
