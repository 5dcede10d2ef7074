package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * RSA public key for keys up to 4096 bits: bits(4) m[512] e[512] = 1028 bytes. m and e are
 * big-endian, right-aligned in their slot.
 *
 * @see RSArefPublicKeyLite
 */
public class RSArefPublicKeyEx implements IRSArefPublicKey {

    private static final int LEN = 512;

    private int bits;

    private byte[] m = new byte[LEN];

    private byte[] e = new byte[LEN];

    public RSArefPublicKeyEx() {
    }

    /**
     * m and e longer than their slot must carry only zeros in front of it.
     */
    public RSArefPublicKeyEx(int bits, byte[] m, byte[] e) {
        this.bits = bits;
        this.m = fit(m, LEN);
        this.e = fit(e, LEN);
    }

    public static int sizeof() {
        return 4 + 2 * LEN;
    }

    @Override
    public int getBits() {
        return bits;
    }

    public byte[] getM() {
        return m;
    }

    public byte[] getE() {
        return e;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != sizeof()) {
            throw new CryptoException("RSArefPublicKeyEx data length should be " + sizeof() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        m = Arrays.copyOfRange(data, 4, 4 + LEN);
        e = Arrays.copyOfRange(data, 4 + LEN, 4 + 2 * LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[sizeof()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(m, 0, out, 4, LEN);
        System.arraycopy(e, 0, out, 4 + LEN, LEN);
        return out;
    }

    @Override
    public int size() {
        return sizeof();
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
        buf.append("bits: ").append(bits).append(nl);
        buf.append("   m: ").append(BytesUtil.bytes2hex(m)).append(nl);
        buf.append("   e: ").append(BytesUtil.bytes2hex(e)).append(nl);
        return buf.toString();
    }
}
