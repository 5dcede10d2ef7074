package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.KeyStructs;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * SM2 ciphertext. Two layouts: x[32] y[32] M[32] L(4) C[L] = 100 + L bytes, and with isGm0018 the
 * GM/T 0018 (SKF ECCCIPHERBLOB) one, x[64] y[64] M[32] L(4) C[L] = 164 + L bytes. x and y are kept
 * as 32 bytes and right-aligned in the 64-byte slots; M is the SM3 hash.
 */
public class SM2refCipher implements IKeyPair {

    private static final int LEN = 32;

    /** C slot of the fixed-size structure that size() and size(isGm0018) give: the longest cipher a card takes. */
    private static final int DEFAULT_C_LENGTH = 136;

    private byte[] x = new byte[LEN];

    private byte[] y = new byte[LEN];

    private byte[] m = new byte[LEN];

    private byte[] c = new byte[DEFAULT_C_LENGTH];

    public SM2refCipher() {
    }

    /**
     * x and y as in SM2refPublicKey; m is the 32-byte hash; c is kept as given.
     */
    public SM2refCipher(byte[] x, byte[] y, byte[] c, byte[] m) {
        this.x = KeyStructs.fit(x, LEN);
        this.y = KeyStructs.fit(y, LEN);
        this.c = c;
        this.m = KeyStructs.fit(m, LEN);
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

    @Override
    public void decode(byte[] data) throws CryptoException {
        decode(data, false);
    }

    /**
     * The length must be exactly size(isGm0018, L) for the L the data carries.
     */
    public void decode(byte[] data, boolean isGm0018) throws CryptoException {
        int head = size(isGm0018, 0);
        KeyStructs.checkCipherLength(this, data, head);
        int slot = isGm0018 ? 2 * LEN : LEN;
        x = Arrays.copyOfRange(data, slot - LEN, slot);
        y = Arrays.copyOfRange(data, 2 * slot - LEN, 2 * slot);
        m = Arrays.copyOfRange(data, 2 * slot, 2 * slot + LEN);
        c = Arrays.copyOfRange(data, head, data.length);
    }

    @Override
    public byte[] encode() throws CryptoException {
        return encode(false);
    }

    public byte[] encode(boolean isGm0018) throws CryptoException {
        int slot = isGm0018 ? 2 * LEN : LEN;
        int head = size(isGm0018, 0);
        byte[] out = new byte[head + c.length];
        System.arraycopy(x, 0, out, slot - LEN, LEN);
        System.arraycopy(y, 0, out, 2 * slot - LEN, LEN);
        System.arraycopy(m, 0, out, 2 * slot, LEN);
        System.arraycopy(BytesUtil.int2bytes(c.length), 0, out, 2 * slot + LEN, 4);
        System.arraycopy(c, 0, out, head, c.length);
        return out;
    }

    /**
     * Size of the non-GM/T 0018 layout with a 136-byte C slot.
     */
    @Override
    public int size() {
        return size(false);
    }

    /**
     * Size with a 136-byte C slot (the fixed structure, as in SM2refEnvelopedKey).
     */
    public int size(boolean isGm0018) {
        return size(isGm0018, DEFAULT_C_LENGTH);
    }

    /**
     * Size of the cipher of len plaintext bytes.
     */
    public int size(boolean isGm0018, int len) {
        return (isGm0018 ? 4 * LEN : 2 * LEN) + LEN + 4 + len;
    }

    @Override
    public String toString() {
        return KeyStructs.describe("x", x, "y", y, "M", m, "L", c.length, "C", c);
    }
}
