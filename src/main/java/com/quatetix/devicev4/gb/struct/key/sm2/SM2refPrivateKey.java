package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM2 private key. Two layouts: bits(4) D[32] = 36 bytes, and with isGm0018 the GM/T 0018 one,
 * bits(4) K[64] = 68 bytes with D right-aligned in K.
 */
public class SM2refPrivateKey implements IKeyPair {

    private static final int LEN = 32;

    private int bits;

    private byte[] d = new byte[LEN];

    public SM2refPrivateKey() {
    }

    /**
     * Takes a 32-byte D, or a longer one whose extra leading bytes are zero; a shorter one is
     * zero-padded in front. bits is 256.
     */
    public SM2refPrivateKey(byte[] d) {
        this.bits = 256;
        this.d = fit(d, LEN);
    }

    /**
     * Size of the non-GM/T 0018 layout.
     */
    public static int sizeof() {
        return 4 + LEN;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getD() {
        return d;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        decode(data, false);
    }

    public void decode(byte[] data, boolean isGm0018) throws CryptoException {
        if (data == null || data.length != size(isGm0018)) {
            throw new CryptoException("SM2refPrivateKey data length should be " + size(isGm0018) + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        d = Arrays.copyOfRange(data, data.length - LEN, data.length);
    }

    @Override
    public byte[] encode() throws CryptoException {
        return encode(false);
    }

    public byte[] encode(boolean isGm0018) throws CryptoException {
        byte[] out = new byte[size(isGm0018)];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(d, 0, out, out.length - LEN, LEN);
        return out;
    }

    @Override
    public int size() {
        return size(false);
    }

    public int size(boolean isGm0018) {
        return isGm0018 ? 4 + 2 * LEN : sizeof();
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
        buf.append("   D: ").append(BytesUtil.bytes2hex(d)).append(nl);
        return buf.toString();
    }
}
