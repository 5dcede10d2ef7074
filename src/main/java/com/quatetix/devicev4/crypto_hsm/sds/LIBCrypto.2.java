/*
 * Runs RSA and SM2 key operations on a cryptographic device through the native SDFInterface calls.
 * Every operation follows the same path: log entry, validate the arguments, open a session,
 * prepare byte buffers, make one native call, pass its return code to checkSuccess, close the
 * session in a finally block, then decode the output into the project's key or cipher structs.
 * config.isGm0018() is shared by the SM2 methods and the indexed RSA private operation. In the SM2
 * methods it sets the struct byte layouts, and for that RSA operation it picks the native function
 * variant. isCard picks the extended native functions for RSA keys above 2048 bits, and card-only
 * key-storage calls refuse to run while it is false. Each overload taking an hsmIP string forwards
 * to the matching overload without it.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

/**
 * Final subclass of AbstractCrypto. openSession, closeSession, checkArgument, checkSuccess,
 * getKeyNum and swAlgId2gmAlgId are called here but not declared in this class body.
 */
public final class LIBCrypto extends AbstractCrypto {

    /**
     * Shared CryptoLogger instance, so output from this class goes wherever the rest of the crypto
     * layer logs.
     */
    private final Logger logger = CryptoLogger.logger;
    /**
     * The SM2 methods and the indexed RSA private operation read config.isGm0018(), so it must be
     * set before they are called. It decides buffer sizes, how structs are encoded and decoded,
     * and which native variant runs.
     */
    private Config config;
	/**
	 * Starts false. While it stays false, rsaImportKeyPair and the indexed generateSM2KeyPair
	 * throw, the RSA operations use the standard native functions, and sm2Encrypt by index uses
	 * the 30*1024 byte input limit.
	 */
	private boolean isCard = false;

