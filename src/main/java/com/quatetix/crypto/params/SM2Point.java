/*
 * Immutable pair of affine SM2 curve coordinates; neither value is checked against the curve.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * An affine point of the SM2 curve.
 */
public class SM2Point {
    private final BigInteger x;
    private final BigInteger y;

    public SM2Point(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }
}
