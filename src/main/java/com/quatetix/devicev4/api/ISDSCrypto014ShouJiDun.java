package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;

/**
 * The four SDF_Derivative methods share one argument order (name, data, iBlockId, iAlgId). In
 * iAlgId, 00 selects SM2 and the other codes select RSA variants. The sm2MultAdd overloads compute
 * the curve point K * P1 + P2. The int overloads take K as a device key index. The
 * SM2refPrivateKey overloads take K from the caller, even though that parameter is still named
 * puiKeyIndex. sm2ModMultAdd returns a scalar, K1 + K2 * N reduced mod n, as a private key
 * structure, and not a point. sm2MultAdd2 combines two private/public pairs as K1 * P1 + K2 * P2.
 * Each of these has a twin that adds a trailing userId.
 */
public interface ISDSCrypto014ShouJiDun {
    /**
     * 推导公钥签名
     *
     * @param name     产生签名所使用的身份标识
     * @param data     待签名的数据
     * @param iBlockId 签名私钥的索引号
     * @param iAlgId   算法的类型标识，00：SM2，01：RSA_SHA256，02：RSA_SHA256，03：PKCS1_RSA_SHA1
     * @return
     * @throws CryptoException
     */
    byte[] SDF_DerivativePubSign(byte[] name, byte[] data, int iBlockId, int iAlgId)
            throws CryptoException;

    /**
     * 推导公钥加密
     *
     * @param name     产生签名所使用的身份标识
     * @param data     待加密的数据
     * @param iBlockId 私钥的索引号
     * @param iAlgId   算法的类型标识，00：SM2，01：RSA_SHA256，02：RSA_SHA256，03：PKCS1_RSA_SHA1
     * @return
     * @throws CryptoException
     */
    byte[] SDF_DerivativePubEnc(byte[] name, byte[] data, int iBlockId, int iAlgId)
            throws CryptoException;

    /**
     * 推导私钥签名
     *
     * @param name     产生签名所使用的身份标识
     * @param data     待签名的数据
     * @param iBlockId 签名私钥的索引号
     * @param iAlgId   算法的类型标识，00：SM2，01：RSA_SHA256，02：RSA_SHA256，03：PKCS1_RSA_SHA1
     * @return
     * @throws CryptoException
     */
    byte[] SDF_DerivativePriSign(byte[] name, byte[] data, int iBlockId, int iAlgId)
            throws CryptoException;

    /**
     * 推导私钥解密
     *
     * @param name     产生签名所使用的身份标识
     * @param data     待解密的数据
     * @param iBlockId 私钥的索引号
     * @param iAlgId   算法的类型标识，00：SM2，01：RSA_SHA256，02：RSA_SHA256，03：PKCS1_RSA_SHA1
     * @return
     * @throws CryptoException
     */
    byte[] SDF_DerivativePriEnc(byte[] name, byte[] data, int iBlockId, int iAlgId)
            throws CryptoException;

    /**
     * 生成完整SM2公钥
     *
     * @param publicKey SM2公钥
     * @param name      用户ID
     * @return
     * @throws CryptoException
     */
    byte[] SDF_MakeFullPubKey(byte[] publicKey, byte[] name) throws CryptoException;

    /**
     * 生成完整SM2私钥
     *
     * @param privateKey SM2私钥
     * @param name       用户ID
     * @return
     * @throws CryptoException
     */
    byte[] SDF_MakeFullPriKey(byte[] privateKey, byte[] name) throws CryptoException;

    /**
     * K * P1 + P2
     *
     * @param puiKeyIndex  密钥索引
     * @param puiDataOut_P 外部SM2公钥P1
     * @param puiUserBlock 外部SM2公钥P2
     * @return
     * @throws CryptoException
     */
    SM2refPublicKey sm2MultAdd(int puiKeyIndex, SM2refPublicKey puiDataOut_P,
                               SM2refPublicKey puiUserBlock) throws CryptoException;

    /**
     * K * P1 + P2
     *
     * @param puiKeyIndex  密钥索引
     * @param puiDataOut_P 外部SM2公钥P1
     * @param puiUserBlock 外部SM2公钥P2
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    SM2refPublicKey sm2MultAdd(int puiKeyIndex, SM2refPublicKey puiDataOut_P,
                               SM2refPublicKey puiUserBlock, String userId) throws CryptoException;

    /**
     * K * P1 + P2
     *
     * @param puiKeyIndex  外部SM2私钥K
     * @param puiDataOut_P 外部SM2公钥P1
     * @param puiUserBlock 外部SM2公钥P2
     * @return
     * @throws CryptoException
     */
    SM2refPublicKey sm2MultAdd(SM2refPrivateKey puiKeyIndex, SM2refPublicKey puiDataOut_P,
                               SM2refPublicKey puiUserBlock) throws CryptoException;

    /**
     * K * P1 + P2
     *
     * @param puiKeyIndex  外部SM2私钥K
     * @param puiDataOut_P 外部SM2公钥P1
     * @param puiUserBlock 外部SM2公钥P2
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    SM2refPublicKey sm2MultAdd(SM2refPrivateKey puiKeyIndex, SM2refPublicKey puiDataOut_P,
                               SM2refPublicKey puiUserBlock, String userId) throws CryptoException;

    /**
     * K1 + K2 * N (mod n)
     *
     * @param puiUserBlock 外部SM2私钥
     * @param puiKeyIndex  外部SM2私钥
     * @param puiDataOut_P 外部SM2私钥
     * @return
     * @throws CryptoException
     */
    SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey puiUserBlock, SM2refPrivateKey puiKeyIndex,
                                   SM2refPrivateKey puiDataOut_P) throws CryptoException;

    /**
     * K1 + K2 * N (mod n)
     *
     * @param puiUserBlock 外部SM2私钥
     * @param puiKeyIndex  外部SM2私钥
     * @param puiDataOut_P 外部SM2私钥
     * @param userId       用户ID
     * @return
     * @throws CryptoException
     */
    SM2refPrivateKey sm2ModMultAdd(SM2refPrivateKey puiUserBlock, SM2refPrivateKey puiKeyIndex,
                                   SM2refPrivateKey puiDataOut_P, String userId)
            throws CryptoException;

    /**
     * K1 * P1 + K2 * P2
     *
     * @param priv_k1 外部SM2私钥1
     * @param publ_P1 外部SM2公钥1
     * @param priv_k2 外部SM2私钥2
     * @param publ_P2 外部SM2公钥2
     * @param userPublic 外部SM2公钥
     * @return
     * @throws CryptoException
     */
    SM2refPublicKey sm2MultAdd2(SM2refPrivateKey priv_k1, SM2refPublicKey publ_P1,
                                SM2refPrivateKey priv_k2, SM2refPublicKey publ_P2,
                                SM2refPublicKey userPublic) throws CryptoException;

    /**
     * K1 * P1 + K2 * P2
     *
     * @param priv_k1 外部SM2私钥1
     * @param publ_P1 外部SM2公钥1
     * @param priv_k2 外部SM2私钥2
     * @param publ_P2 外部SM2公钥2
     * @param userPublic 外部SM2公钥
     * @param userId  用户ID
     * @return
     * @throws CryptoException
     */
    SM2refPublicKey sm2MultAdd2(SM2refPrivateKey priv_k1, SM2refPublicKey publ_P1,
                                SM2refPrivateKey priv_k2, SM2refPublicKey publ_P2,
                                SM2refPublicKey userPublic, String userId) throws CryptoException;
}
