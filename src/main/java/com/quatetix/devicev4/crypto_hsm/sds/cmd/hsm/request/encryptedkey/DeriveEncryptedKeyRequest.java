/*
 * Builds the request for the derive-encrypted-key command. The constructor captures four int
 * settings, three byte arrays and a ProtectKeyInfo, then calls the parent's calcAdd helpers once
 * per field. encode later writes those same fields, after the parent's part, in the identical
 * order. Both sequences list the four ints first, then iv, deriveFactor and encryptedRootKey, then
 * the ProtectKeyInfo, so a field added to or moved in one of them needs the same change in the
 * other. recordLog prints every field at fine level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 导出密钥命令 发送请求
 * 功能代码 0x00060038
 */
public class DeriveEncryptedKeyRequest extends AbstractEncryptedKeyRequest {
    // 密钥长度
    private final int keyBits;
    // 摘要算法标识
    private final int deriveHashAlgorithmId;
    // 加密算法标识
    private final int deriveEncryptAlgorithm;
    // 加密填充模式
    private final int derivePaddingMode;
    // 初始化向量
    private final byte[] iv;
    // 导出的密钥因子
    private final byte[] deriveFactor;
    // 密钥加密密钥*
    private final byte[] encryptedRootKey;
    // 保护密钥信息
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;

    /**
     * The arrays and protectKeyInfo are stored by reference and not copied, so any change the
     * caller makes to them after construction is what encode and recordLog later see.
     */
    public DeriveEncryptedKeyRequest(int keyBits,
                                     int deriveHashAlgorithmId,
                                     int deriveEncryptAlgorithm,
                                     int derivePaddingMode,
                                     byte[] iv,
                                     byte[] deriveFactor,
                                     byte[] encryptedRootKey,
                                     ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo) {
        super(HSMCmdCode.DERIVE_ENCRYPTED_KEY);
        this.keyBits = keyBits;
        this.deriveHashAlgorithmId = deriveHashAlgorithmId;
        this.deriveEncryptAlgorithm = deriveEncryptAlgorithm;
        this.derivePaddingMode = derivePaddingMode;
        this.iv = iv;
        this.deriveFactor = deriveFactor;
        this.encryptedRootKey = encryptedRootKey;
        // All fields are assigned before the calcAdd sequence below, which passes the stored
        // arrays rather than the parameters. The four calcAddInt calls take no value, one per int
        // field.
        this.protectKeyInfo = protectKeyInfo;

        // 密钥长度
        calcAddInt();
        // 摘要算法标识
        calcAddInt();
        // 加密算法标识
        calcAddInt();
        // 加密填充模式
        calcAddInt();
        // 初始化向量
        calcAddBytes(this.iv);
        // 导出的密钥因子
        calcAddBytes(this.deriveFactor);
        // 密钥加密密钥*
        calcAddBytes(this.encryptedRootKey);
        // 保护密钥信息
        calcAddProtectKeyInfo();
    }

    /**
     * Writes the parent's part first, then this command's fields in the same order the constructor
     * fed them to the calcAdd helpers.
     */
    @Override
    public void encode() {
        super.encode();
        // 密钥长度
        this.writeInt(this.keyBits);
        // 摘要算法标识
        this.writeInt(this.deriveHashAlgorithmId);
        // 加密算法标识
        this.writeInt(this.deriveEncryptAlgorithm);
        // 加密填充模式
        this.writeInt(this.derivePaddingMode);
        // 初始化向量
        this.writeBytes(this.iv);
        // 导出的密钥因子
        this.writeBytes(this.deriveFactor);
        // 密钥加密密钥*
        this.writeBytes(this.encryptedRootKey);
        // 保护密钥信息
        this.writeProtectKeyInfo(this.protectKeyInfo);
    }


    /**
     * Logs at fine level after the parent's lines. The hash and encryption algorithm ids are shown
     * in hex without prefix or leading zeros (255 becomes ff), key length and padding mode in
     * decimal, and each byte array through BytesUtil.bytes2hex.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> keyBits=" + this.keyBits);
        logger.fine("=> deriveHashAlgorithmId=" + Integer.toHexString(this.deriveHashAlgorithmId));
        logger.fine("=> deriveEncryptAlgorithm=" + Integer.toHexString(this.deriveEncryptAlgorithm));
        logger.fine("=> derivePaddingMode=" + this.derivePaddingMode);
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> deriveFactor=" + BytesUtil.bytes2hex(this.deriveFactor));
        logger.fine("=> encryptedRootKey=" + BytesUtil.bytes2hex(this.encryptedRootKey));
        this.recordProtectKeyInfo(logger, this.protectKeyInfo);
    }
}
