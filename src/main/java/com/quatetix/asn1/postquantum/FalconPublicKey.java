/*
 * Stores a security level, a key length and key bytes as a DER SEQUENCE of INTEGER, INTEGER and
 * OCTET STRING, taken from a sequence, a tagged object or the bytes of a BIT STRING. No getters
 * are declared, so the values are read back only by encoding through toASN1Primitive.
 */
package com.quatetix.asn1.postquantum;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.util.Enumeration;

public class FalconPublicKey extends ASN1Object {

    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    public static FalconPublicKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static FalconPublicKey getInstance(Object obj) {
        if (obj instanceof FalconPublicKey) {
            return (FalconPublicKey) obj;
        } else if (obj != null) {
            return new FalconPublicKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public FalconPublicKey(int securityLevel,
                           int keyLength,
                           byte[] keyData) {
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The BIT STRING content must itself be a complete DER sequence, but toASN1Primitive emits
     * that sequence without the wrapper, so a round trip needs the caller to add it.
     */
    public FalconPublicKey(ASN1BitString bitString) {
        this(ASN1Sequence.getInstance(bitString.getBytes()));
    }

    /**
     * The first three elements are cast without checks, and any element past the third is never
     * read.
     */
    public FalconPublicKey(ASN1Sequence seq) {
        Enumeration<?> e = seq.getObjects();
        securityLevel = ((ASN1Integer) e.nextElement()).getValue().intValue();
        keyLength = ((ASN1Integer) e.nextElement()).getValue().intValue();
        keyData = ((DEROctetString) e.nextElement()).getOctets();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(securityLevel));
        v.add(new ASN1Integer(keyLength));
        v.add(new DEROctetString(keyData));
        return new DERSequence(v);
    }
}
