/*
 * Keeps an SM2 public key as the 65 bytes 04 || X || Y and converts it to and from a BIT STRING, a
 * bare byte form and a JCA ECPoint. Every constructor path ends with a 65-byte array starting with
 * 0x04.
 */
package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.util.Arrays;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * SM2 public key: a BIT STRING holding the uncompressed point 04 || X || Y (32 bytes each).
 */
public class SM2PublicKeyStructure extends ASN1Object {
    private final byte[] point;

    public SM2PublicKeyStructure(ASN1BitString publicKey) {
        this.point = publicKey.getOctets();
        // Only the uncompressed form is accepted: a 33-byte compressed point or a bare 64-byte X
        // || Y is rejected.
        if (point.length != 65 || point[0] != 0x04) {
            throw new IllegalArgumentException("not an uncompressed SM2 point");
        }
    }

    public SM2PublicKeyStructure(ECPoint q) {
        this.point = new byte[65];
        point[0] = 0x04;
        System.arraycopy(com.quatetix.util.BigIntegerUitl.asUnsigned32ByteArray(q.getAffineX()), 0, point, 1, 32);
        System.arraycopy(com.quatetix.util.BigIntegerUitl.asUnsigned32ByteArray(q.getAffineY()), 0, point, 33, 32);
    }

    /**
     * Reads a DER BIT STRING, or else the bare point 04 || X || Y.
     */
    public static SM2PublicKeyStructure getInstance(byte[] encoded) {
        // 0x03 is the DER BIT STRING tag. Anything else, such as a raw point starting 0x04, is
        // wrapped in a BIT STRING so the constructor still validates it.
        if (encoded != null && encoded.length > 0 && encoded[0] == 0x03) {
            return new SM2PublicKeyStructure(ASN1BitString.getInstance(encoded));
        }
        return new SM2PublicKeyStructure(new DERBitString(encoded));
    }

    public ECPoint getQ() {
        // Coordinates are read unsigned, so a top byte of 0x80 or above stays positive.
        return new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(point, 33, 65)));
    }

    /**
     * The uncompressed point 04 || X || Y.
     */
    public byte[] getPublicKey() {
        return point.clone();
    }

    public ASN1Primitive toASN1Primitive() {
        return new DERBitString(point);
    }
}
