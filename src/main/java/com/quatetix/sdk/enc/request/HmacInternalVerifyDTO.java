/*
 * Extends the in-memory HMAC request with an expected HMAC value; in a chain, call setHmacData
 * before the inherited setters, because those return the parent type.
 */
package com.quatetix.sdk.enc.request;

/**
 * @description : 内部验证HMAC值
 */
public class HmacInternalVerifyDTO extends HmacInternalDTO {
    private byte[] hmacData;

    public byte[] getHmacData() {
        return hmacData;
    }

    public HmacInternalVerifyDTO setHmacData(byte[] hmacData) {
        this.hmacData = hmacData;
        return this;
    }
}
