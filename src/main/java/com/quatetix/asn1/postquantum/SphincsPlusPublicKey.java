/*
 * Holds a SPHINCS+ public key as four integer parameters plus raw key bytes, and converts it to
 * and from a DER SEQUENCE of four INTEGERs followed by one OCTET STRING. A key carried inside a
 * BIT STRING is unwrapped first and then parsed the same way. toASN1Primitive writes the fields in
 * the same order the sequence constructor reads them.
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

public class SphincsPlusPublicKey extends ASN1Object {
    private final int sphincsPlsMode;
    private final int securityLevel;
    private final int hashMode;
    private final int keyLength;
    private final byte[] keyData;

    /**
     * Reads the sequence from inside the tag, with explicit choosing whether the tag wraps it or
     * replaces its own tag.
     */
    public static SphincsPlusPublicKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Returns the argument itself when it already has this type, null for null, and otherwise
     * parses it as a sequence.
     */
    public static SphincsPlusPublicKey getInstance(Object obj) {
        if (obj instanceof SphincsPlusPublicKey) {
            return (SphincsPlusPublicKey) obj;
        }
        if (obj != null) {
            return new SphincsPlusPublicKey(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public SphincsPlusPublicKey(int sphincsPlsMode, int securityLevel, int hashMode, int keyLength, byte[] keyData) {
        this.sphincsPlsMode = sphincsPlsMode;
        this.securityLevel = securityLevel;
        this.hashMode = hashMode;
        this.keyLength = keyLength;
        this.keyData = keyData;
    }

    /**
     * The bit string's bytes must decode as the five-element sequence that the next constructor
     * parses.
     */
    public SphincsPlusPublicKey(ASN1BitString bitString) {
        this(ASN1Sequence.getInstance(bitString.getBytes()));
    }

    public SphincsPlusPublicKey(ASN1Sequence seq) {
        // Exactly five elements are required before any field is read or cast.
        if (seq.size() != 5)
            throw new IllegalArgumentException("The size of sequence must be 5");

        Enumeration<?> e = seq.getObjects();
        // Fields are read by position, so the first four must be INTEGERs in the order written by
        // toASN1Primitive.
        sphincsPlsMode = ((ASN1Integer) e.nextElement()).getValue().intValue();
        securityLevel = ((ASN1Integer) e.nextElement()).getValue().intValue();
        hashMode = ((ASN1Integer) e.nextElement()).getValue().intValue();
        keyLength = ((ASN1Integer) e.nextElement()).getValue().intValue();
        // The last element must be a DEROctetString instance, and any other class fails with a
        // ClassCastException.
        keyData = ((DEROctetString) e.nextElement()).getOctets();
    }

    public int getSphincsPlsMode() {
        return sphincsPlsMode;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public int getHashMode() {
        return hashMode;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order here mirrors the parsing constructor, which keeps encode and decode symmetric.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(sphincsPlsMode));
        v.add(new ASN1Integer(securityLevel));
        v.add(new ASN1Integer(hashMode));
        v.add(new ASN1Integer(keyLength));
        v.add(new DEROctetString(keyData));
        return new DERSequence(v);
    }
}
