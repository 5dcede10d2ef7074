/*
 * Symmetric-key operations over a native SDF device interface: managing key-encryption keys at
 * numbered slots, and encrypting or decrypting with either a raw key or a key held at a slot
 * index. Each working method checks its arguments, opens a session with openSession, makes the
 * native calls, passes each result code to checkSuccess, and closes the session in a finally block
 * so that a thrown CryptoException still releases it. Working key handles, whether imported from
 * raw bytes or looked up by index, are released with SDF_DestroyKey before the operation's code is
 * checked. The overloads taking hsmIP ignore it and call the same-named method without it. The
 * authenticated (AEAD) pair uses one byte layout: encrypt_add returns the ciphertext followed by
 * the tag, and decrypt_add takes its last 16 bytes as that tag.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto007Symmetric;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.net.log.logging.Level;

import java.util.Arrays;
import java.util.List;

/**
 * 加解密接口实现类
 */
public abstract class LIBCrypto007Symmetric extends LIBCrypto006SM9 implements ISDSCrypto007Symmetric {

	/**
	 * Asks the device, through SWMF_GenerateKEK, to create a key at slot keyIndex of the requested
	 * size. It works only when isCard is true; otherwise it throws after the session is open, and
	 * the finally block still closes that session.
	 */
	@Override
	public void generateKey(int keyIndex, int keySize) throws CryptoException {
		logger.info( "-> LIBCrypto.generateKey()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "keyIndex:" + keyIndex );
			logger.fine( "keySize:" + keySize );
		}
		// keyIndex is checked against 1 with a null second bound, so zero and negative slots are
		// rejected, as the "more than 0" message says.
		checkArgument( keyIndex, 1, (Integer) null, "KeyIndex should be more than 0,but is " + keyIndex );
		// Only the four sizes listed, in bits, pass; any other value such as 100 is rejected
		// before a session is opened.
		checkArgument( keySize, new int[]{64, 128, 192, 256}, "Illegal keySize parameter(need 64, 128, 192, 256)(%s)", keySize );
		long pSessionHandle = openSession();
		try {
			int code = 0;
			// The isCard test sits inside the try, so the session opened just above is closed even
			// when this branch throws.
			if (!isCard) {
				throw new CryptoException( "Not support this function when device is hsm" );
			}
			// The native call takes the size in bytes, so keySize is divided by 8: 128 becomes 16
			// and 256 becomes 32; the allowed sizes are all multiples of 8, so nothing is lost.
			code = SDFInterface.SWMF_GenerateKEK( pSessionHandle, keyIndex, keySize / 8 );
			checkSuccess( code, "SWMF_GenerateKEK" );

		} finally {
			closeSession( pSessionHandle );
		}
		logger.info( "-> LIBCrypto.generateKey() end." );
	}

	@Override
	public void generateKey(int keyIndex, int keySize, String hsmIP) throws CryptoException {
		// hsmIP is not used; the call is served by the two-argument form on the local device.
		this.generateKey( keyIndex, keySize );
	}

