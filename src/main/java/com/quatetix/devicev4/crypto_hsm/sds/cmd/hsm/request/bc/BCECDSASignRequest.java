/*
 * Packs an ECDSA signing request: key index, key usage, a zero flag and mode, then private key,
 * hash and PIN as byte arrays. The constructor sums their sizes, encode writes the same seven
 * fields in the same order after the base header, and recordLog masks the two secret arrays.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.bc;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class BCECDSASignRequest extends Request {

	private int keyIndex;
	private int keyUsage;
	/**
	 * No constructor argument sets this, so every request sends 0 here.
	 */
	private int flag = 0;
	private int mode;
	private byte[] privateKey;
	private byte[] hash;
	private byte[] pin;

	public BCECDSASignRequest(int keyIndex, int keyUsage, int mode,
			byte[] privateKey, byte[] hash, byte[] pin) {
		super(HSMCmdCode.BC_ECDSA_SIGN);
		this.keyIndex = keyIndex;
		this.keyUsage = keyUsage;
		this.mode = mode;
		this.privateKey = privateKey;
		this.hash = hash;
		this.pin = pin;
		// Four ints cover keyIndex, keyUsage, flag and mode; the three array sizes follow the
		// order encode uses.
		calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddBytes(privateKey);
        calcAddBytes(hash);
        calcAddBytes(pin);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(keyIndex);
		writeInt(keyUsage);
		writeInt(flag);
		writeInt(mode);
		writeBytes(privateKey);
		writeBytes(hash);
		writeBytes(pin);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);

		log.fine("=> keyIndex=" + keyIndex);
		// keyUsage is logged in hex, while the other ints are logged in decimal.
		log.fine("=> keyUsage=" + Integer.toHexString(keyUsage));
		log.fine("=> flag=" + flag);
		log.fine("=> mode=" + mode);
		// 私钥和PIN不写入日志
		log.fine("=> privateKey=" + (privateKey == null ? "null" : "***"));
		log.fine("=> hash=" + BytesUtil.bytes2hex(hash));
		log.fine("=> pin=" + (pin == null ? "null" : "***"));
	}

}
