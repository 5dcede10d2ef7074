/*
 * Builds the request that converts data encrypted under a public key into data protected by a key
 * encryption key. It carries the internal private key (type, index, its KEK-encrypted form and
 * ProtectKeyInfo), the private-key decryption padding, the KEK settings (type, index, algorithm,
 * padding, iv) and the public-key-encrypted data. The constructor runs the parent's calcAdd
 * helpers over these eleven fields, and encode writes them after the parent's part in that order,
 * so the two must change together. recordLog traces them at fine level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 公钥加密数据转为密钥加密密钥加密命令 发送请求
 */
public class EncryptWithPublicKey2EncryptWithKEKRequest extends AbstractEncryptedKeyRequest {
    // 内部私钥类型*
    private final int privateKeyType;
    // 内部私钥存储索引值（内部私钥存储时）
    private final int privateKeyIndex;
    // 内部私钥被密钥加密密钥加密后密文
    private final byte[] encryptedPrivateKey;
    // 保护密钥信息
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    // 私钥解密填充方式*
    private final int privateDecryptUnpadding;
    // 加密保护密钥密钥类型*
    private final int kekType;
    // 加密保护密钥密钥索引值
    private final int kekIndex;
    // 密钥加密密钥加密算法标识*
    private final int kekEncryptAlgorithmId;
    // 密钥加密密钥加密填充模式
    private final int kekEncryptPadding;
    // 密钥加密密钥加密初始化向量
    private final byte[] iv;
    // 外部公钥加密保护密钥*
    private final byte[] publicKeyEncryptedData;

    /**
     * Eleven positional arguments: seven ints, three arrays and one ProtectKeyInfo.
     * privateKeyIndex and encryptedPrivateKey are both stored and encoded with no check of
     * privateKeyType.
     */
    public EncryptWithPublicKey2EncryptWithKEKRequest(int privateKeyType, int privateKeyIndex, byte[] encryptedPrivateKey, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo, int privateDecryptUnpadding, int kekType,
                                                      int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, byte[] publicKeyEncryptedData) {
        super(HSMCmdCode.ENCRYPT_WITH_PUBLIC_KEY_TO_ENCRYPT_WITH_KEK);
        this.privateKeyType = privateKeyType;
        this.privateKeyIndex = privateKeyIndex;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.protectKeyInfo = protectKeyInfo;
        this.privateDecryptUnpadding = privateDecryptUnpadding;
        this.kekType = kekType;
        this.kekIndex = kekIndex;
        this.kekEncryptAlgorithmId = kekEncryptAlgorithmId;
        this.kekEncryptPadding = kekEncryptPadding;
        this.iv = iv;
        // The ProtectKeyInfo step sits right after the encrypted private key as the fourth entry,
        // and the public-key-encrypted data is the last of eleven.
        this.publicKeyEncryptedData = publicKeyEncryptedData;

        // 内部私钥类型
        calcAddInt();
        // 内部私钥存储索引值
        calcAddInt();
        // 内部私钥被密钥加密密钥加密后密文
        calcAddBytes(this.encryptedPrivateKey);
        // 保护密钥信息
        calcAddProtectKeyInfo();
        // 私钥解密填充方式
        calcAddInt();
        // 加密保护密钥密钥类型
        calcAddInt();
        // 加密保护密钥密钥索引值
        calcAddInt();
        // 密钥加密密钥加密算法标识
        calcAddInt();
        // 密钥加密密钥加密填充模式
        calcAddInt();
        // 密钥加密密钥加密初始化向量
        calcAddBytes(this.iv);
        // 外部公钥加密保护密钥
        calcAddBytes(this.publicKeyEncryptedData);
    }

    /**
     * Field order on the wire is the private key group, the unpadding mode, the KEK group, then
     * the input data, identical to the constructor's calcAdd order.
     */
    @Override
    public void encode() {
        super.encode();
        // 内部私钥类型
        this.writeInt(this.privateKeyType);
        // 内部私钥存储索引值
        this.writeInt(this.privateKeyIndex);
        // 内部私钥被密钥加密密钥加密后密文
        this.writeBytes(this.encryptedPrivateKey);
        // 保护密钥信息
        this.writeProtectKeyInfo(this.protectKeyInfo);
        // 私钥解密填充方式
        this.writeInt(this.privateDecryptUnpadding);
        // 加密保护密钥密钥类型
        this.writeInt(this.kekType);
        // 加密保护密钥密钥索引值
        this.writeInt(this.kekIndex);
        // 密钥加密密钥加密算法标识
        this.writeInt(this.kekEncryptAlgorithmId);
        // 密钥加密密钥加密填充模式
        this.writeInt(this.kekEncryptPadding);
        // 密钥加密密钥加密初始化向量
        this.writeBytes(this.iv);
        // 外部公钥加密保护密钥
        this.writeBytes(this.publicKeyEncryptedData);
    }


    /**
     * kekEncryptAlgorithmId is the only value printed in hex. recordProtectKeyInfo runs between
     * encryptedPrivateKey and privateDecryptUnpadding, matching where the ProtectKeyInfo sits in
     * encode.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> privateKeyType=" + this.privateKeyType);
        logger.fine("=> privateKeyIndex=" + this.privateKeyIndex);
        logger.fine("=> encryptedPrivateKey=" + BytesUtil.bytes2hex(this.encryptedPrivateKey));
        this.recordProtectKeyInfo(logger, this.protectKeyInfo);
        logger.fine("=> privateDecryptUnpadding=" + this.privateDecryptUnpadding);
        logger.fine("=> kekType=" + this.kekType);
        logger.fine("=> kekIndex=" + this.kekIndex);
        logger.fine("=> kekEncryptAlgorithmId=" + Integer.toHexString(this.kekEncryptAlgorithmId));
        logger.fine("=> kekEncryptPadding=" + this.kekEncryptPadding);
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> publicKeyEncryptedData=" + BytesUtil.bytes2hex(this.publicKeyEncryptedData));
    }
}
