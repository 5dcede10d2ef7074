package com.quatetix.devicev4.gb.struct.key.ecdsa;

/**
 * ECDSA public key: bits(4) curvetype(4) x[72] y[72] = 152 bytes. x and y are big-endian,
 * right-aligned; 72 bytes hold the coordinates of the largest curve (571 bits). Curve types:
 * 524289 NIST P, 524290 NIST K, 524291 NIST B, 524292 Brainpool r1, 524293 Brainpool t1 (devices
 * report 0 for 524289).
 */
public class ECDSArefPublicKey extends ECDSArefKeyBase {

    private static final int X = 2;

    private static final int Y = 3;

    public ECDSArefPublicKey() {
        super("x", "y");
    }

    /**
     * x and y longer than 72 bytes must carry only zeros in front.
     */
    public ECDSArefPublicKey(int bits, int curvetype, byte[] x, byte[] y) {
        this();
        setHeader(bits, curvetype);
        fitBytes(X, x);
        fitBytes(Y, y);
    }

    public byte[] getX() {
        return bytes(X);
    }

    public byte[] getY() {
        return bytes(Y);
    }
}
