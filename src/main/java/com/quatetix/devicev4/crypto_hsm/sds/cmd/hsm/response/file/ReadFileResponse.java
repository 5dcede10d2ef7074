/*
 * Decodes a file-read reply and picks the body layout from the total length. Exactly 20 means two
 * ints, a code and a file size; more than 20 means a code followed by a length-prefixed block in
 * responseData; 12 means header only. Any other length raises IOException, and code and fileLength
 * stay -1 whenever they are not read.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.file;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class ReadFileResponse extends Response {
    private int code = -1;
    private int fileLength = -1;//文件大小
    public ReadFileResponse(int request) {
        super(request);
    }

    @Override
    public void decode(InputStream inputStream) throws IOException {
        nTotalLength = readInt(inputStream);
        nTaskSN = readInt(inputStream);
        nResponseCode = readInt(inputStream);

        // 20 is the 12 header bytes plus two 4-byte ints.
        if(nTotalLength == 20){
            code = readInt(inputStream);
            fileLength = readInt(inputStream);
        }else if(nTotalLength > 20){
            code = readInt(inputStream);
            responseData = readBytes(inputStream);
        }else if(nTotalLength == 12){
            //只有响应头，没有数据
        }else{
            throw new IOException("Invalid response length,must more than 20");
        }
    }

    public int getCode() {
        return code;
    }

    public int getFileLength() {
        return fileLength;
    }
}
