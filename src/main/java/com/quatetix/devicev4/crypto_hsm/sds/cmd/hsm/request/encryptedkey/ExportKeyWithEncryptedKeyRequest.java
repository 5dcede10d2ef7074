/*
 * Builds the request for the HSM command EXPORT_KEY_WITH_ENCRYPTED_KEY. It carries a KEK index and
 * encrypted KEK, an asymmetric algorithm, key index, encrypted private key and its protection
 * info, and then padding, symmetric algorithm and IV settings. The constructor keeps every value
 * and registers all ten fields with the base class's calcAdd methods. It uses the same order and
 * kinds that encode later writes, so the two sequences must be edited together. recordLog prints
 * the same fields after the base class's entries.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class ExportKeyWithEncryptedKeyRequest extends AbstractEncryptedKeyRequest {

    private final int kekIndex;
    private final byte[] encryptedKek;
    private final int asymmetricAlgorithm;
    private final int asymmetricKeyIndex;
    private final byte[] encryptedPrivateKey;
    private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;

    private final int paddingMode;
    private final int symmetricAlgorithmId;
    private final int symmetricPaddingMode;
    private final byte[] iv;

    public ExportKeyWithEncryptedKeyRequest(int kekIndex, byte[] encryptedKek,
                                            int asymmetricAlgorithm,
                                            int asymmetricKeyIndex, byte[] encryptedPrivateKey, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo,
                                            int paddingMode,
                                            int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv) {
        super(HSMCmdCode.EXPORT_KEY_WITH_ENCRYPTED_KEY);

        this.kekIndex = kekIndex;
        // The arrays are stored by reference, not copied, so a caller changing them before encode
        // changes what is written.
        this.encryptedKek = encryptedKek;
        this.asymmetricAlgorithm = asymmetricAlgorithm;
        this.asymmetricKeyIndex = asymmetricKeyIndex;
        this.encryptedPrivateKey = encryptedPrivateKey;
        this.protectKeyInfo = protectKeyInfo;
        this.paddingMode = paddingMode;
        this.symmetricAlgorithmId = symmetricAlgorithmId;
        this.symmetricPaddingMode = symmetricPaddingMode;
        this.iv = iv;


        // Registration runs int, bytes, int, int, bytes, protect info, int, int, int, bytes,
        // matching encode field by field. The byte arrays are passed here, so they must already
        // hold their final contents when the object is constructed.
        calcAddInt();
        calcAddBytes(encryptedKek);
        calcAddInt();
        calcAddInt();
        calcAddBytes(encryptedPrivateKey);
        calcAddProtectKeyInfo();
        calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddBytes(iv);


    }

    @Override
    public void encode() {
        // Base encoding runs first; the fields are then appended in constructor order, not in
        // field-declaration order.
        super.encode();
        writeInt(kekIndex);
        writeBytes(encryptedKek);
        writeInt(asymmetricAlgorithm);
        writeInt(asymmetricKeyIndex);
        writeBytes(encryptedPrivateKey);
        // Only the protection info goes through a dedicated writer; every other field is a plain
        // int or byte array.
        writeProtectKeyInfo(protectKeyInfo);
        writeInt(paddingMode);
        writeInt(symmetricAlgorithmId);
        writeInt(symmetricPaddingMode);
        writeBytes(iv);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);
        logger.fine("=> kekIndex=" + kekIndex);
        logger.fine("=> encryptedKek=" + BytesUtil.bytes2hex(encryptedKek));
        // Algorithm identifiers are printed in hex, while indexes and modes are printed in
        // decimal.
        logger.fine("=> asymmetricAlgorithm=" + Integer.toHexString(asymmetricAlgorithm));
        logger.fine("=> asymmetricKeyIndex=" + asymmetricKeyIndex);
        logger.fine("=> encryptedPrivateKey=" + BytesUtil.bytes2hex(encryptedPrivateKey));
        recordProtectKeyInfo(logger, protectKeyInfo);
        logger.fine("=> paddingMode=" + paddingMode);
        logger.fine("=> symmetricAlgorithmId=" + symmetricAlgorithmId);
        logger.fine("=> symmetricPaddingMode=" + symmetricPaddingMode);
        // byte arrays are dumped through BytesUtil.bytes2hex, so the full encrypted material
        // appears at fine level.
        logger.fine("=> iv=" + BytesUtil.bytes2hex(iv));

    }

}
