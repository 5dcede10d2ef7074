/*
 * Requests symmetric decryption with an encrypted key: the algorithm ID and padding mode, the IV,
 * the encrypted key and its protection-key block, then the ciphertext. The constructor sums the
 * field sizes in the same order encode writes the fields after the base header, so the two
 * sequences have to change together. recordLog traces every value, with the algorithm ID in hex.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 使用加密密钥对数据进行对称解密
 *
 */
public class DecryptWithEncryptedKeyRequest extends AbstractEncryptedKeyRequest {

    private final int algorithmId;
    private final int paddingMode;
    private final byte[] iv;
    /**
     * 加密的密钥密文
     */
    private final byte[] encryptedKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] encryptedData;

    /**
     * 构造函数
     * @param algorithmId 加密算法分组
     * @param paddingMode 填充模式
     * @param iv iv向量
     * @param encryptedKey 加密的密钥密文
     * @param protectKeyInfo 保护密钥
     * @param encryptedData 待解密数据
     */
    public DecryptWithEncryptedKeyRequest(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo, byte[] encryptedData) {
        super(HSMCmdCode.DECRYPT_WITH_ENCRYPTED_KEY);
        this.algorithmId = algorithmId;
        this.paddingMode = paddingMode;
        this.iv = iv;
        this.encryptedKey = encryptedKey;
        this.protectKeyInfo = protectKeyInfo;
        this.encryptedData = encryptedData;

        // Two ints, for algorithmId and paddingMode, come before the arrays, as they do in encode.
        calcAddInt();
        calcAddInt();
        calcAddBytes(iv);
        calcAddBytes(encryptedKey);
        // Adds the fixed 40 bytes of the protection block between encryptedKey and encryptedData,
        // exactly where encode calls writeProtectKeyInfo.
        calcAddProtectKeyInfo();
        calcAddBytes(encryptedData);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algorithmId);
        writeInt(paddingMode);
        writeBytes(iv);
        writeBytes(encryptedKey);
        writeProtectKeyInfo(protectKeyInfo);
        writeBytes(encryptedData);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);
        log.fine("=> algorithmId=" + Integer.toHexString(algorithmId));
        log.fine("=> paddingMode=" + paddingMode);
        log.fine("=> iv=" + BytesUtil.bytes2hex(iv));
        // The encrypted key is logged in full hex, unlike the plain privateKey in
        // DecryptEnvelopRequest, which is masked.
        log.fine("=> encryptedKey=" + BytesUtil.bytes2hex(encryptedKey));
        recordProtectKeyInfo(log, protectKeyInfo);
        log.fine("=> encryptedData=" + BytesUtil.bytes2hex(encryptedData));
    }

}
