/*
 * Builds the request for the HSM command EXPORT_KEY_WITH_PUBLIC_KEY from a KEK index, an
 * asymmetric algorithm and key index, a public key and a padding mode. The constructor registers
 * these as int, int, int, bytes, int, the exact order in which encode writes them. recordLog
 * repeats them after the base class's lines.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class ExportKeyWithPublicKeyRequest extends AbstractEncryptedKeyRequest {

    private final int kekIndex;
    private final int asymmetricAlgorithm;
    private final int asymmetricKeyIndex;
    private final byte[] publicKey;
    private final int paddingMode;

    public ExportKeyWithPublicKeyRequest(int kekIndex, int asymmetricAlgorithm,
                                         int asymmetricKeyIndex, byte[] publicKey,
                                         int paddingMode) {
        super(HSMCmdCode.EXPORT_KEY_WITH_PUBLIC_KEY);
        this.kekIndex = kekIndex;
        this.asymmetricAlgorithm = asymmetricAlgorithm;
        this.asymmetricKeyIndex = asymmetricKeyIndex;
        // Kept by reference, so later edits by the caller to this array reach the encoded request.
        this.publicKey = publicKey;
        this.paddingMode = paddingMode;

        calcAddInt();
        calcAddInt();
        calcAddInt();
        // The public key is the only variable-length field; it sits between the three leading ints
        // and the trailing padding mode.
        calcAddBytes(publicKey);
        calcAddInt();

    }

    @Override
    public void encode() {
        super.encode();
        writeInt(kekIndex);
        writeInt(asymmetricAlgorithm);
        writeInt(asymmetricKeyIndex);
        writeBytes(publicKey);
        writeInt(paddingMode);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> kekIndex=" + kekIndex);
        // The algorithm is logged in hex; the index and padding mode are logged in decimal.
        logger.fine("=> asymmetricAlgorithm=" + Integer.toHexString(asymmetricAlgorithm));
        logger.fine("=> asymmetricKeyIndex=" + asymmetricKeyIndex);
        logger.fine("=> publicKey=" + BytesUtil.bytes2hex(publicKey));
        logger.fine("=> paddingMode=" + paddingMode);
    }

}
