/*
 * Builds the request that moves data from protection under one key encryption key to another. It
 * carries two parallel groups. The a group describes the source (KEK type, index, encrypted KEK,
 * ProtectKeyInfo, algorithm, padding, iv) plus the data encrypted under it. The b group describes
 * the target with the same fields except data. The constructor feeds both groups to the parent's
 * calcAdd helpers, and encode writes them after the parent's part, a group before b group, in one
 * shared order. recordLog traces both groups.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 密钥加密密钥加密数据转为另一密钥加密密钥加密命令 发送请求
 */
public class EncryptWithKEK2EncryptWithKEKRequest extends AbstractEncryptedKeyRequest {
    // KEK类型*
    private final int aKEKType;
    // KEK索引*
    private final int aKEKIndex;
    // KEK被源密钥加密*
    private final byte[] aEncryptedKEK;
    // 保护密钥信息
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo aProtectKeyInfo;
    // 加密数据算法标识*
    private final int aEncryptAlgorithmId;
    // 加密填充模式
    private final int aPadding;
    // 初始化向量
    private final byte[] aIv;
    // KEK加密数据
    private final byte[] aEncryptedData;
    // KEK类型*
    private final int bKEKType;
    // KEK索引*
    private final int bKEKIndex;
    // KEK被目标密钥加密*
    private final byte[] bEncryptedKEK;
    // 保护密钥信息
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo bProtectKeyInfo;
    // 目标加密算法标识*
    private final int bEncryptAlgorithmId;
    // 目标加密填充模式
    private final int bPadding;
    // 目标初始化向量
    private final byte[] bIv;

    /**
     * Fifteen parameters are taken positionally. The first eight belong to the source side and end
     * with aEncryptedData; the last seven belong to the target side. Swapping two adjacent int
     * arguments still compiles, since many of them share the type int.
     */
    public EncryptWithKEK2EncryptWithKEKRequest(int aKEKType, int aKEKIndex, byte[] aEncryptedKEK, ISDSCrypto019EncryptedKey.ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId, int aPadding, byte[] aIv, byte[] aEncryptedData,
                                                int bKEKType, int bKEKIndex, byte[] bEncryptedKEK, ISDSCrypto019EncryptedKey.ProtectKeyInfo bProtectKeyInfo, int bEncryptAlgorithmId, int bPadding,
                                                byte[] bIv) {
        super(HSMCmdCode.ENCRYPT_WITH_KEK_TO_ENCRYPT_WITH_KEK);
        this.aKEKType = aKEKType;
        this.aKEKIndex = aKEKIndex;
        this.aEncryptedKEK = aEncryptedKEK;
        this.aProtectKeyInfo = aProtectKeyInfo;
        this.aEncryptAlgorithmId = aEncryptAlgorithmId;
        this.aPadding = aPadding;
        this.aIv = aIv;
        this.aEncryptedData = aEncryptedData;
        this.bKEKType = bKEKType;
        this.bKEKIndex = bKEKIndex;
        this.bEncryptedKEK = bEncryptedKEK;
        this.bProtectKeyInfo = bProtectKeyInfo;
        this.bEncryptAlgorithmId = bEncryptAlgorithmId;
        this.bPadding = bPadding;
        // calcAddProtectKeyInfo takes no argument, so it is called once per side without reference
        // to which ProtectKeyInfo it stands for. The sequence has eight entries for the source
        // side and seven for the target side.
        this.bIv = bIv;

        // 密钥加密密钥类型
        calcAddInt();
        // 密钥加密密钥索引值
        calcAddInt();
        // 密钥加密密钥被源密钥以密钥加密密钥保护加密
        calcAddBytes(this.aEncryptedKEK);
        // 保护密钥信息
        calcAddProtectKeyInfo();
        // 用于加密数据的密钥被源密钥加密算法标识
        calcAddInt();
        // 用于加密数据密钥被源密钥加密填充模式
        calcAddInt();
        // 用于加密数据密钥被源密钥加密初始化向量
        calcAddBytes(this.aIv);
        // 密钥加密密钥加密待加密数据
        calcAddBytes(this.aEncryptedData);
        // 目标密钥加密密钥类型
        calcAddInt();
        // 目标密钥加密密钥索引值
        calcAddInt();
        // 密钥加密密钥被目标密钥以密钥加密密钥保护加密
        calcAddBytes(this.bEncryptedKEK);
        // 保护密钥信息
        calcAddProtectKeyInfo();
        // 用于加密数据的密钥被目标密钥加密算法标识
        calcAddInt();
        // 用于加密数据的密钥被目标密钥加密填充模式
        calcAddInt();
        // 用于加密数据的密钥被目标密钥加密初始化向量
        calcAddBytes(this.bIv);
    }

