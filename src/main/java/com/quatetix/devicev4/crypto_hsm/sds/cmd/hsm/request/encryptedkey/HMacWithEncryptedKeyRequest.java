/*
 * Builds the request for the HSM command HMAC_WITH_ENCRYPTED_KEY. It carries a hash algorithm id,
 * an encrypted key with its protection info, and the data to authenticate. The constructor
 * registers int, bytes, protection info, bytes, and encode writes the same four fields in the same
 * order after the base encoding. recordLog dumps both arrays as hex.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class HMacWithEncryptedKeyRequest extends AbstractEncryptedKeyRequest {

    private final int hashAlgorithmId;
    private final byte[] encryptedKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] data;

    public HMacWithEncryptedKeyRequest(int hashAlgorithmId, byte[] encryptedKey,
                                       ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo, byte[] data) {
        super(HSMCmdCode.HMAC_WITH_ENCRYPTED_KEY);

        this.hashAlgorithmId = hashAlgorithmId;
        this.encryptedKey = encryptedKey;
        this.protectKeyInfo = protectKeyInfo;
        this.data = data;

        this.calcAddInt();
        // Both arrays are passed to registration at construction, so their lengths at that moment
        // are the ones accounted for.
        this.calcAddBytes(encryptedKey);
        this.calcAddProtectKeyInfo();
        this.calcAddBytes(data);

    }

    @Override
    public void encode() {
        super.encode();
        writeInt(hashAlgorithmId);
        writeBytes(encryptedKey);
        writeProtectKeyInfo(protectKeyInfo);
        // The message data comes last, after the key and its protection info.
        writeBytes(data);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> hashAlgorithmId=" + Integer.toHexString(hashAlgorithmId));
        logger.fine("=> encryptedKey=" + BytesUtil.bytes2hex(encryptedKey));
        recordProtectKeyInfo(logger, protectKeyInfo);
        logger.fine("=> data=" + BytesUtil.bytes2hex(data));
    }

}
