/*
 * Sends the delete-file command, whose only payload is the file name copied with one trailing zero
 * byte; the constructor sizes it and encode writes it.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

public class HSMDeleteFileRequest extends Request {

	private byte[] fileName;

	public HSMDeleteFileRequest(byte[] fileName) {
		super(HSMCmdCode.HSM_DELETE_FILE);
		// A null name throws NullPointerException here; the extra element stays 0 from array
		// initialisation.
		this.fileName = new byte[fileName.length + 1];// 末尾多留一个0字节
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);
		calcAddBytes(this.fileName);
	}

	@Override
	public void encode() {
		super.encode();
		writeBytes(fileName);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
	}
}
