/*
 * Puts argument checks in front of a shared `hsmCmd` command object for several jobs: generating
 * keys and key pairs under the LMK, symmetric and GCM ciphering with caller-supplied keys, SM2 and
 * RSA private-key operations on encrypted keys, re-encryption between KEK and LMK, and lookups
 * between key labels and indexes. Each operation is a pair. The shorter overload forwards to the
 * longer one with a null `ip`. The longer one runs inherited `checkArgument` validations and then
 * delegates to `hsmCmd`. Any `CryptoException` from `hsmCmd` is rethrown as a new
 * `CryptoException` whose message starts with the operation's name and keeps the original as its
 * cause; other exception types pass through unchanged. The class declares no fields of its own and
 * relies entirely on inherited state and helpers.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto013ALi;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.SymmetryUtil;

public abstract class CMDCrypto013ALi extends CMDCrypto012ChangHong implements ISDSCrypto013ALi {
	// 将SM2数字信封中的密钥转为LMK加密
	@Override
	public byte[] envelopKey2Lmk(byte[] signKey, byte[] pkEnveloped) throws CryptoException {
		// Passing null for `ip` means the validation and error wrapping exist only once, in the
		// three-argument form, and this overload gets exactly the same rules.
		return envelopKey2Lmk(signKey, pkEnveloped, null);
	}

	@Override
	public byte[] envelopKey2Lmk(byte[] signKey, byte[] pkEnveloped, String ip) throws CryptoException {
		// Both arrays are checked for the exact length named in the message before anything
		// reaches the device, so a 35-byte `signKey` is rejected here rather than by `hsmCmd`.
		checkArgument(signKey, Integer.valueOf(36), "The sign private key length should be 36", new Object[0]);
		checkArgument(pkEnveloped, Integer.valueOf(340), "The SM2 envelop length should be 340", new Object[0]);
		try {
			return this.hsmCmd.envelopKey2Lmk(signKey, pkEnveloped, ip);
		} catch (CryptoException e) {
			// A new exception is built instead of rethrowing `e`, so the caller sees the operation
			// name first and can still reach the device error through `getCause()`.
			throw new CryptoException("Fail to envelopKey2Lmk:" + e.getMessage(), e);
		}
	}

	@Override
	public byte[] generateKeyWithLMK(int nKeyLength) throws CryptoException {
		return generateKeyWithLMK(nKeyLength, null);
	}

	@Override
	public byte[] generateKeyWithLMK(int nKeyLength, String ip) throws CryptoException {
		// Only the three listed sizes pass; for example, 160 fails with the message "Illegal
		// keySize parameter(160)".
		checkArgument(nKeyLength, new int[] { 128, 192, 256 },
				"Illegal keySize parameter(%s)", Integer.valueOf(nKeyLength));
		try {
			return this.hsmCmd.generateKeyWithLMK(nKeyLength, ip);
		} catch (CryptoException e) {
			throw new CryptoException("Fail to generateKeyWithLMK:" + e.getMessage(), e);
		}
	}

	@Override
	public SM2refKeyPair generateSM2KeyPairWithLMK(int keyBits) throws CryptoException {
		return generateSM2KeyPairWithLMK(keyBits, null);
	}

	@Override
	public SM2refKeyPair generateSM2KeyPairWithLMK(int keyBits, String ip) throws CryptoException {
		// The SM2 form accepts 256 and nothing else.
		checkArgument(keyBits, 256, "Illegal SM2 keySize parameter(%s)",
				Integer.valueOf(keyBits));
		try {
			// The same `hsmCmd.generateKeyPairWithLMK` call serves both SM2 and RSA; only the
			// first argument differs (131072 here, 65536 in the RSA method). The raw byte pair it
			// returns is then turned into typed key structures by the inherited decoders.
			ByteKeyPair who = this.hsmCmd.generateKeyPairWithLMK(131072, keyBits, ip);
			SM2refPublicKey pubKey = decodeSM2PublicKey(who.getPubKeyData());
			// The public part is decoded before the private part, so if both are malformed the
			// error comes from the public-key decoder. Either failure as a `CryptoException` is
			// wrapped with the requested key size in its message.
			SM2refPrivateKey priKey = decodeSM2PrivateKey(who.getPriKeyData());
			return new SM2refKeyPair(pubKey, priKey);
		} catch (CryptoException e) {
			throw new CryptoException("Generate(" + keyBits + ")SM2 Cipher key pair error: " + e.getMessage(), e);
		}
	}

	@Override
	public RSArefKeyPair generateRSAKeyPairWithLMK(int modulusBits) throws CryptoException {
		return generateRSAKeyPairWithLMK(modulusBits, null);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPairWithLMK(int modulusBits, String ip) throws CryptoException {
		// The modulus size must be one of the four listed values; 1536, for example, is rejected
		// before any device call.
		checkArgument(modulusBits, new int[] { 1024, 2048, 3072, 4096 },
				"Illegal RSA keySize parameter(%s)", Integer.valueOf(modulusBits));
		try {
			ByteKeyPair who = this.hsmCmd.generateKeyPairWithLMK(65536, modulusBits, ip);
			IRSArefPublicKey pubKey = decodeRSAPublicKey(who.getPubKeyData());
			IRSArefPrivateKey priKey = decodeRSAPrivateKey(who.getPriKeyData());
			return new RSArefKeyPair(pubKey, priKey);
		} catch (CryptoException e) {
			throw new CryptoException("Generate(" + modulusBits + ")RSA Cipher key pair error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] encryptWithCipherKey(int unAlgID, byte[] key, byte[] iv, byte[] in) throws CryptoException {
		return encryptWithCipherKey(unAlgID, key, iv, in, null);
	}

	@Override
	public byte[] encryptWithCipherKey(int unAlgID, byte[] key, byte[] iv, byte[] in, String ip)
			throws CryptoException {
		checkArgument(unAlgID, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(unAlgID));
		// The key must be 8, 16, 24 or 32 bytes long; any other length is rejected.
		checkArgument(key, new int[] { 8, 16, 24, 32 }, "Illegal key length need(8,16,24,32) error(%s)",
				Integer.valueOf(key.length));
		// `isRightIV` is negated, so the check fails when `SymmetryUtil` judges the IV unsuitable
		// for `unAlgID`.
		checkArgument(!SymmetryUtil.isRightIV(unAlgID, iv), "Illegal IV parameter");
		// Null or empty input is rejected before `isRightInput` runs, so the block-length check
		// only ever sees non-empty data.
		checkArgument((in == null) || (in.length == 0), "Input operation data is null.");
		// No padding is added anywhere on this path, so callers must supply data already aligned
		// to the algorithm's block length.
		checkArgument(!SymmetryUtil.isRightInput(unAlgID, in),
				"Integer multiple of the non grouped length " + "of the input data");
		try {
			return this.hsmCmd.encryptWithCipherKey(unAlgID, key, iv, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("encrypt with cipher key error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] decryptWithCipherKey(int unAlgID, byte[] key, byte[] iv, byte[] in) throws CryptoException {
		return decryptWithCipherKey(unAlgID, key, iv, in, null);
	}

	@Override
	public byte[] decryptWithCipherKey(int unAlgID, byte[] key, byte[] iv, byte[] in, String ip)
			throws CryptoException {
		checkArgument(unAlgID, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(unAlgID));
		checkArgument(key, new int[] { 8, 16, 24, 32 }, "Illegal key length need(8,16,24,32) error(%s)",
				Integer.valueOf(key.length));
		// Decryption applies the same IV, non-empty and block-alignment rules as encryption, which
		// means ciphertext must also be block-aligned.
		checkArgument(!SymmetryUtil.isRightIV(unAlgID, iv), "Illegal IV parameter");
		checkArgument((in == null) || (in.length == 0), "Input operation data is null.");
		checkArgument(!SymmetryUtil.isRightInput(unAlgID, in),
				"Integer multiple of the non grouped length of the" + " input data");
		try {
			return this.hsmCmd.decryptWithCipherKey(unAlgID, key, iv, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("decrypt with cipher key error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] encryptWithCipherKeyGCM(int nSymmID, byte[] pbKey, byte[] pbIV, byte[] pbIn, byte[] pbAAD)
			throws CryptoException {
		return encryptWithCipherKeyGCM(nSymmID, pbKey, pbIV, pbIn, pbAAD, null);
	}

	@Override
	public byte[] encryptWithCipherKeyGCM(int nSymmAlgor, byte[] pbKey, byte[] pbIV, byte[] pbIn, byte[] pbAAD,
			String ip) throws CryptoException {
		checkArgument(nSymmAlgor, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(nSymmAlgor));
		checkArgument(pbKey, new int[] { 8, 16, 24, 32 }, "Illegal key length need(8,16,24,32) error(%s)",
				Integer.valueOf(pbKey.length));
		checkArgument(!SymmetryUtil.isRightIV(nSymmAlgor, pbIV), "Illegal IV parameter");
		checkArgument((pbIn == null) || (pbIn.length == 0), "Input operation data is null.");
		// Unlike the non-GCM methods, this path also requires non-empty additional authenticated
		// data; a null or zero-length `pbAAD` is rejected.
		checkArgument((pbAAD == null) || (pbAAD.length == 0), "Input pbAAD data is null.");
		// GCM input is still held to the block-multiple rule here, even though the IV and key
		// checks are the same as in the plain cipher methods.
		checkArgument(!SymmetryUtil.isRightInput(nSymmAlgor, pbIn),
				"Integer multiple of the non grouped length of the" + " input data");
		byte[] pbiV;
		// A null IV that gets past `isRightIV` reaches `hsmCmd` as an empty array. A non-null IV
		// is cloned, so nothing done downstream can change the caller's array.
		if (pbIV == null) {
			pbiV = new byte[0];
		} else {
			pbiV = pbIV.clone();
		}
		try {
			return this.hsmCmd.encryptWithCipherKeyGCM(nSymmAlgor, pbKey, pbiV, pbIn, pbAAD, ip);
		} catch (CryptoException e) {
			throw new CryptoException("encrypt with cipher key error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] decryptWithCipherKeyGCM(int nSymmAlgor, byte[] pbKey, byte[] pbIV, byte[] pbEn, byte[] pbAAD)
			throws CryptoException {
		return decryptWithCipherKeyGCM(nSymmAlgor, pbKey, pbIV, pbEn, pbAAD, null);
	}

	@Override
	public byte[] decryptWithCipherKeyGCM(int nSymmAlgor, byte[] pbKey, byte[] pbIV, byte[] pbEn, byte[] pbAAD,
			String ip) throws CryptoException {
		checkArgument(nSymmAlgor, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(nSymmAlgor));
		checkArgument(pbKey, new int[] { 8, 16, 24, 32 }, "Illegal key length need(8,16,24,32) error(%s)",
				Integer.valueOf(pbKey.length));
		checkArgument(!SymmetryUtil.isRightIV(nSymmAlgor, pbIV), "Illegal IV parameter");
		checkArgument((pbEn == null) || (pbEn.length == 0), "Input operation data is null.");
		checkArgument((pbAAD == null) || (pbAAD.length == 0), "Input pbAAD data is null.");
		checkArgument(!SymmetryUtil.isRightInput(nSymmAlgor, pbEn),
				"Integer multiple of the non grouped length of the" + " input data");
		try {
			// The decrypt path hands `pbIV` over as given, without the null-to-empty substitution
			// or the copy made in `encryptWithCipherKeyGCM`.
			return this.hsmCmd.decryptWithCipherKeyGCM(nSymmAlgor, pbKey, pbIV, pbEn, pbAAD, ip);
		} catch (CryptoException e) {
			throw new CryptoException("decrypt with cipher key error: " + e.getMessage(), e);
		}
	}

	@Override
	public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey key, byte[] in) throws CryptoException {
		return sm2SignWithEncryptedKey(key, in, null);
	}

	@Override
	public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey key, byte[] in, String ip)
			throws CryptoException {
		// Only null and empty checks happen here; the encrypted key's contents are interpreted by
		// `hsmCmd`, and errors found there come back with the "Sign with cipher key error" prefix.
		checkArgument(key == null, "Input encryptedPrivateKey is null.");
		checkArgument((in == null) || (in.length == 0), "Input operation data is null.");
		try {
			return this.hsmCmd.sm2SignWithEncryptedKey(key, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("Sign with cipher key error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey key, SM2refCipher in) throws CryptoException {
		return sm2DecryptWithEncryptedKey(key, in, null);
	}

	@Override
	public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey key, SM2refCipher in, String ip)
			throws CryptoException {
		checkArgument(key == null, "Input encryptedPrivateKey is null.");
		// The SM2 cipher structure is only checked for null; its fields are not inspected before
		// delegation.
		checkArgument(in == null, "Input pucInData is null.");
		try {
			return this.hsmCmd.sm2DecryptWithEncryptedKey(key, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("Decrypt with cipher key error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey key, byte[] in) throws CryptoException {
		return rsaPrivateKeyOperationWithEncryptedKey(key, in, null);
	}

	@Override
	public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey key, byte[] in, String ip)
			throws CryptoException {
		checkArgument(key == null, "Input encryptedPrivateKey is null.");
		// The input must be non-empty, but its length relative to the key's modulus is not checked
		// at this layer.
		checkArgument((in == null) || (in.length == 0), "Input pucInData is null.");
		try {
			return this.hsmCmd.rsaPrivateKeyOperationWithEncryptedKey(key, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("rsaPrivateKeyOperationWithEncryptedKey error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] encryptFromKEKToLMK(int method, int index, byte[] info, byte[] iv, byte[] aad, byte[] in)
			throws CryptoException {
		return encryptFromKEKToLMK(method, index, info, iv, aad, in, null);
	}

	@Override
	public byte[] encryptFromKEKToLMK(int method, int index, byte[] info, byte[] iv, byte[] aad, byte[] in, String ip)
			throws CryptoException {
		// `method` and `index` go through the same numeric check with the values 1 and null. The
		// `info` array has no check at all and may reach `hsmCmd` as null or empty.
		checkArgument(method, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(method));
		checkArgument(index, Integer.valueOf(1), null, "Illegal unKeyIndex parameter(%s)",
				Integer.valueOf(index));
		// The IV, AAD and input must each be non-null and non-empty; these checks run in that
		// order, so the first missing one decides the message.
		checkArgument((iv == null) || (iv.length == 0), "Input pIV is null.");
		checkArgument((aad == null) || (aad.length == 0), "Input pbAAD is null.");
		checkArgument((in == null) || (in.length == 0), "Input pucInData is null.");
		try {
			return this.hsmCmd.encryptFromKEKToLMK(method, index, info, iv, aad, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("encrypt from KEK to LMK error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] encryptFromLMKToKEK(int method, int keyIndex, byte[] key, byte[] iv, byte[] aad, byte[] in)
			throws CryptoException {
		return encryptFromLMKToKEK(method, keyIndex, key, iv, aad, in, null);
	}

	@Override
	public byte[] encryptFromLMKToKEK(int method, int keyIndex, byte[] key, byte[] iv, byte[] aad, byte[] in, String ip)
			throws CryptoException {
		// This mirrors `encryptFromKEKToLMK` with the direction reversed; the `key` argument, like
		// `info` there, is passed through unchecked.
		checkArgument(method, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(method));
		checkArgument(keyIndex, Integer.valueOf(1), null, "Illegal unKeyIndex parameter(%s)",
				Integer.valueOf(keyIndex));
		checkArgument((iv == null) || (iv.length == 0), "Input pIV is null.");
		checkArgument((aad == null) || (aad.length == 0), "Input pbAAD is null.");
		checkArgument((in == null) || (in.length == 0), "Input pucInData is null.");
		try {
			return this.hsmCmd.encryptFromLMKToKEK(method, keyIndex, key, iv, aad, in, ip);
		} catch (CryptoException e) {
			throw new CryptoException("encrypt from LMK to KEK error: " + e.getMessage(), e);
		}
	}

	@Override
	public int getIndexByLabel(int nKeyType, byte[] bKeyLabel) throws CryptoException {
		return getIndexByLabel(nKeyType, bKeyLabel, null);
	}

	@Override
	public int getIndexByLabel(int nKeyType, byte[] bKeyLabel, String ip) throws CryptoException {
		checkArgument(nKeyType, Integer.valueOf(1), null, "Illegal nKeyType parameter(%s)",
				Integer.valueOf(nKeyType));
		// A null or zero-length label is rejected before lookup. The returned index comes straight
		// from `hsmCmd`.
		checkArgument((bKeyLabel == null) || (bKeyLabel.length == 0), "Input pbKeyLabel is null.");
		try {
			return this.hsmCmd.getIndexByLabel(nKeyType, bKeyLabel, ip);
		} catch (CryptoException e) {
			throw new CryptoException("get index by label error: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] getLabelByIndex(int nKeyIndex, int nSensitiveLevel, int nKeyAttr) throws CryptoException {
		return getLabelByIndex(nKeyIndex, nSensitiveLevel, nKeyAttr, null);
	}

	@Override
	public byte[] getLabelByIndex(int nKeyIndex, int nSensitiveLevel, int nKeyAttr, String ip) throws CryptoException {
		// All three integers are validated with the same numeric form, in parameter order, so the
		// first bad value decides which message the caller sees.
		checkArgument(nKeyIndex, Integer.valueOf(1), null, "Illegal unKeyIndex parameter(%s)",
				Integer.valueOf(nKeyIndex));
		checkArgument(nSensitiveLevel, Integer.valueOf(1), null, "Illegal unAlgID parameter(%s)",
				Integer.valueOf(nSensitiveLevel));
		checkArgument(nKeyAttr, Integer.valueOf(1), null, "Illegal nKeyType parameter(%s)",
				Integer.valueOf(nKeyAttr));
		try {
			// The label bytes come back from `hsmCmd` unmodified; this layer does no decoding or
			// trimming.
			return this.hsmCmd.getLabelByIndex(nKeyIndex, nSensitiveLevel, nKeyAttr, ip);
		} catch (CryptoException e) {
			throw new CryptoException("get label by index error: " + e.getMessage(), e);
		}
	}
}
