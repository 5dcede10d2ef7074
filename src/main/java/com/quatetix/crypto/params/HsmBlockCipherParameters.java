/*
 * Bundles what a device block-cipher call may need: one or two keys, an IV, a charset, or an id,
 * nonce and radix. Each constructor fills one combination and leaves the rest null or 0.
 * Constructors that take an IV clone it, so later changes to the caller's array do not reach it,
 * while charset and nonce are kept by reference.
 */
package com.quatetix.crypto.params;

import org.bouncycastle.crypto.CipherParameters;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

public class HsmBlockCipherParameters implements CipherParameters {
	private byte[] iv;
	private HsmSecretKeySpec key;
	private HsmSecretKeySpec key2;
	private byte[] charset;
	private int id;
	private byte[] nonce;
	private int radix;

	public HsmBlockCipherParameters(HsmSecretKeySpec key) {
		this.key=key;
	}

	public HsmBlockCipherParameters(byte[] iv, HsmSecretKeySpec key) {
		this.iv = iv.clone();
		this.key = key;
	}

	public HsmBlockCipherParameters(byte[] iv, HsmSecretKeySpec key, HsmSecretKeySpec key2) {
		this.iv = iv.clone();
		this.key = key;
		this.key2 = key2;
	}

	public HsmBlockCipherParameters(byte[] iv, byte[] charset, HsmSecretKeySpec key) {
		this.iv = iv.clone();
		this.key = key;
		this.charset = charset;
	}

	public HsmBlockCipherParameters(int id, byte[] nonce, int radix, HsmSecretKeySpec key) {
		this.id = id;
		this.key = key;
		this.nonce = nonce;
		this.radix = radix;
	}

	public byte[] getIv() {
		return iv;
	}

	public HsmSecretKeySpec getKey() {
		return key;
	}

	public HsmSecretKeySpec getKey2() {
		return key2;
	}

	public byte[] getCharset() {
		return charset;
	}

	public int getId() {
		return id;
	}

	public byte[] getNonce() {
		return nonce;
	}

	public int getRadix() {
		return radix;
	}
}
