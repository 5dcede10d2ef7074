package com.quatetix.devicev4.api;

/**
 * SDF_DecAndCalculateMAC_Init returns the session handle that Update and Final must receive.
 * SDF_DecAndCalculateMAC is the single-call form of the same operation. iAlg is 0x01 for DES, 0x02
 * for 3DES and 0x06 for SM4. In SWC_AML_Encrypt_GCM, bInFtag 0 uses the key at iKeyIndex and
 * bInFtag 1 uses pKey.
 */
public interface ISDSCrypto017WenTianLiangZi {

	/**
	 * 对输入数据先进行解密后计算MAC（pkcs5 padding）
	 * @param iKeyIndex
	 * @param iAlg ： 安全机制相关，0x01：des;0x02：3des;0x06：sm4
	 * @throws CryptoException
	 */
	long SDF_DecAndCalculateMAC_Init(int iKeyIndex, int iAlg) throws CryptoException;
	
	/**
	 * 对输入数据先进行解密后计算MAC（pkcs5 padding）
	 * @param lSessionHandle  由SDF_DecAndCalculateMAC_Init接口获得
	 * @param pData 需要进行杂凑运算的数据
	 * @throws CryptoException
	 */
	long SDF_DecAndCalculateMAC_Update(long lSessionHandle, byte[] pData) throws CryptoException;
	
	/**
	 * 对输入数据先进行解密后计算MAC（pkcs5 padding）
	 * @param lSessionHandle  由SDF_DecAndCalculateMAC_Init接口获得
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_DecAndCalculateMAC_Final(long lSessionHandle) throws CryptoException;
	
	/**
	 * 对输入数据先进行解密后计算MAC（pkcs5 padding）
	 * @param iKeyIndex
	 * @param iAlg ： 安全机制相关，0x01：des;0x02：3des;0x06：sm4
	 * @param pData
	 * @return
	 * @throws CryptoException
	 */
	byte[] SDF_DecAndCalculateMAC(int iKeyIndex, int iAlg, byte[] pData)  throws CryptoException;
	
	/**
	 * 使用 AES-GCM 模式加密方法
	 * @param iKeyIndex ：密钥索引
	 * @param bInFtag ： 密钥标识，0-内部，1-外部
	 * @param pKey        bInFtag为1时，使用此密钥
	 * @param AlgID 	：待加密数据的加密算法标识
	 * @param IV 		：初始化向量IV
	 * @param pAad 		： 认证数据
	 * @param pData 	：待加密的数据
	 * @param pucEncData：加密后的密文数据（与pData等长）
	 * @param ulIVleni	：初始化向量IV的长度
	 * @param ulTagleni	：输出的认证数据的长度：TAG 的长度
	 * @param pTag : 输出的TAG值
	 * @param saKey   	：外部密钥结构 
	 * @param p_lExainfo : 保留
	 * @return
	 * @throws CryptoException
	 */
	byte[] SWC_AML_Encrypt_GCM(int iKeyIndex, int bInFtag, byte[] pKey
			, int AlgID, byte[] IV, byte[] pAad, byte[] pData, byte[] pucEncData
			, int ulIVleni, int ulTagleni, byte[] pTag, byte[] saKey
			, byte[] p_lExainfo) throws CryptoException;
}
