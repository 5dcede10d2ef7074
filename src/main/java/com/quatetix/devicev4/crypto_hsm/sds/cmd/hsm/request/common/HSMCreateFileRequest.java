/*
 * Sends the create-file command with a maximum length, a permission flag and a zero-terminated
 * copy of the file name. The constructor sizes these and encode writes them in that same order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 创建文件请求
 */
public class HSMCreateFileRequest extends Request {
	private int maxLength;
	/**
	 * 创建文件权限标志，默认为0
	 */
	private int permissionFlag = 0;
	private byte[] fileName;

	public HSMCreateFileRequest(int maxLength, int permissionFlag, byte[] fileName) {
		super(HSMCmdCode.HSM_CREATE_FILE);
		this.maxLength = maxLength;
		this.permissionFlag = permissionFlag;
		// The name must be non-null because its length is read here. A 3-byte name becomes a
		// 4-byte copy whose last byte is 0, since Java zero-fills new arrays. This copy, not the
		// caller's array, is what gets sized, sent and logged.
		this.fileName = new byte[fileName.length + 1];// 末尾多留一个0字节
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);

		calcAddInt();
		calcAddInt();
		calcAddBytes(this.fileName);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(maxLength);
		writeInt(permissionFlag);
		writeBytes(fileName);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> maxLength=" + maxLength);
		log.fine("=> permissionFlag=" + Integer.toHexString(permissionFlag));
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
	}
}
