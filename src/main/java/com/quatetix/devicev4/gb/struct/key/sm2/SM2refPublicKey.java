package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM2 public key. Two layouts: bits(4) x[32] y[32] = 68 bytes, and with isGm0018 the GM/T 0018
 * (SKF ECCPUBLICKEYBLOB) one, bits(4) x[64] y[64] = 132 bytes. Coordinates are kept as 32 bytes
 * and right-aligned in the 64-byte slots.
 */
public class SM2refPublicKey implements IKeyPair {

    private static final int LEN = 32;

    private int bits;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    public SM2refPublicKey() {
    }

    /**
     * Takes 32-byte coordinates, or longer ones (64 bytes from a GM/T 0018 structure) whose extra
     * leading bytes are zero; shorter ones are zero-padded in front. bits is 256.
     */
    public SM2refPublicKey(byte[] x, byte[] y) {
        this.bits = 256;
        this.x = fit(x, LEN);
        this.y = fit(y, LEN);
    }

    /**
     * Size of the non-GM/T 0018 layout.
     */
    public static int sizeof() {
        return 4 + 2 * LEN;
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
        decode(data, false);
    }

    public void decode(byte[] data, boolean isGm0018) throws CryptoException {
        if (data == null || data.length != size(isGm0018)) {
            throw new CryptoException("SM2refPublicKey data length should be " + size(isGm0018) + ", but is "
                    + (data == null ? 0 : data.length));
        }
        int slot = isGm0018 ? 2 * LEN : LEN;
        bits = BytesUtil.bytes2int(data, 0);
        // the coordinate is the last 32 bytes of its slot
        x = Arrays.copyOfRange(data, 4 + slot - LEN, 4 + slot);
        y = Arrays.copyOfRange(data, 4 + 2 * slot - LEN, 4 + 2 * slot);
    }

    @Override
    public byte[] encode() throws CryptoException {
        return encode(false);
    }

    public byte[] encode(boolean isGm0018) throws CryptoException {
        int slot = isGm0018 ? 2 * LEN : LEN;
        byte[] out = new byte[size(isGm0018)];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(x, 0, out, 4 + slot - LEN, LEN);
        System.arraycopy(y, 0, out, 4 + 2 * slot - LEN, LEN);
        return out;
    }

    @Override
    public int size() {
        return size(false);
    }

    public int size(boolean isGm0018) {
        return isGm0018 ? 4 + 4 * LEN : sizeof();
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
        buf.append("   x: ").append(BytesUtil.bytes2hex(x)).append(nl);
        buf.append("   y: ").append(BytesUtil.bytes2hex(y)).append(nl);
        return buf.toString();
    }
}
