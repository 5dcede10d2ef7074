/*
 * Holds a single nullable Integer key length for a symmetric key request, rendered as JSON by
 * toString.
 */
package com.quatetix.sdk.enc.request;

import com.quatetix.sdk.common.util.JSONUtil;

/**
 * @description : 生成自定义长度的对称密钥
 */
public class GenerateSymmetricDTO {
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
     * Returns void rather than this; a null length is stored as given.
     */
    public void setKeyBits(Integer keyBits) {
        this.keyBits = keyBits;
    }
}
