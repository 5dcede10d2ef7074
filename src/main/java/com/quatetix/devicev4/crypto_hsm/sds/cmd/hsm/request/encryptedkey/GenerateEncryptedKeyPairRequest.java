/*
 * Builds the request for the HSM command GENERATE_ENCRYPTED_KEY_PAIR. It carries an algorithm id,
 * a key size in bits, a curve type and the protection info for the generated key. The constructor
 * registers three ints followed by the protection info, and encode writes them in that order after
 * the base encoding. recordLog prints the algorithm and curve in hex and the bit count in decimal.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.net.log.logging.Logger;

public class GenerateEncryptedKeyPairRequest extends AbstractEncryptedKeyRequest {

    private final int algorithmId;
    private final int keyBits;
    private final int curveType;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;

    public GenerateEncryptedKeyPairRequest(int algorithmId, int keyBits, int curveType,
                                           ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo) {
        super(HSMCmdCode.GENERATE_ENCRYPTED_KEY_PAIR);

        this.algorithmId = algorithmId;
        this.keyBits = keyBits;
        this.curveType = curveType;
        this.protectKeyInfo = protectKeyInfo;

        // This sequence must stay in step with encode: three ints, then the protection info.
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddProtectKeyInfo();

    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algorithmId);
        writeInt(keyBits);
        writeInt(curveType);
        // Every field is written even when only one of keyBits or curveType fits the chosen
        // algorithm; nothing here checks or skips either of them.
        writeProtectKeyInfo(protectKeyInfo);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> algorithmId=" + Integer.toHexString(algorithmId));
        logger.fine("=> keyBits=" + keyBits);
        logger.fine("=> curveType=" + Integer.toHexString(curveType));
        recordProtectKeyInfo(logger, protectKeyInfo);
    }

}
