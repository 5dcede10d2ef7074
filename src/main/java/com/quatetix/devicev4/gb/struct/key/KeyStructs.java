package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.util.BytesUtil;

/**
 * Helpers shared by the key structures: right-aligning a value in its slot, the wrong-length check
 * of decode, and the text of toString.
 */
public final class KeyStructs {

    private KeyStructs() {
    }

    /**
     * Right-aligns value in a zero-filled array of len bytes. A longer value must carry only zeros
     * in front of the last len bytes, or IllegalArgumentException is thrown.
     */
    public static byte[] fit(byte[] value, int len) {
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

    /**
     * Throws CryptoException, naming the class of struct, unless data is exactly size bytes.
     */
    public static void checkLength(IKeyPair struct, byte[] data, int size) throws CryptoException {
        if (data == null || data.length != size) {
            throw new CryptoException(struct.getClass().getSimpleName() + " data length should be " + size
                    + ", but is " + (data == null ? 0 : data.length));
        }
    }

    /**
     * For a cipher of head bytes followed by C[L], where L is the 4-byte int just before C: returns L,
     * or throws CryptoException, naming the class of struct, unless data is exactly head + L bytes.
     */
    public static int checkCipherLength(IKeyPair struct, byte[] data, int head) throws CryptoException {
        String name = struct.getClass().getSimpleName();
        if (data == null || data.length < head) {
            throw new CryptoException(name + " data length should be at least " + head + ", but is "
                    + (data == null ? 0 : data.length));
        }
        int l = BytesUtil.bytes2int(data, head - 4);
        if (l < 0 || data.length - head != l) {
            throw new CryptoException(name + " data length should be " + head + " + L(" + l + "), but is "
                    + data.length);
        }
        return l;
    }

    /**
     * The toString text of a structure: a line separator, then one line per field, given as label,
     * value, label, value, ... Labels are right-aligned to the longest; byte arrays are shown in hex,
     * other values as they print.
     */
    public static String describe(Object... labelsAndValues) {
        int width = 0;
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            width = Math.max(width, ((String) labelsAndValues[i]).length());
        }
        StringBuilder buf = new StringBuilder();
        String nl = System.getProperty("line.separator");
        buf.append(nl);
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            String label = (String) labelsAndValues[i];
            Object value = labelsAndValues[i + 1];
            for (int pad = label.length(); pad < width; pad++) {
                buf.append(' ');
            }
            buf.append(label).append(": ");
            buf.append(value instanceof byte[] ? BytesUtil.bytes2hex((byte[]) value) : value).append(nl);
        }
        return buf.toString();
    }
}
