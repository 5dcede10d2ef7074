/*
 * Adds ECDSA operations on top of LIBCrypto011GMT0018 by forwarding each call to the native
 * SDFInterface. One method sets up a curve, two create key pairs, and the rest sign and verify
 * with either caller-supplied keys or keys held at an index in the device. Each call follows the
 * same path: log, reject bad arguments, open a session, encode Java key and signature structures
 * to byte arrays, call native code, check the return code, decode the output buffers, and close
 * the session in a finally block. No state is kept between calls, and each call owns its own
 * session handle.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto012ChangHong;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;

/**
 * ECDSA非对称算法扩展库
 */
public abstract class LIBCrypto012ChangHong extends LIBCrypto011GMT0018 implements
		ISDSCrypto012ChangHong {

	@Override
	public void SDF_InitECC_Secp256k1() throws CryptoException {
		// SDF_InitECC_Secp256k1
		logger.info("-> LIBCrypto.SDF_InitECC_Secp256k1()...");
		// Each call opens its own session, and the finally block closes it, so the handle is
		// released even when the native call or checkSuccess throws.
		long pSessionHandle = openSession();
		try {
			int code = SDFInterface.SDF_InitECC_Secp256k1(pSessionHandle);
			checkSuccess(code, "SDF_InitECC_Secp256k1");

		} finally {
			closeSession(pSessionHandle);
		}

		logger.info("-> LIBCrypto.SDF_InitECC_Secp256k1() end.");
	}

	@Override
	public void SWCSM_GenerateECCKeyPair_ECDSA(int keyIndex,
			ECCrefCurveParam pECCParam) throws CryptoException {
		logger.info("-> LIBCrypto.SWCSM_GenerateECCKeyPair_ECDSA()...");
		if (logger.isLoggable(Level.INFO)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("ECCrefCurveParam:" + pECCParam);
		}
		// The condition given to checkArgument describes the rejected case. It is checked before a
		// session is opened, so bad input never reaches native code.
		checkArgument(pECCParam == null, "Illegal pECCParam(null).");
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex
				+ " )");

		long pSessionHandle = openSession();
		try {
			// The curve parameters are encoded into a buffer that the native call receives.
			// Decoding the same buffer afterwards copies whatever the device wrote back into
			// pECCParam, so the caller's object is updated in place.
			byte[] eccParam = pECCParam.encode();
			int code = SDFInterface.SWCSM_GenerateECCKeyPair_ECDSA(
					pSessionHandle, keyIndex, eccParam);
			checkSuccess(code, "SWCSM_GenerateECCKeyPair_ECDSA");
			// This runs only after checkSuccess has passed, so a failed call leaves pECCParam as
			// it was.
			pECCParam.decode(eccParam);
		} finally {
			closeSession(pSessionHandle);
		}
		logger.info("-> LIBCrypto.SWCSM_GenerateECCKeyPair_ECDSA() end.");
	}

	@Override
	public ECCrefKeyPair SDF_GenerateKeyPair_ECDSA(int uiAlgID, int uiKeyBits,
			ECCrefCurveParam pECCParam) throws CryptoException {
		logger.info("-> LIBCrypto.SDF_GenerateKeyPair_ECDSA()...");
		if (logger.isLoggable(Level.INFO)) {
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("uiKeyBits:" + uiKeyBits);
			logger.fine("ECCrefCurveParam:" + pECCParam);
		}
		// 仅支持 131328、132096 两种ECDSA算法标识
		checkArgument(uiAlgID != 131328
				&& uiAlgID != 132096,
				"Illegal uiAlgID parameter(" + uiAlgID + ")");
		checkArgument(uiKeyBits, 1, null, "Illegal uiKeyBits.");
		checkArgument(pECCParam == null, "Illegal pECCParam(null).");
		ECCrefPublicKey pucPublicKey;
		ECCrefPrivateKey pucPrivateKey;

		long pSessionHandle = openSession();
		try {
			pucPublicKey = new ECCrefPublicKey();
			pucPrivateKey = new ECCrefPrivateKey();
			// Output buffers are sized from freshly built, empty structures, so their lengths
			// match what decode expects. The native call fills them.
			byte[] priKey = new byte[pucPrivateKey.size()];
			byte[] pubKey = new byte[pucPublicKey.size()];
			int code = SDFInterface.SDF_GenerateKeyPair_ECDSA(pSessionHandle,
					uiAlgID, uiKeyBits, pECCParam.encode(),pubKey, priKey);
			checkSuccess(code, "SDF_GenerateKeyPair_ECDSA");
			// Both keys are decoded only after a successful return code, so no partly filled key
			// is ever handed back.
			pucPrivateKey.decode(priKey);
			pucPublicKey.decode(pubKey);
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.fine("pucPublicKey:" + pucPublicKey);
			logger.fine("pucPrivateKey:" + pucPrivateKey);
		}
		logger.info("-> LIBCrypto.SDF_GenerateKeyPair_ECDSA() end.");
		// The key pair is assembled after the finally block, when the session is already closed.
		return new ECCrefKeyPair(pucPublicKey, pucPrivateKey);
	}

	@Override
	public ECCSignature SDF_ExternalSign_ECDSA(int uiAlgID,
			ECCrefPrivateKey pucPrivateKey, byte[] pucData, int uiDataLength)
			throws CryptoException {
		logger.info("-> LIBCrypto.SDF_ExternalSign_ECDSA()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("pucPrivateKey:" + pucPrivateKey);
			logger.fine("pucData:" + BytesUtil.bytes2hex(pucData));
			logger.fine("uiDataLength:" + uiDataLength);

		}
		checkArgument(uiAlgID != 131328
				&& uiAlgID != 132096,
				"Illegal uiAlgID parameter(" + uiAlgID + ")");
		checkArgument(pucPrivateKey == null, "Illegal pucPrivateKey(null).");
		// An empty array is rejected the same way as null, and uiDataLength must be positive.
		checkArgument(pucData == null || pucData.length == 0,
				"Illegal pucData(null).");
		checkArgument(uiDataLength <= 0, "Illegal uiDataLength(<0).");

		ECCSignature refSignature;
		long pSessionHandle = openSession();
		try {
			refSignature = new ECCSignature();
			// The signature buffer has the size of an empty ECCSignature and is decoded into
			// refSignature only after a successful call.
			byte[] signVal = new byte[refSignature.size()];
			int code = SDFInterface.SDF_ExternalSign_ECDSA(pSessionHandle,
					uiAlgID, pucPrivateKey.encode(), pucData, uiDataLength,
					signVal);
			checkSuccess(code, "SDF_ExternalSign_ECDSA");
			refSignature.decode(signVal);
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("eccRefSignature:" + refSignature);
		}
		logger.info("-> LIBCrypto.SDF_ExternalSign_ECDSA() end.");
		return refSignature;
	}

	@Override
	public boolean SDF_ExternalVerify_ECDSA(int uiAlgID,
			ECCrefPublicKey pucPublicKey, byte[] pucDataInput,
			int uiInputLength, ECCSignature pucSignature)
			throws CryptoException {
		logger.info("-> LIBCrypto.SDF_ExternalVerify_ECDSA()...");
		if (logger.isLoggable(Level.FINE)) {

			logger.fine("pucPublicKey:" + pucPublicKey);
			logger.fine("pucDataInput:" + BytesUtil.bytes2hex(pucDataInput));
			logger.fine("pucSignature:" + pucSignature);
		}
		checkArgument(uiAlgID != 131328
				&& uiAlgID != 132096,
				"Illegal uiAlgID parameter(" + uiAlgID + ")");
		checkArgument(pucPublicKey == null, "The ECCrefPublicKey data is null.");
		checkArgument(pucDataInput == null || pucDataInput.length < 1,
				"The pucDataInput data is null.");
		checkArgument(pucSignature == null, "The pucSignature data is null.");

		// code holds the native result both for the log line and for the boolean that is returned.
		int code = -1;
		long pSessionHandle = openSession();
		try {
			code = SDFInterface.SDF_ExternalVerify_ECDSA(pSessionHandle,
					uiAlgID, pucPublicKey.encode(), pucDataInput, uiInputLength,
					pucSignature.encode());
		} finally {
			closeSession(pSessionHandle);
		}
		// Unlike signing, verification never calls checkSuccess. Any nonzero code, whether from a
		// mismatched signature or from another device error, is logged through GBErrorCode_SDR and
		// returned as false rather than thrown.
		if (logger.isLoggable(Level.INFO)) {
			logger.info(GBErrorCode_SDR.toErrorInfo(code));
		}
		logger.info("-> LIBCrypto.SDF_ExternalVerify_ECDSA() end.");
		return code == 0;
	}

	@Override
	public ECCSignature SDF_InternalSign_ECDSA_Ex(int keyIndex, int uiAlgID,
			byte[] pucData, int uiDataLength) throws CryptoException {
		logger.info("-> LIBCrypto.SDF_InternalSign_ECDSA_Ex()...");
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("pucData:" + BytesUtil.bytes2hex(pucData));
			logger.fine("uiDataLength:" + uiDataLength);
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex
				+ " )");
		checkArgument(uiAlgID != 131328
				&& uiAlgID != 132096,
				"Illegal uiAlgID parameter(" + uiAlgID + ")");
		checkArgument(pucData == null || pucData.length < 1,
				"The pucDataInput data is null.");
		checkArgument(uiDataLength <= 0, "Illegal uiDataLength(<0).");

		ECCSignature refSignature;
		long pSessionHandle = openSession();
		try {
			refSignature = new ECCSignature();
			// Here the output buffer comes from encoding an empty ECCSignature instead of from
			// size(). The native call overwrites it, and decode reads the result back.
			byte[] signVal = refSignature.encode();
			// The length passed on is pucData.length; uiDataLength is only checked to be positive.
			int code = SDFInterface.SDF_InternalSign_ECDSA_Ex(pSessionHandle,
					keyIndex, uiAlgID, pucData, pucData.length, signVal);
			checkSuccess(code, "SDF_InternalSign_ECDSA_Ex");
			refSignature.decode(signVal);
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ecdsaRefSignature:" + refSignature);
		}
		logger.info("-> LIBCrypto.SDF_InternalSign_ECDSA_Ex() end.");
		return refSignature;
	}

	@Override
	public boolean SDF_InternalVerify_ECDSA_Ex(int keyIndex, int uiAlgID,
			byte[] pucData, int uiDataLength, ECCSignature pucSignature)
			throws CryptoException {
		logger.info("-> LIBCrypto.SDF_InternalVerify_ECDSA_Ex()...");
		if (logger.isLoggable(Level.INFO)) {
			logger.fine("keyIndex:" + keyIndex);
			logger.fine("uiAlgID:" + uiAlgID);
			logger.fine("pucData:" + BytesUtil.bytes2hex(pucData));
			logger.fine("uiDataLength:" + uiDataLength);
			logger.fine("pucSignature:" + pucSignature);
		}
		checkArgument(keyIndex, 1, null, "Illegal key index( " + keyIndex
				+ " )");
		checkArgument(uiAlgID != 131328
				&& uiAlgID != 132096,
				"Illegal uiAlgID parameter(" + uiAlgID + ")");
		checkArgument(pucData == null || pucData.length < 1,
				"Input data is null");
		checkArgument(uiDataLength <= 0, "Illegal uiDataLength(<0).");
		checkArgument(pucSignature == null, "The ECCSignature data is null.");

		int code = -1;
		long pSessionHandle = openSession();
		try {
			code = SDFInterface.SDF_InternalVerify_ECDSA_Ex(pSessionHandle,
					keyIndex, uiAlgID, pucData, pucData.length,
					pucSignature.encode());
		} finally {
			closeSession(pSessionHandle);
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.info(GBErrorCode_SDR.toErrorInfo(code));
		}
		logger.info("-> LIBCrypto.SDF_InternalVerify_ECDSA_Ex() end.");
		// Returns true only for a zero return code. As with external verification, every other
		// code becomes false.
		return code == 0;
	}

}
