/*
 * Decodes a reply whose body starts with a 4-byte count of the bytes that follow, then optional
 * result and pDataLen ints and an optional length-prefixed data block. decode fills the four
 * fields, and the getters and setters expose them directly; fields that are not read keep their
 * defaults of 0 or null.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class DecryptCipherGCMResponse extends Response {
    private int uiDataLength;//后面4字节表示response数据的剩余长度
    private int result;
    private int pDataLen;
    private byte[] pucData;
    public DecryptCipherGCMResponse(int request) {
        super(request);
    }

    @Override
    public void decode(InputStream inputStream) throws IOException {
        nTotalLength = readInt(inputStream);
        nTaskSN = readInt(inputStream);
        nResponseCode = readInt(inputStream);
        if (nTotalLength > 12) {
            uiDataLength = readInt(inputStream);
            // A count of at least 4 covers result, and at least 8 also covers pDataLen; for
            // example, a count of 8 reads both ints and a count of 4 reads only result.
            if (uiDataLength >= 4) {
                result = readInt(inputStream);
            }
            if (uiDataLength >= 8) {
                pDataLen = readInt(inputStream);
            }
            // pDataLen only decides whether a block follows; the block's size comes from the
            // prefix that readBytes reads, not from pDataLen.
            if (pDataLen > 0) {
                pucData = readBytes(inputStream);
            }
        }
    }

    public int getUiDataLength() {
        return uiDataLength;
    }

    public void setUiDataLength(int uiDataLength) {
        this.uiDataLength = uiDataLength;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getpDataLen() {
        return pDataLen;
    }

    public void setpDataLen(int pDataLen) {
        this.pDataLen = pDataLen;
    }

    public byte[] getPucData() {
        return pucData;
    }

    public void setPucData(byte[] pucData) {
        this.pucData = pucData;
    }

}
