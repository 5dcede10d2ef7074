/*
 * Builds the request for the HSM command IMPORT_KEY_WITH_PRIVATE_KEY. It carries a KEK index and
 * algorithm, an override flag, an asymmetric algorithm and key index, an encrypted private key
 * with protection info, a padding mode and an encrypted KEK. The constructor registers five ints,
 * bytes, protection info, an int and bytes. encode writes the fields in that same sequence, which
 * follows the constructor's parameter order. recordLog prints every field in encode order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class ImportKeyWithPrivateKeyRequest extends AbstractEncryptedKeyRequest {

    private final int kekIndex;
    private final int asymmetricAlgorithm;
    /**
     * Declared after asymmetricAlgorithm, but both the constructor and encode place kekAlgorithm
     * second, directly after kekIndex. The declaration order has no effect on the wire layout.
     */
    private final int kekAlgorithm;
    private final int override;
    private final int asymmetricKeyIndex;
    private final byte[] encryptedPrivateKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
    private final int paddingMode;
    private final byte[] encryptedKek;

    public ImportKeyWithPrivateKeyRequest(int kekIndex,
                                          int kekAlgorithm,
                                          int override,
                                          int asymmetricAlgorithm,
                                          int asymmetricKeyIndex,
                                          byte[] encryptedPrivateKey, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo,
                                          int paddingMode,
                                          byte[] encryptedKek) {
        super(HSMCmdCode.IMPORT_KEY_WITH_PRIVATE_KEY);

        this.kekIndex = kekIndex;
        this.kekAlgorithm = kekAlgorithm;
        this.override = override;
        this.asymmetricAlgorithm = asymmetricAlgorithm;
        this.asymmetricKeyIndex = asymmetricKeyIndex;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.protectKeyInfo = protectKeyInfo;
        this.paddingMode = paddingMode;
        this.encryptedKek = encryptedKek;

        // The five ints are kekIndex, kekAlgorithm, override, asymmetricAlgorithm and
        // asymmetricKeyIndex, in that order; the encrypted KEK is registered last, after
        // paddingMode.
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddInt();
        this.calcAddBytes(encryptedPrivateKey);
        this.calcAddProtectKeyInfo();
        this.calcAddInt();
        this.calcAddBytes(encryptedKek);
    }


    @Override
    public void encode() {
        super.encode();
        writeInt(kekIndex);
        writeInt(kekAlgorithm);
        // override is passed through as a raw int; no value range is checked here.
        writeInt(override);
        writeInt(asymmetricAlgorithm);
        writeInt(asymmetricKeyIndex);
        writeBytes(encryptedPrivateKey);
        writeProtectKeyInfo(protectKeyInfo);
        writeInt(paddingMode);
        // Unlike the export request, the encrypted KEK is written at the end rather than after the
        // KEK index.
        writeBytes(encryptedKek);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> kekIndex=" + kekIndex);
        // Both algorithm ids are logged in hex; override, indexes and padding mode are logged in
        // decimal.
        logger.fine("=> kekAlgorithm=" + Integer.toHexString(kekAlgorithm));
        logger.fine("=> override=" + override);
        logger.fine("=> asymmetricAlgorithm=" + Integer.toHexString(asymmetricAlgorithm));
        logger.fine("=> asymmetricKeyIndex=" + asymmetricKeyIndex);
        logger.fine("=> encryptedPrivateKey=" + BytesUtil.bytes2hex(encryptedPrivateKey));
        recordProtectKeyInfo(logger, protectKeyInfo);
        logger.fine("=> paddingMode=" + paddingMode);
        logger.fine("=> encryptedKek=" + BytesUtil.bytes2hex(encryptedKek));
    }

}
