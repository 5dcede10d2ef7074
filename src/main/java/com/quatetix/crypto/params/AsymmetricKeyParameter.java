/*
 * Holds the attributes shared by asymmetric keys used with the device: the private or public flag,
 * key index, key type, bit size and device address, read through the SwKeyParams getters. The
 * constructors chain so that each richer overload sets its extra fields after delegating, and any
 * field not passed stays 0 or null.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.CipherParameters;

public class AsymmetricKeyParameter implements CipherParameters,SwKeyParams {
    private boolean privateKey;
    private int keyIndex;
    private int keyType;
    private int bits;
    private String hsmIP;

    public AsymmetricKeyParameter(boolean privateKey) {
        this.privateKey = privateKey;
    }

    public AsymmetricKeyParameter(boolean privateKey, int bits) {
        this(privateKey);
        this.bits = bits;
    }
    
    public AsymmetricKeyParameter(String hsmIP,boolean privateKey) {
        this(privateKey);
        this.hsmIP=hsmIP;
    }

    public AsymmetricKeyParameter(String hsmIP,boolean privateKey, int bits) {
        this(privateKey,bits);
        this.hsmIP=hsmIP;
    }

    /**
     * Delegation runs privateKey first, then bits, then hsmIP, and only then sets keyIndex and
     * keyType.
     */
    public AsymmetricKeyParameter(String hsmIP,boolean privateKey, int keyIndex,int keyType,int bits) {
        this(hsmIP,privateKey,bits);
        this.keyIndex = keyIndex;
        this.keyType=keyType;
    }

    public boolean isPrivate() {
        return privateKey;
    }

	@Override
	public int getKeyIndex() {
		return keyIndex;
	}
	
	@Override
	public int getKeyType() {
		return keyType;
	}
	
	@Override
	public int getBits() {
		return bits;
	}
	@Override
	public String getHsmIP() {
		return hsmIP;
	}

}
