package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.ECDSAUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

/**
 * cryptographic operations for the LIB API.
 * 
 */
public final class LIBCrypto extends AbstractCrypto {

	/**
	 * Logger
	 */
	private final Logger logger = CryptoLogger.logger;
	/**
	 * Every SM2 method reads isGm0018() from this to choose the structure layout for size, encode
	 * and decode, so it must be non-null before any of them runs.
	 */
	private Config config;
	/**
	 * sm2ImportKeyPair reaches the device only when this is true; otherwise it throws.
	 */
	private boolean isCard = false;

	/**
	 * base method internal sign
	 * 
	 * @Title: sm2Sign
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param input
	 *            The data to be signed. The length can only be 32 bytes.
	 * @return SM2refSignature signature of the data
	 * @throws CryptoException
	 */
	@Override
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input)
			throws CryptoException {
		logger.info("-> LIBCrypto.sm2Sign()...");
		// This is guarded so the hex conversion runs only when FINE is enabled. The closing info
		// line is logged only when the call returns normally.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		// check argument
		checkArgument(keyIndex, 1, null,
				"Illegal key index( " + keyIndex + " )");
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		// The input must be exactly 32 bytes, and a null input is reported as length 0. This check
		// has to come before the session opens, because input.length is read later without a null
		// check.
		checkArgument(input == null || input.length != 32,
				"Illegal input data length:" + (input == null ? 0 : input.length));

		long pSessionHandle = 0;
		SM2refSignature sm2refSignature;
		// open device session
		pSessionHandle = openSession();
		try {
			sm2refSignature = new SM2refSignature();
			// The buffer size and the decode below must use the same isGm0018() flag, or the
			// signature fields would be read at the wrong offsets.
			byte[] signVal = new byte[sm2refSignature.size(config.isGm0018())];

			int code = 0;
			// internal sign
			if (keyType == 1) {
				// Key type 1 signs under algorithm 131328 and key type 2 under 132096, each passed
				// through swAlgId2gmAlgId. sm2Verify uses the same pairing, so a signature checks
				// only against the key type that made it.
				code = SDFInterface.SDF_InternalSign_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(131328), input, input.length,
						signVal);
            } else {
                code = SDFInterface.SDF_InternalSign_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(132096), input, input.length,
						signVal);
			}
			// The code is checked before signVal is read, so the decode only runs on a buffer the
			// device reported filling.
			checkSuccess(code, "SDF_InternalSign_ECC_Ex");
			sm2refSignature.decode(signVal, config.isGm0018());
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refSignature:" + sm2refSignature);
		}
		logger.info("-> LIBCrypto.sm2Sign() end.");
		return sm2refSignature;
	}

	/**
	 * base method internal sign
	 * 
	 * @Title: sm2Sign
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param input
	 *            The data to be signed. The length can only be 32 bytes.
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return SM2refSignature signature of the data
	 * @throws CryptoException
	 */
	@Override
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input,
			String hsmIP) throws CryptoException {
		// hsmIP is not used; the call runs on the same session as the overload without it.
		return sm2Sign(keyIndex, keyType, input);
	}

	/**
	 * base method internal verify
	 * 
	 * @Title: sm2Verify
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param input
	 *            The input value to be verified. The length can only be 32
	 *            bytes.
	 * @param refSig
	 * @return true : verify success false : verify failed
	 * @throws CryptoException
	 */
	@Override
	public boolean sm2Verify(int keyIndex, int keyType, byte[] input,
			SM2refSignature refSig) throws CryptoException {
		logger.info("-> LIBCrypto.sm2Verify()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("dataInput:" + BytesUtil.bytes2hex(input));
			logger.fine("refSig:" + refSig);
		}
		// check argument
		checkArgument(keyIndex, 1, null,
				"Illegal key index( " + keyIndex + " )");
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		checkArgument(input == null || input.length != 32,
				"Illegal input data length:" + (input == null ? 0 : input.length));
		// refSig must be non-null because it is encoded inside the session; the input check above
		// also guards input.length.
		checkArgument(refSig == null, "The SM2refSignature data is null.");

		int code = -1;
		long pSessionHandle = 0;

		// open device session
		pSessionHandle = openSession();
		try {
			// This follows the same key type to algorithm pairing as sm2Sign; the signature is
			// encoded with the current isGm0018() layout before it is sent.
			if (keyType == 1) {
				code = SDFInterface.SDF_InternalVerify_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(131328), input, input.length, refSig.encode(config.isGm0018()));
            } else {
                code = SDFInterface.SDF_InternalVerify_ECC_Ex(pSessionHandle, keyIndex,
						swAlgId2gmAlgId(132096), input, input.length, refSig.encode(config.isGm0018()));
			}
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.sm2Verify() end.");
		// Any nonzero device code gives false, so a device or session error reads the same as a
		// signature that does not match. Unlike the sign methods, no checkSuccess call is made on
		// this code.
		return code == 0;
	}

	/**
	 * base method internal verify
	 * 
	 * @Title: sm2Verify
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param dataInput
	 *            The input value to be verified. The length can only be 32
	 *            bytes.
	 * @param refSig
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return true : verify success false : verify failed
	 * @throws CryptoException
	 */
	@Override
	public boolean sm2Verify(int keyIndex, int keyType, byte[] dataInput,
			SM2refSignature refSig, String hsmIP) throws CryptoException {
		// hsmIP is dropped, and the result is the same as the overload without it.
		return sm2Verify(keyIndex, keyType, dataInput, refSig);
	}

	/**
	 * base method external sign
	 * 
	 * @Title: sm2Sign
	 * @param refPrivateKey
	 *            The private key to be signed.
	 * @param input
	 *            The input value to be signed. The length can only be 32 bytes.
	 * @return SM2refSignature data after signature
	 * @throws CryptoException
	 */
	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] input)
			throws CryptoException {
		logger.info("-> LIBCrypto.sm2Sign()...");
		if (logger.isLoggable(Level.FINE)) {
			// The private key is never written to the log, only whether it is null.
			logger.fine("refPrivateKey:" + (refPrivateKey == null ? "null" : "***"));
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		// check argument
		checkArgument(refPrivateKey == null,
				"The SM2refPrivateKey data is null.");
		checkArgument(input == null || input.length != 32,
				"Illegal input data length:" + (input == null ? 0 : input.length));

		long pSessionHandle = 0;
		SM2refSignature sm2refSignature;

		// open device session
		pSessionHandle = openSession();
		try {
			sm2refSignature = new SM2refSignature();
			// The size and the decode must share the isGm0018() flag, as must the encoding of the
			// private key passed in.
			byte[] signVal = new byte[sm2refSignature.size(config.isGm0018())];
			// external sign
			int code = SDFInterface.SDF_ExternalSign_ECC(pSessionHandle,
					swAlgId2gmAlgId(131328), refPrivateKey.encode(config.isGm0018()),
					input, input.length, signVal);
			// The code is checked before decoding, as in the internal sign.
			checkSuccess(code, "SDF_ExternalSign_ECC");
			sm2refSignature.decode(signVal, config.isGm0018());
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refSignature:" + sm2refSignature);
		}
		logger.info("-> LIBCrypto.sm2Sign() end.");
		return sm2refSignature;
	}

	/**
	 * base method external sign
	 * 
	 * @Title: sm2Sign
	 * @param refPrivateKey
	 *            The private key to be signed.
	 * @param input
	 *            The input value to be signed. The length can only be 32 bytes.
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return SM2refSignature data after signature
	 * @throws CryptoException
	 */
	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey,
			byte[] input, String hsmIP) throws CryptoException {
		// hsmIP is dropped.
		return sm2Sign(refPrivateKey, input);
	}

	/**
	 * base method external verify
	 * 
	 * @Title: sm2Verify
	 * @param refPublicKey
	 *            Externally input public key
	 * @param input
	 *            The input value to be verified. The length can only be 32
	 *            bytes.
	 * @param refSig
	 *            External input signature structure
	 * @return true : verify success false : verify failed
	 * @throws CryptoException
	 */
	@Override
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] input,
			SM2refSignature refSig) throws CryptoException {
		logger.info("-> LIBCrypto.sm2Verify()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPublicKey:" + refPublicKey);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
			logger.fine("refSig:" + refSig);
		}
		// check argument
		checkArgument(refPublicKey == null, "The SM2refPublicKey data is null.");
		checkArgument(input == null || input.length != 32,
				"Illegal input data length:" + (input == null ? 0 : input.length));
		checkArgument(refSig == null, "The SM2refSignature data is null.");
		int code = -1;

		long pSessionHandle = 0;

		// open device session
		pSessionHandle = openSession();
		try {
			// The external path always uses 131328, matching the external sign.
			code = SDFInterface.SDF_ExternalVerify_ECC(pSessionHandle,
					swAlgId2gmAlgId(131328),
					refPublicKey.encode(config.isGm0018()), input, input.length, refSig.encode(config.isGm0018()));
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.sm2Verify() end.");
		// As in the internal verify, every nonzero code, whatever its cause, is returned as false
		// rather than raised.
		return code == 0;
	}

	/**
	 * base method external verify
	 * 
	 * @Title: sm2Verify
	 * @param refPublicKey
	 *            Externally input public key
	 * @param dataInput
	 *            The input value to be verified. The length can only be 32
	 *            bytes.
	 * @param refSig
	 *            External input signature structure
	 * @param hsmIP
	 *            the specified hsm ip
	 * @return true : verify success false : verify failed
	 * @throws CryptoException
	 */
	@Override
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] dataInput,
			SM2refSignature refSig, String hsmIP) throws CryptoException {
		// hsmIP is dropped.
		return sm2Verify(refPublicKey, dataInput, refSig);
	}



	/**
	 * base method SM2 KeyAgreement
	 * @Title: keyAgreement_SM2
	 * @param code
	 *            the value equals to 1 means agreement initiator, the value
	 *            equals to other means agreement responder
	 * @param keyIndex
	 *            key index
	 * @param ownTmpPubKey
	 *            The application side generates a temporary public key
	 * @param ownTmpPriKey
	 *            The application side generates a temporary private key
	 * @param opPubKey
	 *            the other side public key
	 * @param opTmpPubKey
	 *            the other side temporary public key
	 * @param keyBits
	 *            length of session key
	 * @param ownId
	 *            application side ID
	 * @param opId
	 *            the other side ID
	 * @return session key
	 * @throws CryptoException
	 *             the operation is unrealized.
	 */
	@Override
	public byte[] keyAgreement_SM2(int code, int keyIndex,
								   SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
								   SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits,
								   byte[] ownId, byte[] opId) throws CryptoException {
		// This always throws, and the hsmIP overload below delegates here, so it throws too.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * base method SM2 KeyAgreement
	 * 
	 * @Title: keyAgreement_SM2
	 * @param code
	 *            the value equals to 1 means agreement initiator, the value
	 *            equals to other means agreement responder
	 * @param keyIndex
	 *            key index
	 * @param ownTmpPubKey
	 *            The application side generates a temporary public key
	 * @param ownTmpPriKey
	 *            The application side generates a temporary private key
	 * @param opPubKey
	 *            the other side public key
	 * @param opTmpPubKey
	 *            the other side temporary public key
	 * @param keyBits
	 *            length of session key
	 * @param ownId
	 *            application side ID
	 * @param opId
	 *            the other side ID
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return session key
	 * @throws CryptoException
	 *             the operation is unrealized.
	 */
	@Override
	public byte[] keyAgreement_SM2(int code, int keyIndex,
			SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits,
			byte[] ownId, byte[] opId, String hsmIP) throws CryptoException {
		// This delegates to an overload that always throws.
		return keyAgreement_SM2(code, keyIndex, ownTmpPubKey, ownTmpPriKey,
				opPubKey, opTmpPubKey, keyBits, ownId, opId);
	}

	/**
	 * base method import key pair
	 * 
	 * @Title: sm2ImportKeyPair
	 * @param keyIndex
	 *            the specified key index
	 * @param keyType
	 *            the specified key type
	 * @param refPublicKey
	 *            public key
	 * @param refPrivateKey
	 *            private key
	 * @throws CryptoException
	 */
	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType,
			SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey)
			throws CryptoException {
		logger.info("-> LIBCrypto.sm2ImportKeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		checkArgument(keyIndex, 1, null,
				"Illegal keyIndex parameter(%s)", keyIndex);
		// Key types 2 and 1 are accepted, the same set the other methods allow.
		checkArgument(keyType,
				new int[] { 2, 1 },
				"Illegal keyType parameter(%s)", keyType);
		// Both halves are required because both are encoded for the card import.
		checkArgument(refPublicKey == null, "refPublicKey is null");
		checkArgument(refPrivateKey == null, "refPrivateKey is null");

		long pSessionHandle = 0;
		// open device session
		pSessionHandle = openSession();
		try {
			int code = 0;
			// Only the card path imports. The other branch throws inside the try, so the session
			// opened above is still closed.
			if (isCard) {
                // The card import takes a single key number from getKeyNum in place of the
                // separate index and type.
                int keyNum = getKeyNum(keyIndex, keyType);
                code = SDFInterface.SWCSM_ImportECCKeyPair(pSessionHandle, keyNum,
						refPublicKey.encode(config.isGm0018()), refPrivateKey.encode(config.isGm0018()));
			} else {
				throw new CryptoException(
						"Not support this function when device is hsm");
			}
			checkSuccess(code, "SWCSM_ImportECCKeyPair");
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.sm2ImportKeyPair() end.");
	}

	/**
	 * base method import key pair
	 * 
	 * @Title: sm2ImportKeyPair
	 * @param keyIndex
	 *            the specified key index
	 * @param keyType
	 *            the specified key type
	 * @param refPublicKey
	 *            public key
	 * @param refPrivateKey
	 *            private key
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @throws CryptoException
	 */
	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType,
			SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey,
			String hsmIP) throws CryptoException {
		// hsmIP is dropped, so the card check applies the same way.
		sm2ImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);
	}

	/**
	 * base method internal generate ECC key pair
	 * 
	 * @param index  key index
	 * @param keyType key type
	 * @param keySize key modulus
	 * @param cureType curve parameters
	 * @throws CryptoException unrealized method
	 */
	@Override
	public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType) throws CryptoException {
		// This always throws, as does the hsmIP overload that delegates to it.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * base method internal generate ECC key pair
	 * 
	 * @Title: generateECDSAKeyPair
	 * @param index
	 *            key index
	 * @param keyType
	 *            key type
	 * @param keySize
	 *            key modulus
	 * @param cureType
	 *            curve parameters
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @throws CryptoException
	 */
	@Override
	public void generateECDSAKeyPair(int index, int keyType, int keySize,
			int cureType, String hsmIP) throws CryptoException {
		// This delegates to an overload that always throws.
		generateECDSAKeyPair(index, keyType, keySize, cureType);
	}

	/**
	 * base method import ECC key pair
	 *
	 * @param index key index
	 * @param keyType key type
	 * @param ecdsArefPublicKey public key
	 * @param ecdsArefPrivateKey private key
	 * @throws CryptoException
	 */
	@Override
	public void ecdsaImportKeyPair(int index, int keyType, ECDSArefPublicKey ecdsArefPublicKey, ECDSArefPrivateKey ecdsArefPrivateKey) throws CryptoException {
		// This always throws, as does the hsmIP overload that delegates to it.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * base method import ECC key pair
	 *
	 * @param index
	 * @param keyType
	 * @param ecdsArefPublicKey
	 * @param ecdsArefPrivateKey
	 * @param hsmIP
	 * @throws CryptoException
	 */
	@Override
	public void ecdsaImportKeyPair(int index, int keyType, ECDSArefPublicKey ecdsArefPublicKey, ECDSArefPrivateKey ecdsArefPrivateKey, String hsmIP) throws CryptoException {
		// This delegates to an overload that always throws.
		ecdsaImportKeyPair(index, keyType, ecdsArefPublicKey, ecdsArefPrivateKey);
	}
	/**
	 * base method generate ECC key pair
	 * 
	 * @Title: generateECDSAKeyPair
	 * @param keySize
	 *            key modulus
	 * @param curveType
	 *            curve parameters
	 * @return ECC key pair
	 * @throws CryptoException
	 */
	@Override
	public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType)
			throws CryptoException {
		logger.info("-> LIBCrypto.generateECDSAKeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keySize:" + keySize);
			logger.fine("curveType:" + curveType);
		}
		// The curve is validated first because the key length check is made against that curve.
		checkArgument(!ECDSAUtil.checkCurveType(curveType),
				"Illegal ECDSA curve parameters( " + curveType + " )");
		checkArgument(!ECDSAUtil.checkKeyLength(curveType, keySize),
				"Illegal ECDSA curve parameters( " + curveType
						+ " ),key modulus( " + keySize + " )");
		long pSessionHandle = 0;
		ECDSArefPublicKey pucPublicKey;
		ECDSArefPrivateKey pucPrivateKey;
		// open device session
		pSessionHandle = openSession();
		try {
			pucPublicKey = new ECDSArefPublicKey();
			pucPrivateKey = new ECDSArefPrivateKey();
			// The device takes curve type 0 where callers use 524289, so 524289 is rewritten to 0
			// here and rewritten back after the call; a caller passing 524289 gets 524289 on the
			// returned keys.
			if (curveType == 524289) { // bn curvetype=524289 change
										// to cureType=0
				curveType = 0;
			}
			byte[] pubKey = new byte[pucPublicKey.size()];
			byte[] priKey = new byte[pucPrivateKey.size()];
			int code = SDFInterface.SDF_GenerateKeyPair_ECDSA(pSessionHandle,
					524288, keySize, curveType, pubKey, priKey);
			// The code is checked before either key buffer is decoded.
			checkSuccess(code, "SDF_GenerateKeyPair_ECDSA");
			pucPrivateKey.decode(priKey);
			pucPublicKey.decode(pubKey);
		} finally {
			closeSession(pSessionHandle);
		}
		// Any generated key whose curve type comes back as 0 is relabelled 524289 in both halves,
		// so the value a caller passed in is the value it gets out. This runs after the session is
		// closed because it only touches the Java objects.
		if (pucPublicKey.getCurvetype() == 0) { // If cureType =0 change to
												// BN.curvetype back to 524289
			pucPublicKey.setCurvetype(524289);
			pucPrivateKey.setCurvetype(524289);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucPublicKey:" + pucPublicKey);
			// The private key is masked so that key material does not reach the log.
			logger.fine("pucPrivateKey:***");
		}
		logger.info("-> LIBCrypto.generateECDSAKeyPair() end.");
		return new ECDSArefKeyPair(pucPublicKey, pucPrivateKey);
	}

	/**
	 * base method generate ECC key pair
	 * 
	 * @Title: generateECDSAKeyPair
	 * @param keySize
	 *            key modulus
	 * @param cureType
	 *            curve parameters
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return ECC key pair
	 * @throws CryptoException
	 */
	@Override
	public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int cureType,
			String hsmIP) throws CryptoException {
		// hsmIP is dropped; the curve relabelling still happens in the target.
		return generateECDSAKeyPair(keySize, cureType);
	}

	/**
	 * method get ECC public key
	 * 
	 * @Title: getECDSAPublicKey
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @return ECDSArefPublicKey
	 * @throws CryptoException
	 */
	@Override
	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType)
			throws CryptoException {
		logger.info("-> LIBCrypto.getECDSAPublicKey()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		// check argument
		checkArgument(keyIndex, 1, null,
				"Illegal key index( " + keyIndex + " )");
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);

		long pSessionHandle = 0;
		ECDSArefPublicKey pucPublicKey;
		// open device session
		pSessionHandle = openSession();
		try {
			pucPublicKey = new ECDSArefPublicKey();
			byte[] pubKey = new byte[pucPublicKey.size()];
			int code = 0;
			if (keyType == 1) {
				code = SDFInterface.SDF_ExportSignPublicKey_ECDSA(pSessionHandle, keyIndex,
						pubKey);
			} else {
				code = SDFInterface.SDF_ExportEncPublicKey_ECDSA(pSessionHandle, keyIndex,
						pubKey);
			}
			checkSuccess(code, "SDF_ExportEncPublicKey_ECDSA");
			pucPublicKey.decode(pubKey);
		} finally {
			closeSession(pSessionHandle);
		}
		// This is the same relabelling as in generateECDSAKeyPair, so a stored key with curve type
		// 0 is reported as 524289. Only the public key exists here to relabel.
		if (pucPublicKey.getCurvetype() == 0) { // If cureType =0 change to
												// BN.curvetype back to 524289
			pucPublicKey.setCurvetype(524289);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + pucPublicKey);
		}
		logger.info("-> LIBCrypto.getECDSAPublicKey() end.");
		return pucPublicKey;
	}

	/**
	 * method get ECC public key
	 * 
	 * @Title: getECDSAPublicKey
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return ECDSArefPublicKey
	 * @throws CryptoException
	 */
	@Override
	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType,
			String hsmIP) throws CryptoException {
		// hsmIP is dropped.
		return getECDSAPublicKey(keyIndex, keyType);
	}

	/**
	 * base method ECC local encrypt
	 * 
	 * @Title: ecdsaEncrypt
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param input
	 *            The data to be encrypted
	 * @return ECIESrefCipher Encrypted ECC cipherStruct
	 * @throws CryptoException
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input)
			throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaEncrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("input :" + BytesUtil.bytes2hex(input));
		}
		// check argument
		checkArgument(keyIndex, 1, null,
				"Illegal key index( " + keyIndex + " )");
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		// The input is checked before its length is used to size the cipher buffer.
		checkArgument(input, 1, null, "Input data is null");

		ECIESrefCipher eciesrefCipher = new ECIESrefCipher();
		long pSessionHandle = 0;
		// open device session
		pSessionHandle = openSession();
		try {
			int[] uiCipherDataLength = new int[1];
			// The buffer holds the input plus the cipher structure, minus one byte. For example,
			// if size() returned 100, a 20-byte input would get a 119-byte buffer.
			byte[] pucCipher = new byte[input.length + eciesrefCipher.size()
					- 1];
			int code = 0;
			if (keyType == 1) {
				// Key type 1 encrypts under 524544 and key type 2 under 524800. ecdsaDecrypt picks
				// by the same rule, so a cipher decrypts only with the key type it was made for.
				code = SDFInterface.SDF_InternalEncrypt_ECDSA(pSessionHandle,
						keyIndex, 524544, input, input.length,
						pucCipher, uiCipherDataLength);
			} else {
				code = SDFInterface.SDF_InternalEncrypt_ECDSA(pSessionHandle,
						keyIndex, 524800, input, input.length,
						pucCipher, uiCipherDataLength);
			}
			checkSuccess(code, "SDF_InternalEncrypt_ECDSA");
			eciesrefCipher.decode(pucCipher);
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsa encrypted data:" + eciesrefCipher);
		}
		logger.info("-> LIBCrypto.ecdsaEncrypt() end.");
		return eciesrefCipher;
	}

	/**
	 * base method ECC local encrypt
	 * 
	 * @Title: ecdsaEncrypt
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param input
	 *            The data to be encrypted
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return ECIESrefCipher Encrypted ECC cipherStruct
	 * @throws CryptoException
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input,
			String hsmIP) throws CryptoException {
		// hsmIP is dropped.
		return ecdsaEncrypt(keyIndex, keyType, input);
	}

	/**
	 * base method ECC external encrypt
	 * 
	 * @Title: ecdsaEncrypt
	 * @param refPublicKey
	 *            public key
	 * @param input
	 *            The data to be encrypted
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return ECIESrefCipher Encrypted ECC cipherStruct
	 * @throws CryptoException
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey,
			byte[] input, String hsmIP) throws CryptoException {
		// hsmIP is dropped before the external encrypt.
		return ecdsaEncrypt(refPublicKey, input);
	}

	/**
	 * base method ECC external encrypt
	 * 
	 * @Title: ecdsaEncrypt
	 * @param refPublicKey
	 *            public key
	 * @param input
	 *            The data to be encrypted
	 * @return ECIESrefCipher Encrypted ECC cipherStruct
	 * @throws CryptoException
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey,
			byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaEncrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey :" + refPublicKey);
			logger.fine("input :" + BytesUtil.bytes2hex(input));
		}
		// check argument
		checkArgument(refPublicKey == null, "ECDSA publicKey is null");
		checkArgument(input, 1, null, "Input data is null");
		ECIESrefCipher eciesrefCipher = new ECIESrefCipher();
		long pSessionHandle = 0;
		// open device session
		pSessionHandle = openSession();
		try {
			int[] uiCipherDataLength = new int[1];
			byte[] pucCipher = new byte[input.length + eciesrefCipher.size()
					- 1];
			// The external path always uses 524544, the value the internal methods use for key
			// type 1.
			int code = SDFInterface.SDF_ExternalEncrypt_ECDSA(pSessionHandle,
					524544, refPublicKey.encode(), input, input.length,
					pucCipher, uiCipherDataLength);
			checkSuccess(code, "SDF_ExternalEncrypt_ECDSA");
			eciesrefCipher.decode(pucCipher);
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsa encrypted data:" + eciesrefCipher);
		}
		logger.info("-> LIBCrypto.ecdsaEncrypt() end.");
		return eciesrefCipher;
	}

	/**
	 * base method ECC local decrypt
	 * 
	 * @Title: ecdsaDecrypt
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param cipher
	 *            ECC cipherStruct
	 * @return decrypt result
	 * @throws CryptoException
	 */
	@Override
	public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher)
			throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaDecrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("cipher:" + cipher);
		}
		// check argument
		checkArgument(keyIndex, 1, null,
				"Illegal key index( " + keyIndex + " )");
		checkArgument(keyType, new int[] { 1, 2 },
				"Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		// cipher must be non-null because its length sizes the output buffer.
		checkArgument(cipher == null, "Input cipher is null");

		byte[] data;
		long pSessionHandle = 0;
		// open device session
		pSessionHandle = openSession();
		try {
			int[] uiDataLength = new int[1];
			// The output buffer is sized from the cipher's own length before the call, and the
			// returned array always has getCLength() bytes.
			data = new byte[cipher.getCLength()];
			int code = 0;
			if (keyType == 1) {
				code = SDFInterface.SDF_InternalDecrypt_ECDSA(pSessionHandle, keyIndex,
						524544, cipher.encode(), cipher.size(), data,
						uiDataLength);
			} else {
				code = SDFInterface.SDF_InternalDecrypt_ECDSA(pSessionHandle, keyIndex,
						524800, cipher.encode(), cipher.size(), data,
						uiDataLength);
			}
			checkSuccess(code, "SDF_InternalDecrypt_ECDSA");
		} finally {
			// close device session
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsa decrypt data:" + BytesUtil.bytes2hex(data));
		}
		logger.info("-> LIBCrypto.ecdsaDecrypt() end.");
		return data;
	}

	/**
	 * base method ECC local decrypt
	 * 
	 * @Title: ecdsaDecrypt
	 * @param keyIndex
	 *            key index
	 * @param keyType
	 *            key type
	 * @param cipher
	 *            ECC cipherStruct
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return decrypt result
	 * @throws CryptoException
	 */
	@Override
	public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
		// hsmIP is dropped.
		return ecdsaDecrypt(keyIndex, keyType, cipher);
	}

	/**
	 * base method ECC external decrypt
	 * 
	 * @Title: ecdsaDecrypt
	 * @param refPrivateKey
	 *            private key
	 * @param cipher
	 *            Ciphertext to be decrypted
	 * @param hsmIP
	 *            the specified hsm ip address
	 * @return decrypt result
	 * @throws CryptoException
	 */
	@Override
	public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
		// hsmIP is dropped before the external decrypt.
		return ecdsaDecrypt(refPrivateKey, cipher);
	}
}
