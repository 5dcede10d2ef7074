/*
 * Decodes a reply whose body is raw bytes with no length prefix of its own. decode reads the
 * 12-byte header with the inherited readInt, then passes the rest of the frame, sized from
 * nTotalLength, through readLength into responseData. The commonCase setting from the base
 * constructor has no effect here.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.common;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetKeyStatusResponse extends Response {

    public GetKeyStatusResponse(int request) {
        super(request);
    }

    @Override
    public void decode(InputStream inputStream) throws IOException {
        nTotalLength = readInt(inputStream);
        nTaskSN = readInt(inputStream);
        nResponseCode = readInt(inputStream);

        if (nTotalLength > 12) {
            // The body size is what remains of the total after the header; for example, a total of
            // 20 gives 8 bytes, and a total of 12 or less leaves responseData null.
            responseData = readLength(inputStream, nTotalLength - 12);
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192 and throws IOException if the stream
     * ends first.
     */
    private byte[] readLength(InputStream inputStream, int length) throws IOException {
        int bufferSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        byte[] buffer = new byte[bufferSize];
        int leftLength = length;
        while (leftLength > 0) {
            int readLength = inputStream.read(buffer, 0, Math.min(leftLength, buffer.length));
            if (readLength == -1) {
                throw new IOException("Fail to read bytes data,already read " + (length - leftLength) + ",and left " + leftLength);
            }
            out.write(buffer, 0, readLength);
            leftLength = leftLength - readLength;
        }
        return out.toByteArray();
    }

}
