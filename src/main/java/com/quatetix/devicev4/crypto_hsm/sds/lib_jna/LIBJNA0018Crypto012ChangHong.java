/*
 * Declares the ECDSA and secp256k1 operations of ISDSCrypto012ChangHong for the JNA-backed chain,
 * on top of the GM/T 0018 layer. Every method throws CryptoException as soon as it is called,
 * without validating arguments, opening a session or calling the native library. Callers that
 * reach these operations through this class therefore get an exception rather than a result.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto012ChangHong;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;

public abstract class LIBJNA0018Crypto012ChangHong extends LIBJNA0018Crypto011GMT0018 implements ISDSCrypto012ChangHong {

	/**
	 * <pre>
	 * 初始化SDF_InitECC_Secp256k1函数
	 * </pre>
	 *
	 */
	@Override
	public void SDF_InitECC_Secp256k1() throws CryptoException {
		// No session is opened, so no finally cleanup is needed on this path.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * <pre>
	 * 生成ECDSA密钥对
	 * </pre>
	 *
	 */
	@Override
	public void SWCSM_GenerateECCKeyPair_ECDSA(int uiKeyNumber, ECCrefCurveParam pECCParam) throws CryptoException {
		// uiKeyNumber and pECCParam are ignored, and nothing is written to the device.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * <pre>
	 * 生成ECDSA密钥对并输出.
	 * </pre>
	 *
	 */
	@Override
	public ECCrefKeyPair SDF_GenerateKeyPair_ECDSA(int uiAlgID, int uiKeyBits, ECCrefCurveParam pECCParam) throws CryptoException {
		// No ECCrefKeyPair is ever returned, so callers must handle the exception.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * <pre>
	 * 使用外部私钥ECDSA算法对数据签名并输出签名值
	 * </pre>
	 *
	 */
	@Override
	public ECCSignature SDF_ExternalSign_ECDSA(int uiAlgID, ECCrefPrivateKey pucPrivateKey, byte[] pucData, int uiDataLength)
			throws CryptoException {
		// uiDataLength is never compared with pucData.length because the body rejects the call
		// before either is used.
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * <pre>
	 * 使用外部公钥ECDSA算法验证签名
	 * </pre>
	 *
	 */
	@Override
	public boolean SDF_ExternalVerify_ECDSA(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucDataInput, int uiInputLength,
			ECCSignature pucSignature) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * <pre>
	 * 使用指定序号内部ECC签名密钥对数据进行签名运算
	 * </pre>
	 *
	 */
	@Override
	public ECCSignature SDF_InternalSign_ECDSA_Ex(int uiISKIndex, int uiAlgID, byte[] pucData, int uiDataLength) throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

	/**
	 * <pre>
	 * 使用指定序号内部ECC签名密钥对的公钥对数据进行验签
	 * </pre>
	 *
	 */
	@Override
	public boolean SDF_InternalVerify_ECDSA_Ex(int uiISKIndex, int uiAlgID, byte[] pucData, int uiDataLength, ECCSignature pucSignature)
			throws CryptoException {
		throw new CryptoException("LIBJNA0018Crypto unrealized method...");
	}

}