	@Override
	public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
		logger.info( "-> LIBCrypto.inputKEK()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "keyIndex:" + keyIndex );
		}
		checkArgument( keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex );
		// checkArgument throws when its condition is true, so this rejects a null key; an empty
		// array is not rejected here and reaches the device with length 0.
		checkArgument( key == null, "key is null" );
		long pSessionHandle = openSession();
		try {
			int code = 0;
			if (!isCard) {
				throw new CryptoException( "Not support this function when device is hsm" );
			}
			code = SDFInterface.SWMF_InputKEK( pSessionHandle, keyIndex, key, key.length );
			checkSuccess( code, "SWMF_InputKEK" );

		} finally {
			closeSession( pSessionHandle );
		}
		logger.info( "-> LIBCrypto.inputKEK() end." );
	}

	@Override
	public void inputKEK(int keyIndex, byte[] key, String hsmIP) throws CryptoException {
		// hsmIP is ignored and the call goes to the two-argument inputKEK.
		this.inputKEK( keyIndex, key );
	}

	@Override
	public void deleteKey(int keyIndex) throws CryptoException {
		logger.info( "-> LIBCrypto.deleteKey()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "keyIndex:" + keyIndex );
		}
		checkArgument( keyIndex, 1, (Integer) null, "Illegal keyIndex parameter(%s)", keyIndex );
		long pSessionHandle = openSession();
		try {
			int code = 0;
			if (!isCard) {
				throw new CryptoException( "Not support this function when device is hsm" );
			}
			code = SDFInterface.SWMF_DeleteKEK( pSessionHandle, keyIndex );
			checkSuccess( code, "SWMF_DeleteKEK" );

		} finally {
			closeSession( pSessionHandle );
		}
		logger.info( "-> LIBCrypto.deleteKey() end." );
	}

	@Override
	public void deleteKey(int keyIndex, String hsmIP) throws CryptoException {
		// hsmIP is ignored; deletion always targets the local device.
		this.deleteKey( keyIndex );
	}

	@Override
	public byte[] genKCV(int keyIndex) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] genPBKDF2Key(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] genPBKDF2KeyExt(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt, int keyIndex)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	/**
	 * Encrypts input with a raw key in four steps: import the key bytes to get a temporary handle,
	 * encrypt with that handle, destroy the handle, then check the encryption code. The algorithm
	 * ID is translated by swAlgId2gmAlgId with config before it reaches the device.
	 */
	@Override
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		logger.info( "-> LIBCrypto.encrypt()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "algId:" + algId );
			logger.fine( "key length:" + (key == null ? 0 : key.length) );
			logger.fine( "iv:" + BytesUtil.bytes2hex( iv ) );
			logger.fine( "input:" + BytesUtil.bytes2hex( input ) );
		}
		// Checks run in this order: key presence, algorithm ID, IV for that algorithm, then input
		// for that algorithm. A bad key is reported before anything about the algorithm, and all
		// checks finish before a session is opened.
		checkArgument( key == null || 0 == key.length, "The Key data is null." );
		checkArgument( !SymmetryUtil.isRightAlg( algId ), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString( algId ) );
		checkArgument( !SymmetryUtil.isRightIV( algId, iv ), "IV data length error." );
		checkArgument( !SymmetryUtil.isRightInput( algId, input ), "Input data length error." );
		long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			// The native layer returns values through one-element arrays; phKeyHandle[0] holds the
			// imported key handle after SDF_ImportKey.
			long[] phKeyHandle = new long[1];
			int code = 0;
			int[] puiOutputLength = new int[1];
			// If the import fails, checkSuccess throws before any handle exists, so there is
			// nothing to destroy and only the finally block runs.
			code = SDFInterface.SDF_ImportKey( pSessionHandle, key, key.length, phKeyHandle );
			checkSuccess( code, "SDF_ImportKey" );
			// The output buffer is exactly input.length bytes, and that whole buffer is the
			// result: a 32-byte input gives a 32-byte output. The length the device writes into
			// puiOutputLength is not read.
			pucDataOutput = new byte[input.length];
			code = SDFInterface.SDF_Encrypt( pSessionHandle, phKeyHandle[0], swAlgId2gmAlgId( config, algId ), iv,
					input, input.length, pucDataOutput,
					puiOutputLength );
			// The handle is destroyed before checkSuccess so that a failed encryption still
			// releases the imported key; the return code of SDF_DestroyKey itself is not checked.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0] );
			checkSuccess( code, "SDF_Encrypt" );

		} finally {
			closeSession( pSessionHandle );
		}
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "pucDataOutput:" + BytesUtil.bytes2hex( pucDataOutput ) );
		}
		logger.info( "-> LIBCrypto.encrypt() end." );
		return pucDataOutput;
	}

	@Override
	public byte[] encrypt(int algId, byte[] key, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		// hsmIP is ignored and the call goes to the four-argument raw-key encrypt.
		return this.encrypt( algId, key, iv, input );
	}

	/**
	 * Mirror of the raw-key encrypt, with the same checks, import, destroy-before-check order and
	 * an output buffer of input.length bytes, but it calls SDF_Decrypt.
	 */
	@Override
	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input) throws CryptoException {
		logger.info( "-> LIBCrypto.decrypt()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "algId:" + algId );
			logger.fine( "key length:" + (key == null ? 0 : key.length) );
			logger.fine( "iv:" + BytesUtil.bytes2hex( iv ) );
			logger.fine( "input:" + BytesUtil.bytes2hex( input ) );
		}
		checkArgument( key == null || 0 == key.length, "The Key data is null." );
		checkArgument( !SymmetryUtil.isRightAlg( algId ), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString( algId ) );
		checkArgument( !SymmetryUtil.isRightIV( algId, iv ), "IV data length error." );
		checkArgument( !SymmetryUtil.isRightInput( algId, input ), "Input data length error." );
		long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			long[] phKeyHandle = new long[1];
			int code = 0;
			int[] puiOutputLength = new int[1];
			// The imported handle exists only for this call and is destroyed just below, whatever
			// SDF_Decrypt returns.
			code = SDFInterface.SDF_ImportKey( pSessionHandle, key, key.length, phKeyHandle );
			checkSuccess( code, "SDF_ImportKey" );
			pucDataOutput = new byte[input.length];
			code = SDFInterface.SDF_Decrypt( pSessionHandle, phKeyHandle[0], swAlgId2gmAlgId( config, algId ), iv,
					input, input.length, pucDataOutput,
					puiOutputLength );
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0] );
			checkSuccess( code, "SDF_Decrypt" );

		} finally {
			closeSession( pSessionHandle );
		}
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "pucDataOutput:" + BytesUtil.bytes2hex( pucDataOutput ) );
		}
		logger.info( "-> LIBCrypto.decrypt() end." );
		return pucDataOutput;
	}

	@Override
	public byte[] decrypt(int algId, byte[] key, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		// hsmIP is ignored; decryption runs on the local device.
		return this.decrypt( algId, key, iv, input );
	}

	/**
	 * Encrypts with the key stored at slot keyIndex instead of raw bytes. The handle comes from
	 * one of two lookup calls chosen by a system property. Everything after that matches the
	 * raw-key encrypt.
	 */
	@Override
	public byte[] encrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		logger.info( "-> LIBCrypto.encrypt()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "algId:" + algId );
			logger.fine( "keyIndex:" + keyIndex );
			logger.fine( "iv:" + BytesUtil.bytes2hex( iv ) );
			logger.fine( "input:" + BytesUtil.bytes2hex( input ) );
		}
		checkArgument( keyIndex, 1, (Integer) null, "Illegal key index( " + keyIndex + " )" );
		checkArgument( !SymmetryUtil.isRightAlg( algId ), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString( algId ) );
		checkArgument( !SymmetryUtil.isRightIV( algId, iv ), "IV data length error." );
		checkArgument( !SymmetryUtil.isRightInput( algId, input ), "Input data length error." );
		long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			long[] phKeyHandle = new long[1];
			int code = 0;
			int[] puiOutputLength = new int[1];
			// Only the property value "false", in any letter case, selects SDF_GetSymmKeyHandle.
			// An unset property or any other value selects SDF_GetSymmKeyHandle_Ex, which gets an
			// extra 0 before keyIndex.
			if ("false".equalsIgnoreCase( System.getProperty( "QUATETIX.SYMM.EX", null ) )) {
				code = SDFInterface.SDF_GetSymmKeyHandle( pSessionHandle, keyIndex, phKeyHandle );
			} else {
				code = SDFInterface.SDF_GetSymmKeyHandle_Ex( pSessionHandle, 0, keyIndex, phKeyHandle );
			}
			// Both lookup variants report failure under the single name "SDF_GetSymmKeyHandle".
			checkSuccess( code, "SDF_GetSymmKeyHandle" );
			pucDataOutput = new byte[input.length];
			code = SDFInterface.SDF_Encrypt( pSessionHandle, phKeyHandle[0], swAlgId2gmAlgId( config, algId ), iv,
					input, input.length, pucDataOutput,
					puiOutputLength );
			// The looked-up handle is passed to SDF_DestroyKey before the encryption code is
			// checked, as in the raw-key path.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0] );
			checkSuccess( code, "SDF_Encrypt" );

		} finally {
			closeSession( pSessionHandle );
		}
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "pucDataOutput:" + BytesUtil.bytes2hex( pucDataOutput ) );
		}
		logger.info( "-> LIBCrypto.encrypt() end." );
		return pucDataOutput;
	}

	@Override
	public byte[] encrypt(int algoType, int keyIndex, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		// hsmIP is ignored and the call goes to the four-argument index-based encrypt.
		return this.encrypt( algoType, keyIndex, iv, input );
	}

	/**
	 * Index-based counterpart of decrypt: look up the key handle for keyIndex, decrypt into a
	 * buffer of input.length bytes, destroy the handle, then check the code.
	 */
	@Override
	public byte[] decrypt(int algId, int keyIndex, byte[] iv, byte[] input) throws CryptoException {
		logger.info( "-> LIBCrypto.decrypt()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "algId:" + algId );
			logger.fine( "keyIndex:" + keyIndex );
			logger.fine( "iv:" + BytesUtil.bytes2hex( iv ) );
			logger.fine( "input:" + BytesUtil.bytes2hex( input ) );
		}

		checkArgument( keyIndex, 1, (Integer) null, "Illegal key index( " + keyIndex + " )" );
		checkArgument( !SymmetryUtil.isRightAlg( algId ), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString( algId ) );
		checkArgument( !SymmetryUtil.isRightIV( algId, iv ), "IV data length error." );
		checkArgument( !SymmetryUtil.isRightInput( algId, input ), "Input data length error." );
		long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			long[] phKeyHandle = new long[1];
			int code = 0;
			int[] puiOutputLength = new int[1];
			// The test is written negated here, but the choice is the same as in the index-based
			// encrypt: only "false" picks the plain lookup, and anything else picks the _Ex lookup
			// with 0.
			if (!"false".equalsIgnoreCase( System.getProperty( "QUATETIX.SYMM.EX", null ) )) {
				code = SDFInterface.SDF_GetSymmKeyHandle_Ex( pSessionHandle, 0, keyIndex, phKeyHandle );
			} else {
				code = SDFInterface.SDF_GetSymmKeyHandle( pSessionHandle, keyIndex, phKeyHandle );
			}
			checkSuccess( code, "SDF_GetSymmKeyHandle" );
			pucDataOutput = new byte[input.length];
			code = SDFInterface.SDF_Decrypt( pSessionHandle, phKeyHandle[0], swAlgId2gmAlgId( config, algId ), iv,
					input, input.length, pucDataOutput,
					puiOutputLength );
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0] );
			checkSuccess( code, "SDF_Decrypt" );
		} finally {
			closeSession( pSessionHandle );
		}
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "pucDataOutput:" + BytesUtil.bytes2hex( pucDataOutput ) );
		}
		logger.info( "-> LIBCrypto.decrypt() end." );
		return pucDataOutput;
	}

	@Override
	public byte[] decrypt(int algoType, int keyIndex, byte[] iv, byte[] input, String hsmIP) throws CryptoException {
		// hsmIP is ignored and the call goes to the four-argument index-based decrypt.
		return this.decrypt( algoType, keyIndex, iv, input );
	}

	@Override
	public byte[] encrypt_add(int algId, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
		logger.info( "-> LIBCrypto.encrypt_add()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "algId:" + Integer.toHexString( algId ) );
			logger.fine( "key length:" + (key == null ? 0 : key.length) );
			logger.fine( "iv:" + BytesUtil.bytes2hex( iv ) );
			logger.fine( "input:" + BytesUtil.bytes2hex( input ) );
			logger.fine( "addInput:" + BytesUtil.bytes2hex( addInput ) );
			logger.fine( "isCard:" + isCard );
		}
		// The algorithm must pass isRightAlgCM, a different test from the isRightAlg used by plain
		// encrypt. The %08x format shows the rejected ID as eight hex digits.
		checkArgument( !SymmetryUtil.isRightAlgCM( algId ), "Illegal GBAlgorithmID_SGD: %08x", algId );
		checkArgument( !SymmetryUtil.isRightIV( algId, iv ), "Illegal IV parameter" );
		// Both key and input must be non-null and non-empty; addInput is not checked but is
		// dereferenced for its length below, so it must not be null.
		checkArgument( key == null || key.length == 0, "key is null" );
		checkArgument( input == null || input.length == 0, "Input operation data is null." );
		long pSessionHandle = openSession();
		byte[] allData;
		try {
			long[] phKeyHandle = new long[1];
			int code = 0;
			code = SDFInterface.SDF_ImportKey( pSessionHandle, key, key.length, phKeyHandle );
			checkSuccess( code, "SDF_ImportKey" );
			// Unlike the plain paths, the AEAD calls return their lengths through long[] cells,
			// which are cast to int when used as array bounds.
			long[] puiOutputLength = new long[1];
			long[] puiAuthDataLength = new long[1];
			byte[] pucDataOutput = new byte[input.length];// 密文
			// The tag buffer is a fixed 128 bytes, and the device reports how many of them it
			// filled in puiAuthDataLength.
			byte[] pucAuthData = new byte[128];// 验证数据
			// This mapping call also passes isCard, so the algorithm ID given to the device may
			// depend on the device type, which the plain encrypt and decrypt mapping does not take
			// into account.
			code = SDFInterface.SDF_AuthEnc( pSessionHandle, phKeyHandle[0],
					swAlgId2gmAlgId( config, algId, isCard ), iv, iv.length, addInput, addInput.length, input,
					input.length, pucDataOutput, puiOutputLength, pucAuthData, puiAuthDataLength );
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0] );
			checkSuccess( code, "SDF_AuthEnc" );

			if (logger.isLoggable( Level.FINE )) {
				logger.fine( "pucEncData:" + BytesUtil.bytes2hex( (Arrays.copyOfRange( pucDataOutput, 0,
						(int) puiOutputLength[0] )) ) );// 密文
				logger.fine( "pucMacData:" + BytesUtil.bytes2hex( (Arrays.copyOfRange( pucAuthData, 0,
						(int) puiAuthDataLength[0] )) ) );// 验证数据
			}
			// For example, a 20-byte ciphertext and a 16-byte tag give a 36-byte result, with the
			// ciphertext at 0..19 and the tag at 20..35. decrypt_add expects exactly this layout.
			allData = new byte[(int) (puiOutputLength[0] + puiAuthDataLength[0])];
			System.arraycopy( pucDataOutput, 0, allData, 0, (int) puiOutputLength[0] );
			System.arraycopy( pucAuthData, 0, allData, (int) puiOutputLength[0], (int) puiAuthDataLength[0] );
		} finally {
			closeSession( pSessionHandle );
		}
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "pucDataOutput:" + BytesUtil.bytes2hex( allData ) );
		}
		logger.info( "-> LIBCrypto.encrypt() end." );
		return allData;
	}

	@Override
	public byte[] encrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// hsmIP is ignored and the call goes to the five-argument raw-key encrypt_add.
		return this.encrypt_add( algoType, key, iv, input, addInput );
	}

	@Override
	public byte[] decrypt_add(int algId, byte[] key, byte[] iv, byte[] input, byte[] addInput) throws CryptoException {
		logger.info( "-> LIBCrypto.decrypt_add()..." );
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "algId:" + Integer.toHexString( algId ) );
			logger.fine( "key length:" + (key == null ? 0 : key.length) );
			logger.fine( "iv:" + BytesUtil.bytes2hex( iv ) );
			logger.fine( "input:" + BytesUtil.bytes2hex( input ) );
			logger.fine( "addInput:" + BytesUtil.bytes2hex( addInput ) );
		}
		checkArgument( !SymmetryUtil.isRightAlgCM( algId ), "Illegal GBAlgorithmID_SGD: %08x", algId );
		checkArgument( !SymmetryUtil.isRightIV( algId, iv ), "Illegal IV parameter" );
		checkArgument( key == null || key.length == 0, "key is null" );
		// Null or empty input is rejected, and so is input shorter than the 16-byte tag.
		checkArgument( input == null || input.length == 0, "Input operation data is null." );
		// This length test must come after the null test above, since input.length would fail on
		// null. An input of exactly 16 bytes passes, leaving an empty ciphertext.
		checkArgument( input.length < 16, "Input data length error." );
		long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try {
			long[] phKeyHandle = new long[1];
			int code = 0;
			code = SDFInterface.SDF_ImportKey( pSessionHandle, key, key.length, phKeyHandle );
			checkSuccess( code, "SDF_ImportKey" );
			long[] puiOutputLength = new long[1];
			// The plaintext buffer is sized to the whole input, tag included, so it is never
			// smaller than the ciphertext it receives.
			pucDataOutput = new byte[input.length];// 明文
			// 输入拆分为密文和末尾16字节的验证数据
			byte[] encData = Arrays.copyOfRange( input, 0, input.length - 16 );
			// For a 36-byte input, encData is bytes 0..19 and macData is bytes 20..35.
			byte[] macData = Arrays.copyOfRange( input, input.length - 16, input.length );
			if (logger.isLoggable( Level.FINE )) {
				logger.fine( "encData:" + BytesUtil.bytes2hex( encData ) );
				logger.fine( "macData:" + BytesUtil.bytes2hex( macData ) );
			}
			// The tag and its length are passed before the ciphertext, which is the opposite of
			// the order in the combined input.
			code = SDFInterface.SDF_AuthDec( pSessionHandle, phKeyHandle[0],
					swAlgId2gmAlgId( config, algId, isCard ), iv, iv.length, addInput, addInput.length, macData,
					macData.length, encData, encData.length, pucDataOutput, puiOutputLength );
			// As in the other paths, the imported handle is released before the result code is
			// checked, so a failed tag check still frees it.
			SDFInterface.SDF_DestroyKey( pSessionHandle, phKeyHandle[0] );
			checkSuccess( code, "SDF_AuthDec" );
			// Only after the code has been checked is the 36-byte buffer cut to the reported
			// length, for example 20 bytes, so a failure never returns the untrimmed buffer.
			pucDataOutput = Arrays.copyOfRange( pucDataOutput, 0, (int) puiOutputLength[0] );
		} finally {
			closeSession( pSessionHandle );
		}
		if (logger.isLoggable( Level.FINE )) {
			logger.fine( "pucDataOutput:" + BytesUtil.bytes2hex( pucDataOutput ) );
		}
		logger.info( "-> LIBCrypto.decrypt_add() end." );
		return pucDataOutput;
	}

	@Override
	public byte[] decrypt_add(int algoType, byte[] key, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// hsmIP is ignored and the call goes to the five-argument raw-key decrypt_add.
		return this.decrypt_add( algoType, key, iv, input, addInput );
	}

	@Override
	public byte[] encrypt_add(int algId, int keyIndex, byte[] iv, byte[] input, byte[] addInput)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the five-argument index-based encrypt_add.
		return this.encrypt_add( algoType, keyIndex, iv, input, addInput );
	}

	@Override
	public byte[] decrypt_add(int algId, int keyIndex, byte[] iv, byte[] input, byte[] addInput)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_add(int algoType, int keyIndex, byte[] iv, byte[] input, byte[] addInput, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the five-argument index-based decrypt_add.
		return this.decrypt_add( algoType, keyIndex, iv, input, addInput );
	}

	@Override
	public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the index-based encrypt_xts with both slot
		// indexes.
		return this.encrypt_xts( algoType, keyIndex1, keyIndex2, iv, input );
	}

	@Override
	public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the raw-key encrypt_xts with both keys.
		return this.encrypt_xts( algoType, key1, key2, iv, input );
	}

	@Override
	public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_xts(int algoType, int keyIndex1, int keyIndex2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the index-based decrypt_xts.
		return this.decrypt_xts( algoType, keyIndex1, keyIndex2, iv, input );
	}

	@Override
	public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_xts(int algoType, byte[] key1, byte[] key2, byte[] iv, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the raw-key decrypt_xts.
		return this.decrypt_xts( algoType, key1, key2, iv, input );
	}

	@Override
	public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the index-based encrypt_fpe with the same charset.
		return this.encrypt_fpe( algoType, keyIndex, iv, charset, input );
	}

	@Override
	public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the raw-key encrypt_fpe.
		return this.encrypt_fpe( algoType, key, iv, charset, input );
	}

	@Override
	public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_fpe(int algoType, int keyIndex, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the index-based decrypt_fpe.
		return this.decrypt_fpe( algoType, keyIndex, iv, charset, input );
	}

	@Override
	public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_fpe(int algoType, byte[] key, byte[] iv, byte[] charset, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the raw-key decrypt_fpe.
		return this.decrypt_fpe( algoType, key, iv, charset, input );
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the index-based encrypt_vfpe with id, nonce and
		// radix unchanged.
		return this.encrypt_vfpe( algoType, keyIndex, id, nonce, radix, input );
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the raw-key encrypt_vfpe.
		return this.encrypt_vfpe( algoType, key, id, nonce, radix, input );
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, int keyIndex, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the index-based decrypt_vfpe.
		return this.decrypt_vfpe( algoType, keyIndex, id, nonce, radix, input );
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_vfpe(int algoType, byte[] key, int id, byte[] nonce, int radix, byte[] input, String hsmIP)
			throws CryptoException {
		// hsmIP is dropped and the call goes to the raw-key decrypt_vfpe.
		return this.decrypt_vfpe( algoType, key, id, nonce, radix, input );
	}

	@Override
	public List<byte[]> encrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public List<byte[]> decrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public List<byte[]> encrypt(int algoType, int keyIndex, List<byte[]> ivList, List<byte[]> inputList)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public List<byte[]> decrypt(int algoType, int keyIndex, List<byte[]> ivList, List<byte[]> inputList)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public void generateKey(String keyLabel, int keysize) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public void importKey(String keyLabel, byte[] key) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String ipAddress) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public void deleteKey(String keyLabel) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt(int algId, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt(int algId, String keyLabel, byte[] iv, byte[] input) throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] encrypt_add(int algId, String keyLabel, byte[] iv, byte[] input, byte[] addInput)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] decrypt_add(int algId, String keyLabel, byte[] iv, byte[] input, byte[] addInput)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

	@Override
	public byte[] genPBKDF2KeyExt(int hashAlg, int iteraCount, int outLength, char[] pwd, byte[] salt, String keyLabel)
			throws CryptoException {
		throw new CryptoException( "LIBCrypto unrealized method..." );
	}

}
