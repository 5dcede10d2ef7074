/*
 * Decodes a device reply from a stream. The reply starts with a 12-byte header of three ints
 * (total length, task serial number, response code), and the body layout depends on the command.
 * The base decode reads up to three length-prefixed byte blocks, or, for a fixed set of commands,
 * one int that it drops. Subclasses override decode and reuse readInt and readBytes for their own
 * layouts. The getters only hold values after decode has run, and isSuccess treats a response code
 * of zero as success.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response;

import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.net.response.IResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Response implements IResponse{

    protected Integer nTotalLength;
    protected Integer nTaskSN;
    protected Integer nResponseCode;//失败的错误码
    protected byte[] responseData;
    protected byte[] responseData2;
    protected byte[] responseData3;
    /**
     * True when the body is read as length-prefixed blocks; the constructor clears it for commands
     * whose body is a single int.
     */
    protected boolean commonCase = true;
    /**
     * The argument is the command code; only the six listed codes switch to the single-int body,
     * and any other code keeps commonCase true.
     */
    public Response(int request) {
        //这些命令的响应数据只有一个int值
        if(request == 524299 ||
                request == 524296 ||
                request == 524303 ||
                request == 524292 ||
                request == 524420 ||
                request == 524418){
            commonCase = false;
        }
    }

    @Override
    public void decode(InputStream inputStream) throws IOException {
        // nTotalLength counts these 12 header bytes as well, so a value of 12 means there is no
        // body.
        nTotalLength = readInt(inputStream);
        nTaskSN = readInt(inputStream);
        nResponseCode = readInt(inputStream);

        if(nTotalLength>12){
            if(commonCase){
                responseData = readBytes(inputStream);
                // Each block takes a 4-byte length prefix plus its data, so the header and the
                // first block use 16+responseData.length bytes; for example, a total of 48 with a
                // 32-byte block gives 48 > 48, which is false, and decoding stops there.
                if(nTotalLength>16+responseData.length){
                    responseData2 = readBytes(inputStream);
                    // The same test applies to a third block: with blocks of 32 and 16 bytes and a
                    // total of 68, 68 > 16+32+4+16 is false, so responseData3 stays null.
                    if(nTotalLength>16+responseData.length+4+responseData2.length){
                        responseData3 = readBytes(inputStream);
                    }
                }
            }else{
                // This int is read only to keep the stream aligned at the end of the frame; its
                // value is not kept.
                readInt(inputStream);
            }
        }
    }

    @Override
    public void decode(byte[] pData) {

    }

    @Override
    public int getTotalLength() {
        // Unboxes the Integer that decode sets, so calling this, getResponseCode, getTaskSN or
        // isSuccess before decode throws NullPointerException.
        return nTotalLength;
    }

    @Override
    public int getResponseCode() {
        return nResponseCode;
    }

    @Override
    public boolean isSuccess() {
        return nResponseCode == 0;
    }

    @Override
    public byte[] getResponseData() {
        return responseData;
    }

    @Override
    public byte[] getResponseData2() {
        return responseData2;
    }

    @Override
    public byte[] getResponseData3() {
        return responseData3;
    }

    @Override
    public int getTaskSN() {
        return nTaskSN;
    }

    @Override
    public String getErrorInfo() {
        return GBErrorCode_SDR.toErrorInfo(nResponseCode);
    }

    @Override
    public void recordLog(Logger logger) {
        logger.fine("=> nTotalLength="+nTotalLength);
        logger.fine("=> nTaskSN="+nTaskSN);
        logger.fine("=> nResponseCode="+Integer.toHexString(nResponseCode));
        if(responseData!=null){
            logger.fine("=> responseDataLength="+responseData.length);
            logger.fine("=> responseData="+BytesUtil.bytes2hex(responseData));
        }
        if(responseData2!=null){
            logger.fine("=> responseData2Length="+responseData2.length);
            logger.fine("=> responseData2="+BytesUtil.bytes2hex(responseData2));
        }
        if(responseData3!=null){
            logger.fine("=> responseData3Length="+responseData3.length);
            logger.fine("=> responseData3="+BytesUtil.bytes2hex(responseData3));
        }
    }

    @Override
    public List<byte[]> toList() {
        return new ArrayList<>();
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked for. It stops early only at
     * end of stream, and a count short of 4 then raises IOException instead of returning a partial
     * value.
     */
    public int readInt(InputStream inputStream) throws IOException {
        byte[] data = new byte[4];
        int i = 0;
        while (i < data.length){
            int n = inputStream.read(data, i, data.length - i);
            if(n == -1){
                break;
            }
            i = i + n;
        }
        if(i!=data.length){
            throw new IOException("Fail to read int data,except "+data.length+",but read "+i);
        }
        return BytesUtil.bytes2int(data);
    }

    /**
     * Reads a 4-byte length prefix and then exactly that many bytes. A zero length returns an
     * empty array without reading further, and a negative length is rejected.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        int length = readInt(inputStream);
        if(length < 0){
            throw new IOException("Invalid bytes data length "+length);
        }
        // The copy buffer is capped at 8192 bytes, so a large declared length does not allocate
        // one array of that size up front; the output stream grows as data arrives.
        int bufferSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        byte[] buffer = new byte[bufferSize];

        int leftLength = length;
        int readLength =0;
        int readIndex = 0;
        while (leftLength > 0){
            readLength =inputStream.read(buffer,0,Math.min(leftLength, buffer.length));
            // Reaching end of stream before leftLength hits zero means the block is truncated; the
            // message reports how many bytes were read and how many remain.
            if(readLength == -1){
                throw new IOException("Fail to read bytes data,already read "+readIndex+",and left "+leftLength);
            }
            out.write(buffer, 0, readLength);
            readIndex = readIndex + readLength;
            leftLength = leftLength - readLength;
        }

        return out.toByteArray();
    }
    /**
     * Fills the caller's array completely, with no length prefix, reading straight into it at
     * readIndex, and returns the same array; an empty array returns at once.
     */
    public byte[] readBytes(InputStream inputStream,byte[] data) throws IOException {
        int leftLength = data.length;
        int readLength =0;
        int readIndex = 0;
        while (leftLength > 0){
            readLength =inputStream.read(data,readIndex,leftLength);
            if(readLength == -1){
                throw new IOException("Fail to read bytes data,already read "+readIndex+",and left "+leftLength);
            }
            readIndex = readIndex + readLength;
            leftLength = leftLength - readLength;
        }

        return data;
    }
}
