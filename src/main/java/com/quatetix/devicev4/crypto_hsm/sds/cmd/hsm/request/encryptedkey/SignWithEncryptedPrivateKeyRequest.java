/*
 * Builds the request for the HSM command SIGN_WITH_ENCRYPTED_PRIVATE_KEY. It carries an algorithm
 * id, padding and hash modes, a salt length, an encrypted private key with its protection info,
 * and the data to sign. The constructor registers four ints, the key bytes, the protection info
 * and the data bytes. encode writes the fields in exactly that order after the base encoding, so
 * adding or moving a field means changing both places. recordLog prints the algorithm in hex and
 * the other ints in decimal.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class SignWithEncryptedPrivateKeyRequest extends AbstractEncryptedKeyRequest {

    private final int algorithmId;
    private final int paddingMode;
    private final int hashMode;
    /**
     * Always sent as its own int, whatever padding mode is chosen; this class gives it no default
     * or check.
     */
    private final int saltLength;
    private final byte[] encryptedPrivateKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final byte[] data;


    public SignWithEncryptedPrivateKeyRequest(int algorithmId, int paddingMode,
                                              int hashMode, int saltLength,
                                              byte[] encryptedPrivateKey,
                                              ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo,
                                              byte[] data) {
        super(HSMCmdCode.SIGN_WITH_ENCRYPTED_PRIVATE_KEY);

        this.algorithmId = algorithmId;
        this.paddingMode = paddingMode;
        this.hashMode = hashMode;
        this.saltLength = saltLength;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.protectKeyInfo = protectKeyInfo;
        this.data = data;

        // The four ints are algorithmId, paddingMode, hashMode and saltLength; they must stay in
        // this order to match encode.
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddBytes(encryptedPrivateKey);
        this.calcAddProtectKeyInfo();
        this.calcAddBytes(data);

    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algorithmId);
        writeInt(paddingMode);
        writeInt(hashMode);
        // saltLength is written as a plain int after hashMode, so a value of zero is sent
        // unchanged.
        writeInt(saltLength);
        writeBytes(encryptedPrivateKey);
        writeProtectKeyInfo(protectKeyInfo);
        // The data to sign is written last, after the key material and its protection info.
        writeBytes(data);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        // Only the algorithm id is logged in hex; padding mode, hash mode and salt length are
        // logged in decimal.
        logger.fine("=> algorithmId=" + Integer.toHexString(algorithmId));
        logger.fine("=> paddingMode=" + paddingMode);
        logger.fine("=> hashMode=" + hashMode);
        logger.fine("=> saltLength=" + saltLength);
        logger.fine("=> encryptedPrivateKey=" + BytesUtil.bytes2hex(encryptedPrivateKey));
        recordProtectKeyInfo(logger, protectKeyInfo);
        logger.fine("=> data=" + BytesUtil.bytes2hex(data));
    }

}
