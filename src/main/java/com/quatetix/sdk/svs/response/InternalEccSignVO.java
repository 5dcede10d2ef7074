/*
 * Holds the Base64 SM2 signature from the internal sign endpoint. internalEccSignToUkey overwrites
 * it after converting its format.
 */
package com.quatetix.sdk.svs.response;

/**
 * @Describe 内部椭圆签名 返回类
 */
public class InternalEccSignVO {
    /**
     * SM2 签名值(ByBase64)
     */
    private String signature;

    public String getSignature() {
        return signature;
    }

    public InternalEccSignVO setSignature(String signature) {
        this.signature = signature;
        return this;
    }
}
