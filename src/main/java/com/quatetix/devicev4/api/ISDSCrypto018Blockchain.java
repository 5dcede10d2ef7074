package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;

/**
 * In this interface, eSignVerifyAlgor is 01 for SHA1 and 02 for SHA256. The type code is 0 for an
 * LMK-encrypted private key, 1 for a plaintext private key, 2 for a KEK-encrypted symmetric key
 * and 3 for an SK-encrypted private key. The _Bip methods select a key by its index plus the
 * derivation path bytes. Therefore the same index with a different path gives a different key. The
 * key management calls (generate, import, delete) take an access byte array. setKeyAccessRight
 * takes both the old and the new access value.
 */
public interface ISDSCrypto018Blockchain {
	/*******************************************区块链******************************************/

	/**
	 * 生成ECC签名
	 * 
	 * @param type
	 *            0：LMK加密私钥；1：明文私钥；2：KEK加密对称密钥；3：SK加密私钥；
	 * @param eSignVerifyAlgor 01 SHA1，02 SHA256
	 * @param padding 1 NoPadding，          
	 * @param messageDigestBase64 待签名数据
	 * @param privateKeyBase64 私钥
	 */
	public byte[] ecdsaSign_BC(int type, int eSignVerifyAlgor, int padding,
			byte[] messageDigestBase64, byte[] privateKeyBase64) throws CryptoException;

	/**
	 * 生成ECC签名
	 * 
	 * @param privateKey 私钥
	 * @param eSignVerifyAlgor Hash算法  01 SHA1，02 SHA256
	 * @param messageDigest 待签名数据
	 */
	public byte[] ecdsaSign_BC(ECDSArefPrivateKey privateKey, int eSignVerifyAlgor,
			byte[] messageDigest) throws CryptoException;

	/**
	 * 对已生成的ECC验证签名
	 * 
	 * @param puk 公钥
	 * @param eSignVerifyAlgor  Hash 算法  01 SHA1，02 SHA256
	 * @param messageDigest 待签名数据
	 * @param sign  签名数据
	 * @return
	 * @throws CryptoException 
	 */
	public boolean ecdsaVerify_BC(ECDSArefPublicKey puk, int eSignVerifyAlgor,
			byte[] messageDigest, byte[] sign) throws CryptoException;

	/**
	 * 对已生成的ECC验证签名
	 * 
	 * @param type 0：LMK加密私钥；1：明文私钥；2：KEK加密对称密钥；3：SK加密私钥；
	 * @param eSignVerifyAlgor 01 SHA1，02 SHA256
	 * @param padding 1 NoPadding，
	 * @param messageDigestBase64 待签名数据的 Base64 
	 * @param digest 签名数据的 Base64 
	 * @return
	 * @throws CryptoException 
	 */
	public boolean ecdsaVerify_BC(int type, int eSignVerifyAlgor, int padding,
			byte[] messageDigestBase64, byte[] digest) throws CryptoException;

	/**
	 * 生成ECC签名
	 * 
	 * @param keyIndex 私钥的索引
	 * @param path  派生路径 byte
	 * @param eSignVerifyAlgor Hash 算法  01 SHA1，02 SHA256
	 * @param messageDigestBase64 待签名数据的 Base64 格式
	 * @param privateKeyBase64 私钥
	 */
	public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] path, int eSignVerifyAlgor,
			byte[] messageDigestBase64, byte[] privateKeyBase64)
			throws CryptoException;

	/**
	 * 验证ECC签名
	 * 
	 * @param keyIndex 私钥的索引
	 * @param path 派生路径 byte
	 * @param eSignVerifyAlgor Hash 算法  01 SHA1，02 SHA256
	 * @param messageDigestBase64 待签名数据的 Base64 格式
	 * @param digest 签名数据的 Base64 格式
	 * @return boolean
	 * @throws CryptoException 
	 */
	public boolean ecdsaVerify_BC_Bip(int keyIndex, byte[] path, int eSignVerifyAlgor,
			byte[] messageDigestBase64, byte[] digest) throws CryptoException;

	/**
	 * 获取ECC的公钥 
	 * @param index 私钥索引
	 * @param path 
	 */
	public byte[] getECDSAPublicKey_BC_Bip(int index, byte[] path)
			throws CryptoException;

	/**
	 * 获取ECC的公钥
	 * @param keyIndex 
	 * @param type 
	 * @param path 
	 * @throws CryptoException 
	 */
	public byte[] getECDSAPublicKey_BC_Bip_Ex(int keyIndex, int type,
			byte[] path) throws CryptoException;


	/**
	 * 创建ECC密钥对
	 * @throws CryptoException 
	 */
	public void generateECDSAKeyPair(int BC_Curve, int eSignVerifyAlgor, int Flag,
			int count, byte[] access) throws CryptoException;

	/**
	 * 创建对称密钥明文类型，kek类型，没有对称密钥导出
	 */
	public void generateKey(int BC_Curve, int Flag, byte[] access) throws CryptoException;

	/**
	 * 导入ECC密钥对
	 * @param eSignVerifyAlgor
	 */
	public void importECDSAKeyPair(int type, int BC_Curve, int Flag, int index,
			int eSignVerifyAlgor, byte[] keyData,int PublickeyLength,
			byte[] PublicKeyInfo, byte[] PrivateKeyInfo, byte[] access)
			throws CryptoException;

	/**
	 * 删除对称密钥
	 * @param index
	 * @throws CryptoException 
	 */
	public void deleteKey(int index, byte[] access) throws CryptoException;

	/**
	 * 删除ECC密钥
	 * @param index
	 * @throws CryptoException 
	 */
	public void deleteECDSAKeyPair(int index, int type, byte[] access) throws CryptoException;

	/**
	 * 修改访问控制
	 * @param index
	 */
	public void setKeyAccessRight(int BC_Curve, int index, byte[] oldAccess,
			byte[] newAccess) throws CryptoException;
}
