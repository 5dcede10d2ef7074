/*
 * Carries a key index, a mode and a key-path byte array to the HSM command that returns an ECDSA
 * public key; the constructor sizes them, encode writes them after the base header, and recordLog
 * traces them.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.bc;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class BCBipGetECDSAPubKeyRequestEx extends Request {

	private int keyIndex;
	private int mod;
	private byte[] keyPath;

	public BCBipGetECDSAPubKeyRequestEx(int keyIndex, int mod, byte[] keyPath) {
		super(HSMCmdCode.BC_BIP_GET_ECDSA_PUBLIC_KEY_EX);
		this.keyIndex = keyIndex;
		this.mod = mod;
		this.keyPath = keyPath;
		// Two ints and then one array, in the same writeInt, writeInt, writeBytes order as encode,
		// so the precomputed length matches what is written.
		calcAddInt();
        calcAddInt();
        calcAddBytes(keyPath);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(keyIndex);
		writeInt(mod);
		writeBytes(keyPath);
	}
	
	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);

		log.fine("=> keyIndex=" + keyIndex);
		log.fine("=> mod=" + mod);
		log.fine("=> keyPath=" + BytesUtil.bytes2hex(keyPath));
	}

}
