/*
 * Validates arguments for symmetric XTS, FPE and VFPE cipher calls, SM2 key agreement, key-status
 * queries and SM2 key-pair import, then forwards each call to the shared hsmCmd channel. Each
 * short overload delegates to a longer form that adds a null hsmIP, and only the longer form runs
 * the argument checks. Calls that use a stored key pass a null key array, and calls that use raw
 * key bytes pass index 0, so one HSMCmd method serves both. A CryptoException from hsmCmd is
 * rethrown with the algorithm name or key index added to its message. isKeyExisting maps a key
 * type to a status table and slot, then reads the result of getKeyStatus.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.SymmetryUtil;

public class CMDCrypto extends AbstractCrypto {

	/**
	 * Command channel that every operation in this class forwards to, always together with the
	 * caller's hsmIP value.
	 */
	private HSMCmd hsmCmd;

	@Override
	public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input)
			throws CryptoException {
		// Passes null as hsmIP; all argument checks run in the six-argument form, so changes to
		// validation belong there.
		return this.encrypt_xts(algoType, key1, key2, iv, input, null);
	}

	@Override
	public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// Each checkArgument call receives the condition that makes the input invalid, as its
		// message shows, so key1 must be non-null and non-empty.
		checkArgument(key1 == null || key1.length == 0, "key1 is null");
		checkArgument(key2 == null || key2.length == 0, "key2 is null");
		checkArgument(!SymmetryUtil.isRightAlgXTS(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		// Checked after the null and empty test, so SymmetryUtil always sees a non-empty input
		// when it checks the length against the algorithm's block size.
		checkArgument(!SymmetryUtil.isRightInput(algoType, input),
				"Integer multiple of the non grouped length of the input data");

		try {

			// The raw-key form passes 0 for both key indices, while the index form of decrypt_xts
			// passes null key arrays in the same positions.
			return hsmCmd.encryptXTS(algoType, 0, 0, key1, key2, iv, input, hsmIP);

		} catch (CryptoException ex) {

			// Only the message text of ex is copied into the new exception; ex itself is not
			// attached as the cause.
			throw new CryptoException("External symmetric key( " + GBAlgorithmID_SGD.toAllAlgoName(algoType)
					+ " ) encrypt_xts error:" + ex.getMessage());

		}

	}

	@Override
	public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
			throws CryptoException {
		return this.decrypt_xts(algoType, keyIndex1, keyIndex2, iv, input, null);
	}

	@Override
	public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// Each index is checked against a lower bound of 1 with no upper bound, so keyIndex1 = 0
		// or a negative index is rejected.
		checkArgument(keyIndex1, 1, (Integer) null, "Illegal keyIndex1 parameter(%s)", keyIndex1);
		checkArgument(keyIndex2, 1, (Integer) null, "Illegal keyIndex2 parameter(%s)", keyIndex2);
		checkArgument(!SymmetryUtil.isRightAlgXTS(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		checkArgument(!SymmetryUtil.isRightInput(algoType, input),
				"Integer multiple of the non grouped length of the input data");
		try {

			// Stored keys are selected by index, so both key byte arrays are passed as null.
			return hsmCmd.decryptXTS(algoType, keyIndex1, keyIndex2, null, null, iv, input, hsmIP);

		} catch (CryptoException ex) {

			throw new CryptoException("Internal symmetric key( " + GBAlgorithmID_SGD.toAllAlgoName(algoType)
					+ " ) decrypt_xts error:" + ex.getMessage());

		}

	}

	@Override
	public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input)
			throws CryptoException {
		return this.decrypt_xts(algoType, key1, key2, iv, input, null);
	}

	@Override
	public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		checkArgument(key1 == null || key1.length == 0, "key1 is null");
		checkArgument(key2 == null || key2.length == 0, "key2 is null");
		checkArgument(!SymmetryUtil.isRightAlgXTS(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		checkArgument(!SymmetryUtil.isRightInput(algoType, input),
				"Integer multiple of the non grouped length of the input data");
		try {

			return hsmCmd.decryptXTS(algoType, 0, 0, key1, key2, iv, input, hsmIP);

		} catch (CryptoException ex) {

			// Unlike the FPE and VFPE wrappers, the original exception is not kept as the cause
			// here.
			throw new CryptoException("External symmetric key( " + GBAlgorithmID_SGD.toAllAlgoName(algoType)
					+ " ) decrypt_xts error:" + ex.getMessage());

		}

	}

	@Override
	public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		return this.encrypt_fpe(algoType, keyIndex, iv, charset, input, null);
	}

	@Override
	public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		checkArgument(!SymmetryUtil.isRightAlgFPE(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		// The algorithm id is checked before the index, so a call that is wrong in both reports
		// the algorithm first.
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(charset == null || charset.length == 0, "charset is null.");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		// FF3 algorithm ids (1264, 8432) only accept 2 to 30 input bytes
		checkArgument(((algoType == 1264) || (algoType == 8432))
				&& (input.length < 2 || input.length > 30), "input length should be 2-30 when FPE-FF3");

		try {

			// Passes keyIndex with a null key, so the device uses the stored key at that index.
			return hsmCmd.encryptFPE(algoType, keyIndex, null, iv, charset, input, hsmIP);

		} catch (CryptoException ex) {

			// Keeps ex as the cause and puts the index in the message, for example "Inner
			// key(5)(...)" for keyIndex 5.
			throw new CryptoException("Inner key(" + keyIndex + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
					+ ") encrypt_fpe error: " + ex.getMessage(), ex);

		}

	}

	@Override
	public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		return this.encrypt_fpe(algoType, key, iv, charset, input, null);
	}

	@Override
	public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		checkArgument(!SymmetryUtil.isRightAlgFPE(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		checkArgument(key == null || key.length == 0, "key is null");
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(charset == null || charset.length == 0, "charset is null.");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		// The FF3 length rule repeats that of the index form: for ids 1264 and 8432 a 1-byte or
		// 31-byte input is rejected, while 2 through 30 bytes pass.
		checkArgument(((algoType == 1264 || (algoType == 8432)))
				&& (input.length < 2 || input.length > 30), "input length should be 2-30 when FPE-FF3");
		try {

			// Index 0 goes with raw key bytes, the reverse of the index form.
			return hsmCmd.encryptFPE(algoType, 0, key, iv, charset, input, hsmIP);

		} catch (CryptoException ex) {

			throw new CryptoException(
					"External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ") encrypt_fpe error: "
							+ ex.getMessage(), ex);
		}

	}

	@Override
	public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		return this.decrypt_fpe(algoType, keyIndex, iv, charset, input, null);
	}

	@Override
	public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		checkArgument(!SymmetryUtil.isRightAlgFPE(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		// Same bounds as the encrypt side, so any index that can encrypt can also be passed to
		// decrypt.
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(charset == null || charset.length == 0, "charset is null.");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		checkArgument(((algoType == 1264) || (algoType == 8432))
				&& (input.length < 2 || input.length > 30), "input length should be 2-30 when FPE-FF3");

		try {

			// Mirrors encrypt_fpe by index with the same arguments, only calling decryptFPE
			// instead.
			return hsmCmd.decryptFPE(algoType, keyIndex, null, iv, charset, input, hsmIP);

		} catch (CryptoException ex) {

			throw new CryptoException("Inner key(" + keyIndex + ")(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
					+ ") decrypt_fpe error: " + ex.getMessage(), ex);

		}

	}

	@Override
	public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		return this.decrypt_fpe(algoType, key, iv, charset, input, null);
	}

	@Override
	public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		checkArgument(!SymmetryUtil.isRightAlgFPE(algoType), "Illegal GBAlgorithmID_SGD: %08x", algoType);
		checkArgument(key == null || key.length == 0, "key is null");
		checkArgument(!SymmetryUtil.isRightIV(algoType, iv), "Illegal IV parameter");
		checkArgument(charset == null || charset.length == 0, "charset is null.");
		checkArgument(input == null || input.length == 0, "Input operation data is null.");
		checkArgument(((algoType == 1264) || (algoType == 8432))
				&& (input.length < 2 || input.length > 30), "input length should be 2-30 when FPE-FF3");

		try {

			// Raw key bytes go with index 0, the same convention as the raw-key encrypt_fpe.
			return hsmCmd.decryptFPE(algoType, 0, key, iv, charset, input, hsmIP);

		} catch (CryptoException ex) {
			throw new CryptoException(
					"External key(" + GBAlgorithmID_SGD.toAllAlgoName(algoType) + ") decrypt_fpe error: "
							+ ex.getMessage(), ex);
		}

	}

	@Override
	public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		return this.encrypt_vfpe(algoType, keyIndex, id, nonce, radix, input, null);
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input,
			String hsmIP) throws CryptoException {
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		// Only the index is checked here; the algorithm, id, nonce, radix and input checks are in
		// cipher_vfpe, which all four VFPE entry points share.
		return this.cipher_vfpe(true, algoType, keyIndex, null, id, nonce, radix, input, hsmIP);
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		return this.encrypt_vfpe(algoType, key, id, nonce, radix, input, null);
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input,
			String hsmIP) throws CryptoException {
		checkArgument(key == null || key.length == 0, "key is null");
		// Raw-key VFPE passes index 0 and the key bytes, so cipher_vfpe never needs to know which
		// form called it.
		return this.cipher_vfpe(true, algoType, 0, key, id, nonce, radix, input, hsmIP);
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		return this.decrypt_vfpe(algoType, keyIndex, id, nonce, radix, input, null);
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input,
			String hsmIP) throws CryptoException {
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		return this.cipher_vfpe(false, algoType, keyIndex, null, id, nonce, radix, input, hsmIP);
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		return this.decrypt_vfpe(algoType, key, id, nonce, radix, input, null);
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input,
			String hsmIP) throws CryptoException {
		checkArgument(key == null || key.length == 0, "key is null");
		return this.cipher_vfpe(false, algoType, 0, key, id, nonce, radix, input, hsmIP);
	}

	/**
	 * Shared VFPE path: isEncrypt picks encryptVFPE or decryptVFPE, while keyIndex and key pass
	 * through unchanged, one of them being 0 or null depending on the caller.
	 */
	private byte[] cipher_vfpe(boolean isEncrypt, int algoType, int keyIndex, byte[] key, int id, byte[] nonce,
			int radix, byte[] input, String hsmIP) throws CryptoException {
		// 1266 is the only accepted algorithm id (AES VFPE)
		checkArgument(algoType != 1266, "only support AES_VFPE");
		// id must fit in 16 bits, so 0 through 65535 are accepted and 65536 is rejected.
		checkArgument(id < 0 || id > 0xffff, "id should be 0-0xffff");
		// The nonce must be exactly 7 bytes, so null, 6 bytes and 8 bytes are all rejected.
		checkArgument(nonce == null || nonce.length != 7, "nonce's length should be 7");
		// radix is accepted from 2 through 128 inclusive; 1 and 129 fail.
		checkArgument(radix < 2 || radix > 128, "id should be 2-128");
		// This is the only input check on the VFPE path, so it also rejects null; 2 through 128
		// bytes pass.
		checkArgument(input == null || input.length < 2 || input.length > 128, "Input operation data length should be 2-128.");

		if (isEncrypt) {
			try {

				return hsmCmd.encryptVFPE(algoType, keyIndex, key, id, nonce, radix, input, hsmIP);
			} catch (CryptoException ex) {
				// Encrypt and decrypt failures keep ex as the cause and differ only in the
				// operation name in the message.
				throw new CryptoException("encrypt_vfpe(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
						+ ") error: " + ex.getMessage(), ex);

			}
		} else {
			try {
				return hsmCmd.decryptVFPE(algoType, keyIndex, key, id, nonce, radix, input, hsmIP);

			} catch (CryptoException ex) {
				throw new CryptoException("decrypt_vfpe(" + GBAlgorithmID_SGD.toAllAlgoName(algoType)
						+ ") error: " + ex.getMessage(), ex);
			}

		}

	}

	@Override
	public byte[] keyAgreement_SM2(int selfRole, int keyIndex, SM2refPublicKey ownTmpPubKey,
			SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits,
			byte[] ownID, byte[] opID) throws CryptoException {

		return this.keyAgreement_SM2(selfRole, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, opTmpPubKey, keyBits,
				ownID, opID, null);
	}

	@Override
	public byte[] keyAgreement_SM2(int selfRole, int keyIndex, SM2refPublicKey ownTmpPubKey,
			SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits,
			byte[] ownID, byte[] opID, String hsmIP) throws CryptoException {

		// Any non-zero role collapses to 1, so selfRole 5 or -1 is sent as 1 and only 0 stays 0.
		selfRole = selfRole == 0 ? 0 : 1;
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(ownTmpPubKey == null,
				"ownTmpPubKey The initiator temporary SM2 public key parameter cannot be null");
		checkArgument(ownTmpPriKey == null,
				"ownTmpPriKey The initiator temporary SM2 private key parameter cannot be null");
		checkArgument(opPubKey == null, "opPubKey The responder SM2 public key parameter cannot be null");
		checkArgument(opTmpPubKey == null,
				"opTmpPubKey The responding party temporary SM2 public key parameter cannot be null");
		// keyBits is checked against a lower bound of 1 with no upper bound, so 0 and negative
		// lengths are rejected.
		checkArgument(keyBits, 1, (Integer) null, "key length cannot be less than or equal to 0，keyBits=%s", keyBits);
		checkArgument(ownID == null, "ownId Initiator ID parameter cannot be null");
		checkArgument(opID == null, "opId responder ID parameter cannot be null");

		try {
			// keyIndex is sent unchanged here, unlike sm2ImportKeyPair, which turns it into a
			// doubled slot number.
			return hsmCmd.keyAgreement_SM2(selfRole, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, opTmpPubKey,
					keyBits, ownID, opID, hsmIP);
		} catch (CryptoException ex) {

			// Only the message of ex is kept; the cause is dropped.
			throw new CryptoException("keyAgreement_SM2 Key agreement error:" + ex.getMessage());

		}

	}

	@Override
	public int[] getKeyStatus(int keyType) throws CryptoException {
		return this.getKeyStatus(keyType, null);
	}

	@Override
	public int[] getKeyStatus(int keyType, String hsmIP) throws CryptoException {
		// Only these eight types are accepted, so a type such as 2 or 5 is rejected before the
		// device is queried.
		checkArgument(keyType, new int[] { 1, 4, 3, 6, 7, 8, 9, 10 }, "Illegal keyType parameter(%s)",
				keyType);

		try {

			return hsmCmd.getKeyStatus(keyType, hsmIP);

		} catch (CryptoException ex) {
			// The type number is joined straight to "Get", giving for example "Get9 key status
			// error" for keyType 9.
			throw new CryptoException("Get" + keyType + " key status error：" + ex.getMessage(), ex);
		}
	}

	@Override
	public boolean isKeyExisting(int keyIndex, int keyType) throws CryptoException {
		return this.isKeyExisting(keyIndex, keyType, null);
	}

	@Override
	public boolean isKeyExisting(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		// map the key type to its status table and slot; other types are looked up as given
		int iKeyStatusType = keyType;
		int iKeyIndex = keyIndex;
		// Cases 10, 11, 65792, 131328, 262400, 524544 and 2097664 map to odd slot 2k-1, and cases
		// 12, 13, 66048, 132096, 262656, 524800 and 2098176 map to even slot 2k of the same
		// tables, so two key types share each table in alternate slots. Types outside the switch
		// go to getKeyStatus unchanged, so they must be one of its eight accepted values.
		switch (keyType) {

		// For example keyType 10 with keyIndex 3 reads table 9 at slot 5.
		case 10:

			iKeyStatusType = 9;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		case 11:

			iKeyStatusType = 10;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		case 65792:

			iKeyStatusType = 4;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		case 131328:

			iKeyStatusType = 3;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		case 262400:

			iKeyStatusType = 6;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		case 524544:

			iKeyStatusType = 7;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		case 2097664:

			iKeyStatusType = 8;
			iKeyIndex = keyIndex * 2 - 1;
			break;
		// For example keyType 12 with keyIndex 3 reads table 9 at slot 6, the even slot next to
		// the one keyType 10 uses for the same index.
		case 12:

			iKeyStatusType = 9;
			iKeyIndex = keyIndex * 2;
			break;
		case 13:

			iKeyStatusType = 10;
			iKeyIndex = keyIndex * 2;
			break;
		case 66048:

			iKeyStatusType = 4;
			iKeyIndex = keyIndex * 2;
			break;
		case 132096:

			iKeyStatusType = 3;
			iKeyIndex = keyIndex * 2;
			break;
		case 262656:

			iKeyStatusType = 6;
			iKeyIndex = keyIndex * 2;
			break;
		case 524800:

			iKeyStatusType = 7;
			iKeyIndex = keyIndex * 2;
			break;
		case 2098176:

			iKeyStatusType = 8;
			iKeyIndex = keyIndex * 2;
			break;
		}

		// Goes through the public getKeyStatus, so the mapped type is checked again against the
		// accepted list.
		int[] keyStatusList = this.getKeyStatus(iKeyStatusType, hsmIP);
		// Slots are 1-based, so slot 5 reads element 4; the length test makes a slot beyond the
		// list return false, so slot 5 on a 4-entry list returns false. Any non-zero entry counts
		// as existing.
		if (keyStatusList.length >= iKeyIndex && keyStatusList[iKeyIndex - 1] != 0)
			return true;
		return false;

	}

	@Override
	public void sm2ImportKeyPair(int keyIndex, final int keyType, SM2refPublicKey refPublicKey,
			SM2refPrivateKey refPrivateKey) throws CryptoException {

		this.sm2ImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey, null);
	}

	@Override
	public void sm2ImportKeyPair(int keyIndex, final int keyType, SM2refPublicKey refPublicKey,
			SM2refPrivateKey refPrivateKey, String hsmIP) throws CryptoException {
		checkArgument(keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex);
		// Only types 2 and 1 are accepted, and they choose the even or odd slot below.
		checkArgument(keyType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)",
				keyType);
		checkArgument((refPublicKey == null), "refPublicKey is null");
		checkArgument((refPrivateKey == null), "refPrivateKey is null");
		// Uses the same odd/even slot scheme as isKeyExisting: keyIndex 3 becomes slot 6 for type
		// 2 and slot 5 for type 1.
		keyIndex = keyType == 2 ? keyIndex * 2 : keyIndex * 2 - 1;
		try {
			// The bit length is taken from the private key, and both keys are passed in encoded
			// form, with the fixed value 131072 as the first argument.
			hsmCmd.importKeyPair(131072, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(),
					refPrivateKey.encode(), hsmIP);
		} catch (CryptoException ex) {

			// The message shows the doubled slot number, not the caller's index, for example 6
			// when keyIndex 3 was passed with type 2.
			throw new CryptoException("Import RSA(No." + (keyIndex) + ")" + GBKeyConst.toKeyPairName(keyType)
					+ " error: " + ex.getMessage(), ex);
		}
	}

}
