/*
 * Requests asymmetric decryption with an encrypted private key: the algorithm ID, the padding
 * mode, the encrypted private key and its protection-key block, then the ciphertext. The
 * constructor precomputes the size in the order encode writes the fields, and recordLog traces
 * them all.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 使用加密的私钥对数据进行非对称解密
 */
public class DecryptWithEncryptedPrivateKeyRequest extends AbstractEncryptedKeyRequest {

    private final int algorithmId;
    private final int paddingMode;
    /**
     * 加密的私钥
     */
    private final byte[] encryptedPrivateKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] encryptedData;

    public DecryptWithEncryptedPrivateKeyRequest(int algorithmId, int paddingMode, byte[] encryptedPrivateKey, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo, byte[] encryptedData) {
        super(HSMCmdCode.DECRYPT_WITH_ENCRYPTED_PRIVATE_KEY);
        this.algorithmId = algorithmId;
        this.paddingMode = paddingMode;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.protectKeyInfo = protectKeyInfo;
        this.encryptedData = encryptedData;

        // Sizes two ints, the encrypted key, the fixed 40-byte protection block and the
        // ciphertext, matching encode field for field.
        calcAddInt();
        calcAddInt();
        calcAddBytes(encryptedPrivateKey);
        calcAddProtectKeyInfo();
        calcAddBytes(encryptedData);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algorithmId);
        writeInt(paddingMode);
        writeBytes(encryptedPrivateKey);
        writeProtectKeyInfo(protectKeyInfo);
        writeBytes(encryptedData);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);
        log.fine("=> algorithmId=" + Integer.toHexString(algorithmId));
        log.fine("=> paddingMode=" + paddingMode);
        // Printed in full hex, unlike the plain private keys in the signing and envelope requests,
        // which are masked.
        log.fine("=> encryptedPrivateKey=" + BytesUtil.bytes2hex(encryptedPrivateKey));
        recordProtectKeyInfo(log, protectKeyInfo);
        log.fine("=> encryptedData=" + BytesUtil.bytes2hex(encryptedData));
    }

}
