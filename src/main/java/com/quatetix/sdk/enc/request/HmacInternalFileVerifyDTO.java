/*
 * Adds an expected HMAC value to the file HMAC request, for checking against the value computed
 * over the file.
 */
package com.quatetix.sdk.enc.request;

/**
 * @description : 内部验证文件HMAC值
 */
public class HmacInternalFileVerifyDTO extends HmacInternalFileDTO {
    private byte[] hmacData;

    public byte[] getHmacData() {
        return hmacData;
    }

    public HmacInternalFileVerifyDTO setHmacData(byte[] hmacData) {
        this.hmacData = hmacData;
        return this;
    }
}
