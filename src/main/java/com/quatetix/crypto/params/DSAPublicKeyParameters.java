/*
 * DSA public key holding y. Each constructor marks the key public and passes on whichever of
 * device address, key index, key type and bit size it receives.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.DSAParameters;
import java.math.BigInteger;

public class DSAPublicKeyParameters extends DSAKeyParameters {
	private BigInteger y;

	public DSAPublicKeyParameters(BigInteger y, DSAParameters params) {
		super(false, params);
		this.y = y;
	}
	
	public DSAPublicKeyParameters(int bits,BigInteger y, DSAParameters params) {
		super(bits,false, params);
		this.y = y;
	}

	public DSAPublicKeyParameters(String hsmIP,BigInteger y, DSAParameters params) {
		super(hsmIP,false, params);
		this.y = y;
	}
	
	public DSAPublicKeyParameters(String hsmIP,int bits, BigInteger y, DSAParameters params) {
		super(hsmIP,bits,false, params);
		this.y = y;
	}
	
	public DSAPublicKeyParameters(String hsmIP,int keyIndex,int keyType,int bits, BigInteger y, DSAParameters params) {
		super(hsmIP,keyIndex,keyType,bits,false, params);
		this.y = y;
	}

	public BigInteger getY() {
		return y;
	}
}
