/*
 * Holds Ed25519 public key bytes copied from a caller's buffer and can wrap them in a DER sequence
 * of an algorithm identifier and a bit string. The two constructors differ in how they size the
 * copy: from a bit count, or from an explicit byte count.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.Arrays;

import java.io.IOException;

public final class BCEd25519PublicKeyParameters extends AsymmetricKeyParameter
{
	private int KEY_SIZE = 32;
	private byte[] data = new byte[KEY_SIZE];

    public BCEd25519PublicKeyParameters(int keyIndex, int keyType, int bits,boolean privateKey,byte[] buf, int off)
    {
        super(null,privateKey,keyIndex,keyType,bits);
        // The byte length rounds bits up: 255 bits gives (255+7)/8 = 32 bytes, and buf must hold
        // that many bytes from off.
        this.KEY_SIZE = (bits+7)/8;
        this.data = new byte[KEY_SIZE];
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }
    
    public BCEd25519PublicKeyParameters(byte[] buf, int off,int keysize)
    {
        super(false);
        this.KEY_SIZE = keysize;
        this.data = new byte[KEY_SIZE];
        System.arraycopy(buf, off, data, 0, KEY_SIZE);
    }
    
    public byte[] encode(){
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.101.112")));

        v.add(new DERBitString(data));

        try {
			return new DERSequence(v).getEncoded("DER");
		} catch (IOException e) {
			// An encoding failure returns null instead of throwing, so callers must check the
			// result.
			return null;
		}
    }

    public byte[] getEncoded()
    {
        // Returns a copy, so callers cannot change the stored key bytes.
        return Arrays.clone(data);
    }
}
