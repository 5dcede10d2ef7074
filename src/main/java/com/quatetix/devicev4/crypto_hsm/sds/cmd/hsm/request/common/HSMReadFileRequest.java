/*
 * Sends the read-file command: a start offset, the number of bytes to read and a zero-terminated
 * copy of the file name. The constructor sizes two ints and the padded name, encode writes them in
 * that order after the base header, and recordLog traces all three.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 读取文件请求
 */
public class HSMReadFileRequest extends Request {

	/**
	 * 相对于文件开头的读取位置
	 */
	private int startPosition;
	/**
	 * 读取数据长度
	 */
	private int readLength;
	private byte[] fileName;

	public HSMReadFileRequest(int startPosition, int readLength, byte[] fileName) {
		super(HSMCmdCode.HSM_READ_FILE);
		this.startPosition = startPosition;
		this.readLength = readLength;
		// An empty name still yields a one-byte array that holds only the 0 terminator.
		this.fileName = new byte[fileName.length + 1];// 末尾多留一个0字节
		System.arraycopy(fileName, 0, this.fileName, 0, fileName.length);

		calcAddInt();
		calcAddInt();
		calcAddBytes(this.fileName);
	}

	@Override
	public void encode() {
		super.encode();
		writeInt(startPosition);
		writeInt(readLength);
		writeBytes(fileName);
	}

	@Override
	public void recordLog(Logger log) {
		super.recordLog(log);
		log.fine("=> startPosition=" + startPosition);
		log.fine("=> readLength=" + readLength);
		log.fine("=> fileName=" + BytesUtil.bytes2hex(fileName));
	}
}
