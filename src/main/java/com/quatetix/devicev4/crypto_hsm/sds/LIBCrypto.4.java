/*
 * Carries out the ECDSA and symmetric-cipher operations declared by AbstractCrypto by handing them
 * to a native SDF library through the JNI class SDFInterface. Implemented methods share one shape:
 * log the call, validate the arguments, open a fresh session, make one or more native calls, turn
 * a nonzero return code into an exception through checkSuccess, and close the session in a finally
 * block. No session outlives a single call, so calls do not depend on each other's order. The
 * overloads that take hsmIP ignore it and delegate to the matching overload without it. Symmetric
 * keys come either from caller bytes (imported) or from a key index on the device.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

public final class LIBCrypto extends AbstractCrypto {

	private final Logger logger=CryptoLogger.logger;

	/**
	 * Read only by generateKey, which reaches the native KEK generation only when this is true;
	 * nothing shown sets it.
	 */
	private boolean isCard = false;//false-加密机； true-加密卡

	/**
	 * Decrypts an ECIES-style cipher with a private key supplied by the caller rather than one
	 * stored on the device.
	 */
	@Override
	public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaDecrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPrivateKey:"+refPrivateKey);
			logger.fine("cipher:"+cipher);
		}
		checkArgument(refPrivateKey==null, "The ECDSArefPrivateKey data is null.");
		checkArgument(cipher==null, "Input cipher is null");
		byte[] data;
		long pSessionHandle = openSession();
		try {
			// The output buffer is sized from the cipher's own length field, and the returned
			// array keeps that length; the length the native call writes into uiDataLength is not
			// used to trim it.
			data = new byte[cipher.getCLength()];

			int[] uiDataLength = new int[1];
			int code = SDFInterface.SDF_ExternalDecrypt_ECDSA(
					pSessionHandle,
					524544,
					refPrivateKey.encode(),
					cipher.encode(),
					cipher.size(),
					data,
					uiDataLength);
			// checkSuccess runs inside the try, so if it throws, the finally block still closes
			// the session before the exception leaves the method.
			checkSuccess(code, "SDF_ExternalDecrypt_ECDSA");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsa decrypt data:"+BytesUtil.bytes2hex(data));
		}
		logger.info("-> LIBCrypto.ecdsaDecrypt() end.");
		return data;
	}
	
	/**
	 * Signs with a private key stored on the device at keyIndex; the key never crosses into Java.
	 */
	@Override
	public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaSign()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:"+keyIndex);
			logger.fine("keyType:"+keyType);
			logger.fine("input:"+BytesUtil.bytes2hex(input));
		}
		// The key index is bounded below by 1; the null argument leaves no upper bound here, so an
		// index past the device's range is caught only by the native call.
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
		// Only key types 1 and 2 pass; 1 selects the first branch below and 2 the else branch.
		checkArgument(keyType, new int[]{1,2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):"+keyType);
		checkArgument(input==null||input.length<1, "Input data is null");
		ECDSArefSignature refSignature;
		long pSessionHandle = openSession();
		try {
			refSignature = new ECDSArefSignature();
			int[] uiSignatureDataLength = new int[1];
			// Fixed 160-byte buffer for the native signature; the native call reports how many
			// bytes it actually filled.
			byte[] signOut=new byte[160];
			int code = 0;
			// The two branches differ only in the algorithm value passed to the device: key type 1
			// sends 524544 and key type 2 sends 524800.
			if(keyType == 1){
				code=SDFInterface.SDF_InternalSign_ECDSA(
						pSessionHandle,
						keyIndex,
						524544,
						input,
						input.length,
						signOut,
						uiSignatureDataLength);
			}else{
				code=SDFInterface.SDF_InternalSign_ECDSA(
						pSessionHandle,
						keyIndex,
						524800,
						input,
						input.length,
						signOut,
						uiSignatureDataLength);
			}
			checkSuccess(code, "SDF_InternalSign_ECDSA");
			// The signature is trimmed to the reported length before decoding. If the device
			// reported, say, 64 bytes, only signOut[0..63] reach decode; a reported length above
			// 160 would make arraycopy throw IndexOutOfBoundsException.
			int signLen=uiSignatureDataLength[0] ;
			byte[] signResult=new byte[signLen] ;
			System.arraycopy(signOut, 0, signResult, 0, signLen) ;
			refSignature.decode(signResult);
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsaRefSignature:"+refSignature);
		}
		logger.info("-> LIBCrypto.ecdsaSign() end.");
		return refSignature;
	}

	/**
	 * hsmIP is accepted for interface compatibility but has no effect; the call goes to the
	 * three-argument overload.
	 */
	@Override
	public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return ecdsaSign(keyIndex, keyType, input);
	}
	
	@Override
	public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
		return ecdsaSign(refPrivateKey, input);
	}

	/**
	 * Signs with a private key supplied by the caller, encoded and passed to the device for this
	 * one operation.
	 */
	@Override
	public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaSign()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPrivateKey:"+refPrivateKey);
			logger.fine("input:"+BytesUtil.bytes2hex(input));
		}
		checkArgument(refPrivateKey==null, "The ECDSArefPrivateKey data is null.");
		checkArgument(input==null||input.length<1, "Input data is null");
		ECDSArefSignature refSignature;
		long pSessionHandle = openSession();
		try {
			refSignature = new ECDSArefSignature();
			int[] uiSignatureDataLength = new int[1];

			// A curve type of 524289 is rewritten to 0 before encoding. The change is made on the
			// caller's key object, so it is still there after this method returns.
			if(refPrivateKey.getCurvetype()==524289) {
				refPrivateKey.setCurvetype(0);
			}
			byte[] signOut=new byte[160];
			// Unlike the internal-key version, this path always sends 524544 as the algorithm
			// value.
			int code=SDFInterface.SDF_ExternalSign_ECDSA(
					pSessionHandle,
					524544,
					refPrivateKey.encode(),
					input,
					input.length,
					signOut,
					uiSignatureDataLength);
			checkSuccess(code, "SDF_ExternalSign_ECDSA");
			// As in the indexed-key signing path, only the reported number of bytes is copied out
			// of the 160-byte buffer before decode.
			int signLen=uiSignatureDataLength[0] ;

			byte[] signResult=new byte[signLen] ;
			System.arraycopy(signOut, 0, signResult, 0, signLen) ;
			refSignature.decode(signResult);
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsaRefSignature:"+refSignature);
		}
		logger.info("-> LIBCrypto.sm2Sign() end.");
		return refSignature;
	}
	
	
	/**
	 * Verifies a signature against a public key stored on the device at keyIndex, with the same
	 * key-type branching as signing.
	 */
	@Override
	public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaVerify()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:"+keyIndex);
			logger.fine("dataInput:"+BytesUtil.bytes2hex(dataInput));
			logger.fine("refSig:"+refSig);
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
		checkArgument(keyType, new int[]{1,2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):"+keyType);
		checkArgument(dataInput==null||dataInput.length<1, "Input data is null");
		checkArgument(refSig==null, "The ECDSArefSignature data is null.");
		// The -1 start value is always overwritten by one of the two native calls; if a native
		// call throws instead, the exception propagates and no boolean is returned.
		int code=-1 ;
		long pSessionHandle = openSession();
		try {
			// Key type 1 sends 524544 and key type 2 sends 524800, matching the values used by
			// indexed-key signing so that a signature made with one type verifies with the same
			// type.
			if(keyType == 1){
				code=SDFInterface.SDF_InternalVerify_ECDSA(
						pSessionHandle,
						keyIndex,
						524544,
						dataInput,
						dataInput.length,
						refSig.encode(),
						refSig.size());
			}else{
				code=SDFInterface.SDF_InternalVerify_ECDSA(
						pSessionHandle,
						keyIndex,
						524800,
						dataInput,
						dataInput.length,
						refSig.encode(),
						refSig.size());
			}
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.info(GBErrorCode_SDR.toErrorInfo(code));
		}
		logger.info("-> LIBCrypto.ecdsaVerify() end.");
		// Unlike signing, a failed native call is not turned into an exception: any nonzero code,
		// whether a signature mismatch or a device error, yields false.
		return code==0;
	}
	

	@Override
	public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig, String hsmIP) throws CryptoException {
		return ecdsaVerify(keyIndex, keyType, dataInput, refSig);
	}
	
	@Override
	public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig, String hsmIP) throws CryptoException {
		return ecdsaVerify(refPublicKey, dataInput, refSig);
	}

	/**
	 * Verifies with a public key supplied by the caller; the result follows the same rule, true
	 * only for native code 0.
	 */
	@Override
	public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
		logger.info("-> LIBCrypto.ecdsaVerify()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPublicKey:"+refPublicKey);
			logger.fine("dataInput:"+BytesUtil.bytes2hex(dataInput));
			logger.fine("refSig:"+refSig);
		}
		checkArgument(refPublicKey==null, "The ECDSArefPublicKey data is null.");
		checkArgument(dataInput==null||dataInput.length<1, "Input data is null");
		checkArgument(refSig==null, "The ECDSArefSignature data is null.");
		int code=-1 ;
		long pSessionHandle = openSession();
		try {

			// Same curve-type rewrite as external signing, again applied to the caller's public
			// key object.
			if(refPublicKey.getCurvetype()==524289){
				refPublicKey.setCurvetype(0);
			}
			code=SDFInterface.SDF_ExternalVerify_ECDSA(
					pSessionHandle,
					524544,
					refPublicKey.encode(),
					dataInput,
					dataInput.length,
					refSig.encode(),
					refSig.size());
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.info(GBErrorCode_SDR.toErrorInfo(code));
		}
		logger.info("-> LIBCrypto.ecdsaVerify() end.");
		return code==0;
	}
	
	@Override
	public DSArefKeyPair generateDSAKeyPair(int keysize) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public DSArefKeyPair generateDSAKeyPair(int keySize, String hsmIP) throws CryptoException {
		return generateDSAKeyPair(keySize);
	}
	
	@Override
	public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
	
	@Override
	public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return getDSAPublicKey(keyIndex, keyType);
	}
	
	@Override
	public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public DSArefSignature dsaSign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return dsaSign(keyIndex, keyType, input);
	}
	
	@Override
	public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
	
	@Override
	public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[] input, String hsmIP) throws CryptoException {
		return dsaSign(refPrivateKey, input);
	}
	
	@Override
	public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
	
	@Override
	public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig, String hsmIP) throws CryptoException {
		return dsaVerify(keyIndex, keyType, dataInput, refSig);
	}
	
	@Override
	public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
	
	@Override
	public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig, String hsmIP) throws CryptoException {
		return dsaVerify(refPublicKey, dataInput, refSig);
	}


	/**
	 * Asks the device to create a key-encryption key at keyIndex; keySize is given in bits and
	 * must be one of 64, 128, 192 or 256.
	 */
	@Override
	public void generateKey(int keyIndex, int keySize) throws CryptoException {
		logger.info("-> LIBCrypto.generateKey()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:"+keyIndex);
			logger.fine("keySize:"+keySize);
		}
		checkArgument(keyIndex, 1, null, "KeyIndex should be more than 0,but is " + keyIndex);
		checkArgument(keySize, new int[]{64,128,192,256}, "Illegal keySize parameter(need 64, 128, 192, 256)(%s)", keySize);
		long pSessionHandle = openSession();
		try {
			//生成密钥
			if (!isCard) {
				throw new CryptoException("Not support this function when device is hsm");
			}
			// The native call takes the size in bytes, so a 128-bit request passes 16 and a
			// 256-bit request passes 32.
			int code = SDFInterface.SWMF_GenerateKEK(pSessionHandle, keyIndex, keySize/8);
			checkSuccess(code, "SWMF_GenerateKEK");
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.generateKey() end.");
	}

	@Override
	public void generateKey(int keyIndex, int keySize, String hsmIP) throws CryptoException {
		generateKey(keyIndex, keySize);
	}

	/**
	 * Encrypts with raw key bytes: the key is imported into the session, used once, and its handle
	 * destroyed.
	 */
	@Override
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("algId:"+algId);
			logger.fine("key length:"+(key==null?0:key.length));
			logger.fine("iv:"+BytesUtil.bytes2hex(iv));
			logger.fine("input:"+BytesUtil.bytes2hex(input));
		}
		checkArgument(key==null||0==key.length, "The Key data is null.");
		// Validation uses the caller's algorithm id; it is converted by swAlgId2gmAlgId only at
		// the moment the native cipher is called.
		checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal GBAlgorithmID_SGD:"+Integer.toHexString(algId));
		checkArgument(!SymmetryUtil.isRightIV(algId, iv), "IV data length error.");
		checkArgument(!SymmetryUtil.isRightInput(algId, input), "Input data length error.");
		byte[] pucDataOutput;
		long pSessionHandle = openSession();
		try {
			long[] phKeyHandle = new long[1];//通过PH取得密钥句柄
			int[] puiOutputLength = new int[1];
			// The imported key's handle is written into the one-element array, the usual way for
			// JNI to return an out value.
			int code = SDFInterface.SDF_ImportKey(pSessionHandle, key, key.length, phKeyHandle);
			checkSuccess(code, "SDF_ImportKey");
			// The output is sized to the input, so the result always has exactly the input's
			// length; puiOutputLength is filled by the device but not used to trim it.
			pucDataOutput = new byte[input.length];
			code=SDFInterface.SDF_Encrypt(pSessionHandle, phKeyHandle[0], swAlgId2gmAlgId(algId), iv, input, input.length, pucDataOutput, puiOutputLength);
			// The handle is destroyed before the encrypt result is checked, so it is released even
			// when encryption failed. If SDF_ImportKey failed, checkSuccess has already thrown and
			// no handle exists to destroy.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0]); // 销毁密钥句柄
			checkSuccess(code, "SDF_Encrypt");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:"+BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.encrypt() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		return encrypt(algId, key, iv, input);
	}

	/**
	 * Mirror of the raw-key encrypt: import, decrypt with an output the same length as the input,
	 * destroy the handle, then check the result.
	 */
	@Override
	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("algId:"+algId);
			logger.fine("key length:"+(key==null?0:key.length));
			logger.fine("iv:"+BytesUtil.bytes2hex(iv));
			logger.fine("input:"+BytesUtil.bytes2hex(input));
		}
		checkArgument(key==null||0==key.length, "The Key data is null.");
		checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal GBAlgorithmID_SGD:"+Integer.toHexString(algId));
		checkArgument(!SymmetryUtil.isRightIV(algId, iv), "IV data length error.");
		checkArgument(!SymmetryUtil.isRightInput(algId, input), "Input data length error.");
		byte[] pucDataOutput;
		long pSessionHandle = openSession();
		try {
			long[]phKeyHandle = new long[1] ;//通过PH取得密钥句柄
			int[]puiOutputLength = new int[1] ;
			int code = SDFInterface.SDF_ImportKey( pSessionHandle, key, key.length, phKeyHandle);
			checkSuccess(code, "SDF_ImportKey");
			pucDataOutput = new byte[input.length] ;
			code=SDFInterface.SDF_Decrypt( pSessionHandle,  phKeyHandle[0], swAlgId2gmAlgId(algId), iv, input, input.length, pucDataOutput, puiOutputLength) ;
			// Destroyed before checkSuccess for the same reason as in encrypt: a failed decrypt
			// must still release the imported key handle.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0]); // 销毁密钥句柄
			checkSuccess(code, "SDF_Decrypt");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:"+BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.decrypt() end.");
		return pucDataOutput;
	}
	
	@Override
	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		return decrypt(algId, key, iv, input);
	}
	
	/**
	 * Encrypts with a symmetric key already stored on the device at keyIndex instead of
	 * caller-supplied bytes.
	 */
	@Override
	public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("algId:"+algId);
			logger.fine("keyIndex:"+keyIndex);
			logger.fine("iv:"+BytesUtil.bytes2hex(iv));
			logger.fine("input:"+BytesUtil.bytes2hex(input));
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
		checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal GBAlgorithmID_SGD:"+Integer.toHexString(algId));
		checkArgument(!SymmetryUtil.isRightIV(algId, iv), "IV data length error.");
		checkArgument(!SymmetryUtil.isRightInput(algId, input), "Input data length error.");
		byte[] pucDataOutput;
		long pSessionHandle = openSession();
		try {
			long[] phKeyHandle = new long[1];
			int[] puiOutputLength = new int[1];
			int code=0;
			// The system property is read on every call, so changing it at run time affects the
			// next call. Only the value "true", in any letter case, selects the _Ex lookup with 0
			// as its second argument; an unset or other value uses the plain lookup.
			if ("true".equalsIgnoreCase(System.getProperty("QUATETIX.SYMM.EX", null))) {
				code = SDFInterface.SDF_GetSymmKeyHandle_Ex(pSessionHandle, 0, keyIndex, phKeyHandle);				
			} else {
				code = SDFInterface.SDF_GetSymmKeyHandle(pSessionHandle, keyIndex, phKeyHandle);
			}
			// Both lookup variants report failure under the same name, so an error message does
			// not show which one ran.
			checkSuccess(code, "SDF_GetSymmKeyHandle");
			pucDataOutput = new byte[input.length];
			code=SDFInterface.SDF_Encrypt(pSessionHandle, phKeyHandle[0], swAlgId2gmAlgId(algId), iv, input, input.length, pucDataOutput, puiOutputLength);
			// The handle obtained from the index lookup is destroyed after use just like an
			// imported one; this releases the session's handle, as the method relies on the key
			// staying at its index for later calls.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0]); // 销毁密钥句柄
			checkSuccess(code, "SDF_Encrypt");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:"+BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.encrypt() end.");
		return pucDataOutput;
	}
	
	@Override
	public byte[] encrypt(int algoType, int keyIndex, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		return encrypt(algoType, keyIndex, iv, input);
	}
	
	/**
	 * Decrypt counterpart of the indexed-key encrypt, with the same property-driven choice of key
	 * lookup.
	 */
	@Override
	public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		logger.info("-> LIBCrypto.decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("algId:"+algId);
			logger.fine("keyIndex:"+keyIndex);
			logger.fine("iv:"+BytesUtil.bytes2hex(iv));
			logger.fine("input:"+BytesUtil.bytes2hex(input));
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
		checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal GBAlgorithmID_SGD:"+Integer.toHexString(algId));
		checkArgument(!SymmetryUtil.isRightIV(algId, iv), "IV data length error.");
		checkArgument(!SymmetryUtil.isRightInput(algId, input), "Input data length error.");
		byte[] pucDataOutput;
		long pSessionHandle = openSession();
		try {
			long[]phKeyHandle = new long[1] ;
			int[]puiOutputLength = new int[1] ;
			int code=0;
			// Same run-time switch as in encrypt, so encryption and decryption pick the same
			// lookup only while the property keeps the same value between the two calls.
			if ("true".equalsIgnoreCase(System.getProperty("QUATETIX.SYMM.EX", null))) {
				code = SDFInterface.SDF_GetSymmKeyHandle_Ex(pSessionHandle, 0, keyIndex, phKeyHandle);				
			} else {
				code = SDFInterface.SDF_GetSymmKeyHandle(pSessionHandle, keyIndex, phKeyHandle);
			}
			checkSuccess(code, "SDF_GetSymmKeyHandle");
			// As elsewhere, the plaintext buffer takes the ciphertext's length, and that full
			// buffer is what the method returns.
			pucDataOutput = new byte[input.length] ;
			code=SDFInterface.SDF_Decrypt( pSessionHandle,  phKeyHandle[0], swAlgId2gmAlgId(algId), iv, input, input.length, pucDataOutput, puiOutputLength) ;
			// Released before checking the decrypt code, so a failing decrypt does not leave the
			// handle open inside the session.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0]); // 销毁密钥句柄
			checkSuccess(code, "SDF_Decrypt");
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:"+BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.decrypt() end.");
		return pucDataOutput;
	}

}
