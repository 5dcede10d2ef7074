/*
 * Holds a security level, a key length and raw key bytes as an ASN.1 SEQUENCE of INTEGER, INTEGER
 * and OCTET STRING. The input can be a sequence, a tagged object, or a BIT STRING whose bytes hold
 * the DER-encoded sequence. toASN1Primitive returns only the bare sequence. To read that encoding
 * back through the bit-string constructor, a caller must first wrap it in a BIT STRING.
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
 * DilithiumPublicKey ::= BitString Sequence{
 *      level          ASN1Integer,
 *      length         ASN1Integer,
 *      key            DEROctetString
 * }
 * }</pre>
 */
public class DilithiumPublicKey extends ASN1Object {
    private final int securityLevel;
    private final int keyLength;
    private final byte[] keyData;

    public static DilithiumPublicKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static DilithiumPublicKey getInstance(Object obj) {
        if (obj instanceof DilithiumPublicKey) {
            return (DilithiumPublicKey) obj;
        } else if (obj != null) {
            return new DilithiumPublicKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public DilithiumPublicKey(int securityLevel,
                              int keyLength,
                              byte[] keyData) {
        this.securityLevel = securityLevel;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    public DilithiumPublicKey(ASN1BitString bitString) {
        this(ASN1Sequence.getInstance(bitString.getBytes()));
    }

    /**
     * Takes the first three elements by position with unchecked casts; anything after the third is
     * not read, and keyLength is never compared with the size of keyData.
     */
    public DilithiumPublicKey(ASN1Sequence seq) {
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
     * Returns the stored array itself, and the constructors also keep the array they are given, so
     * a caller's changes show up in later encodings.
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
