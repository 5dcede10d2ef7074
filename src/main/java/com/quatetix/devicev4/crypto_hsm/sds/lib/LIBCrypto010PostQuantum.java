/*
 * Gives the LIB device's answer to the Kyber, Dilithium, SPHINCS+ and Falcon calls: no native call
 * is made and no argument is checked, so every call ends in the same exception text, with null
 * arguments included. Each address-taking overload reaches its short form through normal dispatch,
 * so a subclass that overrides a short form also changes the matching overload. The class stays
 * abstract, so only a concrete subclass further down is instantiated.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto010PostQuantum;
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

/**
 * The post-quantum operations, which the LIB device does not offer: each throws CryptoException.
 * The hsmIP overloads delegate to the form without it.
 */
public abstract class LIBCrypto010PostQuantum extends LIBCrypto009Mac implements ISDSCrypto010PostQuantum {

	/**
	 * No key pair is made at keyIndex and no device slot is touched; the throw comes before the
	 * index is used, so 0 or a negative index fails the same way.
	 */
	@Override
	public KyberRefKeyPair generateKyberKeyPair(int keyIndex) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The address is dropped, even when null, because the LIB device opens a single device.
	 */
	@Override
	public KyberRefKeyPair generateKyberKeyPair(int keyIndex, String hsmIP) throws CryptoException {
		return generateKyberKeyPair(keyIndex);
	}

	/**
	 * Encapsulation is not attempted, so a null publicKey gives this CryptoException rather than a
	 * NullPointerException.
	 */
	@Override
	public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey, String hsmIP) throws CryptoException {
		return kyberEncap(publicKey);
	}

	/**
	 * Neither privateKey nor ciphertext is read, and no shared secret is ever returned.
	 */
	@Override
	public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] ciphertext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] ciphertext, String hsmIP) throws CryptoException {
		return kyberDecap(privateKey, ciphertext);
	}

	@Override
	public DilithiumRefKeyPair generateDilithiumKeyPair(int keyIndex) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public DilithiumRefKeyPair generateDilithiumKeyPair(int keyIndex, String hsmIP) throws CryptoException {
		return generateDilithiumKeyPair(keyIndex);
	}

	/**
	 * securityLevel and context are not range-checked here; any value ends in the exception.
	 */
	@Override
	public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int securityLevel, byte[] context) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int securityLevel, byte[] context, String hsmIP) throws CryptoException {
		return dilithiumSign(privateKey, securityLevel, context);
	}

	/**
	 * Verification never yields true or false on this device, so a caught exception here does not
	 * mean the signature was judged invalid.
	 */
	@Override
	public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] signature, byte[] context) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] signature, byte[] context, String hsmIP) throws CryptoException {
		return dilithiumVerify(publicKey, signature, context);
	}

	/**
	 * flags and parameterSet are passed nowhere, so no parameter set is rejected ahead of the
	 * throw.
	 */
	@Override
	public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int keyIndex, int flags, int parameterSet) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int keyIndex, int flags, int parameterSet, String hsmIP) throws CryptoException {
		return generateSphincsPlusKeyPair(keyIndex, flags, parameterSet);
	}

	/**
	 * hashData is not hashed or read; its length does not matter.
	 */
	@Override
	public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] hashData) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] hashData, String hsmIP) throws CryptoException {
		return sphincsPlusSign(privateKey, hashData);
	}

	/**
	 * As with the other verify calls, the exception is the only outcome.
	 */
	@Override
	public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] signature, byte[] hashData) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] signature, byte[] hashData, String hsmIP) throws CryptoException {
		return sphincsPlusVerify(publicKey, signature, hashData);
	}

	/**
	 * Same behaviour as the Kyber and Dilithium generators: keyIndex is ignored.
	 */
	@Override
	public FalconRefKeyPair generateFalconKeyPair(int keyIndex) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public FalconRefKeyPair generateFalconKeyPair(int keyIndex, String hsmIP) throws CryptoException {
		return generateFalconKeyPair(keyIndex);
	}

	/**
	 * data is not read, so an empty or null array fails the same way.
	 */
	@Override
	public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] data, String hsmIP) throws CryptoException {
		return falconSign(privateKey, data);
	}

	@Override
	public boolean falconVerify(FalconRefPublicKey publicKey, byte[] signature, byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Forwards every argument unchanged except hsmIP, which the one-address device has no use for.
	 */
	@Override
	public boolean falconVerify(FalconRefPublicKey publicKey, byte[] signature, byte[] data, String hsmIP) throws CryptoException {
		return falconVerify(publicKey, signature, data);
	}
}
