package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * SM2 private key. For a device key (index > 0) d holds its sIndex; for a key named by label
 * (an SKF container) d is the value the caller gives.
 */
public class SM2PrivateKeyParameters extends SM2KeyParameters {
    private final BigInteger d;
    private String label;

    public SM2PrivateKeyParameters(String ip, int keyIndex, int keyType, int bits, BigInteger x, BigInteger y, BigInteger d) {
        super(ip, keyIndex, keyType, bits, true, x, y);
        this.d = d;
    }

    public SM2PrivateKeyParameters(String ip, int bits, BigInteger x, BigInteger y, BigInteger d) {
        super(ip, bits, true, x, y);
        this.d = d;
    }

    public SM2PrivateKeyParameters(String ip, String label, int bits, BigInteger x, BigInteger y, BigInteger d) {
        this(ip, bits, x, y, d);
        this.label = label;
    }

    public BigInteger getD() {
        return d;
    }

    public String getLabel() {
        return label;
    }
}
