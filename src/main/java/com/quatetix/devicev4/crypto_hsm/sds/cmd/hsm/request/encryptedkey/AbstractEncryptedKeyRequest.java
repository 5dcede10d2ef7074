/*
 * Base for requests that carry a protection-key block. Its three helpers work together: one adds
 * the block's fixed size to nTotalLength in the constructor, one emits the block during encode,
 * and one traces it. The block is six ints followed by a raw IV, so its size never depends on the
 * values it holds.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public abstract class AbstractEncryptedKeyRequest extends Request {

	public AbstractEncryptedKeyRequest(int nCommand) {
		super(nCommand);
	}

	/**
	 * The fixed size is 6 x 4 + 16 = 40 bytes. It is counted whether or not a ProtectKeyInfo is
	 * later passed to writeProtectKeyInfo.
	 */
	public void calcAddProtectKeyInfo() {
		nTotalLength += 4; // EncryptKeyType
		nTotalLength += 4; // EncryptKeyIndex
		nTotalLength += 4; // EncryptMode
		nTotalLength += 4; // EncryptAlgorithmId
		nTotalLength += 4; // EncryptPaddingMode
		nTotalLength += 4; // EncryptIvLen
		nTotalLength += 16; // EncryptIv
	}

	public void writeProtectKeyInfo(ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo) {
		// A null block is replaced by a default ProtectKeyInfo, so its fields are still written in
		// the place that was sized.
		if (protectKeyInfo == null) {
			protectKeyInfo = new ISDSCrypto019EncryptedKey.ProtectKeyInfo();
		}
		writeInt(protectKeyInfo.getEncryptKeyType());
		writeInt(protectKeyInfo.getEncryptKeyIndex());
		writeInt(protectKeyInfo.getEncryptMode());

		writeInt(protectKeyInfo.getEncryptAlgorithmId());
		writeInt(protectKeyInfo.getEncryptPaddingMode());

		writeInt(protectKeyInfo.getEncryptIvLen());
		// The IV is written without a length field, which matches the fixed 16 bytes reserved for
		// it in calcAddProtectKeyInfo.
		writeBytesNoLength(protectKeyInfo.getEncryptIv());
	}

	public void recordProtectKeyInfo(Logger log, ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo) {
		if (protectKeyInfo == null) {
			log.fine("=> protectKeyInfo = null");
		} else {
			log.fine("=> protectKeyInfo {");
			log.fine("                   EncryptKeyType=" + protectKeyInfo.getEncryptKeyType());
			log.fine("                   EncryptKeyIndex=" + protectKeyInfo.getEncryptKeyIndex());
			log.fine("                   EncryptMode=" + protectKeyInfo.getEncryptMode());

			log.fine("                   EncryptAlgorithmId=" + Integer.toHexString(protectKeyInfo.getEncryptAlgorithmId()));
			log.fine("                   EncryptPaddingMode=" + protectKeyInfo.getEncryptPaddingMode());

			log.fine("                   EncryptIvLen=" + protectKeyInfo.getEncryptIvLen());
			log.fine("                   EncryptIv=" + BytesUtil.bytes2hex(protectKeyInfo.getEncryptIv()));
			log.fine("}");
		}
	}
}
