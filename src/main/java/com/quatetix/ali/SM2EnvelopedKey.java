/*
 * Models a four-field ASN.1 SEQUENCE holding an algorithm identifier, an SM2 ciphertext structure
 * and two BIT STRINGs. The sequence constructor reads these by position and toASN1Primitive writes
 * them back in the same order, so a parsed object re-encodes with the same field layout. The
 * getInstance factories accept an existing instance or an ASN1Sequence, and AliTool reads the
 * parsed fields through the getters.
 */
package com.quatetix.ali;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import com.quatetix.asn1.pkcs.SM2CipherStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

/**
 * <pre>{@code
 *  SM2EnvelopedKey ::= SEQUENCE {
 *     symAlgId               AlgorithmIdentifier,
 *     symEncryptedKey        SM2CipherStructure,  完整密文结构
 *     sm2PublicKey           BIT STRING,          密钥对公钥
 *     sm2EncryptedPrivateKey BIT STRING }         密钥对私钥
 * }</pre>
 */
public class SM2EnvelopedKey
        extends ASN1Object {
    private AlgorithmIdentifier symAlgId;
    private SM2CipherStructure symEncryptedKey;
    private DERBitString sm2PublicKey;
    private DERBitString sm2EncryptedPrivateKey;

    public static SM2EnvelopedKey getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Returns the argument itself when it is already an instance and wraps any ASN1Sequence. A
     * null argument reaches obj.getClass() and throws NullPointerException, not the
     * IllegalArgumentException.
     */
    public static SM2EnvelopedKey getInstance(Object obj) {
        if (obj instanceof SM2EnvelopedKey) {
            return (SM2EnvelopedKey) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new SM2EnvelopedKey((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public SM2EnvelopedKey(AlgorithmIdentifier symAlgId, SM2CipherStructure symEncryptedKey, DERBitString sm2PublicKey, DERBitString sm2EncryptedPrivateKey) {
        this.symAlgId = symAlgId;
        this.symEncryptedKey = symEncryptedKey;
        this.sm2PublicKey = sm2PublicKey;
        this.sm2EncryptedPrivateKey = sm2EncryptedPrivateKey;
    }

    /**
     * The raw bytes are wrapped as BIT STRINGs with no unused bits, so both keys are stored as
     * whole bytes.
     */
    public SM2EnvelopedKey(AlgorithmIdentifier symAlgId, SM2CipherStructure symEncryptedKey, byte[] sm2PublicKey, byte[] sm2EncryptedPrivateKey) {
        this.symAlgId = symAlgId;
        this.symEncryptedKey = symEncryptedKey;
        this.sm2PublicKey = new DERBitString(sm2PublicKey);
        this.sm2EncryptedPrivateKey = new DERBitString(sm2EncryptedPrivateKey);
    }

    /**
     * Demands exactly four elements and reads them strictly in declaration order; an element of
     * the wrong kind at a position is refused by the factory for the type expected there.
     */
    public SM2EnvelopedKey(ASN1Sequence seq) {
        if (seq.size() != 4) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        Enumeration<?> e = seq.getObjects();
        symAlgId = AlgorithmIdentifier.getInstance(e.nextElement());
        symEncryptedKey = SM2CipherStructure.getInstance(e.nextElement());
        // DERBitString.convert turns whatever bit-string form the parser produced into a
        // DERBitString, so the field type is the same whichever constructor built the object.
        sm2PublicKey = DERBitString.convert(DERBitString.getInstance(e.nextElement()));
        sm2EncryptedPrivateKey = DERBitString.convert(DERBitString.getInstance(e.nextElement()));
    }

    public AlgorithmIdentifier getSymAlgId() {
        return symAlgId;
    }

    public SM2CipherStructure getSymEncryptedKey() {
        return symEncryptedKey;
    }

    public DERBitString getSm2PublicKey() {
        return sm2PublicKey;
    }

    public DERBitString getSm2EncryptedPrivateKey() {
        return sm2EncryptedPrivateKey;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(symAlgId);
        v.add(symEncryptedKey);
        v.add(sm2PublicKey);
        v.add(sm2EncryptedPrivateKey);
        return new DERSequence(v);
    }
}
