/*
 * Carries a GCM decryption request whose symmetric key arrives in encrypted form: the algorithm
 * ID, IV, additional authenticated data and tag, then the encrypted key with its protection-key
 * block, then the ciphertext. The constructor sizes the fields in exactly the order encode writes
 * them, and recordLog prints each array in hex, with the protection block expanded by
 * recordProtectKeyInfo.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 使用加密密钥对数据进行GCM模式解密
 *
 */
public class DecryptGCMWithEncryptedKeyRequest extends AbstractEncryptedKeyRequest {

    private final int algorithmId;
    private final byte[] iv;
    private final byte[] aad;
    private final byte[] tag;
    private final byte[] encryptedKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] encryptedData;

    public DecryptGCMWithEncryptedKeyRequest(int algorithmId, byte[] iv, byte[] aad, byte[] tag,
                                                  byte[] encryptedKey, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo,
                                                  byte[] encryptedData) {
        super(HSMCmdCode.DECRYPT_GCM_WITH_ENCRYPTED_KEY);
        this.algorithmId = algorithmId;
        this.iv = iv;
        this.aad = aad;
        this.tag = tag;
        this.encryptedKey = encryptedKey;
        this.protectKeyInfo = protectKeyInfo;
        this.encryptedData = encryptedData;

        // One int for algorithmId, then four arrays, the fixed protection block and the
        // ciphertext. Moving any of these without moving the matching write in encode would put
        // the precomputed length out of step with the bytes written.
        calcAddInt();
        calcAddBytes(iv);
        calcAddBytes(aad);
        calcAddBytes(tag);
        calcAddBytes(encryptedKey);
        calcAddProtectKeyInfo();
        calcAddBytes(encryptedData);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algorithmId);
        writeBytes(iv);
        writeBytes(aad);
        writeBytes(tag);
        writeBytes(encryptedKey);
        // Written between encryptedKey and encryptedData; a null protectKeyInfo is written as a
        // default block.
        writeProtectKeyInfo(protectKeyInfo);
        writeBytes(encryptedData);
    }

    @Override
    public void recordLog(Logger log) {
        super.recordLog(log);
        log.fine("=> algorithmId=" + Integer.toHexString(algorithmId));
        log.fine("=> iv=" + BytesUtil.bytes2hex(iv));
        log.fine("=> aad=" + BytesUtil.bytes2hex(aad));
        log.fine("=> tag=" + BytesUtil.bytes2hex(tag));
        log.fine("=> encryptedKey=" + BytesUtil.bytes2hex(encryptedKey));
        recordProtectKeyInfo(log, protectKeyInfo);
        log.fine("=> encryptedData=" + BytesUtil.bytes2hex(encryptedData));
    }

}
