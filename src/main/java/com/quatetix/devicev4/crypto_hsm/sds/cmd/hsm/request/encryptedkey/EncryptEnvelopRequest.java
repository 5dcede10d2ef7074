/*
 * Builds the request that asks for a digital envelope. The constructor stores the asymmetric
 * settings (algorithm, public key index, public key, padding), the symmetric settings (key bits,
 * algorithm, padding, iv) and the data, then feeds them to the parent's calcAdd helpers. encode
 * writes the same nine fields, after the parent's part, in the same order. The field order in the
 * two methods must stay identical, with publicKey placed between the key index and the asymmetric
 * padding mode. recordLog dumps each field at fine level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 功能描述: 生成数字信封请求
 */
public class EncryptEnvelopRequest extends AbstractEncryptedKeyRequest {
    //非对称算法标识
    private final int asymmetricAlgorithm;
    // 外部公钥存储索引
    private final int asymmetricKeyIndex;
    // 公钥
    private final byte[] publicKey;
    // 非对称加密密钥填充模式
    private final int asymmetricPaddingMode;
    // 生成对称密钥的密钥长度
    private final int symmetricKeyBits;
    // 对称算法
    private final int symmetricAlgorithmId;
    // 填充模式
    private final int symmetricPaddingMode;
    // 初始化向量
    private final byte[] iv;
    // 待加密数据
    private final byte[] data;

    /**
     * publicKey, iv and data are kept by reference rather than copied, so later changes to those
     * arrays by the caller reach encode and recordLog.
     */
    public EncryptEnvelopRequest(int asymmetricAlgorithm,
                                 int asymmetricKeyIndex,
                                 byte[] publicKey,
                                 int asymmetricPaddingMode,
                                 int symmetricKeyBits,
                                 int symmetricAlgorithmId,
                                 int symmetricPaddingMode,
                                 byte[] iv,
                                 byte[] data) {
        super(HSMCmdCode.ENCRYPT_ENVELOP);
        this.asymmetricAlgorithm = asymmetricAlgorithm;
        this.asymmetricKeyIndex = asymmetricKeyIndex;
        this.publicKey = publicKey;
        this.asymmetricPaddingMode = asymmetricPaddingMode;
        this.symmetricKeyBits = symmetricKeyBits;
        this.symmetricAlgorithmId = symmetricAlgorithmId;
        this.symmetricPaddingMode = symmetricPaddingMode;
        this.iv = iv;
        // Six calcAddInt calls and three calcAddBytes calls follow, interleaved exactly as encode
        // writes six ints and three arrays.
        this.data = data;

        // 非对称算法标识
        calcAddInt();
        // 外部公钥存储索引
        calcAddInt();
        // 外部公钥
        calcAddBytes(this.publicKey);
        // 非对称加密密钥填充模式
        calcAddInt();
        // 生成对称密钥的密钥长度
        calcAddInt();
        // 对称算法标识
        calcAddInt();
        // 填充模式
        calcAddInt();
        // 初始化向量
        calcAddBytes(this.iv);
        // 待加密数据
        calcAddBytes(this.data);
    }

    /**
     * The parent's part goes out first, then the asymmetric group, then the symmetric group, then
     * the data, matching the constructor's calcAdd order.
     */
    @Override
    public void encode() {
        super.encode();
        // 非对称算法标识
        this.writeInt(this.asymmetricAlgorithm);
        // 外部公钥存储索引
        this.writeInt(this.asymmetricKeyIndex);
        // 外部公钥
        this.writeBytes(this.publicKey);
        // 非对称加密密钥填充模式
        this.writeInt(this.asymmetricPaddingMode);
        // 生成对称密钥的密钥长度
        this.writeInt(this.symmetricKeyBits);
        // 对称算法标识
        this.writeInt(this.symmetricAlgorithmId);
        // 填充模式
        this.writeInt(this.symmetricPaddingMode);
        // 初始化向量
        this.writeBytes(this.iv);
        // 待加密数据
        this.writeBytes(this.data);
    }


    /**
     * Both algorithm ids are printed in hex. The key index, padding modes and key bits are printed
     * in decimal, and publicKey, iv and data in full as hex through BytesUtil.bytes2hex.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> asymmetricAlgorithm=" + Integer.toHexString(this.asymmetricAlgorithm));
        logger.fine("=> asymmetricKeyIndex=" + this.asymmetricKeyIndex);
        logger.fine("=> publicKey=" + BytesUtil.bytes2hex(this.publicKey));
        logger.fine("=> asymmetricPaddingMode=" + this.asymmetricPaddingMode);
        logger.fine("=> symmetricKeyBits=" + this.symmetricKeyBits);
        logger.fine("=> symmetricAlgorithmId=" + Integer.toHexString(this.symmetricAlgorithmId));
        logger.fine("=> symmetricPaddingMode=" + this.symmetricPaddingMode);
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> data=" + BytesUtil.bytes2hex(this.data));
    }
}