    /**
     * The write order equals the calcAdd order entry for entry. Only the source side has an
     * encrypted data array, so the message ends with bIv.
     */
    @Override
    public void encode() {
        super.encode();
        // 密钥加密密钥类型
        this.writeInt(this.aKEKType);
        // 密钥加密密钥索引值
        this.writeInt(this.aKEKIndex);
        // 密钥加密密钥被源密钥以密钥加密密钥保护加密
        this.writeBytes(this.aEncryptedKEK);
        // 保护密钥信息
        this.writeProtectKeyInfo(this.aProtectKeyInfo);
        // 用于加密数据的密钥被源密钥加密算法标识
        this.writeInt(this.aEncryptAlgorithmId);
        // 用于加密数据密钥被源密钥加密填充模式
        this.writeInt(this.aPadding);
        // 用于加密数据密钥被源密钥加密初始化向量
        this.writeBytes(this.aIv);
        // 密钥加密密钥加密待加密数据
        this.writeBytes(this.aEncryptedData);
        // 目标密钥加密密钥类型
        this.writeInt(this.bKEKType);
        // 目标密钥加密密钥索引值
        this.writeInt(this.bKEKIndex);
        // 密钥加密密钥被目标密钥以密钥加密密钥保护加密
        this.writeBytes(this.bEncryptedKEK);
        // 保护密钥信息
        this.writeProtectKeyInfo(this.bProtectKeyInfo);
        // 用于加密数据的密钥被目标密钥加密算法标识
        this.writeInt(this.bEncryptAlgorithmId);
        // 用于加密数据的密钥被目标密钥加密填充模式
        this.writeInt(this.bPadding);
        // 用于加密数据的密钥被目标密钥加密初始化向量
        this.writeBytes(this.bIv);
    }


    /**
     * Algorithm ids are logged in hex, and types, indexes and paddings in decimal.
     * recordProtectKeyInfo is called once for each side, so the two protect-key blocks appear in
     * a-then-b order, each inside its own group.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> aKEKType=" + this.aKEKType);
        logger.fine("=> aKEKIndex=" + this.aKEKIndex);
        logger.fine("=> aEncryptedKEK=" + BytesUtil.bytes2hex(this.aEncryptedKEK));
        this.recordProtectKeyInfo(logger, this.aProtectKeyInfo);
        logger.fine("=> aEncryptAlgorithmId=" + Integer.toHexString(this.aEncryptAlgorithmId));
        logger.fine("=> aPadding=" + this.aPadding);
        logger.fine("=> aIv=" + BytesUtil.bytes2hex(this.aIv));
        logger.fine("=> aEncryptedData=" + BytesUtil.bytes2hex(this.aEncryptedData));
        logger.fine("=> bKEKType=" + this.bKEKType);
        logger.fine("=> bKEKIndex=" + this.bKEKIndex);
        logger.fine("=> bEncryptedKEK=" + BytesUtil.bytes2hex(this.bEncryptedKEK));
        this.recordProtectKeyInfo(logger, this.bProtectKeyInfo);
        logger.fine("=> bEncryptAlgorithmId=" + Integer.toHexString(this.bEncryptAlgorithmId));
        logger.fine("=> bPadding=" + this.bPadding);
        logger.fine("=> bIv=" + BytesUtil.bytes2hex(this.bIv));
    }
}
