/*
 * Carries a security level, a key length and key bytes in an ASN.1 SEQUENCE of INTEGER, INTEGER,
 * OCTET STRING. It can be built from an existing instance, a sequence, a tagged object, or the
 * bytes of a BIT STRING that hold the encoded sequence. toASN1Primitive produces only the bare
 * sequence, so storing it in bit-string form is left to the caller.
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

/**
 * <pre>{@code
 * KyberPublicKey ::= BitString Sequence{
 *      level          ASN1Integer,
 *      length         ASN1Integer,
 *      key            DEROctetString
 * }
 * }</pre>
 */
public class KyberPublicKey extends ASN1Object {
    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    public static KyberPublicKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static KyberPublicKey getInstance(Object obj) {
        if (obj instanceof KyberPublicKey) {
            return (KyberPublicKey) obj;
        } else if (obj != null) {
            return new KyberPublicKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public KyberPublicKey(int securityLevel,
                          int keyLength,
                          byte[] keyData) {
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The BIT STRING's bytes are parsed as a complete DER sequence, so they must hold the
     * three-field encoding, not the raw key.
     */
    public KyberPublicKey(ASN1BitString bitString) {
        this(ASN1Sequence.getInstance(bitString.getBytes()));
    }

    /**
     * Reads the first three elements by position with direct casts; a wrong type raises
     * ClassCastException, and values beyond int range keep only their low 32 bits.
     */
    public KyberPublicKey(ASN1Sequence seq) {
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
     * Returns the stored array itself rather than a copy, so changes made through it reach later
     * encodings.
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
