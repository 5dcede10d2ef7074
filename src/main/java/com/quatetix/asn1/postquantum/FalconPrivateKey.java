/*
 * Stores a security level, a key length and key bytes as a DER SEQUENCE of INTEGER, INTEGER and
 * OCTET STRING. It can be parsed from a sequence, a tagged object or an OCTET STRING that carries
 * the encoded sequence. No getters are declared, so the three values leave an instance only
 * through toASN1Primitive.
 */
package com.quatetix.asn1.postquantum;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.util.Enumeration;

public class FalconPrivateKey extends ASN1Object {

    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    public static FalconPrivateKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Returns null for null input and reuses an existing instance; any other object must be
     * convertible by ASN1Sequence.getInstance.
     */
    public static FalconPrivateKey getInstance(Object obj) {
        if (obj instanceof FalconPrivateKey) {
            return (FalconPrivateKey) obj;
        } else if (obj != null) {
            return new FalconPrivateKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public FalconPrivateKey(int securityLevel,
                            int keyLength,
                            byte[] keyData) {
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    public FalconPrivateKey(ASN1OctetString octetString) {
        this(ASN1Sequence.getInstance(octetString.getOctets()));
    }

    /**
     * Casts the first three elements directly, so the sequence must begin INTEGER, INTEGER, OCTET
     * STRING; a level or length beyond int range is cut to its low 32 bits.
     */
    public FalconPrivateKey(ASN1Sequence seq) {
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
