/*
 * Decodes a reply that carries a key index and an algorithm identifier after the 12-byte header.
 * Both ints are read only when the total length exceeds 12; otherwise they stay 0, and the setters
 * let either value be replaced after decoding.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class GetIndexByLabelResponse extends Response {

    private int unKeyIndex = 0; //< 返回的密钥索引号
    private int unAlgID = 0; //< 返回的密钥对应算法表示
    public GetIndexByLabelResponse(int request) {
        super(request);
    }

    @Override
    public void decode(InputStream inputStream) throws IOException {
        nTotalLength = readInt(inputStream);
        nTaskSN = readInt(inputStream);
        nResponseCode = readInt(inputStream);

        if (nTotalLength > 12) {
            // Read in fixed order, index then algorithm; a body shorter than 8 bytes makes readInt
            // throw IOException.
            unKeyIndex = readInt(inputStream);
            unAlgID = readInt(inputStream);
        }
    }

    public int getUnKeyIndex() {
        return unKeyIndex;
    }

    public void setUnKeyIndex(int unKeyIndex) {
        this.unKeyIndex = unKeyIndex;
    }

    public int getUnAlgID() {
        return unAlgID;
    }

    public void setUnAlgID(int unAlgID) {
        this.unAlgID = unAlgID;
    }
}
