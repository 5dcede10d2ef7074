package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.KeyStructs;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * ECIES ciphertext: x[72] y[72] M[32] L(4) C[L] = 180 + L bytes. x and y (the ephemeral point)
 * are big-endian, right-aligned; M is the 32-byte MAC.
 */
public class ECIESrefCipher implements IKeyPair {

    private static final int LEN = 72;

    private static final int MAC_LEN = 32;

    private static final int HEAD = 2 * LEN + MAC_LEN + 4;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    private byte[] m = new byte[MAC_LEN];

    /*
     * An empty cipher holds one byte of C, like the C[1] of the C structure, so that
     * input.length + size() - 1 is the buffer for the cipher of an input.
     */
    private byte[] c = new byte[1];

    public ECIESrefCipher() {
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getM() {
        return m;
    }

    public byte[] getC() {
        return c;
    }

    /**
     * L, the length of C (and of the plaintext).
     */
    public int getCLength() {
        return c.length;
    }

    /**
     * The length must be exactly 180 + L for the L the data carries.
     */
    @Override
    public void decode(byte[] data) throws CryptoException {
        KeyStructs.checkCipherLength(this, data, HEAD);
        x = Arrays.copyOfRange(data, 0, LEN);
        y = Arrays.copyOfRange(data, LEN, 2 * LEN);
        m = Arrays.copyOfRange(data, 2 * LEN, 2 * LEN + MAC_LEN);
        c = Arrays.copyOfRange(data, HEAD, data.length);
    }

    @Override
    public byte[] encode() throws CryptoException {
        byte[] out = new byte[size()];
        System.arraycopy(x, 0, out, 0, LEN);
        System.arraycopy(y, 0, out, LEN, LEN);
        System.arraycopy(m, 0, out, 2 * LEN, MAC_LEN);
        System.arraycopy(BytesUtil.int2bytes(c.length), 0, out, HEAD - 4, 4);
        System.arraycopy(c, 0, out, HEAD, c.length);
        return out;
    }

    @Override
    public int size() {
        return HEAD + c.length;
    }

    @Override
    public String toString() {
        return KeyStructs.describe("x", x, "y", y, "M", m, "L", c.length, "C", c);
    }
}
