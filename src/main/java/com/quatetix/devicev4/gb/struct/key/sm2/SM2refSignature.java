package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM2 signature. Two layouts: r[32] s[32] = 64 bytes, and with isGm0018 the GM/T 0018 (SKF
 * ECCSIGNATUREBLOB) one, r[64] s[64] = 128 bytes. r and s are kept as 32 bytes and right-aligned
 * in the 64-byte slots.
 */
public class SM2refSignature implements IKeyPair {

    private static final int LEN = 32;

    private byte[] r = new byte[LEN];

    private byte[] s = new byte[LEN];

    public SM2refSignature() {
    }

    /**
     * Takes 32-byte values, or longer ones whose extra leading bytes are zero; shorter ones are
     * zero-padded in front.
     */
    public SM2refSignature(byte[] r, byte[] s) {
        this.r = fit(r, LEN);
        this.s = fit(s, LEN);
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        decode(data, false);
    }

    public void decode(byte[] data, boolean isGm0018) throws CryptoException {
        if (data == null || data.length != size(isGm0018)) {
            throw new CryptoException("SM2refSignature data length should be " + size(isGm0018) + ", but is "
                    + (data == null ? 0 : data.length));
        }
        int slot = data.length / 2;
        r = Arrays.copyOfRange(data, slot - LEN, slot);
        s = Arrays.copyOfRange(data, 2 * slot - LEN, 2 * slot);
    }

    @Override
    public byte[] encode() throws CryptoException {
        return encode(false);
    }

    public byte[] encode(boolean isGm0018) throws CryptoException {
        byte[] out = new byte[size(isGm0018)];
        int slot = out.length / 2;
        System.arraycopy(r, 0, out, slot - LEN, LEN);
        System.arraycopy(s, 0, out, 2 * slot - LEN, LEN);
        return out;
    }

    @Override
    public int size() {
        return size(false);
    }

    public int size(boolean isGm0018) {
        return isGm0018 ? 4 * LEN : 2 * LEN;
    }

    /**
     * Right-aligns value in a zero-filled array of len bytes.
     */
    private static byte[] fit(byte[] value, int len) {
        byte[] out = new byte[len];
        int extra = value.length - len;
        for (int i = 0; i < extra; i++) {
            if (value[i] != 0) {
                throw new IllegalArgumentException("The value should not be longer than " + len + " bytes");
            }
        }
        int n = Math.min(value.length, len);
        System.arraycopy(value, value.length - n, out, len - n, n);
        return out;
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
