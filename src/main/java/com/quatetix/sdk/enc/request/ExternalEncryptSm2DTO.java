/*
 * Holds the two strings for an SM2 encryption request, the data and a public key. It has chained
 * setters and a JSON form from JSONUtil, and unlike most request types here it does not extend
 * BaseKMS.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;

public class ExternalEncryptSm2DTO   {
    /**
     * 待加密数据
     */
    private String inData;
    /**
     * 公钥
     */
    private String publicKey;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public String getInData() {
        return inData;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Both setters return this, so a request can be built in one expression.
     */
    public ExternalEncryptSm2DTO setInData(String inData) {
        this.inData = inData;
        return this;
    }

    public ExternalEncryptSm2DTO setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }
}
