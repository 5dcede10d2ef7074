package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto012ChangHong;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;

/**
 * ChangHong secp256k1 ECDSA functions; none is supported by this device.
 */
public abstract class CMDCrypto012ChangHong extends CMDCrypto011GMT0018 implements ISDSCrypto012ChangHong {

    /**
     * 未实现
     */
    @Override
    public void SDF_InitECC_Secp256k1() throws CryptoException
    {
        // This operation is not supported by this class and always throws.
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    /**
     * 未实现
     * @param uiKeyNumber   密钥编号
     * @param pECCParam     ECC曲线参数
     * @throws CryptoException
     */
    @Override
    public void SWCSM_GenerateECCKeyPair_ECDSA(int uiKeyNumber,ECCrefCurveParam pECCParam) throws CryptoException
    {
        // This operation is not supported by this class and always throws, whatever arguments are
        // given.
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    /**
     产生ECC密钥对ECDSA         未实现
     @param uiAlgID          算法标识
     @param uiKeyBits        密钥长度
     @param pECCParam        ECC曲线参数
     */
    @Override
    public ECCrefKeyPair SDF_GenerateKeyPair_ECDSA(int uiAlgID, int uiKeyBits,ECCrefCurveParam pECCParam) throws CryptoException
    {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    /**
     * 外部私钥ECC签名         未实现
     * @param uiAlgID           算法标识
     * @param pucPrivateKey     ECC私钥
     * @param pucData           待签名的数据
     * @param uiDataLength      待签名的数据长度
     * @return ECC签名值
     */
    @Override
    public ECCSignature SDF_ExternalSign_ECDSA(int uiAlgID,ECCrefPrivateKey pucPrivateKey, byte[] pucData ,int uiDataLength) throws CryptoException
    {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    /**
     * 外部公钥ECC验签          未实现
     * @param uiAlgID           算法标识
     * @param pucPublicKey      ECC公钥
     * @param pucDataInput      原始数据
     * @param uiInputLength     原始数据长度
     * @param pucSignature      ECC签名值
     * @return 签名是否一致
     */
    @Override
    public boolean SDF_ExternalVerify_ECDSA(int uiAlgID, ECCrefPublicKey pucPublicKey,byte[] pucDataInput,int uiInputLength,ECCSignature pucSignature) throws CryptoException
    {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    /**
     * 内部私钥ECC签名         未实现
     * @param uiISKIndex        密钥索引
     * @param uiAlgID           算法标识
     * @param pucData           待签名的数据
     * @param uiDataLength      待签名的数据长度
     * @return ECC签名值
     */
    @Override
    public ECCSignature SDF_InternalSign_ECDSA_Ex(int uiISKIndex, int uiAlgID, byte[] pucData, int uiDataLength) throws CryptoException
    {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    /**
     * 内部公钥ECC验签            未实现
     * @param uiISKIndex          密钥索引
     * @param uiAlgID             算法标识
     * @param pucData             原始数据
     * @param uiDataLength        原始数据长度
     * @param pucSignature        ECC签名值
     * @return 签名是否一致
     */
    @Override
    public boolean SDF_InternalVerify_ECDSA_Ex(int uiISKIndex, int uiAlgID, byte[] pucData, int uiDataLength, ECCSignature pucSignature) throws CryptoException
    {
        throw new CryptoException("CMDCrypto unrealized method...");
    }
}
