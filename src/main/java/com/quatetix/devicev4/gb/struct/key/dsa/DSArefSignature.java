package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * DSA signature: r[32] s[32] = 64 bytes, big-endian, right-aligned.
 */
public class DSArefSignature implements IKeyPair {

    private static final int LEN = 32;

    private byte[] r = new byte[LEN];

    private byte[] s = new byte[LEN];

    public DSArefSignature() {
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("DSArefSignature data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        r = Arrays.copyOfRange(data, 0, LEN);
        s = Arrays.copyOfRange(data, LEN, 2 * LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(r, 0, out, 0, LEN);
        System.arraycopy(s, 0, out, LEN, LEN);
        return out;
    }

    @Override
    public int size() {
        return 2 * LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("r: ").append(BytesUtil.bytes2hex(r)).append(nl);
        buf.append("s: ").append(BytesUtil.bytes2hex(s)).append(nl);
        return buf.toString();
    }
}
