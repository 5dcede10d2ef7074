/*
 * Holds SM2 key coordinates x and y together with the shared asymmetric attributes, and can
 * present them as a java.security ECPoint. The constructors differ only in which of device
 * address, key index, key type and bit size they also record.
 */
package com.quatetix.crypto.params;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * SM2 key parameter.
 */
public class SM2KeyParameters extends AsymmetricKeyParameter
{
        
    private BigInteger x;
    private BigInteger y;
    
    public SM2KeyParameters(
    		int bits,
            boolean                 isPrivateKey,
            BigInteger x,
            BigInteger y)
    {
        super(isPrivateKey, bits);
        
        this.x             = x;
        this.y             = y;
    }
    
    public SM2KeyParameters(
    		String ip,
    		int bits,
    		boolean                 isPrivateKey,
    		BigInteger x,
    		BigInteger y)
    {
    	super(ip,isPrivateKey, bits);
    	
    	this.x             = x;
    	this.y             = y;
    }

    
    public SM2KeyParameters(
    		String ip,
    		int keyIndex,
    		int keyType,
    		int bits,
    		boolean                 isPrivateKey,
    		BigInteger x,
    		BigInteger y)
    {
    	super(ip, isPrivateKey, keyIndex, keyType, bits);
    	
    	this.x             = x;
    	this.y             = y;
    }

	public BigInteger getX() {
		return x;
	}

	public BigInteger getY() {
		return y;
	}

	/**
	 * Builds a new ECPoint only when both coordinates are set; if either is null it returns null
	 * rather than letting the ECPoint constructor throw.
	 */
	public ECPoint getW() {	
		if(this.x!=null&&this.y!=null){
			return  new ECPoint(x,y);
		} 
		return null;
	}
    
}
