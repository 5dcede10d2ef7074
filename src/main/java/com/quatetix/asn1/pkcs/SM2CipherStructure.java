/*
 * Holds one SM2 ciphertext as four ASN.1 values and converts it between DER and Java values. The
 * public constructor or getInstance fill it, the getters unwrap it, and toASN1Primitive writes the
 * same x, y, M, C order back. Both SM2 engines build it after encryption and parse it before
 * decryption.
 */
package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;

/**
 * SM2 ciphertext, GM/T 0009: SEQUENCE { x INTEGER, y INTEGER, hash OCTET STRING, cipherText OCTET STRING }.
 * M is the SM3 hash, C the encrypted data.
 */
public class SM2CipherStructure extends ASN1Object {
    /**
     * Coordinates of the point C1. As INTEGERs they encode minimally, so a coordinate whose top
     * bit is set gains a leading zero byte in DER.
     */
    private final ASN1Integer x;
    private final ASN1Integer y;
    private final ASN1OctetString m;
    private final ASN1OctetString c;

    public SM2CipherStructure(BigInteger x, BigInteger y, byte[] m, byte[] c) {
        this.x = new ASN1Integer(x);
        this.y = new ASN1Integer(y);
        this.m = new DEROctetString(m);
        this.c = new DEROctetString(c);
    }

    /**
     * Requires exactly four elements; each getInstance below throws IllegalArgumentException on an
     * element of the wrong type.
     */
    private SM2CipherStructure(ASN1Sequence seq) {
        if (seq.size() != 4) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.x = ASN1Integer.getInstance(seq.getObjectAt(0));
        this.y = ASN1Integer.getInstance(seq.getObjectAt(1));
        this.m = ASN1OctetString.getInstance(seq.getObjectAt(2));
        this.c = ASN1OctetString.getInstance(seq.getObjectAt(3));
    }

    /**
     * Returns an existing instance as is and null as null; anything else is parsed as a sequence.
     */
    public static SM2CipherStructure getInstance(Object obj) {
        if (obj instanceof SM2CipherStructure) {
            return (SM2CipherStructure) obj;
        }
        return obj == null ? null : new SM2CipherStructure(ASN1Sequence.getInstance(obj));
    }

    /**
     * A byte[] argument picks this overload; malformed bytes make ASN1Sequence.getInstance throw.
     */
    public static SM2CipherStructure getInstance(byte[] encoded) {
        return new SM2CipherStructure(ASN1Sequence.getInstance(encoded));
    }

    public BigInteger getX() {
        return x.getValue();
    }

    public BigInteger getY() {
        return y.getValue();
    }

    public byte[] getM() {
        return m.getOctets();
    }

    public byte[] getC() {
        return c.getOctets();
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(4);
        v.add(x);
        v.add(y);
        v.add(m);
        v.add(c);
        return new DERSequence(v);
    }
}
