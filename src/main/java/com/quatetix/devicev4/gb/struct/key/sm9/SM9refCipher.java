package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.KeyStructs;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM9 ciphertext: encType(4) x[32] y[32] h[32] L(4) C[1024] = 1100 bytes. (x, y) is the point
 * C1, h the hash C3 and the first L bytes of C the cipher C2; the rest of C is zero.
 */
public class SM9refCipher implements IKeyPair {

    private static final int LEN = 32;

    private static final int MAX_C_LEN = 1024;

    private static final int HEAD = 4 + 3 * LEN + 4;

    private int encType;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    private byte[] h = new byte[LEN];

    private byte[] c = new byte[0];

    public SM9refCipher() {
    }

    public int getEncType() {
        return encType;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getH() {
        return h;
    }

    /**
     * The L bytes of C.
     */
    public byte[] getC() {
        return c;
    }

    /**
     * L, the length of the cipher C2 (and of the plaintext).
     */
    public int getL() {
        return c.length;
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        KeyStructs.checkLength(this, data, size());
        int l = BytesUtil.bytes2int(data, HEAD - 4);
        if (l < 0 || l > MAX_C_LEN) {
            throw new CryptoException("SM9refCipher L should be 0-" + MAX_C_LEN + ", but is " + l);
        }
        encType = BytesUtil.bytes2int(data, 0);
        x = Arrays.copyOfRange(data, 4, 4 + LEN);
        y = Arrays.copyOfRange(data, 4 + LEN, 4 + 2 * LEN);
        h = Arrays.copyOfRange(data, 4 + 2 * LEN, 4 + 3 * LEN);
        c = Arrays.copyOfRange(data, HEAD, HEAD + l);
    }

    @Override
    public byte[] encode() throws CryptoException {
        if (c.length > MAX_C_LEN) {
            throw new CryptoException("SM9refCipher L should be 0-" + MAX_C_LEN + ", but is " + c.length);
        }
        byte[] out = new byte[size()];
        System.arraycopy(BytesUtil.int2bytes(encType), 0, out, 0, 4);
        System.arraycopy(x, 0, out, 4, LEN);
        System.arraycopy(y, 0, out, 4 + LEN, LEN);
        System.arraycopy(h, 0, out, 4 + 2 * LEN, LEN);
        System.arraycopy(BytesUtil.int2bytes(c.length), 0, out, HEAD - 4, 4);
        System.arraycopy(c, 0, out, HEAD, c.length);
        return out;
    }

    @Override
    public int size() {
        return HEAD + MAX_C_LEN;
    }

    @Override
    public String toString() {
        return KeyStructs.describe("encType", encType, "x", x, "y", y, "h", h, "L", c.length, "C", c);
    }
}
