/*
 * Carries an RSA private key with its CRT values, either naming a device key by index and type or
 * standing for a key outside the device. Both constructors mark it private and give the base class
 * the private exponent as its exponent.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

/**
 * An RSA private key with its CRT values; for a key held by the device, keyIndex and keyType name
 * it.
 */
public class RSAPrivateCrtKeyParameters
    extends RSAKeyParameters
{
    /**
     * The public exponent is kept here because the base class's exponent slot holds the private
     * exponent.
     */
    private BigInteger  e;
    private BigInteger  p;
    private BigInteger  q;
    private BigInteger  dP;
    private BigInteger  dQ;
    private BigInteger  qInv;

    public RSAPrivateCrtKeyParameters(
        String      hsmIP,
        int         keyIndex,
        int         keyType,
        int         bits,
        BigInteger  modulus,
        BigInteger  publicExponent,
        BigInteger  privateExponent,
        BigInteger  p,
        BigInteger  q,
        BigInteger  dP,
        BigInteger  dQ,
        BigInteger  qInv)
    {
        super(hsmIP, keyIndex, keyType, bits, true, modulus, privateExponent);
        this.e = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public RSAPrivateCrtKeyParameters(
        String      hsmIP,
        int         bits,
        BigInteger  modulus,
        BigInteger  publicExponent,
        BigInteger  privateExponent,
        BigInteger  p,
        BigInteger  q,
        BigInteger  dP,
        BigInteger  dQ,
        BigInteger  qInv)
    {
        // Without an index and type, this is the form for a key that the device does not hold.
        super(hsmIP, bits, true, modulus, privateExponent);
        this.e = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }
}
