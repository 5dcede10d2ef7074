package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.Arrays;

/**
 * A structure of fixed layout: 4-byte int fields and byte slots in a given order. This class holds
 * the one decode, encode, size and toString of such structures; a subclass gives its layout and
 * names the getters of its fields.
 * <p>
 * Fields are addressed by their position in the layout. A slot always holds an array of exactly its
 * length, zero-filled until set; getters hand out that array itself. A layout may also be written
 * with pad zero bytes in front of every slot (the wider slots of GM/T 0018); reading it back skips
 * them.
 */
public abstract class AbstractKeyStruct implements IKeyPair {

    /**
     * The names and lengths of the fields, in order. Immutable: each method returns a new layout.
     */
    protected static final class Layout {

        private static final int INT = -1;

        private final String[] names;

        /** Slot length, or INT for a 4-byte int field. */
        private final int[] lengths;

        public Layout() {
            this(new String[0], new int[0]);
        }

        private Layout(String[] names, int[] lengths) {
            this.names = names;
            this.lengths = lengths;
        }

        /**
         * This layout followed by a 4-byte int field.
         */
        public Layout int32(String name) {
            return add(name, INT);
        }

        /**
         * This layout followed by a slot of len bytes.
         */
        public Layout bytes(String name, int len) {
            return add(name, len);
        }

        private Layout add(String name, int length) {
            String[] n = Arrays.copyOf(names, names.length + 1);
            int[] l = Arrays.copyOf(lengths, lengths.length + 1);
            n[names.length] = name;
            l[lengths.length] = length;
            return new Layout(n, l);
        }

        /**
         * Length in bytes of the whole structure.
         */
        public int size() {
            return size(0);
        }

        /**
         * Length in bytes with pad bytes in front of every slot.
         */
        private int size(int pad) {
            int size = 0;
            for (int i = 0; i < lengths.length; i++) {
                size += width(i, pad);
            }
            return size;
        }

        private int length(int field) {
            return lengths[field];
        }

        private boolean isInt(int field) {
            return lengths[field] == INT;
        }

        private int width(int field, int pad) {
            return isInt(field) ? 4 : pad + lengths[field];
        }
    }

    private final Layout layout;

    /* Both indexed by field: an int field keeps its value in ints, a slot its array in slots. */

    private final int[] ints;

    private final byte[][] slots;

    protected AbstractKeyStruct(Layout layout) {
        this.layout = layout;
        int count = layout.names.length;
        ints = new int[count];
        slots = new byte[count][];
        for (int i = 0; i < count; i++) {
            if (!layout.isInt(i)) {
                slots[i] = new byte[layout.length(i)];
            }
        }
    }

    protected final int int32(int field) {
        return ints[field];
    }

    protected final void setInt32(int field, int value) {
        ints[field] = value;
    }

    protected final byte[] bytes(int field) {
        return slots[field];
    }

    /**
     * Keeps value itself, which must be exactly the slot length.
     */
    protected final void setBytes(int field, byte[] value) {
        if (value.length != layout.length(field)) {
            throw new IllegalArgumentException("The " + layout.names[field] + " length should be "
                    + layout.length(field) + ", but is " + value.length);
        }
        slots[field] = value;
    }

    /**
     * Keeps a copy of value right-aligned in the slot, as {@link KeyStructs#fit} does.
     */
    protected final void fitBytes(int field, byte[] value) {
        slots[field] = KeyStructs.fit(value, layout.length(field));
    }

    @Override
    public void decode(byte[] data) throws CryptoException {
        decodePadded(data, 0);
    }

    @Override
    public byte[] encode() throws CryptoException {
        return encodePadded(0);
    }

    @Override
    public int size() {
        return sizePadded(0);
    }

    /**
     * Reads the layout written with pad bytes in front of every slot; those bytes are skipped.
     */
    protected final void decodePadded(byte[] data, int pad) throws CryptoException {
        KeyStructs.checkLength(this, data, sizePadded(pad));
        int pos = 0;
        for (int i = 0; i < ints.length; i++) {
            if (layout.isInt(i)) {
                ints[i] = BytesUtil.bytes2int(data, pos);
            } else {
                slots[i] = Arrays.copyOfRange(data, pos + pad, pos + pad + layout.length(i));
            }
            pos += layout.width(i, pad);
        }
    }

    /**
     * Writes the layout with pad zero bytes in front of every slot.
     */
    protected final byte[] encodePadded(int pad) {
        byte[] out = new byte[sizePadded(pad)];
        int pos = 0;
        for (int i = 0; i < ints.length; i++) {
            if (layout.isInt(i)) {
                System.arraycopy(BytesUtil.int2bytes(ints[i]), 0, out, pos, 4);
            } else {
                System.arraycopy(slots[i], 0, out, pos + pad, layout.length(i));
            }
            pos += layout.width(i, pad);
        }
        return out;
    }

    protected final int sizePadded(int pad) {
        return layout.size(pad);
    }

    @Override
    public String toString() {
        Object[] labelsAndValues = new Object[2 * ints.length];
        for (int i = 0; i < ints.length; i++) {
            labelsAndValues[2 * i] = layout.names[i];
            labelsAndValues[2 * i + 1] = layout.isInt(i) ? (Object) ints[i] : slots[i];
        }
        return KeyStructs.describe(labelsAndValues);
    }
}
