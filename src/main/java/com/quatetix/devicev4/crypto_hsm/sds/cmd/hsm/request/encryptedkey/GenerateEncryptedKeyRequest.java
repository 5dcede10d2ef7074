/*
 * Builds the request for the HSM command GENERATE_ENCRYPTED_KEY from a key size in bits and
 * protection info. It registers and then writes one int followed by the protection info, and logs
 * both after the base class entries.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.net.log.logging.Logger;

public class GenerateEncryptedKeyRequest extends AbstractEncryptedKeyRequest {

    private final int keyBits;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;

    public GenerateEncryptedKeyRequest(int keyBits, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo) {
        super(HSMCmdCode.GENERATE_ENCRYPTED_KEY);

        this.keyBits = keyBits;
        this.protectKeyInfo = protectKeyInfo;

        // Registration order, one int and then the protection info, must match the write order in
        // encode.
        this.calcAddInt();
        this.calcAddProtectKeyInfo();

    }

    @Override
    public void encode() {
        super.encode();
        writeInt(keyBits);
        writeProtectKeyInfo(protectKeyInfo);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> keyBits=" + keyBits);
        recordProtectKeyInfo(logger, protectKeyInfo);
    }

}
