/*
 * Provides SM2 key management, encryption, decryption, signing and verification over the native
 * SDFInterface binding, using either keys stored on the device by index or keys passed in as
 * SM2ref structures. Each operation checks its arguments, opens a session, sizes a byte buffer
 * from an SM2ref structure, calls the native function, passes the return code to checkSuccess and
 * then decodes the buffer into that structure. Generating, importing and deleting a stored pair go
 * through SWCSM_ calls that take a slot number from getKeyNum and need isCard to be set.
 * Stored-key encryption, decryption, signing and verification pass keyIndex straight to SDF_
 * calls. Every overload with an hsmIP parameter forwards to its counterpart without it.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto002SM2;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * SM2 operations for the library-backed device, each issued through SDFInterface. Every method
 * takes the calling thread's session and hands it back in a finally block, even when the native
 * call or the result decoding throws. Buffer sizes and every encode/decode
 * call take config.isGm0018(), and a buffer must be decoded with the same flag it was sized with.
 */
public abstract class LIBJNA0018Crypto002SM2 extends LIBJNA0018Crypto001RSA implements ISDSCrypto002SM2 {

	/**
	 * Reads the public key of a stored pair into a buffer sized for the current format flag. Once
	 * the session is closed, it copies the decoded X and Y into a new SM2refPublicKey and returns
	 * that object, not the instance that was decoded.
	 */
	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.getSM2PublicKey()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		// This range check has a lower bound of 1 and a null upper bound, so any index from 1
		// upward reaches the device. keyType is limited to 1 and 2. These checks run before
		// openSession, so if one throws, no session has been taken.
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal key index( " + keyIndex + " )", new Object[0]);
		checkArgument(keyType, new int[] { 1, 2 }, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType, new Object[0]);

