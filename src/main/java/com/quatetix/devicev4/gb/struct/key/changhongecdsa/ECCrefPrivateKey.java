package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * GM/T 0018 ECCrefPrivateKey: bits(4) K[64] = 68 bytes, K big-endian and right-aligned.
 */
public class ECCrefPrivateKey implements IKeyPair {

    private static final int LEN = 64;

    private int bits;

    private byte[] k = new byte[LEN];

    public ECCrefPrivateKey() {
    }

    public int getBits() {
        return bits;
    }

    public byte[] getK() {
        return k;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("ECCrefPrivateKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        k = Arrays.copyOfRange(data, 4, 68);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(k, 0, out, 4, LEN);
        return out;
    }

    @Override
    public int size() {
        return 4 + LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("bits: ").append(bits).append(nl);
        buf.append("   K: ").append(BytesUtil.bytes2hex(k)).append(nl);
        return buf.toString();
    }
}
