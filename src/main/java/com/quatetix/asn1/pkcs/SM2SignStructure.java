/*
 * Holds an SM2 signature's r and s and converts them between DER and BigInteger. SM2Signer encodes
 * through the public constructor and parses through getInstance, and the r, s order in
 * toASN1Primitive matches the parse order.
 */
package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;

/**
 * SM2 signature, GM/T 0009: SEQUENCE { r INTEGER, s INTEGER }.
 */
public class SM2SignStructure extends ASN1Object {
    private final ASN1Integer r;
    private final ASN1Integer s;

    public SM2SignStructure(BigInteger r, BigInteger s) {
        this.r = new ASN1Integer(r);
        this.s = new ASN1Integer(s);
    }

    private SM2SignStructure(ASN1Sequence seq) {
        // Requires exactly two elements; each must be an INTEGER or getInstance throws.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        this.r = ASN1Integer.getInstance(seq.getObjectAt(0));
        this.s = ASN1Integer.getInstance(seq.getObjectAt(1));
    }

    /**
     * Existing instances pass through and null gives null. DER bytes in a byte[] are parsed by
     * ASN1Sequence.getInstance, which SM2Signer.verify relies on.
     */
    public static SM2SignStructure getInstance(Object obj) {
        if (obj instanceof SM2SignStructure) {
            return (SM2SignStructure) obj;
        }
        return obj == null ? null : new SM2SignStructure(ASN1Sequence.getInstance(obj));
    }

    public BigInteger getR() {
        return r.getValue();
    }

    public BigInteger getS() {
        return s.getValue();
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(r);
        v.add(s);
        return new DERSequence(v);
    }
}
