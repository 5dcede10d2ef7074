package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * ECDSA public key: bits(4) curvetype(4) x[72] y[72] = 152 bytes. x and y are big-endian,
 * right-aligned; 72 bytes hold the coordinates of the largest curve (571 bits). Curve types:
 * 524289 NIST P, 524290 NIST K, 524291 NIST B, 524292 Brainpool r1, 524293 Brainpool t1 (devices
 * report 0 for 524289).
 */
public class ECDSArefPublicKey implements IKeyPair {

    private static final int LEN = 72;

    private int bits;

    private int curvetype;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    public ECDSArefPublicKey() {
    }

    /**
     * x and y longer than 72 bytes must carry only zeros in front.
     */
    public ECDSArefPublicKey(int bits, int curvetype, byte[] x, byte[] y) {
        this.bits = bits;
        this.curvetype = curvetype;
        this.x = fit(x, LEN);
        this.y = fit(y, LEN);
    }

    public int getBits() {
        return bits;
    }

    public int getCurvetype() {
        return curvetype;
    }

    public void setCurvetype(int curvetype) {
        this.curvetype = curvetype;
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
            throw new CryptoException("ECDSArefPublicKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        curvetype = BytesUtil.bytes2int(data, 4);
        x = Arrays.copyOfRange(data, 8, 8 + LEN);
        y = Arrays.copyOfRange(data, 8 + LEN, 8 + 2 * LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(BytesUtil.int2bytes(curvetype), 0, out, 4, 4);
        System.arraycopy(x, 0, out, 8, LEN);
        System.arraycopy(y, 0, out, 8 + LEN, LEN);
        return out;
    }

    @Override
    public int size() {
        return 8 + 2 * LEN;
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
        buf.append("     bits: ").append(bits).append(nl);
        buf.append("curvetype: ").append(curvetype).append(nl);
        buf.append("        x: ").append(BytesUtil.bytes2hex(x)).append(nl);
        buf.append("        y: ").append(BytesUtil.bytes2hex(y)).append(nl);
        return buf.toString();
    }
}
