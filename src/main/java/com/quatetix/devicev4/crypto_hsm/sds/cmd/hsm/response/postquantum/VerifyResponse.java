/*
 * Decodes a verify reply and keeps only the header: when a body is present, its single int is read
 * and discarded so the stream ends at the frame boundary, and responseData stays null.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.postquantum;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class VerifyResponse extends Response {
    public VerifyResponse(int request) {
        super(request);
    }

    @Override
    public void decode(InputStream inputStream) throws IOException {
        nTotalLength = readInt(inputStream);
        nTaskSN = readInt(inputStream);
        nResponseCode = readInt(inputStream);

        if (nTotalLength > 12) {
            readInt(inputStream); //读取并丢弃返回值
        }
    }
}
