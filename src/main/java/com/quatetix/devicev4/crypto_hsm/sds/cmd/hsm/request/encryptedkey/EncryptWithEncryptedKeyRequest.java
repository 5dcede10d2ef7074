/*
 * Builds the request to encrypt data with a key supplied in encrypted form, together with its
 * ProtectKeyInfo. The constructor stores the algorithm id, padding mode, iv, encrypted key,
 * ProtectKeyInfo and data, then calls the parent's calcAdd helpers field by field. encode writes
 * the same six fields after the parent's part in the same order, and recordLog prints them at fine
 * level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 功能描述: 使用KEK加密导出密钥对数据进行加密（CBC/ECB模式）
 */
public class EncryptWithEncryptedKeyRequest extends AbstractEncryptedKeyRequest {
    /**
     * All six fields are final and set once in the constructor. The arrays are held by reference,
     * so the caller's later edits to them show up when encoding.
     */
    private final int algorithmId;
    private final int paddingMode;
    private final byte[] iv;
    private final byte[] encryptedKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] data;

    public EncryptWithEncryptedKeyRequest(int algorithmId, int paddingMode,
                                          byte[] iv,
                                          byte[] encryptedKey,
                                          ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo,
                                          byte[] data) {
        super(HSMCmdCode.ENCRYPT_WITH_ENCRYPTED_KEY);
        this.algorithmId = algorithmId;
        this.paddingMode = paddingMode;
        this.iv = iv;
        this.encryptedKey = encryptedKey;
        this.protectKeyInfo = protectKeyInfo;
        // Two calcAddInt calls for algorithmId and paddingMode come first, then iv and
        // encryptedKey, the ProtectKeyInfo, and finally data, the same order encode uses.
        this.data = data;

        // 算法标识
        calcAddInt();
        // 填充模式
        calcAddInt();
        // 初始化向量
        calcAddBytes(this.iv);
        // 密钥加密密钥加密保护导出的密钥
        calcAddBytes(this.encryptedKey);
        // 保护密钥安全信息
        calcAddProtectKeyInfo();
        // 待加密数据
        calcAddBytes(this.data);
    }

    /**
     * Writes in the constructor's calcAdd order, so changing one sequence requires the same change
     * in the other.
     */
    @Override
    public void encode() {
        super.encode();
        // 算法标识
        this.writeInt(this.algorithmId);
        // 填充模式
        this.writeInt(this.paddingMode);
        // 初始化向量
        this.writeBytes(this.iv);
        // 密钥加密密钥加密保护导出的密钥
        this.writeBytes(this.encryptedKey);
        // 保护密钥安全信息
        this.writeProtectKeyInfo(this.protectKeyInfo);
        // 待加密数据
        this.writeBytes(this.data);
    }


    /**
     * algorithmId appears in hex and paddingMode in decimal. The ProtectKeyInfo is logged through
     * the parent's recordProtectKeyInfo between encryptedKey and data.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> algorithmId=" + Integer.toHexString(this.algorithmId));
        logger.fine("=> paddingMode=" + this.paddingMode);
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> encryptedKey=" + BytesUtil.bytes2hex(this.encryptedKey));
        this.recordProtectKeyInfo(logger, this.protectKeyInfo);
        logger.fine("=> data=" + BytesUtil.bytes2hex(this.data));
    }
}
