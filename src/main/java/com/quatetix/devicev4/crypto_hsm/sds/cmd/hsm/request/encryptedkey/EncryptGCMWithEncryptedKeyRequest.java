/*
 * Builds the request for GCM encryption with a key supplied in encrypted form. It carries the
 * algorithm id, iv, additional authenticated data, the encrypted key, its ProtectKeyInfo and the
 * data. The constructor runs the parent's calcAdd helpers over these fields, and encode writes
 * them after the parent's part in that same order. recordLog traces them at fine level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 功能描述: 对称加密（GCM模式，密钥是KEK加密导出密文）
 */
public class EncryptGCMWithEncryptedKeyRequest extends AbstractEncryptedKeyRequest {

    /**
     * Unlike the CBC/ECB request, there is no padding mode here, and aad sits between iv and
     * encryptedKey in both the calcAdd order and the write order.
     */
    private final int algorithmId;
    private final byte[] iv;
    private final byte[] aad;
    private final byte[] encryptedKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] data;

    public EncryptGCMWithEncryptedKeyRequest(int algorithmId, byte[] iv,
                                             byte[] aad,
                                             byte[] encryptedKey,
                                             ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo,
                                             byte[] data) {
        super(HSMCmdCode.ENCRYPT_GCM_WITH_ENCRYPTED_KEY);
        this.algorithmId = algorithmId;
        this.iv = iv;
        this.aad = aad;
        this.encryptedKey = encryptedKey;
        this.protectKeyInfo = protectKeyInfo;
        this.data = data;


        // 算法标识
        calcAddInt();
        // 初始化向量
        calcAddBytes(this.iv);
        // 附加数据
        calcAddBytes(this.aad);
        // 密钥加密密钥加密保护导出的密钥
        calcAddBytes(this.encryptedKey);
        // 保护密钥安全信息
        calcAddProtectKeyInfo();
        // 待加密数据
        calcAddBytes(this.data);
    }

    /**
     * One int, then iv, aad and encryptedKey, then the ProtectKeyInfo, then data, mirroring the
     * constructor's calcAdd sequence.
     */
    @Override
    public void encode() {
        super.encode();
        // 算法标识
        this.writeInt(this.algorithmId);
        // 初始化向量
        this.writeBytes(this.iv);
        // 附加数据
        this.writeBytes(this.aad);
        // 密钥加密密钥加密保护导出的密钥
        this.writeBytes(this.encryptedKey);
        // 保护密钥安全信息
        this.writeProtectKeyInfo(this.protectKeyInfo);
        // 待加密数据
        this.writeBytes(this.data);
    }


    /**
     * Only algorithmId is shown in hex. The ProtectKeyInfo is logged by the parent's
     * recordProtectKeyInfo between encryptedKey and data, the same position it has in encode.
     */
    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> algorithmId=" + Integer.toHexString(this.algorithmId));
        logger.fine("=> iv=" + BytesUtil.bytes2hex(this.iv));
        logger.fine("=> aad=" + BytesUtil.bytes2hex(this.aad));
        logger.fine("=> encryptedKey=" + BytesUtil.bytes2hex(this.encryptedKey));
        this.recordProtectKeyInfo(logger, this.protectKeyInfo);
        logger.fine("=> data=" + BytesUtil.bytes2hex(this.data));
    }
}
