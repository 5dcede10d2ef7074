/*
 * Runs decrypt-and-MAC on the device either in one call or as a streamed Init, Update, Final
 * sequence sharing one session handle. Init validates its arguments, opens a session, starts the
 * operation and returns the handle without closing it. Each Update feeds more ciphertext through
 * that handle and returns it unchanged, and Final collects the MAC and closes the session in a
 * finally block. Callers must keep the handle from Init and end with Final. The single-call form
 * opens and closes its own session, and both result paths trim a 1024-byte buffer to the length
 * the device reports.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto017WenTianLiangZi;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;

import java.util.Arrays;

public abstract class LIBCrypto017WenTianLiangZi extends LIBCrypto016JiDaAnXin implements ISDSCrypto017WenTianLiangZi{

	@Override
	public long SDF_DecAndCalculateMAC_Init(int keyIndex, int uiMACFlag) throws CryptoException {
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Init()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiMACFlag:" + uiMACFlag);
		}
		// The key index is checked against 1, and the MAC flag must be 0, 1 or 2 (3 is rejected),
		// before any session is opened.
		checkArgument(keyIndex, Integer.valueOf(0x01), null, "Illegal key index( " + keyIndex + " )");
		checkArgument(uiMACFlag, new int[] { 0x00, 0x01, 0x02 }, "Illegal key uiMACFlag( " + uiMACFlag + " )");

		long pSessionHandle = openSession();
		int code = SDFInterface.SDF_DecAndCalculateMAC_Init(pSessionHandle, keyIndex, uiMACFlag);
		checkSuccess(code, "SDF_DecAndCalculateMAC_Init");
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Init() end.");
		return pSessionHandle;
	}

	@Override
	public long SDF_DecAndCalculateMAC_Update(long pSessionHandle, byte[] pucEncData) throws CryptoException {
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Update()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("pucEncData:" + BytesUtil.bytes2hex(pucEncData));
		}
		// As its message says, input must be a multiple of 16 bytes: 32 bytes pass, 20 bytes are
		// rejected before the native call.
		checkArgument(pucEncData, Integer.valueOf(16), "The length of input pucEncData data is  not  multiple of 16");

		int code = SDFInterface.SDF_DecAndCalculateMAC_Update(pSessionHandle, pucEncData, pucEncData.length);
		checkSuccess(code, "SDF_DecAndCalculateMAC_Update");
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Update() end.");
		return pSessionHandle;
	}

	@Override
	public byte[] SDF_DecAndCalculateMAC_Final(long pSessionHandle) throws CryptoException {
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Final()...");

		// The native call gets the 1024-byte capacity through puiOutputLength and leaves the real
		// MAC length there, which the return trims to; if the device reports 16, a 16-byte array
		// comes back.
		byte[] mac = new byte[1024];
		int[] puiOutputLength = new int[] { mac.length };
		try {
			int code = SDFInterface.SDF_DecAndCalculateMAC_Final(pSessionHandle, mac, puiOutputLength);
			checkSuccess(code, "SDF_DecAndCalculateMAC_Final");
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC_Final() end.");
		return Arrays.copyOfRange(mac, 0, puiOutputLength[0]);
	}

	@Override
	public byte[] SDF_DecAndCalculateMAC(int keyIndex, int uiMACFlag, byte[] pucEncData) throws CryptoException {
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiMACFlag:" + uiMACFlag);
			logger.fine("pucEncData:" + BytesUtil.bytes2hex(pucEncData));
		}

		checkArgument(keyIndex, Integer.valueOf(0x01), null, "Illegal key index( " + keyIndex + " )");
		checkArgument(uiMACFlag, new int[] { 0x00, 0x01, 0x02 }, "Illegal key uiMACFlag( " + uiMACFlag + " )");
		checkArgument(pucEncData, Integer.valueOf(16), "The length of input pucEncData data is  not  multiple of 16");

		byte[] mac = new byte[1024];
		int[] puiOutputLength = new int[] { mac.length };
		long pSessionHandle = openSession();
		try {
			// Same output-length contract as Final, but the session belongs to this call alone.
			int code = SDFInterface.SDF_DecAndCalculateMAC(pSessionHandle, keyIndex, pucEncData, pucEncData.length,uiMACFlag, mac, puiOutputLength);
			checkSuccess(code, "SDF_DecAndCalculateMAC");
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.SDF_DecAndCalculateMAC() end.");
		return Arrays.copyOfRange(mac, 0, puiOutputLength[0]);
	}

	/**
	 * Throws CryptoException for every input; none of the GCM parameters is read.
	 */
	@Override
	public byte[] SWC_AML_Encrypt_GCM(int asymmetricAlg, int asymmetricKeyIndex, byte[] asymmetricPrivateKey,int mode, byte[] encryptedPin, byte[] encryptedRandomClient, byte[] randomServer, byte[] userName, int symmetricAlg, int symmetricKeyIndex, byte[] symmetricKey, byte[] iv,byte[] aad) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}


}
