package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * RSA private key for keys up to 2048 bits: bits(4) m[256] e[256] d[256] prime[2][128]
 * pexp[2][128] coef[128] = 1412 bytes. Values are big-endian, right-aligned in their slot.
 *
 * @see RSArefPrivateKeyEx
 */
public class RSArefPrivateKeyLite implements IRSArefPrivateKey {

    private static final int LEN = 256;

    private static final int PLEN = LEN / 2;

    private int bits;

    private byte[] m = new byte[LEN];

    private byte[] e = new byte[LEN];

    private byte[] d = new byte[LEN];

    private byte[][] prime = { new byte[PLEN], new byte[PLEN] };

    private byte[][] pexp = { new byte[PLEN], new byte[PLEN] };

    private byte[] coef = new byte[PLEN];

    public RSArefPrivateKeyLite() {
    }

    /**
     * prime and pexp hold two values each (p, q and dP, dQ).
     */
    public RSArefPrivateKeyLite(int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp,
                                byte[] coef) {
        this.bits = bits;
        this.m = fit(m, LEN);
        this.e = fit(e, LEN);
        this.d = fit(d, LEN);
        this.prime = new byte[][] { fit(prime[0], PLEN), fit(prime[1], PLEN) };
        this.pexp = new byte[][] { fit(pexp[0], PLEN), fit(pexp[1], PLEN) };
        this.coef = fit(coef, PLEN);
    }

    public static int sizeof() {
        return 4 + 3 * LEN + 5 * PLEN;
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

    public byte[] getD() {
        return d;
    }

    public byte[][] getPrime() {
        return prime;
    }

    public byte[][] getPexp() {
        return pexp;
    }

    public byte[] getCoef() {
        return coef;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != sizeof()) {
            throw new CryptoException("RSArefPrivateKeyLite data length should be " + sizeof() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        int pos = 4;
        m = Arrays.copyOfRange(data, pos, pos += LEN);
        e = Arrays.copyOfRange(data, pos, pos += LEN);
        d = Arrays.copyOfRange(data, pos, pos += LEN);
        prime = new byte[2][];
        prime[0] = Arrays.copyOfRange(data, pos, pos += PLEN);
        prime[1] = Arrays.copyOfRange(data, pos, pos += PLEN);
        pexp = new byte[2][];
        pexp[0] = Arrays.copyOfRange(data, pos, pos += PLEN);
        pexp[1] = Arrays.copyOfRange(data, pos, pos += PLEN);
        coef = Arrays.copyOfRange(data, pos, pos + PLEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[sizeof()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        int pos = 4;
        for (byte[] field : new byte[][] { m, e, d, prime[0], prime[1], pexp[0], pexp[1], coef }) {
            System.arraycopy(field, 0, out, pos, field.length);
            pos += field.length;
        }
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
        buf.append("    bits: ").append(bits).append(nl);
        buf.append("       m: ").append(BytesUtil.bytes2hex(m)).append(nl);
        buf.append("       e: ").append(BytesUtil.bytes2hex(e)).append(nl);
        buf.append("       d: ").append(BytesUtil.bytes2hex(d)).append(nl);
        buf.append("prime[0]: ").append(BytesUtil.bytes2hex(prime[0])).append(nl);
        buf.append("prime[1]: ").append(BytesUtil.bytes2hex(prime[1])).append(nl);
        buf.append(" pexp[0]: ").append(BytesUtil.bytes2hex(pexp[0])).append(nl);
        buf.append(" pexp[1]: ").append(BytesUtil.bytes2hex(pexp[1])).append(nl);
        buf.append("    coef: ").append(BytesUtil.bytes2hex(coef)).append(nl);
        return buf.toString();
    }
}
