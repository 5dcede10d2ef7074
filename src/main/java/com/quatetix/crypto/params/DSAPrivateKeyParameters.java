/*
 * DSA private key holding the secret x. Each constructor marks the key private and passes on
 * whichever of device address, key index, key type and bit size it receives.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.DSAParameters;
import java.math.BigInteger;

public class DSAPrivateKeyParameters extends DSAKeyParameters {
	private BigInteger x;

	public DSAPrivateKeyParameters(BigInteger x, DSAParameters params) {
		super(true, params);
		this.x = x;
	}
	
	public DSAPrivateKeyParameters(int bits,BigInteger x, DSAParameters params) {
		super(bits,true, params);
		this.x = x;
	}

	public DSAPrivateKeyParameters(String hsmIP,BigInteger x, DSAParameters params) {
		super(hsmIP,true, params);
		this.x = x;
	}
	
	public DSAPrivateKeyParameters(String hsmIP,int bits, BigInteger x, DSAParameters params) {
		super(hsmIP,bits,true, params);
		this.x = x;
	}
	
	public DSAPrivateKeyParameters(String hsmIP,int keyIndex,int keyType,int bits,BigInteger x, DSAParameters params) {
		super(hsmIP,keyIndex,keyType,bits,true, params);
		this.x = x;
	}

	public BigInteger getX() {
		return x;
	}
}
