package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * ECDSA private key: bits(4) curvetype(4) D[72] = 80 bytes, D big-endian and right-aligned.
 * Curve types as in ECDSArefPublicKey.
 */
public class ECDSArefPrivateKey implements IKeyPair {

    private static final int LEN = 72;

    private int bits;

    private int curvetype;

    private byte[] d = new byte[LEN];

    public ECDSArefPrivateKey() {
    }

    /**
     * d longer than 72 bytes must carry only zeros in front.
     */
    public ECDSArefPrivateKey(int bits, int curvetype, byte[] d) {
        this.bits = bits;
        this.curvetype = curvetype;
        this.d = fit(d, LEN);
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

    public byte[] getD() {
        return d;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("ECDSArefPrivateKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        curvetype = BytesUtil.bytes2int(data, 4);
        d = Arrays.copyOfRange(data, 8, 8 + LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(BytesUtil.int2bytes(curvetype), 0, out, 4, 4);
        System.arraycopy(d, 0, out, 8, LEN);
        return out;
    }

    @Override
    public int size() {
        return 8 + LEN;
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
        buf.append("        D: ").append(BytesUtil.bytes2hex(d)).append(nl);
        return buf.toString();
    }
}
