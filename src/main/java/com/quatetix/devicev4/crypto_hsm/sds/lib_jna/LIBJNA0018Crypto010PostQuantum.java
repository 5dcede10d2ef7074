/*
 * Binds post-quantum operations to a native library through JNA: Kyber (ML-KEM) key generation and
 * encapsulation, and Dilithium (ML-DSA) key generation, pre-hash signing and verification. Each
 * working method first calls initPostQuantumLocal, which lazily creates the library proxy and the
 * SecureRandom they share. Native calls fill fixed-capacity Java buffers and report real sizes
 * through IntByReference, and results are trimmed to those sizes. Overloads without hsmIP pass
 * null to the full overload. Kyber decapsulation and all SPHINCS+ and Falcon methods throw
 * CryptoException.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto010PostQuantum;
import com.quatetix.devicev4.crypto_hsm.sds.lib_jna.jna.PostQuantumLocal;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberWrappedKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPublicKey;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public abstract class LIBJNA0018Crypto010PostQuantum extends LIBJNA0018Crypto009Mac implements ISDSCrypto010PostQuantum {

	/**
	 * Null until the first call of initPostQuantumLocal, and that null check is the only
	 * initialization flag, so it must not be reset while random stays set.
	 */
	PostQuantumLocal postQuantumLocal;

	/**
	 * Assigned in the same step as postQuantumLocal, so it is non-null exactly when the library
	 * proxy is; touching it before initPostQuantumLocal gives a NullPointerException.
	 */
	private Random random;

	/**
	 * Every working method calls this first; later calls see a non-null proxy and do nothing, so
	 * the library is loaded once per instance.
	 */
	private void initPostQuantumLocal() {
		if (postQuantumLocal == null) {
			postQuantumLocal = Native.loadLibrary("swpqcrystals", PostQuantumLocal.class);
			random = new SecureRandom();
		}
	}

	/**
	 * Picks one of three fixed byte arrays, which differ only in the last byte, by the length of
	 * the pre-hashed input. For example, 48 bytes selects the second array, while 20 bytes raises
	 * CryptoException "Invalid input length:20". A null array fails with NullPointerException.
	 */
	private byte[] getOid(byte[] data) throws CryptoException {
		switch (data.length) {
		case 32:
			return new byte[] { 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1 };
		case 48:
			return new byte[] { 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 2 };
		case 64:
			return new byte[] { 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3 };
		default:
			throw new CryptoException("Invalid input length:" + data.length);
		}
	}

	@Override
	public KyberRefKeyPair generateKyberKeyPair(int securityLevel) throws CryptoException {
		return generateKyberKeyPair(securityLevel, null);
	}

	@Override
	public KyberRefKeyPair generateKyberKeyPair(int securityLevel, String hsmIP) throws CryptoException {

		initPostQuantumLocal();

		// The IntByReference starts at the buffer capacity (2000 here, 4000 below), and the native
		// call overwrites it with the bytes actually written.
		byte[] publicKeyData = new byte[2000];
		IntByReference publicKeyDataLength = new IntByReference(2000);

		byte[] privateKeyData = new byte[4000];
		IntByReference privateKeyDataLength = new IntByReference(4000);

		// Fresh 48 random bytes per call, so repeated calls with the same securityLevel give
		// different key pairs.
		byte[] entropy_input = new byte[48];
		random.nextBytes(entropy_input);

		int rv = postQuantumLocal.swpqcrystals_ml_kem_keypair(publicKeyData, publicKeyDataLength, privateKeyData,
				privateKeyDataLength, securityLevel, entropy_input);
		// Any nonzero code aborts before keys are built; it is shown in hex, so rv 256 reads "rv =
		// 100".
		if (rv != 0) {
			throw new CryptoException("generate kyber keypair error, rv = " + Integer.toHexString(rv));
		}
		// 返回公私密钥
		KyberRefPublicKey publicKey = new KyberRefPublicKey(securityLevel, publicKeyDataLength.getValue(),
				Arrays.copyOfRange(publicKeyData, 0, publicKeyDataLength.getValue()));

		// Both keys keep securityLevel, and their stored length matches the trimmed copy, so later
		// calls can pass getKeyData() and its length directly.
		KyberRefPrivateKey privateKey = new KyberRefPrivateKey(securityLevel, privateKeyDataLength.getValue(),
				Arrays.copyOfRange(privateKeyData, 0, privateKeyDataLength.getValue()));

		return new KyberRefKeyPair(publicKey, privateKey);
	}

	@Override
	public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey) throws CryptoException {
		return kyberEncap(publicKey, null);
	}

	@Override
	public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey, String hsmIP) throws CryptoException {
		initPostQuantumLocal();

		// Ciphertext capacity is 2000; the shared key buffer is exactly 32 bytes and its real
		// length also comes back through keyDataLength.
		byte[] keyCipher = new byte[2000];
		IntByReference keyCipherLength = new IntByReference(2000);

		byte[] keyData = new byte[32];
		IntByReference keyDataLength = new IntByReference(32);

		// 获取公钥数据
		byte[] publicKeyData = publicKey.getKeyData();

		byte[] entropy_input = new byte[48];
		random.nextBytes(entropy_input);

		// The security level comes from the public key itself, so a key made at one level is
		// always encapsulated at that level; a null publicKey fails earlier at getKeyData.
		int rv = postQuantumLocal.swpqcrystals_ml_kem_enc(keyCipher, keyCipherLength, keyData, keyDataLength,
				publicKeyData, publicKeyData.length, publicKey.getSecurityLevel(), entropy_input);
		if (rv != 0) {
			throw new CryptoException("swpqcrystals_ml_kem_enc error, rv = " + Integer.toHexString(rv));
		}

		// The trimmed ciphertext goes to the peer and the trimmed key is the local shared secret.
		return new KyberWrappedKey(Arrays.copyOfRange(keyCipher, 0, keyCipherLength.getValue()),
				Arrays.copyOfRange(keyData, 0, keyDataLength.getValue()));
	}

	@Override
	public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] keyCipher) throws CryptoException {
		// The three-argument overload it calls throws CryptoException, so this does too.
		return kyberDecap(privateKey, keyCipher, null);
	}

	@Override
	public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] keyCipher, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel) throws CryptoException {
		return generateDilithiumKeyPair(securityLevel, null);
	}

	@Override
	public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel, String hsmIP) throws CryptoException {

		initPostQuantumLocal();

		// Dilithium uses larger capacities (3000 and 5000) than Kyber, with the same
		// trim-to-reported-length scheme.
		byte[] publicKeyData = new byte[3000];
		IntByReference publicKeyDataLength = new IntByReference(3000);

		byte[] privateKeyData = new byte[5000];
		IntByReference privateKeyDataLength = new IntByReference(5000);

		byte[] entropy_input = new byte[48];
		random.nextBytes(entropy_input);

		int rv = postQuantumLocal.swpqcrystals_ml_dsa_keypair(publicKeyData, publicKeyDataLength, privateKeyData,
				privateKeyDataLength, securityLevel, entropy_input);
		if (rv != 0) {
			throw new CryptoException("generate dilithium keypair error, rv = " + Integer.toHexString(rv));
		}
		// 返回公私密钥
		DilithiumRefPublicKey publicKey = new DilithiumRefPublicKey(securityLevel, publicKeyDataLength.getValue(),
				Arrays.copyOfRange(publicKeyData, 0, publicKeyDataLength.getValue()));

		// Trimmed like the Kyber keys, keeping the level that dilithiumSign later reads from the
		// key.
		DilithiumRefPrivateKey privateKey = new DilithiumRefPrivateKey(securityLevel, privateKeyDataLength.getValue(),
				Arrays.copyOfRange(privateKeyData, 0, privateKeyDataLength.getValue()));

		return new DilithiumRefKeyPair(publicKey, privateKey);
	}

	@Override
	public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int randomizeSigning, byte[] pucInData)
			throws CryptoException {
		return dilithiumSign(privateKey, randomizeSigning, pucInData, null);
	}

	@Override
	public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int randomizeSigning, byte[] pucInData, String hsmIP)
			throws CryptoException {

		initPostQuantumLocal();

		// 5000 bytes is the capacity handed to the native call, and signatureLength brings back
		// the real size.
		byte[] signature = new byte[5000];
		IntByReference signatureLength = new IntByReference(5000);

		byte[] privateKeyData = privateKey.getKeyData();

		// Runs before the native call, so input of the wrong length fails here with
		// CryptoException and nothing is signed.
		byte[] oid = getOid(pucInData);

		byte[] entropy_input = new byte[48];
		random.nextBytes(entropy_input);

		// The key's own security level is used, and randomizeSigning is passed through unchanged;
		// the second and third arguments are null and 0.
		int rv = postQuantumLocal.swpqcrystals_ml_dsa_prehash_signature(signature, signatureLength, null, 0, oid,
				pucInData, pucInData.length, privateKeyData, privateKeyData.length, privateKey.getSecurityLevel(),
				randomizeSigning, entropy_input);
		if (rv != 0) {
			throw new CryptoException("dilithiumSign error, rv = " + Integer.toHexString(rv));
		}

		// Only the bytes the native call reports are returned, so the result's length is the real
		// signature length.
		return Arrays.copyOfRange(signature, 0, signatureLength.getValue());
	}

	@Override
	public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] pucInData, byte[] signature)
			throws CryptoException {
		return dilithiumVerify(publicKey, pucInData, signature, null);
	}

	@Override
	public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP)
			throws CryptoException {
		initPostQuantumLocal();

		// 获取公钥数据
		byte[] publicKeyData = publicKey.getKeyData();

		// Uses the same 32/48/64-byte rule as signing, so verification must be given input of the
		// same length as was signed.
		byte[] oid = getOid(pucInData);

		byte[] entropy_input = new byte[48];
		random.nextBytes(entropy_input);

		// The signature's own length is passed, so there is no output buffer or length reference
		// as in signing.
		int rv = postQuantumLocal.swpqcrystals_ml_dsa_prehash_verify(signature, signature.length, null, 0, oid,
				pucInData, pucInData.length, publicKeyData, publicKeyData.length, publicKey.getSecurityLevel());

		// Every nonzero code becomes false, whether from a bad signature or another native error;
		// only getOid or a null argument ends this method with an exception.
		return rv == 0;
	}

	/**
	 * All SPHINCS+ overloads below throw directly, without delegating to each other or loading the
	 * library.
	 */
	@Override
	public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode,
			String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] pucInData) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] pucInData, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] pucInData, byte[] signature)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * All Falcon overloads likewise throw CryptoException without loading the library.
	 */
	@Override
	public FalconRefKeyPair generateFalconKeyPair(int securityLevel) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public FalconRefKeyPair generateFalconKeyPair(int securityLevel, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] pucInData) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] pucInData, String hsmIP) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public boolean falconVerify(FalconRefPublicKey publicKey, byte[] pucInData, byte[] signature)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public boolean falconVerify(FalconRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}
}
