package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM9 encryption user private key, a point of G2: bits(4) xa[32] xb[32] ya[32] yb[32] =
 * 132 bytes, values big-endian.
 */
public class SM9refEncUserPrivateKey implements IKeyPair {

    private static final int LEN = 32;

    private int bits;

    private byte[] xa = new byte[LEN];

    private byte[] xb = new byte[LEN];

    private byte[] ya = new byte[LEN];

    private byte[] yb = new byte[LEN];

    public SM9refEncUserPrivateKey() {
    }

    public int getBits() {
        return bits;
    }

    public byte[] getXa() {
        return xa;
    }

    public byte[] getXb() {
        return xb;
    }

    public byte[] getYa() {
        return ya;
    }

    public byte[] getYb() {
        return yb;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("SM9refEncUserPrivateKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        xa = Arrays.copyOfRange(data, 4, 36);
        xb = Arrays.copyOfRange(data, 36, 68);
        ya = Arrays.copyOfRange(data, 68, 100);
        yb = Arrays.copyOfRange(data, 100, 132);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(xa, 0, out, 4, LEN);
        System.arraycopy(xb, 0, out, 36, LEN);
        System.arraycopy(ya, 0, out, 68, LEN);
        System.arraycopy(yb, 0, out, 100, LEN);
        return out;
    }

    @Override
    public int size() {
        return 4 + 4 * LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("bits: ").append(bits).append(nl);
        buf.append("  xa: ").append(BytesUtil.bytes2hex(xa)).append(nl);
        buf.append("  xb: ").append(BytesUtil.bytes2hex(xb)).append(nl);
        buf.append("  ya: ").append(BytesUtil.bytes2hex(ya)).append(nl);
        buf.append("  yb: ").append(BytesUtil.bytes2hex(yb)).append(nl);
        return buf.toString();
    }
}
