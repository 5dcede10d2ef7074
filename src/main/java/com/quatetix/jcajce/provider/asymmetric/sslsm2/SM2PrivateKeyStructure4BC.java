/*
 * Models an SM2 private key as an ASN.1 SEQUENCE with version 1 first, the private key second,
 * then an optional explicit [0] parameters element and an optional explicit [1] public-key bit
 * string. Constructors build the sequence, and the getters read it back by position or by tag.
 * getKey accepts both an octet-string and an integer key. The static factories return
 * SM2PrivateKeyStructure rather than this class.
 */
package com.quatetix.jcajce.provider.asymmetric.sslsm2;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import com.quatetix.asn1.pkcs.SM2PrivateKeyStructure;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;
import java.util.Enumeration;

public class SM2PrivateKeyStructure4BC extends ASN1Object {
	private ASN1Sequence seq;

    public static SM2PrivateKeyStructure getInstance(
            ASN1TaggedObject  obj,
            boolean            explicit)
    {
        // Unwraps the tagged object into a sequence, using the explicit flag to pick explicit or
        // implicit tagging, then hands it to the general factory.
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static SM2PrivateKeyStructure getInstance(
            Object  obj)
    {
        // An existing instance is returned as is, other non-null input is parsed as a sequence,
        // and null gives null.
        if (obj instanceof SM2PrivateKeyStructure)
        {
            return (SM2PrivateKeyStructure)obj;
        }

        if (obj != null)
        {
            return new SM2PrivateKeyStructure(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * Wraps the sequence without checking its layout; getKey later assumes element 1 is the key.
     */
    public SM2PrivateKeyStructure4BC(ASN1Sequence seq)
    {
        this.seq = seq;
    }
    
    /**
     * Stores the key as an INTEGER, with no parameters or public key.
     */
    public SM2PrivateKeyStructure4BC(BigInteger key)
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        v.add(new ASN1Integer(1));
        v.add(new ASN1Integer(key));

        seq = new DERSequence(v);
    }

    public SM2PrivateKeyStructure4BC(
        BigInteger key,
        ASN1Encodable  parameters)
    {
        // Builds the octet-string form without a public key.
        this(key, null, parameters);
    }

    /**
     * 私钥以固定32字节长度的OCTET STRING编码
     */
    public SM2PrivateKeyStructure4BC(
        BigInteger key,
        DERBitString    publicKey,
        ASN1Encodable   parameters)
    {
        ASN1EncodableVector  v = new ASN1EncodableVector();

        v.add(new ASN1Integer(1));
        // The copy takes exactly 32 bytes from the helper's output, so the encoded key always has
        // that fixed length.
        byte[] tmp = new byte[32];
        System.arraycopy(BigIntegerUitl.asUnsigned32ByteArray(key), 0, tmp, 0, 32);
        v.add(new DEROctetString(tmp));

        // Parameters are added before the public key, keeping tag [0] ahead of tag [1] in the
        // sequence.
        if (parameters != null)
        {
            v.add(new DERTaggedObject(true, 0, parameters));
        }

        if (publicKey != null)
        {
            v.add(new DERTaggedObject(true, 1, publicKey));
        }

        seq = new DERSequence(v);
    }

    public BigInteger getKey()
    {
        // Element 0 is the version, so the key always sits at index 1.
        ASN1Encodable keyObj = seq.getObjectAt(1);
        if (keyObj instanceof DEROctetString)
        {
            // Reads the octets as an unsigned magnitude, so a key whose first byte is 0x80 or
            // above still comes back positive.
            return new BigInteger(1, ((DEROctetString)keyObj).getOctets());
        }
        // Any other element type at index 1 raises ClassCastException.
        ASN1Integer key = (ASN1Integer)keyObj;
        return key.getValue();
    }

    public DERBitString getPublicKey()
    {
        // Returns null when the sequence has no [1] element.
        return (DERBitString)getObjectInTag(1);
    }

    public ASN1Object getParameters()
    {
        return getObjectInTag(0);
    }

    private ASN1Object getObjectInTag(
        int tagNo)
    {
        // Scans the whole sequence and skips untagged elements. The first element with a matching
        // tag number wins.
        Enumeration      e = seq.getObjects();

        while (e.hasMoreElements())
        {
            Object obj = e.nextElement();
            if (obj instanceof ASN1TaggedObject)
            {    
                ASN1TaggedObject tag = (ASN1TaggedObject)obj;

                if (tag.getTagNo() == tagNo)
                {
                    // Returns the content inside the explicit tag, not the tagged wrapper.
                    return tag.getExplicitBaseObject();
                }
            }
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return seq; 
    }

	@Override
	public int hashCode() {
		return 0;
	}

}
