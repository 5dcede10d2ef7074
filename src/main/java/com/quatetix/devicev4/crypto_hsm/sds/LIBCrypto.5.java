/*
 * LIBCrypto adapts the AbstractCrypto operation set to native SDF routines reached through the
 * SDFInterface JNI bindings. Of the operations defined here, inputKEK and the two generateHMAC
 * overloads call native code, and the rest end in a CryptoException. Each overload that takes an
 * hsmIP argument forwards to the same operation without it, so the address never changes the
 * outcome. Each native operation follows one pattern: validate arguments, open a session, issue
 * the SDF calls with every return code passed to checkSuccess, then close the session in a finally
 * block. The isCard flag chooses between the cipher-card routines and the HSM routines.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import java.util.Arrays;
import java.util.List;

public final class LIBCrypto extends AbstractCrypto {

	/**
	 * Logger
	 */
	private final Logger logger = CryptoLogger.logger;
	/**
	 * support cipher card.
	 */
	private boolean isCard = false;

	/**
	 * Key-index decrypt with a host address: forwards to the four-argument decrypt, so its result
	 * and any CryptoException come from that overload unchanged.
	 */
	@Override
	public byte[] decrypt(int algoType, int keyIndex, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		// TODO ignore hsmIP
		return decrypt(algoType, keyIndex, iv, input);
	}

	/**
	 * Callers of key-bytes encryption with additional data receive a CryptoException instead of
	 * output; the hsmIP overload below forwards here and ends the same way.
	 */
	@Override
	public byte[] encrypt_add(int algId, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_add(algoType, key, iv, input, addInput);
	}

	@Override
	public byte[] decrypt_add(int algId, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_add(algoType, key, iv, input, addInput);
	}

	/**
	 * Key-index variant of encryption with additional data; like the key-bytes form it throws
	 * CryptoException, and its hsmIP overload inherits that result.
	 */
	@Override
	public byte[] encrypt_add(int algId, int keyIndex, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_add(algoType, keyIndex, iv, input, addInput);
	}

	@Override
	public byte[] decrypt_add(int algId, int keyIndex, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_add(algoType, keyIndex, iv, input, addInput);
	}

	/**
	 * The XTS methods, in both key-index and key-bytes forms, throw CryptoException, and each
	 * hsmIP overload forwards to its counterpart with the same arguments in the same order.
	 */
	@Override
	public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_xts(algoType, keyIndex1, keyIndex2, iv, input);
	}

	@Override
	public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_xts(algoType, key1, key2, iv, input);
	}

	@Override
	public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_xts(algoType, keyIndex1, keyIndex2, iv, input);
	}

	@Override
	public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_xts(algoType, key1, key2, iv, input);
	}

	/**
	 * The FPE encrypt and decrypt methods with a charset argument throw CryptoException; the hsmIP
	 * overloads drop the address and return whatever the plain form does.
	 */
	@Override
	public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_fpe(algoType, keyIndex, iv, charset, input);
	}

	@Override
	public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_fpe(algoType, key, iv, charset, input);
	}

	@Override
	public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_fpe(algoType, keyIndex, iv, charset, input);
	}

	@Override
	public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_fpe(algoType, key, iv, charset, input);
	}

	/**
	 * The VFPE methods taking id, nonce and radix throw CryptoException for key-index and
	 * key-bytes forms alike, and their hsmIP overloads forward unchanged.
	 */
	@Override
	public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_vfpe(algoType, keyIndex, id, nonce, radix, input);
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return encrypt_vfpe(algoType, key, id, nonce, radix, input);
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_vfpe(algoType, keyIndex, id, nonce, radix, input);
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// TODO ignore hsmIP
		return decrypt_vfpe(algoType, key, id, nonce, radix, input);
	}

	/**
	 * Loads key material into the key-encryption-key slot keyIndex; it reaches the native call
	 * only when isCard is true.
	 */
	@Override
	public void inputKEK(int keyIndex, byte[] key) throws CryptoException {

		logger.info("-> LIBCrypto.inputKEK()...");

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
		}

		// Range check on keyIndex with lower bound 1 and a null upper bound, run before any
		// session is opened so a bad index costs no device round trip.
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		// The boolean form of checkArgument is given the condition to reject, so a null key fails
		// here before key.length is read below.
		checkArgument(key == null, "key is null");

		// The session is opened before the isCard test, so the finally block is what closes it
		// when the HSM-mode exception is thrown.
		long pSessionHandle = openSession();
		try {
			int code = 0;
			if (!isCard) {
				throw new CryptoException("Not support this function when device is hsm");
			}
			// The full key array and its length are passed together; the native side receives no
			// separate algorithm or length hint.
			code = SDFInterface.SWMF_InputKEK(pSessionHandle, keyIndex, key, key.length);
			checkSuccess(code, "SWMF_InputKEK");
		} finally {
			// closeSession runs on success, on a failed return code from checkSuccess and on the
			// isCard exception alike, so no session handle is left open by this method.
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.inputKEK() end.");
	}

	@Override
	public void inputKEK(int keyIndex, byte[] key, String hsmIP) throws CryptoException {
		// TODO ignore hsmIP
		inputKEK(keyIndex, key);
	}

	/**
	 * The ECC key-pair import methods, enveloped or encryption-only, throw CryptoException.
	 */
	@Override
	public void importKeyPair_ECC(int keyIndex, int keyType, int keyPriKeyIndex, byte[] eccPairEnvelopedKey)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void importEncKeyPair_ECC(int keyIndex, byte[] eccPairEnvelopedKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * KCV generation for a key index throws CryptoException.
	 */
	@Override
	public byte[] genKCV(int keyIndex) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Computes an HMAC over input with the key at keyIndex, using a multi-step card API or a
	 * single-call HSM API depending on isCard.
	 */
	@Override
	public byte[] generateHMAC(int algId, int keyIndex, byte[] input) throws CryptoException {

		logger.info("-> LIBCrypto.generateHMAC()...");

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("algId:" + algId);
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}

		// The hash algorithm is checked first, through HashUtil.isRightHmacAlg, so an unsupported
		// algId fails before the index or the input is examined.
		checkArgument(!HashUtil.isRightHmacAlg(algId), "Illegal hash alg: %08x", algId);
		checkArgument(keyIndex, 1, (Integer) null, "KeyIndex should be more than 0");
		// Both a null and an empty input are rejected, so input.length is safe to pass to every
		// native call below.
		checkArgument(input == null || input.length == 0, "Input operation data is null.");

		byte[] pucDataOutput;
		long pSessionHandle = openSession();
		try {
			// Fixed 128-byte output buffer that the native routine fills; puiOutputLength is a
			// one-element array so the native side can report how many bytes it wrote.
			pucDataOutput = new byte[128];
			int[] puiOutputLength = new int[1];
			if (isCard) {
				// On the card only algId 1 is accepted, which is narrower than what isRightHmacAlg
				// allows; other valid algorithms fail here after the session is already open, and
				// the finally block closes it.
				if (algId != 1) {
					throw new CryptoException("Only support SM3Hmac in card");
				}
				// Card HMAC runs as Init, Update, Final on the same session, and that order is
				// required because Final reads the state built by the first two calls; Init is
				// given an empty byte array with length 0 for its extra parameter.
				int code = SDFInterface.SDF_HMAC_Init(pSessionHandle, algId, keyIndex, new byte[0], 0);
				checkSuccess(code, "SDF_HMAC_Init");
				code = SDFInterface.SDF_HMAC_Update(pSessionHandle, input, input.length);
				checkSuccess(code, "SDF_HMAC_Update");
				// Final writes the MAC into pucDataOutput and its byte count into
				// puiOutputLength[0], which the trim step after the branch relies on.
				code = SDFInterface.SDF_HMAC_Final(pSessionHandle, pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_HMAC_Final");
			} else {
				long[] phKeyHandle = new long[1];
				// In HSM mode the index is first turned into a symmetric key handle, written into
				// phKeyHandle[0], and SDF_HMAC then takes that handle rather than the index.
				int code = SDFInterface.SDF_GetSymmKeyHandle(pSessionHandle, keyIndex, phKeyHandle);
				checkSuccess(code, "SDF_GetSymmKeyHandle");
				code = SDFInterface.SDF_HMAC(pSessionHandle, phKeyHandle[0], algId, input, input.length, pucDataOutput,
						puiOutputLength);
				checkSuccess(code, "SDF_HMAC");
			}

			// Trims the 128-byte buffer to the reported length; for example, a reported length of
			// 32 yields a 32-byte result, with the 96 unused bytes dropped.
			pucDataOutput = Arrays.copyOfRange(pucDataOutput, 0, puiOutputLength[0]);
		} finally {
			closeSession(pSessionHandle);
		}

		// The result is logged only after the session has been closed, so logging work never
		// extends the session's lifetime.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}

		logger.info("-> LIBCrypto.generateHMAC() end.");

		return pucDataOutput;
	}

	/**
	 * Computes an HMAC with caller-supplied key bytes instead of a stored key index; the
	 * validation, buffer sizing and trimming follow the key-index overload.
	 */
	@Override
	public byte[] generateHMAC(int algId, byte[] key, byte[] input) throws CryptoException {

		logger.info("-> LIBCrypto.generateHMAC()...");

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("algId:" + algId);
			// Only the key length is logged, never the key bytes, and a null key is logged as
			// length 0 so this line cannot throw before the argument checks run.
			logger.fine("key length:" + (key == null ? 0 : key.length));
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}

		checkArgument(!HashUtil.isRightHmacAlg(algId), "Illegal hash alg: %08x", algId);
		// The array form of checkArgument takes the same 1 and null bounds as the index check, and
		// it runs before key.length is used below.
		checkArgument(key, 1, (Integer) null, "Key is null");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");

		byte[] pucDataOutput;
		long pSessionHandle = openSession();
		try {

			pucDataOutput = new byte[128];
			int[] puiOutputLength = new int[1];
			// Unlike the key-index overload, the card path here applies no algId restriction
			// beyond isRightHmacAlg and computes the MAC in one SDF_CalculateHMAC call given the
			// raw key.
			if (isCard) {
				int code = SDFInterface.SDF_CalculateHMAC(pSessionHandle, algId, key, key.length, input, input.length,
						pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_CalculateHMAC");
			} else {
				long[] phKeyHandle = new long[1];
				// In HSM mode the raw key is imported first to get a handle in phKeyHandle[0], and
				// the same SDF_HMAC call used by the key-index overload then consumes that handle.
				int code = SDFInterface.SDF_ImportKey(pSessionHandle, key, key.length, phKeyHandle);
				checkSuccess(code, "SDF_ImportKey");
				code = SDFInterface.SDF_HMAC(pSessionHandle, phKeyHandle[0], algId, input, input.length, pucDataOutput,
						puiOutputLength);
				checkSuccess(code, "SDF_HMAC");
			}

			// Same trim as the key-index overload: only the first puiOutputLength[0] bytes of the
			// 128-byte buffer are returned.
			pucDataOutput = Arrays.copyOfRange(pucDataOutput, 0, puiOutputLength[0]);
		} finally {
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}

		logger.info("-> LIBCrypto.generateHMAC() end.");

		return pucDataOutput;
	}

	/**
	 * The CMAC and GMAC methods, in key-index and key-bytes forms, throw CryptoException.
	 */
	@Override
	public byte[] generateCMAC(int algId, int keyIndex, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateCMAC(int algId, byte[] key, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateGMAC(int algId, byte[] key, byte[] iv, byte[] aad) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] generateGMAC(int algId, int keyIndex, byte[] iv, byte[] aad) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The PBKDF2 derivations, both plain and key-index extended, throw CryptoException.
	 */
	@Override
	public byte[] genPBKDF2Key(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] genPBKDF2KeyExt(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt, int keyIndex)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * ECDH agreement, by key index or with raw private and public keys, throws CryptoException.
	 */
	@Override
	public byte[] ecdhAgreement(int ecdsIndex, int keyType, byte[] pubKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] ecdhAgreement(byte[] priKey, byte[] pubKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The label-addressed operations (encrypt, decrypt, their additional-data forms and the label
	 * PBKDF2 variant) throw CryptoException regardless of the label.
	 */
	@Override
	public byte[] encrypt(int algId, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt(int algId, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encrypt_add(int algId, String keyLabel, byte[] iv, byte[] input, byte[] addInput)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decrypt_add(int algId, String keyLabel, byte[] iv, byte[] input, byte[] addInput)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] genPBKDF2KeyExt(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt, String keyLabel)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The KEK-wrapped key generation, signing, encryption, decryption and HMAC routines throw
	 * CryptoException for any arguments.
	 */
	@Override
	public List<byte[]> SDF_GenerateEncKeyPairWithKEK(int alg, int bits, int kekIndex, int kekAlg)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SignWithEncPrivateKey(int signAlg, int hashAlg, int kekAlg, int kekIndex, byte[] encPrivateKey,
			byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_GeneratSymEncKey(int alg, int kekIndex, int keyBits) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymEncryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex,
			byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymDecryptWithEncKey(int alg, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex,
			byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_HMACWithKEK(int alg, int kekIndex, byte[] data) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DecryptWithEncPrivateKey(int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data,
			int decDataAlg) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymEncryptWithKek(int kekAlg, int kekIndex, byte[] data, int paddingType, byte[] iv)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_SymDecryptWithKek(int kekAlg, int kekIndex, byte[] data, int paddingType, byte[] iv)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The derivative key and full-key construction methods throw CryptoException without using
	 * their byte or index arguments.
	 */
	@Override
	public byte[] SDF_DerivativePubSign(byte[] A, byte[] kS, int i, int j) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DerivativePubEnc(byte[] A, byte[] kS, int i, int j) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DerivativePriSign(byte[] A, byte[] kS, int i, int j) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_DerivativePriEnc(byte[] p, byte[] kE, int i, int j) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_MakeFullPubKey(byte[] Bij, byte[] C) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] SDF_MakeFullPriKey(byte[] bij, byte[] c) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * The RSA operations addressed by label, covering lookup, generation, public and private
	 * operations, import and delete, throw CryptoException.
	 */
	@Override
	public IRSArefPublicKey getRSAPublicKey(String keyLabel) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void generateRSAKeyPair(String keyLabel, int keysize) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] rsaPublicKeyOperation(String keyLabel, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] rsaPrivateKeyOperation(String keyLabel, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void rsaImportKeyPair(String keyLabel, IRSArefPublicKey refPublicKey, IRSArefPrivateKey refPrivateKey)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void rsaDeleteKeyPair(String keyLabel) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Symmetric key management by label, covering generate, delete and import, throws
	 * CryptoException.
	 */
	@Override
	public void generateKey(String keyLabel, int keysize) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void deleteKey(String keyLabel) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void importKey(String keyLabel, byte[] key) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

}
