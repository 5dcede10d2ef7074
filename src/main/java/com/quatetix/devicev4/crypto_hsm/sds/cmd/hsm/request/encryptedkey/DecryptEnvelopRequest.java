/*
 * Carries what the envelope-decryption command needs: the asymmetric algorithm and key index, the
 * private key bytes with their protection-key block and padding mode, then the symmetric
 * algorithm, padding mode and IV, and finally the encrypted KEK and the ciphertext. The
 * constructor sizes each field in the exact order encode writes it, and recordLog masks the
 * private key.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey;

import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 解密信封数据
 *
 */
public class DecryptEnvelopRequest extends AbstractEncryptedKeyRequest {
	/**
	 * 非对称加密算法ID
	 */
	private final int asymmetricAlgorithm;
	private final int asymmetricKeyIndex;
	private final byte[] privateKey;
	private final ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo;
	private final int asymmetricPaddingMode;
	/**
	 * 对称加密算法ID
	 */
	private final int symmetricAlgorithmId;
	private final int symmetricPaddingMode;
	private final byte[] iv;
	/**
	 * 非对称密钥加密的KEK
	 */
	private final byte[] encryptedKEK;
	/**
	 * 对称密钥加密的密文数据
	 */
	private final byte[] encryptedData;

	public DecryptEnvelopRequest(int asymmetricAlgorithm, int asymmetricKeyIndex, byte[] privateKey,
			ISDSCrypto019EncryptedKey.ProtectKeyInfo protectKeyInfo, int asymmetricPaddingMode, int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv,
			byte[] encryptedKEK, byte[] encryptedData) {
		super(HSMCmdCode.DECRYPT_ENVELOP);
		this.asymmetricAlgorithm = asymmetricAlgorithm;
		this.asymmetricKeyIndex = asymmetricKeyIndex;
		this.privateKey = privateKey;
		this.protectKeyInfo = protectKeyInfo;
		this.asymmetricPaddingMode = asymmetricPaddingMode;
		this.symmetricAlgorithmId = symmetricAlgorithmId;
		this.symmetricPaddingMode = symmetricPaddingMode;
		this.iv = iv;
		this.encryptedKEK = encryptedKEK;
		this.encryptedData = encryptedData;

		// Sizing mirrors encode: two ints, privateKey, the 40-byte protection block, three ints
		// for the asymmetric padding mode, symmetric algorithm and symmetric padding mode, then
		// iv, encryptedKEK and encryptedData.
		calcAddInt();
		calcAddInt();
		calcAddBytes(privateKey);
		// Counted as a fixed 40 bytes even when protectKeyInfo is null, because
		// writeProtectKeyInfo then writes a default block in its place.
		calcAddProtectKeyInfo();
		calcAddInt();
		calcAddInt();
		calcAddInt();
		calcAddBytes(iv);
		calcAddBytes(encryptedKEK);
		calcAddBytes(encryptedData);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(asymmetricAlgorithm);
		writeInt(asymmetricKeyIndex);
		writeBytes(privateKey);
		// The block sits between privateKey and asymmetricPaddingMode, the same position where it
		// was counted in the constructor.
		writeProtectKeyInfo(protectKeyInfo);
		writeInt(asymmetricPaddingMode);
		writeInt(symmetricAlgorithmId);
		writeInt(symmetricPaddingMode);
		writeBytes(iv);
		writeBytes(encryptedKEK);
		writeBytes(encryptedData);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> asymmetricAlgorithm=" + Integer.toHexString(asymmetricAlgorithm));
		log.fine("=> asymmetricKeyIndex=" + asymmetricKeyIndex);
		// The private key is shown only as null or ***, while the KEK and the ciphertext are
		// printed in hex.
		log.fine("=> privateKey=" + (privateKey == null ? "null" : "***"));
		recordProtectKeyInfo(log, protectKeyInfo);
		log.fine("=> asymmetricPaddingMode=" + asymmetricPaddingMode);
		log.fine("=> symmetricAlgorithmId=" + Integer.toHexString(symmetricAlgorithmId));
		log.fine("=> symmetricPaddingMode=" + symmetricPaddingMode);
		log.fine("=> iv=" + BytesUtil.bytes2hex(iv));
		log.fine("=> encryptedKEK=" + BytesUtil.bytes2hex(encryptedKEK));
		log.fine("=> encryptedData=" + BytesUtil.bytes2hex(encryptedData));
	}

}
