/*
 * Adds Bouncy Castle DSA domain parameters to the shared asymmetric key attributes. Overloads
 * without an explicit bit count take it from the bit length of p, so a 2048-bit p gives bits 2048.
 * Those overloads read params at once, so a null params fails there.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.params.DSAParameters;

public class DSAKeyParameters extends AsymmetricKeyParameter {
	private DSAParameters params;

	public DSAKeyParameters(boolean isPrivate, DSAParameters params) {
		super(isPrivate, params.getP().bitLength());
		this.params = params;
	}
	
	public DSAKeyParameters(int bits, boolean isPrivate, DSAParameters params) {
		super(isPrivate, bits);
		this.params = params;
	}

	public DSAKeyParameters(String hsmIP, boolean isPrivate, DSAParameters params) {
		super(hsmIP,isPrivate, params.getP().bitLength());
		this.params = params;
	}
	
	public DSAKeyParameters(String hsmIP, int bits, boolean isPrivate, DSAParameters params) {
		super(hsmIP,isPrivate, bits);
		this.params = params;
	}

	public DSAKeyParameters(String hsmIP,int keyIndex,int keyType,int bits, boolean isPrivate, DSAParameters params) {
		super(hsmIP,isPrivate, keyIndex, keyType, bits);
		this.params = params;
	}

	public DSAParameters getParameters() {
		return params;
	}
}
