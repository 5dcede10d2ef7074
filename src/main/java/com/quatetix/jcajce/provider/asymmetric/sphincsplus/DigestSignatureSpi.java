/*
 * Signs and verifies SPHINCS+ signatures by hashing the message in software and sending only the
 * final hash to a hardware security module. engineInitSign or engineInitVerify copies the JCE
 * key's fields into a device reference key, records the HSM address and resets the digest.
 * engineUpdate feeds message bytes into the digest, and engineSign or engineVerify finishes it and
 * hands the hash to the device. The nested subclasses differ only in the digest they pass to the
 * constructor.
 */
package com.quatetix.jcajce.provider.asymmetric.sphincsplus;

import org.bouncycastle.crypto.Digest;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

/**
 * 
 * 基于摘要生成签名
 * 
 */
public class DigestSignatureSpi extends SignatureSpi {

	/**
	 * Collects message bytes between init and sign or verify; the doFinal in engineSign and
	 * engineVerify also resets it, ready for the next message.
	 */
	private Digest digest;

	/**
	 * Set only by engineInitSign and read by engineSign, so signing needs a prior engineInitSign
	 * on this instance.
	 */
	private SphincsPlusRefPrivateKey refPrivateKey;

	/**
	 * Set only by engineInitVerify and read by engineVerify.
	 */
	private SphincsPlusRefPublicKey refPublicKey;
	
	/**
	 * HSM address passed with each device call; whichever init ran last, sign or verify, decides
	 * its value.
	 */
	private String hsmIP;

	protected DigestSignatureSpi(Digest digest) {
		this.digest = digest;
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		// Only this provider's key type carries the mode, level and hash fields the device needs;
		// any other PublicKey, or null, is rejected.
		if (!(publicKey instanceof JCESphincsPlusPublicKey)) {
			throw new InvalidKeyException("must be JCESphincsPlusPublicKey");
		}
		JCESphincsPlusPublicKey jcePublicKey = (JCESphincsPlusPublicKey) publicKey;
		int sphincsPlusMode = jcePublicKey.getSphincsPulsMode();
		int securityLevel = jcePublicKey.getSecurityLevel();
		int hashMode = jcePublicKey.getHashMode();
		int keyLength = jcePublicKey.getKeyLength();
		byte[] keyData = jcePublicKey.getKeyData();
		// The device works with its own reference key type, so each parameter and the key bytes
		// are copied across one by one.
		this.refPublicKey = new SphincsPlusRefPublicKey(sphincsPlusMode, securityLevel, hashMode, keyLength, keyData);
		this.hsmIP = jcePublicKey.getHsmIP();
		// Discards bytes left over from an earlier, unfinished message, so only data fed after
		// this init is verified.
		this.digest.reset();
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (!(privateKey instanceof JCESphincsPlusPrivateKey)) {
			throw new InvalidKeyException("must be JCESphincsPlusPrivateKey");
		}
		JCESphincsPlusPrivateKey jcePrivateKey = (JCESphincsPlusPrivateKey) privateKey;
		int sphincsPlusMode = jcePrivateKey.getSphincsPulsMode();
		int securityLevel = jcePrivateKey.getSecurityLevel();
		int hashMode = jcePrivateKey.getHashMode();
		int keyLength = jcePrivateKey.getKeyLength();
		byte[] keyData = jcePrivateKey.getKeyData();
		// Same copying as for verification, into the device's private reference type.
		this.refPrivateKey = new SphincsPlusRefPrivateKey(sphincsPlusMode, securityLevel, hashMode, keyLength, keyData);
		this.hsmIP = jcePrivateKey.getHsmIP();
		this.digest.reset();
	}

	/**
	 * No parameters are accepted; both overloads throw UnsupportedOperationException.
	 */
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new UnsupportedOperationException("not supported this function");
	}

	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		throw new UnsupportedOperationException("not supported this function");
	}

	/**
	 * Returns null for any name: no parameters are exposed.
	 */
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		return null;
	}

	protected void engineUpdate(byte b) throws SignatureException {
		this.digest.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		this.digest.update(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException {
		// The buffer is sized by the digest: 32 bytes for SHA-256, 48 for SHA-384, 64 for SHA-512.
		// With NullDigest the size equals the bytes fed so far, e.g. 100 after a 100-byte message,
		// so the raw message itself goes to the device.
		byte[] hash = new byte[this.digest.getDigestSize()];
		this.digest.doFinal(hash, 0);
		ISDSCrypto device;
		try {
			// A device instance is fetched on each call; failures here and in the signing call
			// surface as unchecked RuntimeCryptoException, not SignatureException.
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception ex) {
			throw new RuntimeCryptoException("Get HSM device instance error", ex);
		}
		byte[] signature;
		try {
			signature = device.sphincsPlusSign(this.refPrivateKey, hash, this.hsmIP);
		} catch (CryptoException e) {
			throw new RuntimeCryptoException("signature error", e);
		}
		return signature;
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		// Hashing mirrors engineSign, so signer and verifier must use the same subclass for the
		// hashes to match.
		byte[] hash = new byte[this.digest.getDigestSize()];
		this.digest.doFinal(hash, 0);
		ISDSCrypto device;
		try {
			device = SwxaDeviceFactory.getInstance();
		} catch (Exception ex) {
			throw new RuntimeCryptoException("Get HSM device instance error", ex);
		}
		boolean verify;
		try {
			// The device's boolean is returned as is; only a device error raises an exception.
			verify = device.sphincsPlusVerify(this.refPublicKey, hash, sigBytes, this.hsmIP);
		} catch (CryptoException e) {
			throw new RuntimeCryptoException("verify signature error", e);
		}
		return verify;
	}

	/**
	 * 使用HSM实现 NullDigest
	 * 
	 */
	public static class NoneWithSphincsPlus extends DigestSignatureSpi {

		public NoneWithSphincsPlus() {
			super(new NullDigest());
		}
	}

	/**
	 * 使用HSM实现 SHA256Digest
	 * 
	 */
	public static class SHA256WithSphincsPlus extends DigestSignatureSpi {

		public SHA256WithSphincsPlus() {
			super(new SHA256Digest());
		}
	}

	/**
	 * 使用HSM实现 SHA384Digest
	 * 
	 */
	public static class SHA384WithSphincsPlus extends DigestSignatureSpi {

		public SHA384WithSphincsPlus() {
			super(new SHA384Digest());
		}
	}

	/**
	 * 使用HSM实现 SHA512Digest
	 * 
	 */
	public static class SHA512WithSphincsPlus extends DigestSignatureSpi {

		public SHA512WithSphincsPlus() {
			super(new SHA512Digest());
		}
	}

}
