/*
 * Each call checks its arguments, opens a session Pointer, calls sdfInterface inside try/finally
 * so the session is always closed, and reads the result from buffers sized by the key structs. Key
 * size splits the paths at 2048 bits: Lite structs at or below, Ex structs above, and on a card
 * the larger keys use the native ...Ex variants. Calls that write, import or delete a key pair at
 * an index run only when isCard is set and address the key by getKeyNum's result. The label-based
 * calls and the exponent-based generation throw, and every hsmIP overload ignores the address and
 * delegates.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto001RSA;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * @title RSA算法接口
 */
public abstract class LIBJNA0018Crypto001RSA extends LIBJNA0018Crypto000Common implements ISDSCrypto001RSA{
	/**
	 * 从密码设备内部读取指定索引的RSA公钥
	 */
	@Override
	public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType) throws CryptoException{
		logger.info("-> LIBJNA0018Crypto.getRSAPublicKey()...");
		logger.fine("keyIndex:" + keyIndex);
		logger.fine("keyType:" + keyType);
		
		// The index must be at least 1, and keyType must be 1 or 2; type 2 exports the encryption
		// key and type 1 the signing key.
		checkArgument(keyIndex, 1, null,"KeyIndex should be more than 0");
		checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):%s",keyType);
		Pointer pSessionHandle = openSession();
		
		// The key is always decoded into the Ex struct first, so its bit count is known before the
		// form of the returned key is chosen.
		RSArefPublicKeyEx pRsaPubKey = null;
		try{
			pRsaPubKey = new RSArefPublicKeyEx();
			byte[] pubKey = new byte[pRsaPubKey.size()];
			int code=0;
			if(keyType == 2){
				code = sdfInterface.SDF_ExportEncPublicKey_RSA(pSessionHandle, keyIndex, pubKey);
				checkSuccess(code, "SDF_ExportEncPublicKey_RSA");
			}else{
				code = sdfInterface.SDF_ExportSignPublicKey_RSA(pSessionHandle, keyIndex, pubKey);
				checkSuccess(code, "SDF_ExportSignPublicKey_RSA");
			}
			
			pRsaPubKey.decode(pubKey);
			// On a card, a key reported above 2048 bits is exported again through the Ex call into
			// the same buffer and decoded again; the first decode serves only to learn the bit
			// count.
			if(isCard && pRsaPubKey.getBits() > 2048){
				if(keyType == 2){
					code = sdfInterface.SDF_ExportEncPublicKey_RSAEx(pSessionHandle, keyIndex, pubKey);
					checkSuccess(code, "SDF_ExportEncPublicKey_RSAEx");
				}else{
					code = sdfInterface.SDF_ExportSignPublicKey_RSAEx(pSessionHandle, keyIndex, pubKey);
					checkSuccess(code, "SDF_ExportSignPublicKey_RSAEx");
				}
				
				pRsaPubKey.decode(pubKey);
			}
		}finally{
			closeSession(pSessionHandle);
		}
		
		IRSArefPublicKey publicKey = null;
		// At or below 2048 bits a Lite key is built from two 256-byte slices of the decoded
		// modulus field; above that, the Ex key keeps its modulus and exponent as decoded.
		if(pRsaPubKey.getBits() <= 2048){
			publicKey = new RSArefPublicKeyLite(pRsaPubKey.getBits(), BytesUtil.subbytes(pRsaPubKey.getM(), 0, 256), 
					BytesUtil.subbytes(pRsaPubKey.getM(), 256, 256));
		}else{
			publicKey =  new RSArefPublicKeyEx(pRsaPubKey.getBits(), pRsaPubKey.getM(), pRsaPubKey.getE());
		}
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("publicKey:" + publicKey);
		}
		logger.info("-> LIBJNA0018Crypto.getRSAPublicKey() end.");
		return publicKey;
	}

	/**
	 * The address is ignored; this overload and the others like it behave exactly like the
	 * versions without hsmIP.
	 */
	@Override
	public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyType,
			String hsmIP) throws CryptoException {
		return getRSAPublicKey(keyIndex, keyType);
	}

	/***
	 * 产生RSA密钥对，返回生成的公私钥对
	 * 
	 * @param keySize 密钥长度（1024~4096，128的倍数）
	 * @return RSA密钥对
	 */
	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.generateRSAKeyPair()...");
		logger.fine("keySize:" + keySize);
	
		// Example: a 2048-bit request uses Lite buffers and the plain native call, while 3072 bits
		// uses Ex buffers, and the Ex native call too when isCard is set.
		checkArgument(keySize, 1024, 4096, 128, "Illegal key length:"+keySize+".");
		Pointer pSessionHandle = openSession();
		
		IRSArefPublicKey pRsaPubKey = null;
		IRSArefPrivateKey pRsaPriKey = null;
		try{
			// The struct sizes fix the buffers that the native call fills, so this Lite/Ex choice
			// must agree with the key size the call is given.
			if(keySize <= 2048){
				pRsaPubKey = new RSArefPublicKeyLite();
				pRsaPriKey = new RSArefPrivateKeyLite();
			}else{
				pRsaPubKey = new RSArefPublicKeyEx();
				pRsaPriKey = new RSArefPrivateKeyEx();
			}
			
			byte[] priKey = new byte[pRsaPriKey.size()];
			byte[] pubKey = new byte[pRsaPubKey.size()];
			int code;
			
			if(isCard && keySize > 2048){
				code = sdfInterface.SDF_GenerateKeyPair_RSAEx(pSessionHandle, keySize, pubKey, priKey);
			}else{
				code = sdfInterface.SDF_GenerateKeyPair_RSA(pSessionHandle, keySize, pubKey, priKey);
			}
			
			// Both native variants report under the same name, and the buffers are decoded only
			// after this check.
			checkSuccess(code, "SDF_GenerateKeyPair_RSA");
			
			pRsaPriKey.decode(priKey);
			pRsaPubKey.decode(pubKey);
		}finally{
			closeSession(pSessionHandle);
		} 
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pRsaPubKey:" + pRsaPubKey);
		}
		logger.info("-> LIBJNA0018Crypto.generateRSAKeyPair() end.");
		return new RSArefKeyPair(pRsaPubKey, pRsaPriKey);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize, String hsmIP)
			throws CryptoException {
		return generateRSAKeyPair(keySize);
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent) throws CryptoException  {
		// Generation with an exponent is not implemented; its hsmIP overload below delegates here
		// and so throws as well.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent,
			String hsmIP) throws CryptoException {
		return generateRSAKeyPair(keySize, exponent);
	}

	@Override
	public void generateRSAKeyPair(int keyIndex, int keyType, int keySize)
			throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.generateRSAKeyPair()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("keySize:" + keySize);
		}
		checkArgument(keyIndex, 1, null,"KeyIndex should be more than 0,but is "+keyIndex);
		checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):"+keyType);
		checkArgument(keySize, 1024, 4096, 128, "Illegal key length:"+keySize+".");
		
		// The session is opened before the card check, so on a non-card device the exception
		// passes through the finally block, which still closes the session.
		Pointer pSessionHandle =openSession();
		try {
			if(!isCard){
				throw new CryptoException("Not support this function when device is hsm");
			}
			
			// getKeyNum combines index and type into the single number the SWCSM call takes; the
			// import and delete calls below address the key the same way.
			int keyNum = getKeyNum(keyIndex, keyType);
			int code = sdfInterface.SWCSM_GenerateRSAKeyPair(pSessionHandle, keyNum, keySize);
			checkSuccess(code, "SWCSM_GenerateRSAKeyPair");
		}finally{
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.generateRSAKeyPair() end.");
	}

	@Override
	public void generateRSAKeyPair(int keyIndex, int keyType, int keySize,
			String hsmIP) throws CryptoException {
		generateRSAKeyPair(keyIndex, keyType, keySize);
	}

	@Override
	public void rsaImportKeyPair(int keyIndex, int keyType,
			IRSArefPublicKey refPublicKey, IRSArefPrivateKey refPrivateKey)
			throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.rsaImportKeyPair()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)",keyIndex);
		checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)",keyType);
		checkArgument(refPublicKey == null , "refPublicKey is null");
		checkArgument(refPrivateKey == null , "refPrivateKey is null");
		
		Pointer pSessionHandle = openSession();
		try {
			int code =0;
			if(!isCard){
				throw new CryptoException("Not support this function when device is hsm");
			}
			
			int keyNum = getKeyNum(keyIndex, keyType);
			// The private key's bit count picks the native call: the plain import at or below 2048
			// bits, the _Ex import above. Both key objects are sent through their own encode, so
			// their Lite or Ex form sets the byte layout.
			if(refPrivateKey.getBits() <= 2048){
				code = sdfInterface.SWCSM_InputRSAKeyPair(pSessionHandle, keyNum, refPublicKey.encode(), refPrivateKey.encode());
			}else{
				code = sdfInterface.SWCSM_InputRSAKeyPair_Ex(pSessionHandle, keyNum, refPublicKey.encode(), refPrivateKey.encode());
			}
			
			checkSuccess(code, "SWCSM_InputRSAKeyPair");
		}finally{
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.rsaImportKeyPair() end.");
	}

	@Override
	public void rsaImportKeyPair(int keyIndex, int keyType,
			IRSArefPublicKey refPublicKey, IRSArefPrivateKey refPrivateKey,
			String hsmIP) throws CryptoException {
		rsaImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);
	}

	/**
	 * 同步版本的RSA密钥对导入
	 */
	@Override
	public SyncInfoDataSt rsaSyncImportKeyPair(int keyIndex, int keyType,
			IRSArefPublicKey refPublicKey, IRSArefPrivateKey refPrivateKey,
			String ipAddress) throws CryptoException {
		// The synchronised import is not implemented and throws without using any of its
		// arguments.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public void deleteRSAKeyPair(int keyIndex, int keyType)
			throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.deleteRSAKeyPair()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
		
		Pointer pSessionHandle = openSession();
		try {
			int code =0;
			// This follows the same card-only rule and session order as the other calls that write
			// or delete keys.
			if(!isCard){
				throw new CryptoException("Not support this function when device is hsm");
			}
			
			int keyNum = getKeyNum(keyIndex, keyType);
			code = sdfInterface.SWCSM_DestroyRSAKeyPair(pSessionHandle, keyNum);
			
			checkSuccess(code, "SWCSM_DestroyRSAKeyPair");
		}finally{
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBJNA0018Crypto.deleteRSAKeyPair() end.");
	}

	@Override
	public void deleteRSAKeyPair(int keyIndex, int keyType, String hsmIP)
			throws CryptoException {
		deleteRSAKeyPair(keyIndex, keyType);
	}

	@Override
	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType, byte[] input)
			throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.rsaPublicKeyOperation()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument(keyIndex, 1, null, "KeyIndex should be more than 0,but is "+keyIndex);
		checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):"+keyType);
		// Input is checked against a lower bound of 1 before a session is opened.
		checkArgument(input, 1, null, "The input data is null.");

		Pointer pSessionHandle = openSession();
		byte[] pucDataOutput = null;
		try{
			// The output array always has the input's length; the length the device reports in
			// puiOutputLength is not read.
			pucDataOutput = new byte[input.length];
			IntByReference puiOutputLength = new IntByReference();
			// 转换为设备接口使用的密钥用途标识
			keyType = keyType == 1?65792 : 66048;
			
			int code;
			// keyType now holds 65792 for 1 and 66048 for 2, while the log above still shows the
			// caller's value; config.isGm0018() picks the _Ex native entry, which takes the same
			// arguments as the plain one.
			if(config.isGm0018()){
				code = sdfInterface.SDF_InternalPublicKeyOperation_RSA_Ex(pSessionHandle, keyIndex, keyType, input, input.length, pucDataOutput, puiOutputLength);
			}else{
				code = sdfInterface.SDF_InternalPublicKeyOperation_RSA(pSessionHandle, keyIndex, keyType, input, input.length, pucDataOutput, puiOutputLength);
			}
			checkSuccess(code, "SDF_InternalPublicKeyOperation_RSA");
		}finally{
			closeSession(pSessionHandle);
		}
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBJNA0018Crypto.rsaPublicKeyOperation() end.");
		return pucDataOutput;
	}


	@Override
	public byte[] rsaPublicKeyOperation(int keyIndex, int keyType,
			byte[] input, String hsmIP) throws CryptoException {
		return rsaPublicKeyOperation(keyIndex, keyType, input);
	}

	@Override
	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType,
			byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.rsaPrivateKeyOperation()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( "+keyIndex+" )");
		checkArgument(keyType, new int[]{1, 2}, "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):"+keyType);
		checkArgument(input, 1, null, "The input data is null.");
		
		Pointer pSessionHandle = openSession();
		byte[] pucDataOutput = null;
		try{
			// As with the public-key operation, the returned array has the input's length whatever
			// the device reports.
			pucDataOutput = new byte[input.length];
			IntByReference puiOutputLength = new IntByReference();
			// 转换为设备接口使用的密钥用途标识
			keyType = keyType == 1?65792 : 66048;
			
			int code;
			// The same key type conversion and isGm0018 choice apply here as in the public-key
			// operation by index.
			if(config.isGm0018()){
				code =  sdfInterface.SDF_InternalPrivateKeyOperation_RSA_Ex(pSessionHandle, keyIndex, keyType, input, input.length, pucDataOutput, puiOutputLength);
			}else{
				code =  sdfInterface.SDF_InternalPrivateKeyOperation_RSA(pSessionHandle, keyIndex, keyType, input, input.length, pucDataOutput, puiOutputLength);
			}
			
			checkSuccess(code, "SDF_InternalPrivateKeyOperation_RSA_Ex");
		}finally{
			closeSession(pSessionHandle);
		}
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBJNA0018Crypto.rsaPrivateKeyOperation() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType,
			byte[] input, String hsmIP) throws CryptoException {
		return rsaPrivateKeyOperation(keyIndex,keyType,input);
	}

	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey refPublicKey,
			byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.rsaPublicKeyOperation()...");
		if(logger.isLoggable(Level.FINE)){
			logger.fine("refPublicKey:" + refPublicKey);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		
		checkArgument(refPublicKey == null, "The PublicKey data is null.");
		checkArgument(input, 1, null, "The input data is null.");
		
		Pointer pSessionHandle = openSession();
		byte[] pucDataOutput = null;
		try {
			pucDataOutput = new byte[input.length];
			IntByReference puiOutputLength = new IntByReference();
			
			int code;
			// On a card, keys above 2048 bits go through the Ex native call; the key is passed
			// through its own encode, so its Lite or Ex form sets the byte layout.
			if(isCard && refPublicKey.getBits() > 2048){
				code = sdfInterface.SDF_ExternalPublicKeyOperation_RSAEx(pSessionHandle, refPublicKey.encode(), input, input.length, pucDataOutput, puiOutputLength);
			}else{
				code = sdfInterface.SDF_ExternalPublicKeyOperation_RSA(pSessionHandle, refPublicKey.encode(), input, input.length, pucDataOutput, puiOutputLength);
			}
			checkSuccess(code,"SDF_ExternalPublicKeyOperation_RSA");
		}finally{
			closeSession(pSessionHandle);
		}
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBJNA0018Crypto.rsaPublicKeyOperation() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey refPublicKey,
			byte[] input, String hsmIP) throws CryptoException {
		return this.rsaPublicKeyOperation(refPublicKey, input);
	}

	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey refPrivateKey,
			byte[] input) throws CryptoException {
		logger.info("-> LIBJNA0018Crypto.rsaPrivateKeyOperation()...");
		if(logger.isLoggable(Level.FINE)){
			// Only the input is logged here; the private key's contents are never written to the
			// log.
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument(refPrivateKey == null, "The privateKey data is null.");
		checkArgument(input, 1, null, "The input data is null.");
		
		Pointer pSessionHandle = openSession();
		byte[] pucDataOutput = null;
		try {
			pucDataOutput = new byte[input.length];
			IntByReference puiOutputLength = new IntByReference();
			int code ;
			
			// The same card and 2048-bit rule picks the native call for a caller-supplied private
			// key.
			if(isCard && refPrivateKey.getBits() > 2048){
				code = sdfInterface.SDF_ExternalPrivateKeyOperation_RSAEx(pSessionHandle, refPrivateKey.encode(), input, input.length, pucDataOutput, puiOutputLength);
			}else{
				code = sdfInterface.SDF_ExternalPrivateKeyOperation_RSA(pSessionHandle, refPrivateKey.encode(), input, input.length, pucDataOutput, puiOutputLength);
			}
			checkSuccess(code,"SDF_ExternalPrivateKeyOperation_RSA");
		}finally{
			closeSession(pSessionHandle);
		}
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBJNA0018Crypto.rsaPrivateKeyOperation() end.");
		return pucDataOutput;
	}


	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey refPrivateKey,
			byte[] input, String hsmIP) throws CryptoException {
		return rsaPrivateKeyOperation(refPrivateKey,input);
	}


	/**
	 * The label-based RSA calls are not implemented, and each of them throws a checked
	 * CryptoException.
	 */
	@Override
	public IRSArefPublicKey getRSAPublicKey(String keyLabel)throws CryptoException  {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public void generateRSAKeyPair(String keyLabel, int keysize)throws CryptoException  {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public void rsaImportKeyPair(String keyLabel, IRSArefPublicKey refPublicKey,
			IRSArefPrivateKey refPrivateKey) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public void rsaDeleteKeyPair(String keyLabel)throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] rsaPublicKeyOperation(String keyLabel, byte[] input)throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	@Override
	public byte[] rsaPrivateKeyOperation(String keyLabel, byte[] input)throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}
}
