/*
 * Exposes ECDSA operations on a cryptographic device through the native SDFInterface calls:
 * public-key export, key-pair generation, encryption, decryption, signing and verification.
 * Session and argument-check helpers are inherited from LIBCrypto002SM2. Each implemented method
 * follows the same order: log, check arguments, open a session, size a byte buffer, call the
 * device, pass the return code to checkSuccess, decode the buffer into a struct, and close the
 * session in a finally block. At the API boundary the device's curve type 0 is reported as 524289,
 * and 524289 is turned back into 0 before a caller's key goes to the device. Overloads taking
 * hsmIP ignore it and delegate, and several methods throw CryptoException unconditionally.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto003ECDSA;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.ECDSAUtil;
import com.quatetix.net.log.logging.Level;

/**
 * LIB 密码设备对ECDSA算法的开放类
 */
public abstract class LIBCrypto003ECDSA extends LIBCrypto002SM2 implements ISDSCrypto003ECDSA {
	
	/**
	 * Exports the public key stored at keyIndex, from the sign or encryption slot chosen by
	 * keyType, and returns it decoded into an ECDSArefPublicKey.
	 */
	@Override
	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		logger.info("-> LIBCrypto.getECDSAPublicKey()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("keyType:" + keyType);
        }

        // Both checks run before openSession, so a rejected argument leaves no session open.
        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);

        // The session is opened outside the try but used only inside it, and the finally block
        // releases it even when checkSuccess or decode throws.
        long pSessionHandle = openSession();
        ECDSArefPublicKey pucPublicKey = new ECDSArefPublicKey();
		try {
			// The output buffer is sized from the struct's own size(), so decode receives exactly
			// as many bytes as the struct expects.
			byte[] pubKey = new byte[pucPublicKey.size()];
			int code = 0;
			// keyType has already been limited to 1 or 2, so the else branch handles 2 and uses
			// the encryption-key export.
			if (keyType == 1) {
				code = SDFInterface.SDF_ExportSignPublicKey_ECDSA(pSessionHandle, keyIndex, pubKey);
			} else {
				code = SDFInterface.SDF_ExportEncPublicKey_ECDSA(pSessionHandle, keyIndex, pubKey);
			}
			checkSuccess(code, "SDF_ExportEncPublicKey_ECDSA");
			// decode is reached only after checkSuccess returns, so a failing device code never
			// produces a partly filled key.
			pucPublicKey.decode(pubKey);
		} finally {
			closeSession(pSessionHandle);
		}
        // A device curve type of 0 is relabelled 524289 for callers, so a key read back here has
        // 524289. Any other curve type is returned unchanged.
        if(pucPublicKey.getCurvetype() == 0)
        	pucPublicKey.setCurvetype(524289);
		
		if (logger.isLoggable(Level.FINE)) {
            logger.fine("publicKey:" + pucPublicKey);
        }
        logger.info("-> LIBCrypto.getECDSAPublicKey() end.");
        return pucPublicKey;
	}

	/**
	 * hsmIP is not used; the call is answered by the same device path as the two-argument form.
	 */
	@Override
	public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return getECDSAPublicKey(keyIndex, keyType);
	}
	
	
	/**
	 * Throws for every input, so the hsmIP overload below, which delegates here, also always
	 * throws.
	 */
	@Override
	public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType, String hsmIP)
			throws CryptoException {
		generateECDSAKeyPair(index, keyType, keySize, cureType);
	}
	
	/**
	 * Generates an ephemeral key pair on the device and returns both halves to the caller; nothing
	 * is stored at a key index.
	 */
	@Override
	public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType) throws CryptoException {
        logger.info("-> LIBCrypto.generateECDSAKeyPair()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keySize:" + keySize);
            logger.fine("curveType:" + curveType);
        }

        // The curve type is checked first, so the key-length check only sees a curve type that
        // ECDSAUtil accepted.
        checkArgument(!ECDSAUtil.checkCurveType(curveType),
                           "Illegal ECDSA curve parameters( " + curveType + " )");

        checkArgument(!ECDSAUtil.checkKeyLength(curveType, keySize),
                           "Illegal ECDSA curve parameters( " + curveType
                                           + " ),key modulus( " + keySize
                                           + " )");

        long pSessionHandle = openSession();
        ECDSArefPublicKey pucPublicKey = new ECDSArefPublicKey();
        ECDSArefPrivateKey pucPrivateKey = new ECDSArefPrivateKey();
        try {
        	// Only the local parameter is changed. For example, a caller passing 524289 sends 0 to
        	// the device, while other accepted curve types pass through unchanged.
        	if(curveType == 524289)
        		curveType = 0;
            byte[] pubKey = new byte[pucPublicKey.size()];
            byte[] priKey = new byte[pucPrivateKey.size()];
            // The first argument is the fixed value 524288 on every call; keySize and the possibly
            // remapped curveType follow it.
            int code = SDFInterface.SDF_GenerateKeyPair_ECDSA(pSessionHandle, 524288, keySize, curveType, pubKey, priKey);
            checkSuccess(code, "SDF_GenerateKeyPair_ECDSA");
            // Both buffers are decoded only after a successful return code, and their sizes come
            // from the structs' size() methods.
            pucPrivateKey.decode(priKey);
            pucPublicKey.decode(pubKey);
        } finally {
            closeSession(pSessionHandle);
        }
        
        // The public key's curve type decides the relabelling, and the private key is set to match
        // it. This reverses the mapping applied before the device call, so 524289 in gives 524289
        // out.
        if(pucPublicKey.getCurvetype() == 0){
        	pucPublicKey.setCurvetype(524289);
        	pucPrivateKey.setCurvetype(524289);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("pucPublicKey:" + pucPublicKey);
            // The private key is never written to the log, even at FINE level.
            logger.fine("pucPrivateKey: ***");
        }
        logger.info("-> LIBCrypto.generateECDSAKeyPair() end.");
        return new ECDSArefKeyPair(pucPublicKey, pucPrivateKey);
	}

	@Override
	public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int cureType, String hsmIP) throws CryptoException {
		return generateECDSAKeyPair(keySize, cureType);
	}
	
	/**
	 * Throws for every input; the hsmIP overload below delegates here and therefore always throws
	 * too.
	 */
	@Override
	public void ecdsaImportKeyPair(int index, int keyType, ECDSArefPublicKey ecdsArefPublicKey, ECDSArefPrivateKey ecdsArefPrivateKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void ecdsaImportKeyPair(int index, int keyType, ECDSArefPublicKey ecdsArefPublicKey,
			ECDSArefPrivateKey ecdsArefPrivateKey, String hsmIP) throws CryptoException {
		ecdsaImportKeyPair(index, keyType, ecdsArefPublicKey, ecdsArefPrivateKey);
	}
	
	
	/**
	 * Throws for every input and never returns a SyncInfoDataSt.
	 */
	@Override
	public SyncInfoDataSt ecdsaSyncImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey,
			ECDSArefPrivateKey refPrivateKey, String ipAddress) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Throws for every input; the hsmIP overload delegates here.
	 */
	@Override
	public void deleteECDSAKeyPair(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void deleteECDSAKeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		deleteECDSAKeyPair(keyIndex, keyType);
	}

	/**
	 * Encrypts input under the device-held key at keyIndex and returns the decoded cipher struct.
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaEncrypt()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("keyType:" + keyType);
            logger.fine("input :" + BytesUtil.bytes2hex(input));
        }

        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
        // Runs before input.length is read when sizing the cipher buffer.
        checkArgument(input, 1, null, "Input data is null");

        ECIESrefCipher eciesrefCipher = new ECIESrefCipher();
        long pSessionHandle = openSession();
        try {
            // 存储加密后的密文长度
            int[] uiCipherDataLength = new int[1];
            // The buffer holds the cipher struct plus the input length minus one. For example, a
            // 32-byte input with a struct size() of S gets a buffer of S + 31 bytes.
            byte[] pucCipher = new byte[input.length + eciesrefCipher.size() - 1];
            int code = 0;
            // keyType 1 passes 524544 and keyType 2 passes 524800; the device call is the same in
            // both branches.
            if (keyType == 1) {
				code = SDFInterface.SDF_InternalEncrypt_ECDSA(pSessionHandle, keyIndex, 524544, input, input.length,
						pucCipher, uiCipherDataLength);
			} else {
				code = SDFInterface.SDF_InternalEncrypt_ECDSA(pSessionHandle, keyIndex, 524800, input, input.length,
						pucCipher, uiCipherDataLength);
			}
            checkSuccess(code, "SDF_InternalEncrypt_ECDSA");
            // The whole buffer is decoded; the length the device writes into uiCipherDataLength is
            // not read.
            eciesrefCipher.decode(pucCipher);
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsa encrypted data:" + eciesrefCipher);
        }
        logger.info("-> LIBCrypto.ecdsaEncrypt() end.");
        return eciesrefCipher;
	}

	@Override
	public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return ecdsaEncrypt(keyIndex, keyType, input);
	}

	/**
	 * hsmIP is not used.
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] input,
			String hsmIP) throws CryptoException {
		return ecdsaEncrypt(refPublicKey, input);
	}

	/**
	 * Encrypts under a caller-supplied public key, always with 524544. A key curve type of 524289
	 * is turned back into 0 before the device call, as in the sign and verify paths.
	 */
	@Override
	public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] input) throws CryptoException {
        logger.info("-> LIBCrypto.ecdsaEncrypt()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("publicKey :" + refPublicKey);
            logger.fine("input :" + BytesUtil.bytes2hex(input));
        }

        // 传入参数判断
        checkArgument(refPublicKey == null, "ECDSA publicKey is null");
        checkArgument(input, 1, null, "Input data is null");

        long pSessionHandle = openSession();
        ECIESrefCipher eciesrefCipher = new ECIESrefCipher();
        try {
            int[] uiCipherDataLength = new int[1];
            byte[] pucCipher = new byte[input.length + eciesrefCipher.size() - 1];
            // The change is made on the caller's key object, so after this call it reports curve
            // type 0 instead of 524289.
            if(refPublicKey.getCurvetype() == 524289)
            	refPublicKey.setCurvetype(0);
            int code = SDFInterface.SDF_ExternalEncrypt_ECDSA(pSessionHandle, 524544, refPublicKey.encode(), input, input.length, pucCipher,
                            uiCipherDataLength);
            checkSuccess(code, "SDF_ExternalEncrypt_ECDSA");
            eciesrefCipher.decode(pucCipher);
        } finally {
            closeSession(pSessionHandle);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsa encrypted data:" + eciesrefCipher);
        }
        logger.info("-> LIBCrypto.ecdsaEncrypt() end.");
        return eciesrefCipher;
	}

	/**
	 * Decrypts a cipher struct with the device-held key at keyIndex and returns the plaintext
	 * bytes.
	 */
	@Override
	public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaDecrypt()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("keyType:" + keyType);
            logger.fine("cipher:" + cipher);
        }

        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
        // This null check must come before the buffer allocation below, which calls
        // cipher.getCLength().
        checkArgument(cipher == null, "Input cipher is null");

        long pSessionHandle = openSession();
        // The plaintext buffer is sized from the cipher's C length and returned as allocated; the
        // length written into uiDataLength does not trim it.
        byte[] data = new byte[cipher.getCLength()];
        try {
            int code = 0;
            int[] uiDataLength = new int[1];
            // Uses the same keyType-to-value mapping as ecdsaEncrypt: 524544 for 1 and 524800 for
            // 2.
            if (keyType == 1) {
				code = SDFInterface.SDF_InternalDecrypt_ECDSA(pSessionHandle, keyIndex, 524544, cipher.encode(),
						cipher.size(), data, uiDataLength);
			} else {
				code = SDFInterface.SDF_InternalDecrypt_ECDSA(pSessionHandle, keyIndex, 524800, cipher.encode(),
						cipher.size(), data, uiDataLength);
			}
            checkSuccess(code, "SDF_InternalDecrypt_ECDSA");
        } finally {
            closeSession(pSessionHandle);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsa decrypt data:" + BytesUtil.bytes2hex(data));
        }
        logger.info("-> LIBCrypto.ecdsaDecrypt() end.");
        return data;
	}

	@Override
	public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher, String hsmIP)
			throws CryptoException {
		return ecdsaDecrypt(keyIndex, keyType, cipher);
	}

	/**
	 * hsmIP is not used.
	 */
	@Override
	public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher, String hsmIP)
			throws CryptoException {
		return ecdsaDecrypt(refPrivateKey, cipher);
	}

	/**
	 * Decrypts with a caller-supplied private key, always with 524544. A key curve type of 524289
	 * is turned back into 0 before the device call.
	 */
	@Override
	public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher)
			throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaDecrypt()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("refPrivateKey:" + (refPrivateKey == null ? "null" : "***"));
            logger.fine("cipher:" + cipher);
        }

        checkArgument(refPrivateKey == null, "The ECDSArefPrivateKey data is null.");
        // Both null checks run before openSession and before cipher.getCLength() is called on the
        // next lines.
        checkArgument(cipher == null, "Input cipher is null");
        long pSessionHandle = openSession();
        byte[] data = new byte[cipher.getCLength()];
        try {
        	int[] uiDataLength = new int[1];
            // This changes the caller's private key object, which keeps curve type 0 after the
            // call returns.
            if(refPrivateKey.getCurvetype() == 524289)
            	refPrivateKey.setCurvetype(0);
            int code = SDFInterface.SDF_ExternalDecrypt_ECDSA(pSessionHandle, 524544, refPrivateKey.encode(), cipher.encode(), cipher.size(), data,
            		uiDataLength);
            checkSuccess(code, "SDF_ExternalDecrypt_ECDSA");
        } finally {
            closeSession(pSessionHandle);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsa decrypt data:" + BytesUtil.bytes2hex(data));
        }
        logger.info("-> LIBCrypto.ecdsaDecrypt() end.");
        return data;
	}

	/**
	 * Signs input with the device-held key at keyIndex and returns the decoded signature.
	 */
	@Override
	public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
        logger.info("-> LIBCrypto.ecdsaSign()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("keyType:" + keyType);
            logger.fine("input:" + BytesUtil.bytes2hex(input));
        }
        
        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
        // Rejects both null and zero-length input, unlike the encrypt path, which goes through the
        // array form of checkArgument.
        checkArgument(input == null || input.length < 1, "Input data is null");
        long pSessionHandle = openSession();
        ECDSArefSignature refSignature = new ECDSArefSignature();
        try {
            int[] uiSignatureDataLength = new int[1];
            // A fixed 160-byte buffer receives the signature, and the device reports how many of
            // those bytes it used.
            byte[] signOut = new byte[160];
            int code = 0;
            if (keyType == 1) {
				code = SDFInterface.SDF_InternalSign_ECDSA(pSessionHandle, keyIndex, 524544, input, input.length,
						signOut, uiSignatureDataLength);
			} else {
				code = SDFInterface.SDF_InternalSign_ECDSA(pSessionHandle, keyIndex, 524800, input, input.length,
						signOut, uiSignatureDataLength);
			}
            checkSuccess(code, "SDF_InternalSign_ECDSA");
            // Only the reported bytes are decoded. For example, a reported length of 64 copies
            // signOut[0..63]. A reported length above 160 makes System.arraycopy throw
            // IndexOutOfBoundsException.
            int signLen = uiSignatureDataLength[0];
	        byte[] signResult = new byte[signLen];
	        System.arraycopy(signOut, 0, signResult, 0, signLen);
            refSignature.decode(signResult);
        } finally {
            closeSession(pSessionHandle);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsaRefSignature:" + refSignature);
        }
        logger.info("-> LIBCrypto.ecdsaSign() end.");
		return refSignature;
	}

	@Override
	public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input, String hsmIP)
			throws CryptoException {
		return ecdsaSign(keyIndex, keyType, input);
	}

	/**
	 * hsmIP is not used.
	 */
	@Override
	public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP)
			throws CryptoException {
		return ecdsaSign(refPrivateKey, input);
	}

	/**
	 * Signs with a caller-supplied private key, always passing 524544, and trims the output as in
	 * the key-index form.
	 */
	@Override
	public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input)
			throws CryptoException {
        logger.info("-> LIBCrypto.ecdsaSign()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("refPrivateKey:" + (refPrivateKey == null ? "null" : "***"));
            logger.fine("input:" + BytesUtil.bytes2hex(input));
        }

        checkArgument(refPrivateKey == null, "The ECDSArefPrivateKey data is null.");
        checkArgument(input == null || input.length < 1, "Input data is null");

        long pSessionHandle = openSession();
        ECDSArefSignature refSignature = new ECDSArefSignature();
        try {
            int[] uiSignatureDataLength = new int[1];
            // This changes the caller's private key object, which keeps curve type 0 after the
            // call.
            if(refPrivateKey.getCurvetype() == 524289)
            	refPrivateKey.setCurvetype(0);
            byte[] signOut = new byte[160];
            int code = SDFInterface.SDF_ExternalSign_ECDSA(pSessionHandle, 524544, refPrivateKey.encode(), input, input.length, signOut,
                            uiSignatureDataLength);
            checkSuccess(code, "SDF_ExternalSign_ECDSA");
            int signLen = uiSignatureDataLength[0];
	        byte[] signResult = new byte[signLen];
	        System.arraycopy(signOut, 0, signResult, 0, signLen);
	        refSignature.decode(signResult);
        } finally {
            closeSession(pSessionHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("ecdsaRefSignature:" + refSignature);
        }
        logger.info("-> LIBCrypto.sm2Sign() end.");
		return refSignature;
	}

	/**
	 * Verifies refSig over dataInput with the device-held key at keyIndex; keyType selects 524544
	 * or 524800 as in the other key-index methods.
	 */
	@Override
	public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig)
			throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaVerify()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyIndex:" + keyIndex);
            logger.fine("dataInput:" + BytesUtil.bytes2hex(dataInput));
            logger.fine("refSig:" + refSig);
        }
        // 传入参数判断
        checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
        checkArgument(dataInput == null || dataInput.length < 1, "Input data is null");
        checkArgument(refSig == null, "The ECDSArefSignature data is null.");
        // Starts as -1 so that only a device return of 0 can lead to true.
        int code = -1;
        long pSessionHandle = openSession();
        try {
        	if (keyType == 1) {
				// The return code is not passed to checkSuccess, so a failed device check appears
				// as false rather than as an exception.
				code = SDFInterface.SDF_InternalVerify_ECDSA(pSessionHandle, keyIndex, 524544, dataInput, dataInput.length,
						refSig.encode(), refSig.size());
			} else {
				code = SDFInterface.SDF_InternalVerify_ECDSA(pSessionHandle, keyIndex, 524800, dataInput, dataInput.length,
						refSig.encode(), refSig.size());
			}
        } finally {
            closeSession(pSessionHandle);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.info(GBErrorCode_SDR.toErrorInfo(code));
        }
        logger.info("-> LIBCrypto.ecdsaVerify() end.");
        // Any non-zero code, including a device error unrelated to the signature, yields false.
        return code == 0; 
	}

	@Override
	public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig,
			String hsmIP) throws CryptoException {
		return ecdsaVerify(keyIndex, keyType, dataInput, refSig);
	}

	/**
	 * hsmIP is not used.
	 */
	@Override
	public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput,
			ECDSArefSignature refSig, String hsmIP) throws CryptoException {
		return ecdsaVerify(refPublicKey, dataInput, refSig);
	}

	/**
	 * Verifies with a caller-supplied public key, always passing 524544; as with the key-index
	 * form, any non-zero device code becomes false.
	 */
	@Override
	public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig)
			throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaVerify()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("refPublicKey:" + refPublicKey);
            logger.fine("dataInput:" + BytesUtil.bytes2hex(dataInput));
            logger.fine("refSig:" + refSig);
        }
        // 传入参数判断
        checkArgument(refPublicKey == null, "The ECDSArefPublicKey data is null.");
        checkArgument(dataInput == null || dataInput.length < 1, "Input data is null");
        checkArgument(refSig == null, "The ECDSArefSignature data is null.");
        int code = -1;
        long pSessionHandle = openSession();
        try {
        	// This changes the caller's public key object, which keeps curve type 0 after the call
        	// returns.
        	if(refPublicKey.getCurvetype() == 524289)
        		refPublicKey.setCurvetype(0);
            code = SDFInterface.SDF_ExternalVerify_ECDSA(pSessionHandle, 524544, refPublicKey.encode(), dataInput, dataInput.length,
                            refSig.encode(),  refSig.size());
        } finally {
            closeSession(pSessionHandle);
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.info(GBErrorCode_SDR.toErrorInfo(code));
        }
        logger.info("-> LIBCrypto.ecdsaVerify() end.");
        return code == 0; 
	}

	/**
	 * Throws for every input.
	 */
	@Override
	public byte[] ecdhAgreement(int ecdsIndex, int keyType, byte[] pubKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Throws for every input.
	 */
	@Override
	public byte[] ecdhAgreement(byte[] priKey, byte[] pubKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}


}
