package com.quatetix.devicev4.gb.struct.key.ed;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * EdDSA private key: bits(4) curveType(4) key[32] = 40 bytes; key is the 32-byte seed as RFC
 * 8032 defines the private key. Curve type 1 is Ed25519.
 */
public class EdDSArefPrivateKey implements IKeyPair {

    private static final int LEN = 32;

    private int bits;

    private int curveType;

    private byte[] key = new byte[LEN];

    public EdDSArefPrivateKey() {
    }

    /**
     * key must be 32 bytes.
     */
    public EdDSArefPrivateKey(int bits, int curveType, byte[] key) {
        if (key.length != LEN) {
            throw new IllegalArgumentException("The key length should be " + LEN + ", but is " + key.length);
        }
        this.bits = bits;
        this.curveType = curveType;
        this.key = key;
    }

    public int getBits() {
        return bits;
    }

    public int getCurveType() {
        return curveType;
    }

    public byte[] getKey() {
        return key;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        if (data == null || data.length != size()) {
            throw new CryptoException("EdDSArefPrivateKey data length should be " + size() + ", but is "
                    + (data == null ? 0 : data.length));
        }
        bits = BytesUtil.bytes2int(data, 0);
        curveType = BytesUtil.bytes2int(data, 4);
        key = Arrays.copyOfRange(data, 8, 8 + LEN);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(bits), 0, out, 0, 4);
        System.arraycopy(BytesUtil.int2bytes(curveType), 0, out, 4, 4);
        System.arraycopy(key, 0, out, 8, LEN);
        return out;
    }

    @Override
    public int size() {
        return 8 + LEN;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        buf.append("     bits: ").append(bits).append(nl);
        buf.append("curveType: ").append(curveType).append(nl);
        buf.append("      key: ").append(BytesUtil.bytes2hex(key)).append(nl);
        return buf.toString();
    }
}
