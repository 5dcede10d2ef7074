/*
 * Adds an RSA modulus and exponent to the shared asymmetric key attributes, with an optional key
 * label. Whether the exponent is the public or the private one follows the isPrivate flag given to
 * the constructor. The constructors differ only in which of device address, key index, key type,
 * bit size and label they record. Unset values stay 0 or null, and bits is never derived from the
 * modulus.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;

public class RSAKeyParameters
    extends AsymmetricKeyParameter
{
    private BigInteger      modulus;
    private BigInteger      exponent;
    private String         keyLabel;
    
    public RSAKeyParameters(
        int       bits,
        boolean   isPrivate,
        BigInteger  modulus,
        BigInteger  exponent)
    {
        super(isPrivate, bits);
        this.modulus = modulus;
        this.exponent = exponent;
    }
    
    public RSAKeyParameters(
            String    hsmIP,
    		int       bits,
            boolean   isPrivate,
            BigInteger  modulus,
            BigInteger  exponent)
    {
        super(hsmIP,isPrivate, bits);
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public RSAKeyParameters(
    		boolean   isPrivate,
    		BigInteger  modulus,
    		BigInteger  exponent)
    {
    	// bits stays 0 here, even though the modulus is supplied.
    	super(isPrivate);
    	this.modulus = modulus;
    	this.exponent = exponent;
    }

    public RSAKeyParameters(
    		String    hsmIP,
    		boolean   isPrivate,
    		BigInteger  modulus,
    		BigInteger  exponent)
    {
    	super(hsmIP,isPrivate);
    	this.modulus = modulus;
    	this.exponent = exponent;
    }

    public RSAKeyParameters(
    		String    hsmIP,
    		int       keyIndex,
    		int       keyType,
    		int       bits,
    		boolean   isPrivate,
    		BigInteger  modulus,
    		BigInteger  exponent)
    {
    	super(hsmIP,isPrivate,keyIndex,keyType,bits);
    	this.exponent = exponent;
    	this.modulus = modulus;
    }
    
    /**
     * The only constructor that sets keyLabel; for keys built any other way, getKeyLabel returns
     * null.
     */
    public RSAKeyParameters(
    	String	hsmIP,
    	int		keyIndex,
    	String	keyLabel,
    	int		keyType,
    	int		bits,
    	boolean	isPrivate,
    	BigInteger	modulus,
    	BigInteger	exponent)
    {
    	super(hsmIP,isPrivate,keyIndex,keyType,bits);
    	this.keyLabel=keyLabel;
    	this.exponent = exponent;
    	this.modulus = modulus;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getExponent()
    {
        return exponent;
    }
    public String getKeyLabel() {
		return keyLabel;
	}
}
