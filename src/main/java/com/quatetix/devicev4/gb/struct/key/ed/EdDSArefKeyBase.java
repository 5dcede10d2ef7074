package com.quatetix.devicev4.gb.struct.key.ed;

import com.quatetix.devicev4.gb.struct.key.AbstractKeyStruct;

/**
 * An EdDSA key: bits(4) curveType(4) key[32] = 40 bytes; the layout of EdDSArefPublicKey and
 * EdDSArefPrivateKey. Curve type 1 is Ed25519.
 */
abstract class EdDSArefKeyBase extends AbstractKeyStruct {

    private static final int BITS = 0;

    private static final int CURVE_TYPE = 1;

    private static final int KEY = 2;

    EdDSArefKeyBase() {
        super(new Layout().int32("bits").int32("curveType").bytes("key", 32));
    }

    /**
     * key must be 32 bytes; it is kept as given, not copied.
     */
    EdDSArefKeyBase(int bits, int curveType, byte[] key) {
        this();
        setBytes(KEY, key);
        setInt32(BITS, bits);
        setInt32(CURVE_TYPE, curveType);
    }

    public int getBits() {
        return int32(BITS);
    }

    public int getCurveType() {
        return int32(CURVE_TYPE);
    }

    public byte[] getKey() {
        return bytes(KEY);
    }
}
