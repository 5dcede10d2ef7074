/*
 * Runs cryptographic operations on a device through the native SDF functions in SDFInterface, each
 * inside a session handle from openSession that closeSession later releases. Most methods check
 * their arguments with checkArgument, open a session, make one native call and pass its status
 * code to checkSuccess. Output buffers are allocated large, and the native side reports how many
 * bytes it wrote through a one-element int array, which is then used to trim the result with
 * Arrays.copyOfRange. The DecAndCalculateMAC Init, Update and Final methods share one session
 * across calls: Init opens it, Update reuses it and Final closes it, so they must be called in
 * that order. The overloads that take an hsmIP ignore the address and delegate to the
 * single-argument form, and the list-based encrypt and decrypt methods throw without doing any
 * work.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import java.util.Arrays;
import java.util.List;

/**
 * Final implementation of AbstractCrypto that delegates every working operation to the native
 * library.
 */
public final class LIBCrypto extends AbstractCrypto
{
	/**
	 * Shared logger from CryptoLogger; the FINE blocks check isLoggable first so hex strings of
	 * the input are only built when they will be printed.
	 */
	private final Logger logger = CryptoLogger.logger;
	private Config config;

	/**
	 * Starts a multi-call decrypt-and-MAC operation. The session opened here is not closed in this
	 * method; the returned handle must be passed to SDF_DecAndCalculateMAC_Update and then to
	 * SDF_DecAndCalculateMAC_Final, which closes it.
	 */
	@Override
	public long SDF_DecAndCalculateMAC_Init(int keyIndex, int uiMACFlag) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Init()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiMACFlag:" + uiMACFlag);
		}

		// keyIndex is checked against a lower limit of 1, with null passed in place of an upper
		// limit.
		checkArgument(keyIndex, 1, (Integer) null, "Illegal key index( " + keyIndex + " )");
		// Only the flag values 0, 1 and 2 pass; any other value fails the check before a session
		// is opened.
		checkArgument(uiMACFlag, new int[]{0, 1, 2}, "Illegal key uiMACFlag( " + uiMACFlag + " )");

		long pSessionHandle = openSession();
		int code = SDFInterface.SDF_DecAndCalculateMAC_Init(pSessionHandle, keyIndex, uiMACFlag);
		checkSuccess(code, "SDF_DecAndCalculateMAC_Init");

		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Init() end.");
		return pSessionHandle;
	}

	@Override
	public long SDF_DecAndCalculateMAC_Update(long pSessionHandle, byte[] pucEncData) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Update()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("pucEncData:" + BytesUtil.bytes2hex(pucEncData));
		}

		// Per the message, the data length must be a multiple of 16: 32 bytes passes, while 20
		// bytes is rejected before the native call.
		checkArgument(pucEncData, 16, "The length of input pucEncData data is  not  multiple of 16");

		int code = SDFInterface.SDF_DecAndCalculateMAC_Update(pSessionHandle, pucEncData, pucEncData.length);
		checkSuccess(code, "SDF_DecAndCalculateMAC_Update");

		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Update() end.");
		// Returns the same handle it was given, so a caller can chain several Update calls and
		// finish with Final.
		return pSessionHandle;
	}

	@Override
	public byte[] SDF_DecAndCalculateMAC_Final(long pSessionHandle) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Final()...");

		// The native call receives the buffer capacity (1024) in puiOutputLength and overwrites it
		// with the number of MAC bytes written. If it reports 16, the copyOfRange below returns
		// exactly 16 bytes.
		byte[] mac = new byte[1024];
		int[] puiOutputLength = new int[]{mac.length};
		try
		{
			int code = SDFInterface.SDF_DecAndCalculateMAC_Final(pSessionHandle, mac, puiOutputLength);
			checkSuccess(code, "SDF_DecAndCalculateMAC_Final");
		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Final() end.");
		return Arrays.copyOfRange(mac, 0, puiOutputLength[0]);
	}

	/**
	 * One-shot form of the Init/Update/Final sequence: it validates all three arguments together
	 * and uses one session that is opened and closed within this call.
	 */
	@Override
	public byte[] SDF_DecAndCalculateMAC(int keyIndex, int uiMACFlag, byte[] pucEncData) throws CryptoException
	{
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC()...");

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiMACFlag:" + uiMACFlag);
			logger.fine("pucEncData:" + BytesUtil.bytes2hex(pucEncData));
		}

		checkArgument(keyIndex, 1, (Integer) null, "Illegal key index( " + keyIndex + " )");
		checkArgument(uiMACFlag, new int[]{0, 1, 2}, "Illegal key uiMACFlag( " + uiMACFlag + " )");
		checkArgument(pucEncData, 16, "The length of input pucEncData data is  not  multiple of 16");

		byte[] mac = new byte[1024];
		int[] puiOutputLength = new int[]{mac.length};

		// The session is opened only after every argument check has passed, so bad input never
		// leaves an open session.
		long pSessionHandle = openSession();

		try
		{
			int code = SDFInterface.SDF_DecAndCalculateMAC(pSessionHandle, keyIndex, pucEncData, pucEncData.length, uiMACFlag, mac, puiOutputLength);
			checkSuccess(code, "SDF_DecAndCalculateMAC");
		} finally
		{
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC() end.");

		return Arrays.copyOfRange(mac, 0, puiOutputLength[0]);
	}

	/**
	 * Not supported by this implementation; every call fails with a CryptoException.
	 */
	@Override
	public byte[] SWC_AML_Encrypt_GCM(int asymmetricAlg, int asymmetricKeyIndex, byte[] asymmetricPrivateKey, int mode, byte[] encryptedPin, byte[] encryptedRandomClient, byte[] randomServer, byte[] userName, int symmetricAlg, int symmetricKeyIndex, byte[] symmetricKey, byte[] iv, byte[] aad) throws CryptoException
	{
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * This encrypt overload and the three list-based overloads after it throw for every input,
	 * including empty lists.
	 */
	@Override
	public List<byte[]> encrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList) throws CryptoException
	{
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public List<byte[]> decrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList) throws CryptoException
	{
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public List<byte[]> encrypt(int algoType, int keyIndex, List<byte[]> ivList, List<byte[]> inputList) throws CryptoException
	{
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public List<byte[]> decrypt(int algoType, int keyIndex, List<byte[]> ivList, List<byte[]> inputList) throws CryptoException
	{
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	/**
	 * Generates an SM9 signing master key pair on the device. Only 256 key bits are accepted.
	 */
	@Override
	public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits) throws CryptoException
	{
		logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignMasterKeyPair()...");
		checkArgument(keyBits, 256, "The key bits should be %d", 256);
		long pSessionHandle = openSession();
		SM9refSignMasterKeyPair keyPair;
		try
		{
			SM9refSignMasterPublicKey publicKey = new SM9refSignMasterPublicKey();
			SM9refSignMasterPrivateKey privateKey = new SM9refSignMasterPrivateKey();

			// The pairG output is written into a 1536-byte buffer. pairGLength starts at 0, and
			// its value after the call gives the length used to trim pairG.
			byte[] pairG = new byte[1536];
			// The key buffers are sized from each structure's size(), so decode receives a byte
			// array of exactly the layout it reads.
			byte[] pucPublicKey = new byte[publicKey.size()];
			byte[] pucPrivateKey = new byte[privateKey.size()];
			int[] pairGLength = new int[1];

			int code = SDFInterface.SDF_GenerateSignMasterPrivateKey_SM9_STD(pSessionHandle, keyBits, pucPublicKey, pucPrivateKey, pairG, pairGLength);
			checkSuccess(code, "SDF_GenerateSignMasterPrivateKey_SM9_STD");

			publicKey.decode(pucPublicKey);
			privateKey.decode(pucPrivateKey);

			// The key pair keeps only the first pairGLength[0] bytes of pairG, not the whole
			// 1536-byte buffer.
			keyPair = new SM9refSignMasterKeyPair(publicKey, privateKey, Arrays.copyOfRange(pairG, 0, pairGLength[0]));
		} finally
		{
			closeSession(pSessionHandle);
		}

		logMsg(logger, Level.INFO, "-> LIBCrypto.generateSM9SignMasterKeyPair() end.");
		return keyPair;
	}

	/**
	 * hsmIP is not used; the call is the same as generateSM9SignMasterKeyPair(keyBits).
	 */
	@Override
	public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits, String hsmIP) throws CryptoException
	{
		return generateSM9SignMasterKeyPair(keyBits);
	}

	/**
	 * Generates an SM9 encryption master key pair in the same way as the signing variant, with the
	 * same 256-bit restriction.
	 */
	@Override
	public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits) throws CryptoException
	{
		logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_GenerateEncMasterPrivateKey_SM9()...");
		checkArgument(keyBits, 256, "The key bits should be %d", 256);
		long pSessionHandle = openSession();
		SM9refEncMasterKeyPair keyPair;
		try
		{
			SM9refEncMasterPublicKey publicKey = new SM9refEncMasterPublicKey();
			SM9refEncMasterPrivateKey privateKey = new SM9refEncMasterPrivateKey();

			// The encryption pairG buffer is 384 bytes, a quarter of the 1536 bytes used for
			// signing pairG. The returned value is trimmed to pairGLength[0] in the same way.
			byte[] pairG = new byte[384];
			byte[] pucPublicKey = new byte[publicKey.size()];
			byte[] pucPrivateKey = new byte[privateKey.size()];

			int[] pairGLength = new int[1];

			int code = SDFInterface.SDF_GenerateEncMasterPrivateKey_SM9(pSessionHandle, keyBits, pucPublicKey, pucPrivateKey, pairG, pairGLength);
			checkSuccess(code, "SDF_GenerateEncMasterPrivateKey_SM9");

			publicKey.decode(pucPublicKey);
			privateKey.decode(pucPrivateKey);

			keyPair = new SM9refEncMasterKeyPair(publicKey, privateKey, Arrays.copyOfRange(pairG, 0, pairGLength[0]));
		} finally
		{
			closeSession(pSessionHandle);
		}

		logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_GenerateEncMasterPrivateKey_SM9() end.");
		return keyPair;
	}

	/**
	 * hsmIP is ignored here as well.
	 */
	@Override
	public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits, String hsmIP) throws CryptoException
	{
		return generateSM9EncMasterKeyPair(keyBits);
	}

	/**
	 * Exports the signing master public key stored at keyIndex. The raw bytes are decoded into a
	 * new SM9refSignMasterPublicKey.
	 */
	@Override
	public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex) throws CryptoException
	{
		logMsg(logger, Level.INFO, "-> LIBCrypto.getSM9SignMasterPublicKey()...");

		checkArgument(keyIndex, 1, (Integer) null, "The key index should be more than %d", 1);
		long pSessionHandle = openSession();
		// The key object is created before the try block so it is still in scope to be returned
		// after the finally block closes the session.
		SM9refSignMasterPublicKey publicKey = new SM9refSignMasterPublicKey();
		try
		{
			byte[] pucPublicKey = new byte[publicKey.size()];

			int code = SDFInterface.SDF_ExportSignMasterPublicKey_SM9_STD(pSessionHandle, keyIndex, pucPublicKey);
			checkSuccess(code, "SDF_ExportSignMasterPublicKey_SM9_STD");

			publicKey.decode(pucPublicKey);
		} finally
		{
			closeSession(pSessionHandle);
		}

		logMsg(logger, Level.INFO, "-> LIBCrypto.getSM9SignMasterPublicKey() end.");
		return publicKey;
	}

	@Override
	public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException
	{
		return getSM9SignMasterPublicKey(keyIndex);
	}

	/**
	 * Exports the encryption master public key at keyIndex, using the same open, export, decode
	 * and close pattern as the signing variant.
	 */
	@Override
	public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex) throws CryptoException
	{
		logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterPublicKey_SM9()...");

		checkArgument(keyIndex, 1, (Integer) null, "The key index should be more than %d", 1);
		long pSessionHandle = openSession();
		SM9refEncMasterPublicKey publicKey = new SM9refEncMasterPublicKey();
		try
		{
			byte[] pucPublicKey = new byte[publicKey.size()];

			int code = SDFInterface.SDF_ExportEncMasterPublicKey_SM9(pSessionHandle, keyIndex, pucPublicKey);
			checkSuccess(code, "SDF_ExportSignMasterPublicKey_SM9");

			publicKey.decode(pucPublicKey);
		} finally
		{
			closeSession(pSessionHandle);
		}

		logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportEncMasterPublicKey_SM9() end.");
		return publicKey;
	}

	@Override
	public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP) throws CryptoException
	{
		return getSM9EncMasterPublicKey(keyIndex);
	}

	/**
	 * Exports the pairG bytes of the signing master key stored at keyIndex.
	 */
	@Override
	public byte[] getSM9SignMasterKeyPairG(int keyIndex) throws CryptoException
	{
		logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportSignMasterKeyPairG_SM9()...");

		checkArgument(keyIndex, 1, (Integer) null, "The key index should be more than %d", 1);
		long pSessionHandle = openSession();
		byte[] pairG = new byte[1536];
		try
		{
			int[] pairGLength = new int[1];

			int code = SDFInterface.SDF_ExportSignMasterKeyPairG_SM9(pSessionHandle, keyIndex, pairG, pairGLength);
			checkSuccess(code, "SDF_ExportSignMasterKeyPairG_SM9");
			// pairG is replaced by its trimmed copy only after checkSuccess passes. If the call
			// fails, the exception propagates and the untrimmed buffer is never returned.
			pairG = Arrays.copyOfRange(pairG, 0, pairGLength[0]);
		} finally
		{
			closeSession(pSessionHandle);
		}

		logMsg(logger, Level.INFO, "-> LIBCrypto.SDF_ExportSignMasterKeyPairG_SM9() end.");
		return pairG;
	}

	/**
	 * hsmIP is ignored and the call is the same as getSM9SignMasterKeyPairG(keyIndex).
	 */
	@Override
	public byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP) throws CryptoException
	{
		return getSM9SignMasterKeyPairG(keyIndex);
	}
}
