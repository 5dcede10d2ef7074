package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM9 encryption master private key: bits(4) s[32] = 36 bytes, s big-endian.
 */
public class SM9refEncMasterPrivateKey implements IKeyPair {

    private static final int LEN = 32;

    private int bits;

    private byte[] s = new byte[LEN];

    public SM9refEncMasterPrivateKey() {
    }

    public int getBits() {
        return bits;
    }

    public byte[] getS() {
        return s;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("SM9refEncMasterPrivateKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        s = Arrays.copyOfRange(data, 4, 36);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(s, 0, out, 4, LEN);
        return out;
    }

    @Override
    public int size() {
        return 4 + 1 * LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("bits: ").append(bits).append(nl);
        buf.append("   s: ").append(BytesUtil.bytes2hex(s)).append(nl);
        return buf.toString();
    }
}
