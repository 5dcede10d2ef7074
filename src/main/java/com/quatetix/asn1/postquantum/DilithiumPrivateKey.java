/*
 * Holds a security level, a key length and raw key bytes as an ASN.1 SEQUENCE of INTEGER, INTEGER
 * and OCTET STRING. A key can arrive as a sequence, as a tagged object, or as an OCTET STRING
 * whose content is itself the DER-encoded sequence. Each of these routes ends in the sequence
 * constructor, and toASN1Primitive writes the three values back in the same order.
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

/**
 * <pre>{@code
 * DilithiumPrivateKey ::= Sequence{
 *      securityLevel
 *      keyLength
 *      keyData
 * }
 * }</pre>
 */
public class DilithiumPrivateKey
        extends ASN1Object {

    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    public static DilithiumPrivateKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Null input yields null rather than an exception; any object that is not already an instance
     * is handed to ASN1Sequence.getInstance.
     */
    public static DilithiumPrivateKey getInstance(Object obj) {
        if (obj instanceof DilithiumPrivateKey) {
            return (DilithiumPrivateKey) obj;
        } else if (obj != null) {
            return new DilithiumPrivateKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public DilithiumPrivateKey(int securityLevel,
                               int keyLength,
                               byte[] keyData) {
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    public DilithiumPrivateKey(ASN1OctetString octetString) {
        this(ASN1Sequence.getInstance(octetString.getOctets()));
    }

    /**
     * Reads only the first three elements, casting each directly, so a different type raises
     * ClassCastException and anything after the third is ignored; intValue keeps only the low 32
     * bits of a larger INTEGER.
     */
    public DilithiumPrivateKey(ASN1Sequence seq) {
        Enumeration<?> e = seq.getObjects();
        securityLevel = ((ASN1Integer) e.nextElement()).getValue().intValue();
        keyLength = ((ASN1Integer) e.nextElement()).getValue().intValue();
        keyData = ((DEROctetString) e.nextElement()).getOctets();
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Returns the stored array itself, so a caller's changes appear in later encodings.
     */
    public byte[] getKeyData() {
        return keyData;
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