	/**
	 * Runs an RSA private-key operation with a key stored on the device at keyIndex. keyType
	 * selects the sign key (1) or the encryption key (2).
	 */
	@Override
	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] dataInput) throws CryptoException {
		
		logger.info("-> LIBCrypto.rsaPrivateKeyOperation()...");
		// The FINE check means the hex conversion of the input only runs when that level is
		// enabled.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("input:" + BytesUtil.bytes2hex(dataInput));
		}
		
		// All argument checks run before openSession, so bad input fails without opening a device
		// session.
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2},
                         "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
        checkArgument(dataInput, 1, null, "The input data is null.");
        
        // openSession is called outside the try, so if it throws there is no handle and
        // closeSession is not reached.
        long pSessionHandle = openSession();
        
        byte[] pucDataOutput;
        try {
        	// The output buffer is as long as the input. The returned array is this whole buffer,
        	// whatever length the device writes into puiOutputLength.
        	pucDataOutput = new byte[dataInput.length];
        	int[] puiOutputLength = new int[1];
        	// map the key type to the device's RSA sign/encrypt algorithm id
        	keyType = keyType == 1 ? 65792 : 66048;
        	int code;
        	// With GM0018 enabled the _Ex native function is called. Otherwise the plain one is
        	// called, with the same arguments.
        	if (config.isGm0018()) {
        		code = SDFInterface.SDF_InternalPrivateKeyOperation_RSA_Ex(pSessionHandle, 
        			keyIndex, keyType, dataInput, dataInput.length, pucDataOutput, puiOutputLength);
        	} else {
        		code = SDFInterface.SDF_InternalPrivateKeyOperation_RSA(pSessionHandle, 
        			keyIndex, keyType, dataInput, dataInput.length, pucDataOutput, puiOutputLength);
        	}
        	// checkSuccess runs inside the try, so a failing return code still goes through the
        	// finally block and releases the session.
        	checkSuccess(code, "SDF_InternalPrivateKeyOperation_RSA_Ex");
        } finally {
        	closeSession(pSessionHandle);
        }
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.rsaPrivateKeyOperation() end.");
		return pucDataOutput;
	}

	/**
	 * The hsmIP argument plays no part here. Control goes straight to the three-argument form,
	 * which opens its own session.
	 */
	@Override
	public byte[] rsaPrivateKeyOperation(int keyIndex, int keyType, byte[] dataInput, String hsmIP)
			throws CryptoException {
		
		return rsaPrivateKeyOperation(keyIndex, keyType, dataInput);
	}

	/**
	 * Runs an RSA public-key operation with a caller-supplied key. refPublicKey.encode() turns the
	 * key into the byte form the native call takes.
	 */
	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey refPublicKey, byte[] dataInput) throws CryptoException {
		logger.info("-> LIBCrypto.rsaPublicKeyOperation()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPublicKey:" + refPublicKey);
			logger.fine("input:" + BytesUtil.bytes2hex(dataInput));
		}
		
		checkArgument(refPublicKey == null, "The PublicKey data is null.");
		checkArgument(dataInput, 1, null, "The input data is null.");

       byte[] pucDataOutput;
       long pSessionHandle = openSession();
       try {
           pucDataOutput = new byte[dataInput.length];
           int[] puiOutputLength = new int[1];
           int code;
           // The extended native function is used only on a card with a key longer than 2048 bits.
           // For example, a 4096-bit key on a card takes the Ex path, while a 2048-bit key, or any
           // key on a non-card device, takes the standard path.
           if (isCard && refPublicKey.getBits() > 2048) {
        	   code = SDFInterface.SDF_ExternalPublicKeyOperation_RSAEx(pSessionHandle, refPublicKey.encode(), dataInput, dataInput.length, pucDataOutput, puiOutputLength);
           }else {
        	   code = SDFInterface.SDF_ExternalPublicKeyOperation_RSA(pSessionHandle, refPublicKey.encode(), dataInput, dataInput.length, pucDataOutput, puiOutputLength);
           }
           checkSuccess(code, "SDF_ExternalPublicKeyOperation_RSA");
       } finally {
           closeSession(pSessionHandle);
       }
		if (logger.isLoggable(Level.FINE)) { 
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput)); 
			} logger.
			info("-> LIBCrypto.rsaPublicKeyOperation() end.");
		 
		return pucDataOutput;
	}

	@Override
	public byte[] rsaPublicKeyOperation(IRSArefPublicKey refPublicKey, byte[] dataInput, String hsmIP)
			throws CryptoException {
		return rsaPublicKeyOperation(refPublicKey, dataInput);
	}

	/**
	 * Private-key counterpart of the external RSA public operation. The key arrives as a struct,
	 * not as a device index.
	 */
	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey refPrivateKey, byte[] dataInput) throws CryptoException {

		logger.info("-> LIBCrypto.rsaPrivateKeyOperation()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("refPrivateKey:" + refPrivateKey);
			logger.fine("input:" + BytesUtil.bytes2hex(dataInput));
		}
        
		checkArgument(refPrivateKey == null, "The privateKey data is null.");
		checkArgument(dataInput, 1, null, "The input data is null.");

       byte[] pucDataOutput;
       long pSessionHandle = openSession();
       try {
           pucDataOutput = new byte[dataInput.length];
           int[] puiOutputLength = new int[1];
           int code;
           // Same size rule as the public-key operation. A card uses the Ex function only when
           // getBits() is above 2048.
           if (isCard && refPrivateKey.getBits() > 2048) {
        	   code = SDFInterface.SDF_ExternalPrivateKeyOperation_RSAEx(pSessionHandle, refPrivateKey.encode(), dataInput, dataInput.length, pucDataOutput, puiOutputLength);
           }else {
        	   code = SDFInterface.SDF_ExternalPrivateKeyOperation_RSA(pSessionHandle, refPrivateKey.encode(), dataInput, dataInput.length, pucDataOutput, puiOutputLength);
           }
           checkSuccess(code, "SDF_ExternalPrivateKeyOperation_RSA");
       } finally {
           closeSession(pSessionHandle);
       }

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.rsaPrivateKeyOperation() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey refPrivateKey, byte[] dataInput, String hsmIP)
			throws CryptoException {

		return rsaPrivateKeyOperation(refPrivateKey, dataInput);
	}

	/**
	 * Stores a caller-supplied RSA key pair on the device under the slot that keyIndex and keyType
	 * resolve to. The allowed keyType values are {2, 1}, the same set as the other methods in a
	 * different order.
	 */
	@Override
	public void rsaImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey,
			IRSArefPrivateKey refPrivateKey) throws CryptoException {

		logger.info("-> LIBCrypto.rsaImportKeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}
		
		checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
		checkArgument(keyType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyType);
		checkArgument(refPublicKey == null, "refPublicKey is null");
		checkArgument(refPrivateKey == null, "refPrivateKey is null");


       long pSessionHandle = openSession();
       try {
    	   int code = 0;
           // This card-only check sits inside the try, after openSession, so the session opened
           // for the call is still closed when the exception is thrown.
           if (!isCard) {
        	   throw new CryptoException("Not support this function when device is hsm");
           }
           // The slot number passed to the native call comes from getKeyNum and is not keyIndex
           // itself.
           int keyNum = getKeyNum(keyIndex, keyType);
			// The private key's bit length picks the import function. 2048 bits and below use
			// SWCSM_InputRSAKeyPair, anything larger uses the _Ex form, and the public key's
			// length is not checked.
			if (refPrivateKey.getBits() <= 2048) {
				code = SDFInterface.SWCSM_InputRSAKeyPair(pSessionHandle, keyNum, refPublicKey.encode(), refPrivateKey.encode());
			}else {
				code = SDFInterface.SWCSM_InputRSAKeyPair_Ex(pSessionHandle, keyNum, refPublicKey.encode(), refPrivateKey.encode());
			}
           checkSuccess(code, "SWCSM_InputRSAKeyPair");
       } finally {
           closeSession(pSessionHandle);
       }

		logger.info("-> LIBCrypto.rsaImportKeyPair() end.");
	}

	@Override
	public void rsaImportKeyPair(int keyIndex, int keyType, IRSArefPublicKey refPublicKey,
			IRSArefPrivateKey refPrivateKey, String hsmIP) throws CryptoException {

		rsaImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);

	}

	/**
	 * Exports the SM2 public key stored at keyIndex. keyType 1 reads the sign key and any other
	 * accepted value reads the encryption key.
	 */
	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException {

		logger.info("-> LIBCrypto.getSM2PublicKey()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
		}

		SM2refPublicKey publicKey;
		
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2},
                         "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);


       SM2refPublicKey pucPublicKey;
       long pSessionHandle = openSession();
       try {
           pucPublicKey = new SM2refPublicKey();
           // The raw buffer length comes from the struct's size for the current GM0018 layout, and
           // decode must use the same flag so the bytes are read in the layout they were written
           // in.
           byte[] pubKey = new byte[pucPublicKey.size(config.isGm0018())];
           int code = 0;
           if (keyType == 1) {
        	   code = SDFInterface.SDF_ExportSignPublicKey_ECC(pSessionHandle, keyIndex, pubKey);
           } else {
        	   code = SDFInterface.SDF_ExportEncPublicKey_ECC(pSessionHandle, keyIndex, pubKey);
           }
           checkSuccess(code, "SDF_ExportEncPublicKey_ECC");
           pucPublicKey.decode(pubKey, config.isGm0018());
       } finally {
           closeSession(pSessionHandle);
       }
		// The result is a fresh SM2refPublicKey built from only the decoded X and Y, not the
		// struct that decoded the device bytes.
		publicKey = new SM2refPublicKey(pucPublicKey.getX(), pucPublicKey.getY());

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + publicKey);
		}
		
		logger.info("-> LIBCrypto.getSM2PublicKey() end.");

		return publicKey;
	}

	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {

		return getSM2PublicKey(keyIndex, keyType);
	}

	/**
	 * Generates an SM2 key pair on the device and returns both halves to the caller. Nothing is
	 * stored in a device slot.
	 */
	@Override
	public SM2refKeyPair generateSM2KeyPair(int keySize) throws CryptoException {
		logger.info("-> LIBCrypto.generateSM2KeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keySize:" + keySize);
		}
		// Only a 256-bit size is accepted. Any other value, such as 512, is rejected before a
		// session opens.
		checkArgument(keySize != 256, "Illegal SM2 key length:" + keySize);
		
		int code = 0;

       SM2refPublicKey pucPublicKey;
       SM2refPrivateKey pucPrivateKey;
       long pSessionHandle = openSession();
       try {
           pucPublicKey = new SM2refPublicKey();
           pucPrivateKey = new SM2refPrivateKey();
           // Both buffers are sized for the active layout. decode then fills the empty structs
           // created just above from these bytes.
           byte[] priKey = new byte[pucPrivateKey.size(config.isGm0018())];
           byte[] pubKey = new byte[pucPublicKey.size(config.isGm0018())];
           // 131072: SM2 algorithm id
           code = SDFInterface.SDF_GenerateKeyPair_ECC(pSessionHandle, swAlgId2gmAlgId(131072), keySize, pubKey,
                                                       priKey);
           checkSuccess(code, "SDF_GenerateKeyPair_ECC");
           pucPrivateKey.decode(priKey, config.isGm0018());
           pucPublicKey.decode(pubKey, config.isGm0018());
       } finally {
           closeSession(pSessionHandle);
       }
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucPublicKey:" + pucPublicKey);
			logger.fine("pucPrivateKey:" + pucPrivateKey);
		}
		logger.info("-> LIBCrypto.generateSM2KeyPair() end.");
		return new SM2refKeyPair(pucPublicKey, pucPrivateKey);
	}

	@Override
	public SM2refKeyPair generateSM2KeyPair(int keySize, String hsmIP) throws CryptoException {

		return generateSM2KeyPair(keySize);
	}

	/**
	 * Has the device generate an SM2 key pair inside the slot chosen by keyIndex and keyType, with
	 * nothing returned. This only works while isCard is true.
	 */
	@Override
	public void generateSM2KeyPair(int keyIndex, int keyType, int keySize) throws CryptoException {
		logger.info("-> LIBCrypto.generateSM2KeyPair()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("keyType:" + keyType);
			logger.fine("keySize:" + keySize);
		}
		
		checkArgument(keyIndex,1,null,"KeyIndex should be more than 0,but is "+keyIndex);
		checkArgument(keyType, new int[]{1, 2},
                "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		checkArgument(keySize != 256, "Illegal SM2 key length:" + keySize);
		
		int code = 0;

        long pSessionHandle = openSession();
       try {
           if (!isCard) {
        	   throw new CryptoException("Not support this function when device is hsm");
           }
           int keyNum = getKeyNum(keyIndex, keyType);
			// Only the session and the resolved slot number reach the native call. keySize is
			// validated but not passed on.
			code = SDFInterface.SWCSM_GenerateECCKeyPair(pSessionHandle, keyNum);
           checkSuccess(code, "generateSM2KeyPair");
       } finally {
           closeSession(pSessionHandle);
       }
		logger.info("-> LIBCrypto.generateSM2KeyPair() end.");

	}

	@Override
	public void generateSM2KeyPair(int keyIndex, int keyType, int keySize, String hsmIP) throws CryptoException {
		generateSM2KeyPair(keyIndex, keyType, keySize);
		
	}

	/**
	 * SM2-encrypts data with the public part of the key at keyIndex. The result comes back decoded
	 * into an SM2refCipher.
	 */
	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] dataInput) throws CryptoException {
		logger.info("-> LIBCrypto.sm2Encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("input:" + BytesUtil.bytes2hex(dataInput));
		}

		SM2refCipher sm2refCipher;
		
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2},
                         "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		// The upper length bound depends on the device. On a card without GM0018 it is 136 bytes,
		// otherwise 30*1024 = 30720, so a 200-byte input fails on such a card but is accepted
		// elsewhere.
		checkArgument(dataInput,1,(isCard && !config.isGm0018()) ? 136 : 30*1024,
				"Illegal input data length:" + (dataInput == null ? 0 : dataInput.length) + ".");

       long pSessionHandle = openSession();
       try {
           sm2refCipher = new SM2refCipher();
           // The cipher buffer size depends on both the layout flag and the plaintext length,
           // because SM2 ciphertext carries the message-length C part.
           byte[] cipher = new byte[sm2refCipher.size(config.isGm0018(), dataInput.length)];
           int code = 0;
           // 131328 / 132096: SM2 sign / encrypt algorithm ids
           if (keyType == 1) {
        	   code = SDFInterface.SDF_InternalEncrypt_ECC(pSessionHandle, keyIndex, swAlgId2gmAlgId(131328),
                                                           dataInput, dataInput.length, cipher);
           } else {
        	   code = SDFInterface.SDF_InternalEncrypt_ECC(pSessionHandle, keyIndex, swAlgId2gmAlgId(132096),
                                                           dataInput, dataInput.length, cipher);
           }
           checkSuccess(code, "SDF_InternalEncrypt_ECC");
           sm2refCipher.decode(cipher, config.isGm0018());
       } finally {
           closeSession(pSessionHandle);
       }
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refCipher:" + sm2refCipher);
		}
		logger.info("-> LIBCrypto.sm2Encrypt() end.");
		return sm2refCipher;
	}

	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] dataInput, String hsmIP) throws CryptoException {
		return sm2Encrypt(keyIndex, keyType, dataInput);
	}

	/**
	 * Decrypts an SM2 cipher with the private key at keyIndex. The same algorithm-id choice by
	 * keyType as sm2Encrypt by index picks the key.
	 */
	@Override
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException {
		logger.info("-> LIBCrypto.sm2Decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("refCipher:" + refCipher);
		}

		byte[] pucDataOutput;
		
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex + " )");
        checkArgument(keyType, new int[]{1, 2},
                         "Illegal key type(KEY_TYPE_SIGN|KEY_TYPE_ENC):" + keyType);
		checkArgument(refCipher == null, "The SM2refCipher data is null.");

       long pSessionHandle = openSession();
       try {
           // The plaintext buffer is sized from the cipher's C length, since SM2 plaintext is as
           // long as that part.
           pucDataOutput = new byte[refCipher.getCLength()];
           int[] puiOutputLength = new int[1];
           int code = 0;
           if (keyType == 1) {
                code = SDFInterface.SDF_InternalDecrypt_ECC(pSessionHandle, keyIndex, swAlgId2gmAlgId(131328),
                                                            refCipher.encode(config.isGm0018()), pucDataOutput,
                                                            puiOutputLength);
           } else {
           	   code = SDFInterface.SDF_InternalDecrypt_ECC(pSessionHandle, keyIndex, swAlgId2gmAlgId(132096),
           			   refCipher.encode(config.isGm0018()), pucDataOutput, puiOutputLength);
           }
           checkSuccess(code, "SDF_InternalDecrypt_ECC");
       } finally {
           closeSession(pSessionHandle);
       }
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.sm2Decrypt() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher, String hsmIP) throws CryptoException {
		return sm2Decrypt(keyIndex, keyType, refCipher);
	}

	/**
	 * Encrypts with a caller-supplied SM2 public key. The encryption algorithm id is always used,
	 * and input is capped at 136 bytes whatever the device.
	 */
	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] dataInput) throws CryptoException {
		logger.info("-> LIBCrypto.sm2Encrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + publicKey);
			logger.fine("dataInput:" + BytesUtil.bytes2hex(dataInput));
		}

		SM2refCipher sm2refCipher;
		
		checkArgument(publicKey == null, "The SM2refPublicKey data is null.");
		checkArgument(dataInput, 1, 136, "Illegal input data length:" + (dataInput == null ? 0 : dataInput.length) + ".");

       long pSessionHandle = openSession();
       try {
           sm2refCipher = new SM2refCipher();
           byte[] cipher = new byte[sm2refCipher.size(config.isGm0018(), dataInput.length)];
           int code = SDFInterface.SDF_ExternalEncrypt_ECC(pSessionHandle, swAlgId2gmAlgId(132096),
				publicKey.encode(config.isGm0018()), dataInput, dataInput.length, cipher);
           checkSuccess(code, "SDF_ExternalEncrypt_ECC");
           sm2refCipher.decode(cipher, config.isGm0018());
       } finally {
           closeSession(pSessionHandle);
       }
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refCipher:" + sm2refCipher);
		}
		logger.info("-> LIBCrypto.sm2Encrypt() end.");
		return sm2refCipher;
	}

	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] dataInput, String hsmIP) throws CryptoException {
		return sm2Encrypt(publicKey, dataInput);
	}

	/**
	 * Decrypts with a caller-supplied SM2 private key. The key and the cipher are both encoded in
	 * the current GM0018 layout before the native call.
	 */
	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher) throws CryptoException {
		logger.info("-> LIBCrypto.sm2Decrypt()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("privateKey:" + privateKey);
			logger.fine("refCipher:" + refCipher);
		}

		byte[] pucDataOutput;
		
		checkArgument(privateKey == null, "The SM2refPrivateKey data is null.");
		checkArgument(refCipher == null, "The SM2refCipher data is null.");

       long pSessionHandle = openSession();
       try {
           pucDataOutput = new byte[refCipher.getCLength()];
           int[] puiOutputLength = new int[1];
           // The encryption algorithm id is passed here too, matching the id used by the external
           // sm2Encrypt.
           int code = SDFInterface.SDF_ExternalDecrypt_ECC(pSessionHandle, swAlgId2gmAlgId(132096),
				privateKey.encode(config.isGm0018()), refCipher.encode(config.isGm0018()), pucDataOutput,
				puiOutputLength);
           checkSuccess(code, "SDF_ExternalDecrypt_ECC");
       } finally {
           closeSession(pSessionHandle);
       }

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.sm2Decrypt() end.");
		return pucDataOutput;
	}

	/**
	 * Like the other hsmIP overloads, this forwards without using the address.
	 */
	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher refCipher, String hsmIP) throws CryptoException {
		return sm2Decrypt(privateKey, refCipher);
	}
	
}
