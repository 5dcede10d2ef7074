/*
 * Sends the write-file command with a start offset, a zero-terminated copy of the file name and
 * the data bytes. The constructor sizes one int and two arrays, and encode writes them in that
 * same order after the base header.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 写入文件请求
 *
 */
public class HSMWriteFileRequest extends Request {

	/**
	 * 相对于文件开头的写入位置
	 */
	private int startPosition;
	private byte[] fileName;
	private byte[] data;

	public HSMWriteFileRequest(int startPosition, byte[] fileName, byte[] data) {
		super(HSMCmdCode.HSM_WRITE_FILE);
		this.startPosition = startPosition;
		this.fileName = new byte[fileName.length + 1];// 末尾多留一个0字节
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);
		// The data array is stored as given, while the name is copied with a terminator.
		this.data = data;

		calcAddInt();
		calcAddBytes(this.fileName);
		calcAddBytes(data);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(startPosition);
		writeBytes(fileName);
		writeBytes(data);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> startPosition=" + startPosition);
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
		log.fine("=> data=" + BytesUtil.bytes2hex(data));
	}
}
