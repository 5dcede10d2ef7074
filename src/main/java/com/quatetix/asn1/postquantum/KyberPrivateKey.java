/*
 * Carries a security level, a key length and key bytes in an ASN.1 SEQUENCE of INTEGER, INTEGER,
 * OCTET STRING. Input may be an existing instance, a sequence, a tagged object, or an OCTET STRING
 * that wraps the encoded sequence. Every route other than an existing instance ends in the
 * sequence constructor, and toASN1Primitive writes the values back in the order they were read.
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
 * KyberPrivateKey ::= Sequence{
 *      securityLevel
 *      keyLength
 *      keyData
 * }
 * }</pre>
 */
public class KyberPrivateKey extends ASN1Object {

    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    public static KyberPrivateKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static KyberPrivateKey getInstance(Object obj) {
        if (obj instanceof KyberPrivateKey) {
            return (KyberPrivateKey) obj;
        } else if (obj != null) {
            return new KyberPrivateKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public KyberPrivateKey(int securityLevel,
                           int keyLength,
                           byte[] keyData) {
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The OCTET STRING's content is parsed as a whole DER sequence, so it must hold the
     * three-field encoding rather than the bare key bytes.
     */
    public KyberPrivateKey(ASN1OctetString octetString) {
        this(ASN1Sequence.getInstance(octetString.getOctets()));
    }

    /**
     * Casts without type checks, so the first three elements must be INTEGER, INTEGER, OCTET
     * STRING in that order; keyLength is taken as given and never compared with the size of
     * keyData.
     */
    public KyberPrivateKey(ASN1Sequence seq) {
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
     * Hands out the stored array itself rather than a copy, so modifying it alters what
     * toASN1Primitive writes.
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
