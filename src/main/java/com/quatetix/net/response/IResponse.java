package com.quatetix.net.response;

import com.quatetix.net.log.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A device answer: decode reads it from the socket stream, the getters give its header fields and
 * up to three data fields.
 */
public interface IResponse {

	void decode(InputStream inputStream) throws IOException;

	void decode(byte[] pData);

	int getTotalLength();

	int getResponseCode();

	boolean isSuccess();

	byte[] getResponseData();

	byte[] getResponseData2();

	byte[] getResponseData3();

	int getTaskSN();

	String getErrorInfo();

	void recordLog(Logger logger);

	List<byte[]> toList();
}
