/*
 * Packs an ECDSA verification request with the same four-int prefix as the signing request,
 * followed by the public key, hash and signature bytes. The constructor sums the sizes in write
 * order, encode emits the fields after the base header, and recordLog prints every array in hex
 * with nothing masked.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.bc;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class BCECDSAVerifyRequest extends Request {

	private int keyIndex;
	private int keyUsage;
	/**
	 * Fixed at 0, because no constructor argument sets it.
	 */
	private int flag = 0;
	private int mode;
	private byte[] publicKey;
	private byte[] hash;
	private byte[] signData;

	public BCECDSAVerifyRequest(int keyIndex, int keyUsage, int mode,
			byte[] publicKey, byte[] hash, byte[] signData) {
		super(HSMCmdCode.BC_ECDSA_VERIFY);
		this.keyIndex = keyIndex;
		this.keyUsage = keyUsage;
		this.mode = mode;
		this.publicKey = publicKey;
		this.hash = hash;
		this.signData = signData;
		// Sizing must stay in step with encode: four ints, then publicKey, hash and signData, in
		// that order.
		calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddBytes(publicKey);
        calcAddBytes(hash);
        calcAddBytes(signData);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(keyIndex);
		writeInt(keyUsage);
		writeInt(flag);
		writeInt(mode);
		writeBytes(publicKey);
		writeBytes(hash);
		writeBytes(signData);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);

		log.fine("=> keyIndex=" + keyIndex);
		log.fine("=> keyUsage=" + Integer.toHexString(keyUsage));
		log.fine("=> flag=" + flag);
		log.fine("=> mode=" + mode);
		log.fine("=> publicKey=" + BytesUtil.bytes2hex(publicKey));
		log.fine("=> hash=" + BytesUtil.bytes2hex(hash));
		log.fine("=> signData=" + BytesUtil.bytes2hex(signData));
	}

}
