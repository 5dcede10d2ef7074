/*
 * Holds a single nullable Integer key length for an SM2 key-pair request, rendered as JSON by
 * toString.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;

/**
 * @description : 产生sm2密钥对
 */
public class GenerateSm2KeyDTO {
    /**
     * 密钥长度
     */
    private Integer keyBits;

    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }

    public Integer getKeyBits() {
        return keyBits;
    }

    /**
     * Returns void rather than this, so it cannot be chained.
     */
    public void setKeyBits(Integer keyBits) {
        this.keyBits = keyBits;
    }
}
