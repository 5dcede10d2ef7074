/*
 * Provides SM2 public-key export, encryption, decryption, signing and verification for a device
 * reached through the JNA binding SKFInterface.instanseLib, building on the inherited RSA layer.
 * The methods keyed by index, and those taking a private key directly, throw at once, and most of
 * their hsmIP overloads ignore the address and delegate to the shorter overload. External-key
 * encryption and verification use the shared device handle hDeviceHandle. Methods keyed by
 * container name open a container with openContainer, call the native function, and close it in a
 * finally block. Each working method checks its arguments, moves SM2ref structs to and from native
 * byte buffers with encode(true)/decode(..., true), and logs details only at FINE.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.ISDSCrypto002SM2;
import com.quatetix.devicev4.crypto_hsm.sds.skf.jna.SKFInterface;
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

import java.util.Arrays;

/**
 * 国密算法服务类
 */
public abstract class SKFCrypto002SM2 extends SKFCrypto001RSA implements ISDSCrypto002SM2 {



	/*<--------------------------------------------------SDF-Begin-------------------------------------------------->*/
	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	/**
	 * The hsmIP value is dropped, so this overload behaves exactly like getSM2PublicKey(keyIndex,
	 * keyType), including its exception.
	 */
	@Override
	public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		return getSM2PublicKey(keyIndex, keyType);
	}

	@Override
	public SM2refKeyPair generateSM2KeyPair(int keySize) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public SM2refKeyPair generateSM2KeyPair(int keySize, String hsmIP) throws CryptoException {
		return generateSM2KeyPair(keySize);
	}

	@Override
	public void generateSM2KeyPair(int keyIndex, int keyType, int keySize) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");

	}

	/**
	 * Like the other hsmIP overloads, this one ignores the address and delegates, so it throws
	 * whatever the four-argument version throws.
	 */
	@Override
	public void generateSM2KeyPair(int keyIndex, int keyType, int keySize, String hsmIP) throws CryptoException {
		generateSM2KeyPair(keyIndex, keyType, keySize);
	}

	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey,
								 SM2refPrivateKey refPrivateKey) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");

	}

	@Override
	public void sm2ImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey, String hsmIP)
			throws CryptoException {
		sm2ImportKeyPair(keyIndex, keyType, refPublicKey, refPrivateKey);

	}

	/**
	 * Unlike most methods here, this one has no shorter overload to delegate to and throws
	 * CryptoException directly.
	 */
	@Override
	public SyncInfoDataSt sm2SyncImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey,
			SM2refPrivateKey refPrivateKey, String ipAddress) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}


	@Override
	public void deleteSM2KeyPair(int keyIndex, int keyType) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");

	}

	/**
	 * This overload does not delegate to deleteSM2KeyPair(keyIndex, keyType); it throws its own
	 * CryptoException.
	 */
	@Override
	public void deleteSM2KeyPair(int keyIndex, int keyType, String hsmIP) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");

	}

	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public SM2refCipher sm2Encrypt(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return sm2Encrypt(keyIndex, keyType, input);
	}

	@Override
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] sm2Decrypt(int keyIndex, int keyType, SM2refCipher refCipher, String hsmIP) throws CryptoException {
		return sm2Decrypt(keyIndex, keyType, refCipher);
	}

	/**
	 * Encrypts with a caller-supplied public key on the device as a whole, so no container is
	 * opened or closed.
	 */
	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] input) throws CryptoException {
		logger.info("-> SKFCrypto.sm2Encrypt()...");
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("publicKey:" + publicKey);
			logger.fine("dataInput:" +BytesUtil.bytes2hex(input));
		}
		// checkArgument takes the failure condition, so a true first argument rejects the call
		// before any native work is done.
		checkArgument(publicKey == null,"The SM2refPublicKey data is null.");
		// The bounds 1 and 136 apply to the input; the message reports length 0 for null input, so
		// input.length below is only reached after this check.
		checkArgument(input,1,136,"Illegal input data length:"+(input==null?0:input.length)+".");
		SM2refCipher sm2refCipher = new SM2refCipher();
		// The cipher buffer is sized by SM2refCipher.size for this plaintext length, so a longer
		// input gives a larger native output buffer.
		byte[] pbCipher = new byte[sm2refCipher.size(true,input.length)];
		int code = SKFInterface.instanseLib.SKF_ExtECCEncrypt(hDeviceHandle, publicKey.encode(true), input, input.length, pbCipher);
		checkSuccess(code,"SKF_ExtECCEncrypt");

		// The native call fills pbCipher, and decoding it into the object allocated above turns it
		// back into a struct with the same size flag.
		sm2refCipher.decode(pbCipher,true);
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refCipher:"+sm2refCipher);
		}
		logger.info("-> SKFCrypto.sm2Encrypt() end.");
		return sm2refCipher;
	}

	@Override
	public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] dataInput, String hsmIP)
			throws CryptoException {
		return sm2Encrypt(publicKey, dataInput);
	}

	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher cipher) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher cipher, String hsmIP)
			throws CryptoException {
		return sm2Decrypt(privateKey, cipher);
	}

	@Override
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public SM2refSignature sm2Sign(int keyIndex, int keyType, byte[] input, String hsmIP) throws CryptoException {
		return sm2Sign(keyIndex, keyType, input);
	}

	@Override
	public boolean sm2Verify(int keyIndex, int keyType, byte[] input, SM2refSignature refSig) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public boolean sm2Verify(int keyIndex, int keyType, byte[] dataInput, SM2refSignature refSig, String hsmIP)
			throws CryptoException {
		return sm2Verify( keyIndex,  keyType,  dataInput, refSig);
	}

	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey prk, byte[] dataInput) throws CryptoException {
		throw new CryptoRuntimeException("SKFCrypto unrealized method...");
	}

	@Override
	public SM2refSignature sm2Sign(SM2refPrivateKey prk, byte[] dataInput, String hsmIP) throws CryptoException {
		return sm2Sign(prk, dataInput);
	}

	/**
	 * Verifies against an external public key using the device handle; no container is involved.
	 */
	@Override
	public boolean sm2Verify(SM2refPublicKey pubKey, byte[] input, SM2refSignature signValue) throws CryptoException {
		logger.info("-> SKFCrypto.sm2Verify()...");
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("refPublicKey:" + pubKey);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
			logger.fine("refSig:" + signValue);
		}
		checkArgument(pubKey==null,"The SM2refPublicKey data is null.");
		// The input must be exactly 32 bytes; a 31- or 33-byte array is rejected here before
		// reaching SKF_ECCVerify.
		checkArgument(input==null||input.length!=32,"Illegal input data length:"+(input==null?0:input.length));
		checkArgument(signValue==null,"The SM2refSignature data is null.");
		int code = SKFInterface.instanseLib.SKF_ECCVerify(hDeviceHandle,pubKey.encode(true),input,input.length,signValue.encode(true));
		logger.info("-> SKFCrypto.sm2Verify() end.");
		// The native code is not passed to checkSuccess: 0 yields true and any other code yields
		// false, so a device error and a bad signature give the same result.
		return code==0 ;
	}

	@Override
	public boolean sm2Verify(SM2refPublicKey pubKey, byte[] dataInput, SM2refSignature signValue, String ipAddress)
			throws CryptoException {
		return sm2Verify(pubKey, dataInput, signValue);
	}

	@Override
	public byte[] keyAgreement_SM2(int code, int keyIndex, SM2refPublicKey ownTmpPubKey,
			SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey,
			int keyBits, byte[] ownId, byte[] opId) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] keyAgreement_SM2(int code, int keyIndex, SM2refPublicKey ownTmpPubKey,
			SM2refPrivateKey ownTmpPriKey, SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey,
			int keyBits, byte[] ownId, byte[] opId, String hsmIP) throws CryptoException {
		return keyAgreement_SM2(code, keyIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, opTmpPubKey, keyBits, ownId, opId);
	}

	/*<--------------------------------------------------SDF-End-------------------------------------------------->*/




	/*<--------------------------------------------------SKF-Begin-------------------------------------------------->*/

	@Override
	public SM2refPublicKey getSM2PublicKey(String containName,boolean isSignKey) throws CryptoException{
		logger.info("-> SKFCrypto.getSM2PublicKey()...");
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("keyLabel:" + containName);
			logger.fine("isSign:" + isSignKey);
		}
		checkArgument(containName==null || containName.isEmpty(),"keyLabel is null.");
		Pointer hContainerHandle = openContainer(containName);
		SM2refPublicKey sm2refPublicKey;
		try {
			int code;
			// pulBlobLen enters as the 2048-byte capacity and comes back as the length the device
			// wrote.
			byte[] pbBlob = new byte[2048];
			IntByReference pulBlobLen = new IntByReference(2048);
			// The key-type argument is 1 when isSignKey is true and 2 otherwise.
			code = SKFInterface.instanseLib.SKF_ExportPublicKey(hContainerHandle, isSignKey ? 1 : 2,
					pbBlob, pulBlobLen);
			checkSuccess(code,"SKF_ExportPublicKey");

			sm2refPublicKey = new SM2refPublicKey();
			// Only the bytes the device reported are decoded; if it reports 100, bytes 0 to 99 are
			// passed to decode and the rest of the 2048-byte buffer is ignored.
			sm2refPublicKey.decode(Arrays.copyOfRange(pbBlob, 0, pulBlobLen.getValue()), true);
		}finally{
			closeContainer(hContainerHandle);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("sm2refPublicKey:" + sm2refPublicKey);
		}
		logger.info("-> SKFCrypto.getSM2PublicKey() end.");
		return sm2refPublicKey;

	}

	/**
	 * Signs a 32-byte value with the key in the named container; the container is opened only
	 * after both arguments pass their checks.
	 */
	@Override
	public SM2refSignature sm2Sign(String containName, byte[] input) throws CryptoException {
		logger.info("-> SKFCrypto.sm2Sign()...");
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("keyLabel:" + containName);
			logger.fine("input:" + BytesUtil.bytes2hex(input));
		}
		checkArgument(containName==null || containName.isEmpty(),"keyLabel is null.");
		checkArgument(input == null || input.length != 32,"input's length should be 32.");
		Pointer hContainerHandle = openContainer(containName);
		SM2refSignature sm2refSignature = new SM2refSignature();
		// The output buffer is sized by SM2refSignature.size(true), the same layout
		// decode(pbSignature, true) reads back afterwards.
		byte[] pbSignature = new byte[sm2refSignature.size(true)];
		try {
			int code = SKFInterface.instanseLib.SKF_ECCSignData(hContainerHandle, input,input.length,pbSignature);
			checkSuccess(code,"SKF_ECCSignData");

			// Decoding happens inside the try, so the container is still closed when decode
			// throws.
			sm2refSignature.decode(pbSignature, true);
		}finally{
			closeContainer(hContainerHandle);
		}
		if(logger.isLoggable(Level.FINE)) {
			// The FINE log prints the raw native signature bytes rather than the decoded struct.
			logger.fine("Signature:" + BytesUtil.bytes2hex(pbSignature));
		}
		logger.info("-> SKFCrypto.sm2Sign() end.");
		return sm2refSignature;
	}

	/**
	 * Decrypts with the named container's key; the cipher struct is re-encoded with encode(true)
	 * before the native call.
	 */
	@Override
	public byte[] sm2Decrypt(String containName, SM2refCipher cipher) throws CryptoException {
		logger.info("-> SKFCrypto.sm2Decrypt()...");
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("keyLabel:" + containName);
			logger.fine("refCipher:" + cipher);
		}
		checkArgument(containName==null || containName.isEmpty(),"keyLabel is null.");
		checkArgument(cipher==null,"Cipher is null");
		Pointer hContainerHandle = openContainer(containName);
		// The plaintext buffer is sized from cipher.getCLength() and pulDataLen starts at that
		// same value; the whole array is returned and the length written back into pulDataLen is
		// not read.
		byte[] pbData = new byte[cipher.getCLength()];
		IntByReference pulDataLen = new IntByReference(pbData.length);
		try{
			// The second argument is the fixed value 2, the same value getSM2PublicKey passes when
			// isSignKey is false.
			int code = SKFInterface.instanseLib.SKF_ECCDecrypt(hContainerHandle,2, cipher.encode(true), pbData, pulDataLen);
			checkSuccess(code,"SKF_ECCDecrypt");
		}finally{
			closeContainer(hContainerHandle);
		}
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("data:" + BytesUtil.bytes2hex(pbData));
		}
		logger.info("-> SKFCrypto.sm2Decrypt() end.");
		return pbData;
	}






	/*<--------------------------------------------------SKF-End-------------------------------------------------->*/


}
