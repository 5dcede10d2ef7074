/*
 * Validates the arguments of HSM operations whose keys are either referenced by an index or
 * supplied as encrypted bytes with a ProtectKeyInfo, then forwards them to hsmCmd, which this
 * class does not declare. Every method runs its checkArgument calls in a fixed order before
 * touching hsmCmd, so bad input fails without a device call and the first failing check decides
 * the message. Overloads that differ only in how a key is named share one hsmCmd method. The index
 * form passes null for the key bytes and ProtectKeyInfo, and the bytes form passes 0 for the
 * index. A CryptoException from hsmCmd is rethrown as a new CryptoException whose message starts
 * with the operation name, and hsmIP is always forwarded unchecked.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;
import com.quatetix.devicev4.util.AsymmetricUtil;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.devicev4.util.SymmetryUtil;

/**
 * 以加密密钥接口
 *
 */
public abstract class CMDCrypto019EncryptedKey extends CMDCrypto018Blockchain implements ISDSCrypto019EncryptedKey {

	/**
	 * Returns the encrypted symmetric key bytes that hsmCmd.generateEncryptedKey produces under
	 * protectKeyInfo. Only the key size and the presence of protectKeyInfo are checked here.
	 */
	@Override
	public byte[] generateEncryptedKey(final int keyBits, final ProtectKeyInfo protectKeyInfo, final String hsmIP) throws CryptoException {
		// The array form accepts only the listed values, so 128, 192 and 256 pass while 64 or 512
		// fail. Because this check comes first, a bad size is reported even when protectKeyInfo is
		// also null.
		checkArgument(keyBits, new int[] { 128, 192, 256 }, "Illegal keyBits (%s)", keyBits);
		// The boolean form fails when its expression is true, so each "== null" test rejects a
		// missing argument. Every boolean check in this class uses this inverted sense.
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		
		try {
			return hsmCmd.generateEncryptedKey(keyBits, protectKeyInfo, hsmIP);
		} catch (CryptoException ex) {
			// The new exception carries the caught message with the operation name in front. The
			// same catch-and-rethrow closes every method below.
			throw new CryptoException("Generate EncryptedKey  error: " + ex.getMessage());
		}
	}

