/*
 * Builds the request that converts data protected under a key encryption key into data encrypted
 * with an outside public key. The constructor stores the KEK settings (type, index, algorithm,
 * padding, iv), the public key settings (type, storage index, key bytes, padding) and the
 * KEK-encrypted data, then runs the parent's calcAdd helpers. encode writes the same ten fields
 * after the parent's part in the same order. Unlike the reverse direction, this request carries no
 * ProtectKeyInfo. recordLog traces every field at fine level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 密钥加密密钥加密数据转为外部公钥加密命令 发送请求
 */
public class EncryptWithKEK2EncryptWithPublicKeyRequest extends AbstractEncryptedKeyRequest {
    // 加密保护密钥密钥类型*
    private final int kekType;
    // 加密保护密钥密钥索引值
    private final int kekIndex;
    // 密钥加密密钥加密算法标识*
    private final int kekEncryptAlgorithmId;
    // 密钥加密密钥加密填充模式
    private final int kekEncryptPadding;
    // 密钥加密密钥初始化向量*
    private final byte[] iv;
    // 外部公钥类型*
    private final int publicKeyType;
    // 外部公钥存储索引值（外部公钥存储时）*
    private final int publicKeyIndex;
    // 外部公钥
    private final byte[] publicKey;
    // 公钥加密填充模式*
    private final int publicKeyEncryptPadding;
    // 密钥加密密钥加密保护密钥
    private final byte[] kekEncryptedData;

    /**
     * Ten positional arguments, seven of them int. publicKeyIndex and publicKey are both stored
     * and both encoded whatever publicKeyType holds, since nothing branches on it.
     */
    public EncryptWithKEK2EncryptWithPublicKeyRequest(int kekType, int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, int publicKeyType, int publicKeyIndex, byte[] publicKey, int publicKeyEncryptPadding,
                                                      byte[] kekEncryptedData) {
        super(HSMCmdCode.ENCRYPT_WITH_KEK_TO_ENCRYPT_WITH_PUBLIC_KEY);
        this.kekType = kekType;
        this.kekIndex = kekIndex;
        this.kekEncryptAlgorithmId = kekEncryptAlgorithmId;
        this.kekEncryptPadding = kekEncryptPadding;
        this.iv = iv;
        this.publicKeyType = publicKeyType;
        this.publicKeyIndex = publicKeyIndex;
        this.publicKey = publicKey;
        this.publicKeyEncryptPadding = publicKeyEncryptPadding;
        // Seven calcAddInt and three calcAddBytes calls follow, with the data array last, matching
        // the ten writes in encode.
        this.kekEncryptedData = kekEncryptedData;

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
        // 外部公钥类型
        calcAddInt();
        // 外部公钥存储索引值
        calcAddInt();
        // 外部公钥
        calcAddBytes(this.publicKey);
        // 公钥加密填充方式
        calcAddInt();
        // 密钥加密密钥加密保护密钥
        calcAddBytes(this.kekEncryptedData);
    }

    /**
     * No field is skipped or chosen by value: every int and array is written whatever its content,
     * after the parent's part.
     */
    @Override
    public void encode() {
        super.encode();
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
        // 外部公钥类型
        this.writeInt(this.publicKeyType);
        // 外部公钥存储索引值
        this.writeInt(this.publicKeyIndex);
        // 外部公钥
        this.writeBytes(this.publicKey);
        // 公钥加密填充方式
        this.writeInt(this.publicKeyEncryptPadding);
        // 密钥加密密钥加密保护密钥
        this.writeBytes(this.kekEncryptedData);
    }


    /**
     * Only kekEncryptAlgorithmId is printed in hex. Types, indexes and paddings appear in decimal,
     * and the three arrays as full hex strings.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> kekType=" + this.kekType);
        logger.fine("=> kekIndex=" + this.kekIndex);
        logger.fine("=> kekEncryptAlgorithmId=" + Integer.toHexString(this.kekEncryptAlgorithmId));
        logger.fine("=> kekEncryptPadding=" + this.kekEncryptPadding);
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> publicKeyType=" + this.publicKeyType);
        logger.fine("=> publicKeyIndex=" + this.publicKeyIndex);
        logger.fine("=> publicKey=" + BytesUtil.bytes2hex(this.publicKey));
        logger.fine("=> publicKeyEncryptPadding=" + this.publicKeyEncryptPadding);
        logger.fine("=> kekEncryptedData=" + BytesUtil.bytes2hex(this.kekEncryptedData));
    }
}