		Pointer pSessionHandle = openSession();
		SM2refPublicKey pucPublicKey;
		try {
			pucPublicKey = new SM2refPublicKey();
			byte[] pubKey = new byte[pucPublicKey.size(this.config.isGm0018())];
			int code = 0;
			// key type 1 is the signing key, otherwise the encryption key
			if (keyType == 1) {

				code = sdfInterface.SDF_ExportSignPublicKey_ECC(pSessionHandle, keyIndex, pubKey);
			} else {

				code = sdfInterface.SDF_ExportEncPublicKey_ECC(pSessionHandle, keyIndex, pubKey);
			}
			// checkSuccess comes before decode, so a failed export never parses the buffer.
			checkSuccess(code, "SDF_ExportEncPublicKey_ECC");
			pucPublicKey.decode(pubKey, this.config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		SM2refPublicKey publicKey = new SM2refPublicKey(pucPublicKey.getX(), pucPublicKey.getY());
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + publicKey);
		}
		logger.info("-> LIBJNA0018Crypto.getSM2PublicKey() end.");
		return publicKey;
	}

	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {

		// Forwards with identical validation; hsmIP takes no part in the call.
		return getSM2PublicKey(keyIndex, keyType);
	}

	/**
	 * Has the device create a new pair and returns both halves to the caller. No key index is
	 * involved, and both structures are decoded from the buffers that one native call fills.
	 */
	@Override
	public SM2refKeyPair generateSM2KeyPair(int keySize) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.generateSM2KeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keySize:" + keySize);
		}

		// Only a keySize of 256 avoids the error; that value is then passed unchanged to
		// SDF_GenerateKeyPair_ECC.
		checkArgument((keySize != 256), "Illegal SM2 key length:" + keySize);

		Pointer pSessionHandle = openSession();
		SM2refPublicKey pucPublicKey;
		SM2refPrivateKey pucPrivateKey;
		try {
			pucPublicKey = new SM2refPublicKey();
			pucPrivateKey = new SM2refPrivateKey();
			byte[] priKey = new byte[pucPrivateKey.size(this.config.isGm0018())];
			byte[] pubKey = new byte[pucPublicKey.size(this.config.isGm0018())];
			// The constant 131072 is translated by swAlgId2gmAlgId according to config before it
			// reaches the device.
			int code = sdfInterface.SDF_GenerateKeyPair_ECC(pSessionHandle,
					swAlgId2gmAlgId(this.config, 131072), keySize, pubKey, priKey);
			checkSuccess(code, "SDF_GenerateKeyPair_ECC");
			// Both buffers are decoded only after checkSuccess, each with the flag that sized it.
			pucPrivateKey.decode(priKey, this.config.isGm0018());
			pucPublicKey.decode(pubKey, this.config.isGm0018());

		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucPublicKey:" + pucPublicKey);
			logger.fine("pucPrivateKey:" + pucPrivateKey);
		}
		logger.info("-> LIBJNA0018Crypto.generateSM2KeyPair() end.");
		return new SM2refKeyPair(pucPublicKey, pucPrivateKey);
	}

	/**
	 * Forwards to the single-argument generateSM2KeyPair; the address does not change the call.
	 */
	@Override
	public SM2refKeyPair generateSM2KeyPair(int keySize, String hsmIP) throws CryptoException {

		return generateSM2KeyPair(keySize);
	}

	/**
	 * Creates a pair in the device slot derived from keyIndex and keyType, and returns nothing to
	 * the caller.
	 */
	@Override
	public void generateSM2KeyPair(int keyIndex, int keyType, int keySize) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.generateSM2KeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("keySize:" + keySize);
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "KeyIndex should be more than 0,but is " + keyIndex, new Object[0]);
		checkArgument(keyType, new int[] { 1, 2 }, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType, new Object[0]);

		// keySize is only validated here; SWCSM_GenerateECCKeyPair receives the slot number and
		// nothing else.
		checkArgument((keySize != 256), "Illegal SM2 key length:" + keySize);
		Pointer pSessionHandle = openSession();
		try {

			// The isCard test sits inside the try. On a non-card device a session is therefore
			// still opened, and the finally releases it before the CryptoException reaches the
			// caller.
			if (!this.isCard) {
				throw new CryptoException("Not support this function when device is hsm");
			}
			// getKeyNum folds keyIndex and keyType into the single slot number that the SWCSM_
			// calls take. The SDF_ calls elsewhere instead take keyIndex and select the key
			// through the function or the algorithm constant.
			int keyNum = getKeyNum(keyIndex, keyType);
			int code = sdfInterface.SWCSM_GenerateECCKeyPair(pSessionHandle, keyNum);
			checkSuccess(code, "generateSM2KeyPair");
		} finally {
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBJNA0018Crypto.generateSM2KeyPair() end.");
	}

	@Override
	public void generateSM2KeyPair(int keyIndex, int keyType, int keySize, String hsmIP) throws CryptoException {

		generateSM2KeyPair(keyIndex, keyType, keySize);
	}

	/**
	 * Writes a caller-supplied pair into the card slot for keyIndex and keyType. Both keys are
	 * serialised with the current format flag before they are handed over.
	 */
	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey)
			throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2ImportKeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal keyIndex parameter(%s)", new Object[] { Integer.valueOf(keyIndex) });

		checkArgument(keyType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)",
				new Object[] { Integer.valueOf(keyType) });

		// The null checks come before openSession because encode is called on both keys inside the
		// try.
		checkArgument(refPublicKey == null, "refPublicKey is null");

		checkArgument(refPrivateKey == null, "refPrivateKey is null");
		Pointer pSessionHandle = openSession();
		try {
			int code = 0;
			if (!this.isCard) {
				throw new CryptoException("Not support this function when device is hsm");
			}
			int keyNum = getKeyNum(keyIndex, keyType);

			// Both encodes run inside the try, so if either one throws, the finally still releases
			// the session.
			code = sdfInterface.SWCSM_ImportECCKeyPair(pSessionHandle, keyNum, refPublicKey.encode(this.config.isGm0018()),
					refPrivateKey.encode(this.config.isGm0018()));
			checkSuccess(code, "SWCSM_ImportECCKeyPair");
		} finally {
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBJNA0018Crypto.sm2ImportKeyPair() end.");
	}

	/**
	 * Forwards to the four-argument import with the same checks, including the isCard requirement.
	 */
	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey, String hsmIP)
			throws CryptoException {

		sm2ImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);
	}

	@Override
	public SyncInfoDataSt sm2SyncImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey,
			String ipAddress) throws CryptoException {

		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * Removes the pair in the card slot for keyIndex and keyType. It follows the same order as
	 * import: check the arguments, open a session, reject non-card devices, then hand the device
	 * code to checkSuccess.
	 */
	@Override
	public void deleteSM2KeyPair(int keyIndex, int keyType) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.deleteSM2KeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal keyIndex parameter(%s)", new Object[] { Integer.valueOf(keyIndex) });

		checkArgument(keyType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)",
				new Object[] { Integer.valueOf(keyType) });

		Pointer pSessionHandle = openSession();
		try {
			int code = 0;
			if (!this.isCard) {
				throw new CryptoException("Not support this function when device is hsm");
			}
			int keyNum = getKeyNum(keyIndex, keyType);
			code = sdfInterface.SWCSM_DestroyECCKeyPair(pSessionHandle, keyNum);
			checkSuccess(code, "SWCSM_DestroyECCKeyPair");
		} finally {
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBJNA0018Crypto.deleteSM2KeyPair() end.");
	}

	/**
	 * Forwards to deleteSM2KeyPair(keyIndex, keyType).
	 */
	@Override
	public void deleteSM2KeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {

		deleteSM2KeyPair(keyIndex, keyType);
	}

	/**
	 * Encrypts with the stored key at keyIndex. Both key types use SDF_InternalEncrypt_ECC, and
	 * keyType only changes the algorithm constant: 131328 for type 1 and 132096 otherwise, each
	 * mapped through swAlgId2gmAlgId with config.
	 */
	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal key index( " + keyIndex + " )", new Object[0]);
		checkArgument(keyType, new int[] { 1, 2 }, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType, new Object[0]);
		// The allowed length is 1 to 136 bytes on a card with isGm0018() false, and 1 to 30720
		// bytes otherwise. For example, a 200-byte input falls outside the first range but inside
		// the second. A null input is reported as length 0 in the message.
		checkArgument(input, Integer.valueOf(1),
				Integer.valueOf(this.isCard && !this.config.isGm0018() ? 136 : 30720),
				"Illegal input data length:" + (input == null ? 0 : input.length) + ".", new Object[0]);

		Pointer pSessionHandle = openSession();

		SM2refCipher sm2refCipher;
		try {
			sm2refCipher = new SM2refCipher();
			// The cipher buffer grows with the plaintext because size takes both the format flag
			// and input.length. Reading input.length here relies on the length check above having
			// refused a null input.
			byte[] cipher = new byte[sm2refCipher.size(this.config.isGm0018(), input.length)];
			int code = 0;
			if (keyType == 1) {

				code = sdfInterface.SDF_InternalEncrypt_ECC(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 131328), input, input.length, cipher);
			} else {
				code = sdfInterface.SDF_InternalEncrypt_ECC(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 132096), input, input.length, cipher);
			}
			checkSuccess(code, "SDF_InternalEncrypt_ECC");
			sm2refCipher.decode(cipher, this.config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refCipher:" + sm2refCipher);
		}
		logger.info("-> LIBJNA0018Crypto.sm2Encrypt() end.");
		return sm2refCipher;
	}

	/**
	 * Forwards to the three-argument sm2Encrypt; hsmIP is not passed on.
	 */
	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {

		return sm2Encrypt(keyIndex, keyType, input);
	}

	/**
	 * Decrypts with the stored key at keyIndex, choosing the constant by keyType exactly as the
	 * stored-key sm2Encrypt does, 131328 for type 1 and 132096 otherwise.
	 */
	@Override
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("refCipher:" + refCipher);
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal key index( " + keyIndex + " )", new Object[0]);
		checkArgument(keyType, new int[] { 1, 2 }, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType, new Object[0]);

		checkArgument((refCipher == null), "The SM2refCipher data is null.");

		Pointer pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			// The output buffer is sized from refCipher.getCLength() before the native call, so
			// the cipher structure must already carry that length.
			pucDataOutput = new byte[refCipher.getCLength()];
			IntByReference puiOutputLength = new IntByReference();
			int code = 0;
			if (keyType == 1) {

				// The cipher is serialised inside the argument list with the current format flag,
				// inside the try, so an encode failure still leads to closeSession.
				code = sdfInterface.SDF_InternalDecrypt_ECC(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 131328), refCipher.encode(this.config.isGm0018()),
						pucDataOutput, puiOutputLength);
			} else {
				code = sdfInterface.SDF_InternalDecrypt_ECC(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 132096), refCipher.encode(this.config.isGm0018()),
						pucDataOutput, puiOutputLength);
			}
			checkSuccess(code, "SDF_InternalDecrypt_ECC");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}

		logger.info("-> LIBJNA0018Crypto.sm2Decrypt() end.");

		return pucDataOutput;
	}

	/**
	 * Forwards to the three-argument stored-key sm2Decrypt.
	 */
	@Override
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher, String hsmIP) throws CryptoException {

		return sm2Decrypt(keyIndex, keyType, refCipher);
	}

	/**
	 * Encrypts under a caller-supplied public key. No index is involved, and the constant is
	 * always 132096 whatever role the key has.
	 */
	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + publicKey);
			logger.fine("dataInput:" + BytesUtil.bytes2hex(input));
		}
		checkArgument((publicKey == null), "The SM2refPublicKey data is null.");
		checkArgument(input, Integer.valueOf(1),
				Integer.valueOf(this.isCard && !this.config.isGm0018() ? 136 : 30720),
				"Illegal input data length:" + (input == null ? 0 : input.length) + ".", new Object[0]);

		Pointer pSessionHandle = openSession();
		SM2refCipher sm2refCipher;
		try {
			sm2refCipher = new SM2refCipher();
			byte[] cipher = new byte[sm2refCipher.size(this.config.isGm0018(), input.length)];
			// The public key is encoded inline with the format flag, and the cipher buffer has
			// been sized from input.length as in the stored-key version.
			int code = sdfInterface.SDF_ExternalEncrypt_ECC(pSessionHandle,
					swAlgId2gmAlgId(this.config, 132096), publicKey.encode(this.config.isGm0018()), input,
					input.length, cipher);
			checkSuccess(code, "SDF_ExternalEncrypt_ECC");
			sm2refCipher.decode(cipher, this.config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refCipher:" + sm2refCipher);
		}
		logger.info("-> LIBJNA0018Crypto.sm2Encrypt() end.");
		return sm2refCipher;
	}

	/**
	 * Forwards to sm2Encrypt(publicKey, dataInput).
	 */
	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] dataInput, String hsmIP) throws CryptoException {

		return sm2Encrypt(publicKey, dataInput);
	}

	/**
	 * Decrypts with a private key passed as a structure, using the same constant, 132096, as the
	 * external sm2Encrypt.
	 */
	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("privateKey:" + privateKey);
			logger.fine("refCipher:" + refCipher);
		}
		checkArgument((privateKey == null), "The SM2refPrivateKey data is null.");

		checkArgument((refCipher == null), "The SM2refCipher data is null.");

		Pointer pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			// As in the stored-key decrypt, capacity comes from refCipher.getCLength().
			pucDataOutput = new byte[refCipher.getCLength()];
			IntByReference puiOutputLength = new IntByReference();
			// The private key and the cipher are both encoded with the current format flag within
			// the argument list.
			int code = sdfInterface.SDF_ExternalDecrypt_ECC(pSessionHandle,
					swAlgId2gmAlgId(this.config, 132096), privateKey.encode(this.config.isGm0018()),
					refCipher.encode(this.config.isGm0018()), pucDataOutput, puiOutputLength);
			checkSuccess(code, "SDF_ExternalDecrypt_ECC");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}

		logger.info("-> LIBJNA0018Crypto.sm2Decrypt() end.");

		return pucDataOutput;
	}

	/**
	 * Forwards to sm2Decrypt(privateKey, refCipher).
	 */
	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher, String hsmIP) throws CryptoException {

		return sm2Decrypt(privateKey, refCipher);
	}

	/**
	 * Signs with the stored key at keyIndex through SDF_InternalSign_ECC_Ex, with keyType choosing
	 * the constant as in the stored-key sm2Encrypt.
	 */
	@Override
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Sign()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal key index( " + keyIndex + " )", new Object[0]);
		checkArgument(keyType, new int[] { 1, 2 }, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType, new Object[0]);

		// Exactly 32 bytes are required. No hashing happens in this method; the input goes to the
		// device as given, so a 31- or 33-byte input, or a null one, is refused.
		checkArgument(((input == null) || (input.length != 32)), "Illegal input data length:" + (input == null ? 0 : input.length));

		Pointer pSessionHandle = openSession();
		SM2refSignature sm2refSignature;
		try {
			sm2refSignature = new SM2refSignature();
			// The signature buffer size depends only on the format flag, not on the input.
			byte[] signVal = new byte[sm2refSignature.size(this.config.isGm0018())];
			int code = 0;
			if (keyType == 1) {

				code = sdfInterface.SDF_InternalSign_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 131328), input, input.length, signVal);
			} else {
				code = sdfInterface.SDF_InternalSign_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 132096), input, input.length, signVal);
			}
			checkSuccess(code, "SDF_InternalSign_ECC_Ex");
			sm2refSignature.decode(signVal, this.config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refSignature:" + sm2refSignature);
		}
		logger.info("-> LIBJNA0018Crypto.sm2Sign() end.");
		return sm2refSignature;
	}

	/**
	 * Forwards to the three-argument stored-key sm2Sign.
	 */
	@Override
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {

		return sm2Sign(keyIndex, keyType, input);
	}

	/**
	 * Checks a signature against the stored key at keyIndex and reports the result as a boolean
	 * instead of passing it through checkSuccess.
	 */
	@Override
	public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Verify()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("dataInput:" + BytesUtil.bytes2hex(input));
			logger.fine("refSig:" + refSig);
		}
		checkArgument(keyIndex, Integer.valueOf(1), (Integer) null, "Illegal key index( " + keyIndex + " )", new Object[0]);
		checkArgument(keyType, new int[] { 1, 2 }, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType, new Object[0]);

		checkArgument(((input == null) || (input.length != 32)), "Illegal input data length:" + (input == null ? 0 : input.length));

		checkArgument((refSig == null), "The SM2refSignature data is null.");
		int code = -1;
		Pointer pSessionHandle = openSession();
		try {
			if (keyType == 1) {

				// The signature structure is serialised and sent as input; nothing is decoded back
				// from the device.
				code = sdfInterface.SDF_InternalVerify_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 131328), input, input.length,
						refSig.encode(this.config.isGm0018()));
			} else {
				code = sdfInterface.SDF_InternalVerify_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(this.config, 132096), input, input.length,
						refSig.encode(this.config.isGm0018()));
			}
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.sm2Verify() end.");
		// Only device code 0 yields true. Every other code yields false whatever its cause,
		// because checkSuccess is not called on this path.
		return (code == 0);
	}

	/**
	 * Forwards to the four-argument stored-key sm2Verify.
	 */
	@Override
	public boolean sm2Verify(int keyIndex, int keyType, byte[] dataInput, SM2refSignature refSig, String hsmIP) throws CryptoException {

		return sm2Verify(keyIndex, keyType, dataInput, refSig);
	}

	/**
	 * Signs a 32-byte input with a caller-supplied private key through SDF_ExternalSign_ECC,
	 * always using constant 131328.
	 */
	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Sign()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPrivateKey:" + refPrivateKey);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument((refPrivateKey == null), "The SM2refPrivateKey data is null.");

		checkArgument(((input == null) || (input.length != 32)), "Illegal input data length:" + (input == null ? 0 : input.length));

		Pointer pSessionHandle = openSession();
		SM2refSignature sm2refSignature;
		try {
			sm2refSignature = new SM2refSignature();
			byte[] signVal = new byte[sm2refSignature.size(this.config.isGm0018())];
			// The private key is encoded with the current format flag inside the try, so the
			// session is released even if encoding throws.
			int code = sdfInterface.SDF_ExternalSign_ECC(pSessionHandle,
					swAlgId2gmAlgId(this.config, 131328), refPrivateKey.encode(this.config.isGm0018()), input,
					input.length, signVal);
			checkSuccess(code, "SDF_ExternalSign_ECC");
			sm2refSignature.decode(signVal, this.config.isGm0018());
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refSignature:" + sm2refSignature);
		}
		logger.info("-> LIBJNA0018Crypto.sm2Sign() end.");
		return sm2refSignature;
	}

	/**
	 * Forwards to sm2Sign(refPrivateKey, input).
	 */
	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {

		return sm2Sign(refPrivateKey, input);
	}

	/**
	 * Verifies under a caller-supplied public key with constant 131328, the same one the external
	 * sm2Sign uses. Like the stored-key sm2Verify, it maps only code 0 to true.
	 */
	@Override
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input, SM2refSignature refSig) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.sm2Verify()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPublicKey:" + refPublicKey);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
			logger.fine("refSig:" + refSig);
		}
		checkArgument((refPublicKey == null), "The SM2refPublicKey data is null.");

		checkArgument(((input == null) || (input.length != 32)), "Illegal input data length:" + (input == null ? 0 : input.length));

		checkArgument((refSig == null), "The SM2refSignature data is null.");
		int code = -1;
		Pointer pSessionHandle = openSession();

		try {
			// The public key and the signature are both serialised with the current format flag,
			// which must match the layout the device expects for that flag.
			code = sdfInterface.SDF_ExternalVerify_ECC(pSessionHandle,
					swAlgId2gmAlgId(this.config, 131328), refPublicKey.encode(this.config.isGm0018()), input,
					input.length, refSig.encode(this.config.isGm0018()));
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.sm2Verify() end.");
		return (code == 0);
	}

	/**
	 * Forwards to sm2Verify(refPublicKey, dataInput, refSig).
	 */
	@Override
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] dataInput, SM2refSignature refSig, String hsmIP) throws CryptoException {

		return sm2Verify(refPublicKey, dataInput, refSig);
	}

	@Override
	public byte[] keyAgreement_SM2(int code, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey,
			SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId) throws CryptoException {

		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] keyAgreement_SM2(int code, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey,
			SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId, String hsmIP) throws CryptoException {

		return keyAgreement_SM2(code, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, opTmpPubKey, keyBits, ownId, opId);
	}

	@Override
	public SM2refPublicKey getSM2PublicKey(String keyLabel, boolean sign) throws CryptoException {

		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public SM2refSignature sm2Sign(String keyLabel, byte[] input) throws CryptoException {

		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] sm2Decrypt(String keyLabel, SM2refCipher refCipher) throws CryptoException {

		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}
}