	/**
	 * Checks the derivation settings and forwards them, with encryptedRootKey and deriveFactor, to
	 * hsmCmd.deriveEncryptedKey, returning its bytes unchanged.
	 */
	@Override
	public byte[] deriveEncryptedKey(int keyBits, int deriveHashAlgorithmId, int deriveEncryptAlgorithm, int derivePaddingMode, byte[] iv,
			byte[] deriveFactor, byte[] encryptedRootKey, ProtectKeyInfo protectKeyInfo, String hsmIP) throws CryptoException {
		// XXX: 推导密钥参数检查
		checkArgument(keyBits, new int[] { 128, 192, 256 }, "Illegal keyBits (%s)", keyBits);
		// HashUtil.isRightAlg is true for a supported id, so the negation makes an unsupported
		// hash id fail. The message shows the id in hex.
		checkArgument(!HashUtil.isRightAlg(deriveHashAlgorithmId), "Illegal deriveHashAlgorithmId (%x)", deriveHashAlgorithmId);
		// The symmetric algorithm id is validated before the IV check that depends on it, so an
		// unsupported id is reported as such rather than as a bad IV.
		checkArgument(!SymmetryUtil.isRightAlg(deriveEncryptAlgorithm), "Illegal GBAlgorithmID_SGD:%08x", deriveEncryptAlgorithm);
		// Whether iv is acceptable is decided by SymmetryUtil for the chosen algorithm. For that
		// reason iv has no null check of its own anywhere in this class.
		checkArgument(!SymmetryUtil.isRightIV(deriveEncryptAlgorithm, iv), "Illegal IV parameter");
		// This range form uses bounds 0 and 5, so a padding mode of 6 or -1 fails.
		checkArgument(derivePaddingMode, 0, 5, "Illegal derivePaddingMode (%s)",derivePaddingMode);
		// The null checks run last, so a call with padding mode 9 and a null deriveFactor reports
		// the padding mode.
		checkArgument(deriveFactor == null, "The deriveFactor should not be null");
		checkArgument(encryptedRootKey == null, "The encryptedRootKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");

		try {
			// Arguments reach hsmCmd in the order they arrive, with hsmIP appended last.
			return hsmCmd.deriveEncryptedKey(keyBits, deriveHashAlgorithmId, deriveEncryptAlgorithm, derivePaddingMode, iv, deriveFactor,
					encryptedRootKey, protectKeyInfo,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("Derive EncryptedKey  error: " + ex.getMessage());
		}
	}

	/**
	 * Generates an RSA-labelled key pair through the general hsmCmd key-pair method. The private
	 * part is protected by protectKeyInfo.
	 */
	@Override
	public EncryptedByteKeyPair generateEncryptedRSAKeyPair(final int keyBits, final ProtectKeyInfo protectKeyInfo, final String hsmIP)
			throws CryptoException {
		// Four sizes are allowed. For example, 2048 passes, while 512 or 8192 fail before
		// protectKeyInfo is looked at.
		checkArgument(keyBits, new int[] { 1024, 2048, 3072, 4096 }, "Illegal keyBits (%s)", keyBits);
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		
		try {
			// The first argument is the same algorithm id that signWithEncryptedPrivateKey treats
			// as its padding, hash and salt branch. The third argument is fixed at 0, and only the
			// key size comes from the caller.
			return hsmCmd.generateEncryptedKeyPair(0x00010000, keyBits, 0, protectKeyInfo, hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("Generate EncryptedRSAKeyPair  error: " + ex.getMessage());
		}
	}

	/**
	 * Generates an SM2-labelled key pair with no size parameter, so protectKeyInfo is the only
	 * input that can fail validation.
	 */
	@Override
	public EncryptedByteKeyPair generateEncryptedSM2KeyPair(final ProtectKeyInfo protectKeyInfo, final String hsmIP) throws CryptoException {
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		
		try {
			// Uses the same hsmCmd method as RSA generation, with the other algorithm id and the
			// key size pinned at 256.
			return hsmCmd.generateEncryptedKeyPair(0x00020000, 256, 0, protectKeyInfo, hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("Generate EncryptedSM2KeyPair  error: " + ex.getMessage());
		}
	}

	/**
	 * Always throws a CryptoException. No argument is validated or used, so this class yields no
	 * ECDSA key pair.
	 */
	@Override
	public EncryptedByteKeyPair generateEncryptedECDSAKeyPair(final int keyBits, final int curveType, final ProtectKeyInfo protectKeyInfo,
			final String hsmIP) throws CryptoException {
		throw new CryptoException("Not support this function");
	}

	/**
	 * Symmetric encryption with a key given as encrypted bytes plus protectKeyInfo. Returns the
	 * hsmCmd result unchanged.
	 */
	@Override
	public byte[] encryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo, byte[] data,
			String hsmIP) throws CryptoException {
		// XXX: 加密参数检查
		checkArgument(!SymmetryUtil.isRightAlg(algorithmId), "Illegal GBAlgorithmID_SGD:%08x", algorithmId);
		// The IV test runs after the algorithm test on the previous line, matching the order used
		// in every symmetric method below.
		checkArgument(!SymmetryUtil.isRightIV(algorithmId, iv), "Illegal IV parameter");
		checkArgument(paddingMode, 0, 5, "Illegal paddingMode (%s)",paddingMode);
		checkArgument(encryptedKey == null, "The encryptedKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		// data is rejected only when null, so an empty array is forwarded to hsmCmd.
		checkArgument(data == null, "The data should not be null");
		
		try {
			// encryptedKey and protectKeyInfo travel together, so hsmCmd receives both the wrapped
			// key and the information needed to use it.
			return hsmCmd.encryptWithEncryptedKey(algorithmId, paddingMode, iv, encryptedKey, protectKeyInfo, data,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("EncryptWithEncryptedKey  error: " + ex.getMessage());
		}
	}

	/**
	 * GCM variant of the encryption above. It has no padding parameter but requires aad, and it
	 * returns the two-dimensional array from hsmCmd unchanged.
	 */
	@Override
	public byte[][] encryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo, byte[] data,
			String hsmIP) throws CryptoException {
		// XXX: 加密参数检查
		checkArgument(!SymmetryUtil.isRightAlg(algorithmId), "Illegal GBAlgorithmID_SGD:%08x", algorithmId);
		checkArgument(!SymmetryUtil.isRightIV(algorithmId, iv), "Illegal IV parameter");
		// Only null is refused, so an empty aad array passes.
		checkArgument(aad == null, "The aad should not be null");
		checkArgument(encryptedKey == null, "The encryptedKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(data == null, "The data should not be null");

		
		try {
			// The argument order differs from the non-GCM call: aad takes the padding mode's place
			// after iv.
			return hsmCmd.encryptGCMWithEncryptedKey(algorithmId, iv, aad, encryptedKey, protectKeyInfo, data,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("EncryptGCMWithEncryptedKey  error: " + ex.getMessage());
		}
	}

	/**
	 * Decrypting counterpart of encryptWithEncryptedKey with the same checks in the same order.
	 * encryptedData takes the place of data.
	 */
	@Override
	public byte[] decryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
			byte[] encryptedData, String hsmIP) throws CryptoException {
		// XXX: 解密参数检查
		checkArgument(!SymmetryUtil.isRightAlg(algorithmId), "Illegal GBAlgorithmID_SGD:%08x", algorithmId);
		checkArgument(!SymmetryUtil.isRightIV(algorithmId, iv), "Illegal IV parameter");
		checkArgument(paddingMode, 0, 5, "Illegal paddingMode (%s)",paddingMode);
		checkArgument(encryptedKey == null, "The encryptedKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		// A null encryptedData fails here with a message that names it data.
		checkArgument(encryptedData == null, "The data should not be null");
		
		try {
			// The plaintext bytes from hsmCmd are returned as they are.
			return hsmCmd.decryptWithEncryptedKey(algorithmId, paddingMode, iv, encryptedKey, protectKeyInfo, encryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("DecryptWithEncryptedKey  error: " + ex.getMessage());
		}
	}

	/**
	 * GCM decryption needs the tag as a separate input, and aad, tag, encryptedKey and
	 * encryptedData must all be non-null.
	 */
	@Override
	public byte[] decryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad, byte[] tag, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
			byte[] encryptedData, String hsmIP) throws CryptoException {
		// XXX: 解密参数检查
		checkArgument(!SymmetryUtil.isRightAlg(algorithmId), "Illegal GBAlgorithmID_SGD:%08x", algorithmId);
		checkArgument(!SymmetryUtil.isRightIV(algorithmId, iv), "Illegal IV parameter");
		checkArgument(aad == null, "The aad should not be null");
		// The tag is tested only for null, so its length is left for hsmCmd to judge.
		checkArgument(tag == null, "The tag should not be null");
		checkArgument(encryptedKey == null, "The encryptedKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(encryptedData == null, "The encryptedData should not be null");
		
		try {
			// The tag sits between aad and encryptedKey in the forwarded arguments.
			return hsmCmd.decryptGCMWithEncryptedKey(algorithmId, iv, aad, tag, encryptedKey, protectKeyInfo, encryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("DecryptGCMWithEncryptedKey  error: " + ex.getMessage());
		}
	}

	/**
	 * Decrypts with a private key supplied as encrypted bytes plus protectKeyInfo.
	 */
	@Override
	public byte[] decryptWithEncryptedPrivateKey(int algorithmId, int paddingMode, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo,
			byte[] encryptedData, String hsmIP) throws CryptoException {
		// XXX: 解密解密参数检查
		checkArgument(algorithmId, new int[] { 0x00010000, 0x00020000 }, "Illegal GBAlgorithmID_SGD:%08x", algorithmId);
		// Padding is checked only when AsymmetricUtil.isRSA says so. For the other id, paddingMode
		// is forwarded without validation or change.
		if (AsymmetricUtil.isRSA(algorithmId)) {
			// For example, modes 1, 3, 4, 11 and 12 pass, while 2 or 5 fail.
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		checkArgument(encryptedPrivateKey == null, "The encryptedPrivateKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(encryptedData == null, "The encryptedData should not be null");
		
		try {
			// There is no IV here. The private key bytes and protectKeyInfo are forwarded with the
			// algorithm and padding.
			return hsmCmd.decryptWithEncryptedPrivateKey(algorithmId, paddingMode, encryptedPrivateKey, protectKeyInfo, encryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("DecryptWithEncryptedPrivateKey  error: " + ex.getMessage());
		}
	}

	/**
	 * Signs data with a private key given as encrypted bytes. On one algorithm id, padding, hash
	 * and salt are validated; on the other they are reset.
	 */
	@Override
	public byte[] signWithEncryptedPrivateKey(int algorithmId, int paddingMode, int hashMode, int saltLength, byte[] encryptedPrivateKey,
			ProtectKeyInfo protectKeyInfo, byte[] data, String hsmIP) throws CryptoException {
		// XXX: 解密签名检查
		checkArgument(algorithmId, new int[] { 0x00010000, 0x00020000 }, "Illegal GBAlgorithmID_SGD:%08x", algorithmId);
		// This uses plain equality rather than AsymmetricUtil.isRSA. The previous check leaves
		// only two ids, so the else branch covers exactly 0x00020000.
		if (algorithmId == 0x00010000) {
			// The allowed signing paddings {1, 3, 6} differ from the decryption set {1, 3, 4, 11,
			// 12}, so mode 4 passes decryption but fails here.
			checkArgument(paddingMode, new int[] { 1, 3, 6 }, "Illegal paddingMode (%s)", paddingMode);
			// hashMode must be one of seven listed values. For example, 8 passes and 1 fails.
			checkArgument(hashMode, new int[] { 0, 2, 4, 8, 16, 32, 128 }, "Illegal hashMode (%s)", hashMode);
			// Salt lengths of -2 and above pass, so -2, -1, 0 and 20 pass and -3 fails.
			checkArgument(saltLength < -2, "Illegal saltLength (%s)", saltLength);
		} else {
			// padding, hash and salt only apply to RSA
			paddingMode = 0;
			// Whatever the caller passed is discarded on this branch. A hashMode of 4 reaches
			// hsmCmd as 0, and none of the three values is validated first.
			hashMode = 0;
			saltLength = 0;
		}
		// The null checks run after the algorithm-specific block on both branches.
		checkArgument(encryptedPrivateKey == null, "The encryptedPrivateKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(data == null, "The data should not be null");
		
		try {
			// On the RSA-id path the caller's three values go to hsmCmd. On the other path they
			// are the zeros set above.
			return hsmCmd.signWithEncryptedPrivateKey(algorithmId, paddingMode, hashMode, saltLength, encryptedPrivateKey, protectKeyInfo, data,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("SignWithEncryptedPrivateKey  error: " + ex.getMessage());
		}
	}

	/**
	 * HMAC over data with a key given as encrypted bytes plus protectKeyInfo. Only the hash id and
	 * null inputs are validated.
	 */
	@Override
	public byte[] hMacWithEncryptedKey(int hashAlgorithmId, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo, byte[] data, String hsmIP)
			throws CryptoException {
		// XXX: 检查obHmac签名参数
		checkArgument(!HashUtil.isRightAlg(hashAlgorithmId), "Illegal hashAlgorithmId (%x)", hashAlgorithmId);
		// There is no key length or type check here, so any non-null array reaches hsmCmd.
		checkArgument(encryptedKey == null, "The encryptedKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(data == null, "The data should not be null");
		
		try {
			// Returns the MAC bytes from hsmCmd unchanged.
			return hsmCmd.hMacWithEncryptedKey(hashAlgorithmId, encryptedKey, protectKeyInfo, data,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("hMacWithEncryptedKey  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Envelope encryption that names the public key by asymmetricKeyIndex. It passes null where
	 * the public-key overload passes key bytes, and both reach the same hsmCmd.encryptEnvelop.
	 */
	@Override
	public byte[][] encryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, int asymmetricPaddingMode, int symmetricKeyBits, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, byte[] data, String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		// The index must be at least 1, so a valid index never equals the 0 that the byte-array
		// overloads send in its place.
		checkArgument(asymmetricKeyIndex<=0, "The asymmetricKeyIndex should be more than 0");

		// The ten-id list holds more than RSA ids. Padding is validated only for ids
		// AsymmetricUtil.isRSA accepts, and other listed ids pass asymmetricPaddingMode through
		// unchecked.
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(asymmetricPaddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", asymmetricPaddingMode);
		}
		// The new symmetric key size uses the same three values as generateEncryptedKey.
		checkArgument(symmetricKeyBits, new int[] { 128, 192, 256 }, "Illegal symmetricKeyBits (%s)", symmetricKeyBits);
		checkArgument(!SymmetryUtil.isRightAlg(symmetricAlgorithmId), "Illegal symmetricAlgorithmId:%08x", symmetricAlgorithmId);
		checkArgument(!SymmetryUtil.isRightIV(symmetricAlgorithmId, iv), "Illegal IV parameter");
		// Bounds 0 and 5 apply to the symmetric padding, just as to the other symmetric paddings
		// in this class.
		checkArgument(symmetricPaddingMode, 0, 5, "Illegal symmetricPaddingMode(%d)",symmetricPaddingMode);
		checkArgument(data == null, "The data should not be null");

		
		try {
			// The third argument is the public-key slot, which is null here because the key is
			// named by index.
			return hsmCmd.encryptEnvelop(asymmetricAlgorithm,asymmetricKeyIndex,null, asymmetricPaddingMode, symmetricKeyBits, symmetricAlgorithmId, symmetricPaddingMode, iv, data,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptEnvelop  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Public-key form of encryptEnvelop, where the caller supplies the key bytes instead of an
	 * index.
	 */
	@Override
	public byte[][] encryptEnvelop(int asymmetricAlgorithm, byte[] publicKeyData, int asymmetricPaddingMode, int symmetricKeyBits, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, byte[] data,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		// Only null is rejected, so the content of the key bytes is left to hsmCmd.
		checkArgument(publicKeyData == null, "The publicKeyData should not be null");
		
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(asymmetricPaddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", asymmetricPaddingMode);
		}
		checkArgument(symmetricKeyBits, new int[] { 128, 192, 256 }, "Illegal symmetricKeyBits (%s)", symmetricKeyBits);
		checkArgument(!SymmetryUtil.isRightAlg(symmetricAlgorithmId), "Illegal symmetricAlgorithmId:%08x", symmetricAlgorithmId);
		checkArgument(!SymmetryUtil.isRightIV(symmetricAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(symmetricPaddingMode, 0, 5, "Illegal symmetricPaddingMode(%d)",symmetricPaddingMode);
		checkArgument(data == null, "The data should not be null");
	
		
		try {
			// Index 0 fills the slot that the index overload uses. The two overloads send opposite
			// halves of the same pair.
			return hsmCmd.encryptEnvelop(asymmetricAlgorithm, 0, publicKeyData, asymmetricPaddingMode, symmetricKeyBits, symmetricAlgorithmId, symmetricPaddingMode, iv, data,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptEnvelop  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Envelope decryption that names the private key by asymmetricKeyIndex. encryptedKEK and
	 * encryptedData are both required.
	 */
	@Override
	public byte[] decryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, int asymmetricPaddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, byte[] encryptedKEK, byte[] encryptedData,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		// As in encryption, an index of 0 or below is refused, which keeps 0 for the byte-array
		// overload.
		checkArgument(asymmetricKeyIndex<=0, "The asymmetricKeyIndex should be more than 0");

		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(asymmetricPaddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", asymmetricPaddingMode);
		}
		checkArgument(!SymmetryUtil.isRightAlg(symmetricAlgorithmId), "Illegal symmetricAlgorithmId:%08x", symmetricAlgorithmId);
		checkArgument(!SymmetryUtil.isRightIV(symmetricAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(symmetricPaddingMode, 0, 5, "Illegal symmetricPaddingMode(%d)",symmetricPaddingMode);
		// encryptedKEK is checked for null only.
		checkArgument(encryptedKEK == null, "The encryptedKEK should not be null");
		checkArgument(encryptedData == null, "The encryptedData should not be null");

		
		try {
			// The two nulls fill the private-key bytes and ProtectKeyInfo slots, which the other
			// decryptEnvelop overload supplies.
			return hsmCmd.decryptEnvelop(asymmetricAlgorithm, asymmetricKeyIndex, null, null,asymmetricPaddingMode, symmetricAlgorithmId, symmetricPaddingMode, iv, encryptedKEK, encryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("decryptEnvelop  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Byte-array form of decryptEnvelop. The private key arrives encrypted with protectKeyInfo, so
	 * no index is checked.
	 */
	@Override
	public byte[] decryptEnvelop(int asymmetricAlgorithm, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int asymmetricPaddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, byte[] encryptedKEK, byte[] encryptedData,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(asymmetricPaddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", asymmetricPaddingMode);
		}
		checkArgument(!SymmetryUtil.isRightAlg(symmetricAlgorithmId), "Illegal symmetricAlgorithmId:%08x", symmetricAlgorithmId);
		checkArgument(!SymmetryUtil.isRightIV(symmetricAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(symmetricPaddingMode, 0, 5, "Illegal symmetricPaddingMode(%d)",symmetricPaddingMode);
		// These null checks replace the index check of the other overload.
		checkArgument(encryptedPrivateKey == null, "The encryptedPrivateKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(encryptedKEK == null, "The encryptedKEK should not be null");
		checkArgument(encryptedData == null, "The encryptedData should not be null");

		try {
			// The index slot is sent as 0, the value the index overload refuses.
			return hsmCmd.decryptEnvelop(asymmetricAlgorithm, 0, encryptedPrivateKey, protectKeyInfo, asymmetricPaddingMode, symmetricAlgorithmId, symmetricPaddingMode, iv, encryptedKEK, encryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("decryptEnvelop  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Forwards a request naming both the KEK and the asymmetric key by index to
	 * hsmCmd.exportKeyWithPublicKey.
	 */
	@Override
	public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, int asymmetricKeyIndex, int paddingMode, String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		// kekIndex must be at least 1. The message prints the rejected value in decimal, so 0
		// appears as 0.
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		// asymmetricKeyIndex is also at least 1 here, because the public-key overload sends 0 in
		// this position.
		checkArgument(asymmetricKeyIndex<=0, "Illegal asymmetricKeyIndex(%d)", asymmetricKeyIndex);
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		
		
		
		try {
			// null fills the public-key bytes slot that follows asymmetricKeyIndex.
			return hsmCmd.exportKeyWithPublicKey(kekIndex, asymmetricAlgorithm, asymmetricKeyIndex, null, paddingMode,hsmIP);

		} catch (CryptoException ex) {
			throw new CryptoException("exportKeyWithPublicKey  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Variant that takes the public key as bytes. kekIndex is still required and must be positive.
	 */
	@Override
	public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, byte[] publicKey, int paddingMode, String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		// publicKey is required in place of the index check of the other overload.
		checkArgument(publicKey == null, "The publicKey should not be null");
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		
		
		
		try {
			// 0 fills the index slot before publicKey.
			return hsmCmd.exportKeyWithPublicKey(kekIndex, asymmetricAlgorithm, 0, publicKey, paddingMode,hsmIP);

		} catch (CryptoException ex) {
			throw new CryptoException("exportKeyWithPublicKey  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Forwards a request to hsmCmd.importKeyWithPrivateKey with the private key named by index,
	 * and returns hsmCmd's boolean unchanged.
	 */
	@Override
	public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override, int asymmetricAlgorithm, int asymmetricKeyIndex, int paddingMode,byte[] encryptedKek, String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		// kekAlgorithm uses the same 0 to 5 bounds as the padding modes, so 6 fails.
		checkArgument(kekAlgorithm, 0, 5, "Illegal kekAlgorithm(%d)",kekAlgorithm);
		// override is limited by bounds 0 and 1, so 2 or -1 fails.
		checkArgument(override, 0, 1, "Illegal override(%d)", override);
		checkArgument(asymmetricKeyIndex<=0, "Illegal asymmetricKeyIndex(%d)", asymmetricKeyIndex);
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		// encryptedKek is the only byte input on this path, and it must be non-null.
		checkArgument(encryptedKek == null, "The encryptedKek should not be null");
		
		try {
			// The two nulls fill the private-key bytes and ProtectKeyInfo slots.
			return hsmCmd.importKeyWithPrivateKey(kekIndex, kekAlgorithm, override, asymmetricAlgorithm, asymmetricKeyIndex, null, null, paddingMode,encryptedKek,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("importKeyWithPrivateKey  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Byte-array form of importKeyWithPrivateKey. It keeps the kekIndex, kekAlgorithm and override
	 * checks but drops the asymmetric index check.
	 */
	@Override
	public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override, int asymmetricAlgorithm, byte[] encryptedPrivateKey,ProtectKeyInfo protectKeyInfo, int paddingMode, byte[] encryptedKek,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		checkArgument(kekAlgorithm, 0, 5, "Illegal kekAlgorithm(%d)",kekAlgorithm);
		checkArgument(override, 0, 1, "Illegal override(%d)", override);
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		checkArgument(encryptedPrivateKey == null, "The encryptedPrivateKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		checkArgument(encryptedKek == null, "The encryptedKek should not be null");
		
		try {
			// 0 fills the asymmetric index slot in front of the key bytes.
			return hsmCmd.importKeyWithPrivateKey(kekIndex, kekAlgorithm, override, asymmetricAlgorithm, 0, encryptedPrivateKey, protectKeyInfo, paddingMode,encryptedKek,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("importKeyWithPrivateKey  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Forwards to hsmCmd.exportKeyWithEncryptedKey with the private key named by index. kekIndex
	 * and encryptedKek are both required rather than being alternatives.
	 */
	@Override
	public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm, int asymmetricKeyIndex, int paddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		// Unlike the KEK pairs elsewhere, a positive kekIndex and a non-null encryptedKek must
		// both be present.
		checkArgument(encryptedKek == null, "The encryptedKek should not be null");
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		checkArgument(asymmetricKeyIndex<=0, "Illegal asymmetricKeyIndex(%d)", asymmetricKeyIndex);
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		checkArgument(!SymmetryUtil.isRightAlg(symmetricAlgorithmId), "Illegal symmetricAlgorithmId:%08x", symmetricAlgorithmId);
		checkArgument(symmetricPaddingMode, 0, 5, "Illegal symmetricPaddingMode(%d)",symmetricPaddingMode);
		// Here the IV check follows the padding check, so when both are wrong the padding message
		// appears first.
		checkArgument(!SymmetryUtil.isRightIV(symmetricAlgorithmId, iv), "Illegal IV parameter");
		
		try {
			// The two nulls fill the private-key bytes and ProtectKeyInfo slots after
			// asymmetricKeyIndex.
			return hsmCmd.exportKeyWithEncryptedKey(kekIndex, encryptedKek, asymmetricAlgorithm, asymmetricKeyIndex,null,null, paddingMode, symmetricAlgorithmId, symmetricPaddingMode, iv,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("exportKeyWithEncryptedKey  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Byte-array form of exportKeyWithEncryptedKey, with the private key given as encrypted bytes
	 * plus protectKeyInfo.
	 */
	@Override
	public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int paddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		checkArgument(encryptedKek == null, "The encryptedKek should not be null");
		checkArgument(asymmetricAlgorithm, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal asymmetricAlgorithm (%x)", asymmetricAlgorithm);
		checkArgument(encryptedPrivateKey == null, "The encryptedPrivateKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		if (AsymmetricUtil.isRSA(asymmetricAlgorithm)) {
			checkArgument(paddingMode, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", paddingMode);
		}
		checkArgument(!SymmetryUtil.isRightAlg(symmetricAlgorithmId), "Illegal symmetricAlgorithmId:%08x", symmetricAlgorithmId);
		checkArgument(symmetricPaddingMode, 0, 5, "Illegal symmetricPaddingMode(%d)",symmetricPaddingMode);
		checkArgument(!SymmetryUtil.isRightIV(symmetricAlgorithmId, iv), "Illegal IV parameter");
		
		try {
			// 0 fills the asymmetric index slot.
			return hsmCmd.exportKeyWithEncryptedKey(kekIndex, encryptedKek, asymmetricAlgorithm, 0,encryptedPrivateKey,protectKeyInfo, paddingMode, symmetricAlgorithmId, symmetricPaddingMode, iv,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("exportKeyWithEncryptedKey  error: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Forwards to hsmCmd.encryptWithKEK2EncryptWithPublicKey with both the KEK and the public key
	 * named by index. The KEK side is validated first, then the public-key side, then the data.
	 */
	@Override
	public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, int publicKeyType, int publicKeyIndex, int publicKeyEncryptPadding, byte[] kekEncryptedData,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(kekType, new int[] { 0x00000001, 0x0000000B }, "Illegal kekType(%d)", kekType);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		checkArgument(!SymmetryUtil.isRightAlg(kekEncryptAlgorithmId), "Illegal symmetricAlgorithmId:%08x", kekEncryptAlgorithmId);
		checkArgument(kekEncryptPadding, 0, 5, "Illegal symmetricPaddingMode(%d)",kekEncryptPadding);
		checkArgument(!SymmetryUtil.isRightIV(kekEncryptAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(publicKeyType, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal publicKeyType (%x)", publicKeyType);
		// The public key index must be at least 1, keeping 0 for the byte-array overload.
		checkArgument(publicKeyIndex<=0, "Illegal publicKeyIndex(%d)", publicKeyIndex);
		if (AsymmetricUtil.isRSA(publicKeyType)) {
			checkArgument(publicKeyEncryptPadding, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", publicKeyEncryptPadding);
		}
		// kekEncryptedData is the only data input, and it must be non-null.
		checkArgument(kekEncryptedData == null, "The kekEncryptedData should not be null");

		try {
			// null fills the public-key bytes slot between publicKeyIndex and the padding.
			return hsmCmd.encryptWithKEK2EncryptWithPublicKey(kekType, kekIndex, kekEncryptAlgorithmId, kekEncryptPadding, iv, publicKeyType, publicKeyIndex,null, publicKeyEncryptPadding, kekEncryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithKEK2EncryptWithPublicKey  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Variant that takes the public key as bytes. It keeps every KEK check of the index overload.
	 */
	@Override
	public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, int publicKeyType, byte[] publicKey, int publicKeyEncryptPadding, byte[] kekEncryptedData,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(kekType, new int[] { 0x00000001, 0x0000000B }, "Illegal kekType(%d)", kekType);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		checkArgument(!SymmetryUtil.isRightAlg(kekEncryptAlgorithmId), "Illegal symmetricAlgorithmId:%08x", kekEncryptAlgorithmId);
		checkArgument(kekEncryptPadding, 0, 5, "Illegal symmetricPaddingMode(%d)",kekEncryptPadding);
		checkArgument(!SymmetryUtil.isRightIV(kekEncryptAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(publicKeyType, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal publicKeyType (%x)", publicKeyType);
		// A null check on publicKey replaces the publicKeyIndex check.
		checkArgument(publicKey == null, "The publicKey should not be null");
		if (AsymmetricUtil.isRSA(publicKeyType)) {
			checkArgument(publicKeyEncryptPadding, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", publicKeyEncryptPadding);
		}
		checkArgument(kekEncryptedData == null, "The kekEncryptedData should not be null");

		
		try {
			// 0 fills the index slot before publicKey.
			return hsmCmd.encryptWithKEK2EncryptWithPublicKey(kekType, kekIndex, kekEncryptAlgorithmId, kekEncryptPadding, iv, publicKeyType, 0,publicKey, publicKeyEncryptPadding, kekEncryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithKEK2EncryptWithPublicKey  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Opposite direction to the methods above. It names the private key by index, checks its
	 * padding for RSA ids, then validates the KEK settings and the input data.
	 */
	@Override
	public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, int privateKeyIndex, int privateDecryptUnpadding, int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, byte[] publicKeyEncryptedData,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(privateKeyType, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal publicKeyType (%x)", privateKeyType);
		// privateKeyIndex must be at least 1, because the byte-array overload sends 0 here.
		checkArgument(privateKeyIndex<=0, "Illegal publicKeyIndex(%d)", privateKeyIndex);
		if (AsymmetricUtil.isRSA(privateKeyType)) {
			checkArgument(privateDecryptUnpadding, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", privateDecryptUnpadding);
		}
		// The KEK type set is the same two values as in the public-key direction.
		checkArgument(kekType, new int[] { 0x00000001, 0x0000000B }, "Illegal kekType(%d)", kekType);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		checkArgument(!SymmetryUtil.isRightAlg(kekEncryptAlgorithmId), "Illegal symmetricAlgorithmId:%08x", kekEncryptAlgorithmId);
		checkArgument(kekEncryptPadding, 0, 5, "Illegal symmetricPaddingMode(%d)",kekEncryptPadding);
		checkArgument(!SymmetryUtil.isRightIV(kekEncryptAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(publicKeyEncryptedData == null, "The publicKeyEncryptedData should not be null");
		

		
		try {
			// The two nulls fill the private-key bytes and ProtectKeyInfo slots.
			return hsmCmd.encryptWithPublicKey2EncryptWithKEK(privateKeyType, privateKeyIndex, null, null, privateDecryptUnpadding, kekType, kekIndex, kekEncryptAlgorithmId, kekEncryptPadding, iv, publicKeyEncryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithPublicKey2EncryptWithKEK  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Byte-array form. The private key comes as encrypted bytes with protectKeyInfo, and the KEK
	 * is still named by index.
	 */
	@Override
	public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int privateDecryptUnpadding, int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, byte[] publicKeyEncryptedData,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(privateKeyType, new int[] { 0x00010000, 0x00000004, 0x00010100, 0x00010200, 0x00020000, 0x00000003, 0x00020100, 0x00020400, 0x00000025,
				0x00000020 }, "Illegal publicKeyType (%x)", privateKeyType);
		checkArgument(encryptedPrivateKey == null, "The encryptedPrivateKey should not be null");
		checkArgument(protectKeyInfo == null, "The protectKeyInfo should not be null");
		if (AsymmetricUtil.isRSA(privateKeyType)) {
			checkArgument(privateDecryptUnpadding, new int[] { 1, 3, 4, 11, 12 }, "Illegal paddingMode(%d)", privateDecryptUnpadding);
		}
		checkArgument(kekType, new int[] { 0x00000001, 0x0000000B }, "Illegal kekType(%d)", kekType);
		checkArgument(kekIndex<=0, "Illegal kekIndex(%d)", kekIndex);
		checkArgument(!SymmetryUtil.isRightAlg(kekEncryptAlgorithmId), "Illegal symmetricAlgorithmId:%08x", kekEncryptAlgorithmId);
		checkArgument(kekEncryptPadding, 0, 5, "Illegal symmetricPaddingMode(%d)",kekEncryptPadding);
		checkArgument(!SymmetryUtil.isRightIV(kekEncryptAlgorithmId, iv), "Illegal IV parameter");
		checkArgument(publicKeyEncryptedData == null, "The publicKeyEncryptedData should not be null");
		
		try {
			// 0 fills the private index slot.
			return hsmCmd.encryptWithPublicKey2EncryptWithKEK(privateKeyType, 0, encryptedPrivateKey,protectKeyInfo, privateDecryptUnpadding, kekType, kekIndex, kekEncryptAlgorithmId, kekEncryptPadding, iv, publicKeyEncryptedData,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithPublicKey2EncryptWithKEK  error: " + ex.getMessage());
		}
	}
	

	/**
	 * First of four overloads that each pair an a-side and a b-side key named by index or by
	 * encrypted bytes. This one names both by type and index.
	 */
	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, int aEncryptAlgorithmId, int aPadding, byte[] aIv, byte[] aEncryptedData, int bKEKType, int bKEKIndex, int bEncryptAlgorithmId, int bPadding, byte[] bIv,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(aKEKType, new int[] { 0x00000001, 0x0000000B }, "Illegal aKEKType(%d)", aKEKType);
		checkArgument(aKEKIndex<=0, "Illegal aKEKIndex(%d)", aKEKIndex);
		checkArgument(!SymmetryUtil.isRightAlg(aEncryptAlgorithmId), "Illegal aEncryptAlgorithmId:%08x", aEncryptAlgorithmId);
		checkArgument(aPadding, 0, 5, "Illegal aPadding(%d)",aPadding);
		checkArgument(!SymmetryUtil.isRightIV(aEncryptAlgorithmId, aIv), "Illegal aIv parameter");
		// Only the a side carries data. The b side supplies a key, algorithm, padding and IV.
		checkArgument(aEncryptedData == null, "The aEncryptedData should not be null");
		checkArgument(bKEKType, new int[] { 0x00000001, 0x0000000B }, "Illegal bKEKType(%d)", bKEKType);
		// Both indexes must be at least 1, because the byte-array overloads send 0 for them.
		checkArgument(bKEKIndex<=0, "Illegal bKEKIndex(%d)", bKEKIndex);
		checkArgument(!SymmetryUtil.isRightAlg(bEncryptAlgorithmId), "Illegal bEncryptAlgorithmId:%08x", bEncryptAlgorithmId);
		checkArgument(bPadding, 0, 5, "Illegal bPadding(%d)",bPadding);
		checkArgument(!SymmetryUtil.isRightIV(bEncryptAlgorithmId, bIv), "bIv aIv parameter");
		
		try {
			// Each side's type and index are followed by a null pair for its key bytes and
			// ProtectKeyInfo.
			return hsmCmd.encryptWithKEK2EncryptWithKEK(aKEKType, aKEKIndex, null,null, aEncryptAlgorithmId, aPadding, aIv, aEncryptedData, bKEKType, bKEKIndex,null,null, bEncryptAlgorithmId, bPadding, bIv,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithKEK2EncryptWithKEK  error: " + ex.getMessage());
		}
	}
	
	/**
	 * The a side is named by type and index, and the b side by encrypted KEK bytes plus
	 * bProtectKeyInfo.
	 */
	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, int aEncryptAlgorithmId, int aPadding, byte[] aIv, byte[] aEncryptedData, byte[] bEncryptedKEK, ProtectKeyInfo bProtectKeyInfo,int bEncryptAlgorithmId, int bPadding, byte[] bIv,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(aKEKType, new int[] { 0x00000001, 0x0000000B }, "Illegal aKEKType(%d)", aKEKType);
		checkArgument(aKEKIndex<=0, "Illegal aKEKIndex(%d)", aKEKIndex);
		checkArgument(!SymmetryUtil.isRightAlg(aEncryptAlgorithmId), "Illegal aEncryptAlgorithmId:%08x", aEncryptAlgorithmId);
		checkArgument(aPadding, 0, 5, "Illegal aPadding(%d)",aPadding);
		checkArgument(!SymmetryUtil.isRightIV(aEncryptAlgorithmId, aIv), "Illegal aIv parameter");
		checkArgument(aEncryptedData == null, "The aEncryptedData should not be null");
		// These b-side null checks replace the bKEKType and bKEKIndex checks of the first
		// overload.
		checkArgument(bEncryptedKEK == null, "The bEncryptedKEK should not be null");
		checkArgument(bProtectKeyInfo == null, "The bProtectKeyInfo should not be null");
		checkArgument(!SymmetryUtil.isRightAlg(bEncryptAlgorithmId), "Illegal bEncryptAlgorithmId:%08x", bEncryptAlgorithmId);
		checkArgument(bPadding, 0, 5, "Illegal bPadding(%d)",bPadding);
		checkArgument(!SymmetryUtil.isRightIV(bEncryptAlgorithmId, bIv), "bIv aIv parameter");
		
		try {
			// The b type and index go as 0, 0 ahead of bEncryptedKEK and bProtectKeyInfo, while
			// the a side keeps its null pair.
			return hsmCmd.encryptWithKEK2EncryptWithKEK(aKEKType, aKEKIndex, null,null, aEncryptAlgorithmId, aPadding, aIv, aEncryptedData, 0, 0,bEncryptedKEK,bProtectKeyInfo, bEncryptAlgorithmId, bPadding, bIv,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithKEK2EncryptWithKEK  error: " + ex.getMessage());
		}
	}
	
	/**
	 * Both sides are given as encrypted KEK bytes plus ProtectKeyInfo, so no type or index is
	 * validated.
	 */
	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(byte[] aEncryptedKEK, ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId, int aPadding, byte[] aIv, byte[] aEncryptedData, byte[] bEncryptedKEK, ProtectKeyInfo bProtectKeyInfo, int bEncryptAlgorithmId, int bPadding, byte[] bIv, String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(aEncryptedKEK == null, "The aEncryptedKEK should not be null");
		checkArgument(aProtectKeyInfo == null, "The aProtectKeyInfo should not be null");
		checkArgument(!SymmetryUtil.isRightAlg(aEncryptAlgorithmId), "Illegal aEncryptAlgorithmId:%08x", aEncryptAlgorithmId);
		checkArgument(aPadding, 0, 5, "Illegal aPadding(%d)",aPadding);
		checkArgument(!SymmetryUtil.isRightIV(aEncryptAlgorithmId, aIv), "Illegal aIv parameter");
		checkArgument(aEncryptedData == null, "The aEncryptedData should not be null");
		checkArgument(bEncryptedKEK == null, "The bEncryptedKEK should not be null");
		checkArgument(bProtectKeyInfo == null, "The bProtectKeyInfo should not be null");
		checkArgument(!SymmetryUtil.isRightAlg(bEncryptAlgorithmId), "Illegal bEncryptAlgorithmId:%08x", bEncryptAlgorithmId);
		checkArgument(bPadding, 0, 5, "Illegal bPadding(%d)",bPadding);
		checkArgument(!SymmetryUtil.isRightIV(bEncryptAlgorithmId, bIv), "bIv aIv parameter");
		
		try {
			// Both type and index pairs are sent as 0, 0, which is the form the index-based
			// overloads reject.
			return hsmCmd.encryptWithKEK2EncryptWithKEK(0, 0, aEncryptedKEK,aProtectKeyInfo, aEncryptAlgorithmId, aPadding, aIv, aEncryptedData, 0, 0,bEncryptedKEK,bProtectKeyInfo, bEncryptAlgorithmId, bPadding, bIv,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithKEK2EncryptWithKEK  error: " + ex.getMessage());
		}
	}
	
	/**
	 * The a side is encrypted bytes, and the b side is type and index, which is the mirror of the
	 * second overload.
	 */
	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(byte[] aEncryptedKEK, ProtectKeyInfo aProtectKeyInfo,int aEncryptAlgorithmId, int aPadding, byte[] aIv, byte[] aEncryptedData, int bKEKType, int bKEKIndex, int bEncryptAlgorithmId, int bPadding, byte[] bIv,String hsmIP) throws CryptoException {
		//XXX: 参数检查
		checkArgument(aEncryptedKEK == null, "The aEncryptedKEK should not be null");
		checkArgument(aProtectKeyInfo == null, "The aProtectKeyInfo should not be null");
		checkArgument(!SymmetryUtil.isRightAlg(aEncryptAlgorithmId), "Illegal aEncryptAlgorithmId:%08x", aEncryptAlgorithmId);
		checkArgument(aPadding, 0, 5, "Illegal aPadding(%d)",aPadding);
		checkArgument(!SymmetryUtil.isRightIV(aEncryptAlgorithmId, aIv), "Illegal aIv parameter");
		checkArgument(aEncryptedData == null, "The aEncryptedData should not be null");
		// The b type is limited to the same two values as every KEK type check here.
		checkArgument(bKEKType, new int[] { 0x00000001, 0x0000000B }, "Illegal bKEKType(%d)", bKEKType);
		checkArgument(bKEKIndex<=0, "Illegal bKEKIndex(%d)", bKEKIndex);
		checkArgument(!SymmetryUtil.isRightAlg(bEncryptAlgorithmId), "Illegal bEncryptAlgorithmId:%08x", bEncryptAlgorithmId);
		checkArgument(bPadding, 0, 5, "Illegal bPadding(%d)",bPadding);
		checkArgument(!SymmetryUtil.isRightIV(bEncryptAlgorithmId, bIv), "bIv aIv parameter");
		
		try {
			// The a pair goes as 0, 0 and the b byte slots as null, null, so each side fills
			// exactly one of its two naming forms.
			return hsmCmd.encryptWithKEK2EncryptWithKEK(0, 0, aEncryptedKEK, aProtectKeyInfo,aEncryptAlgorithmId, aPadding, aIv, aEncryptedData, bKEKType, bKEKIndex, null, null,bEncryptAlgorithmId, bPadding, bIv,hsmIP);
		} catch (CryptoException ex) {
			throw new CryptoException("encryptWithKEK2EncryptWithKEK  error: " + ex.getMessage());
		}
	}

}
