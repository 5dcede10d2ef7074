/*
 * Builds a PKCS#7 sign request with chainable Lombok setters. keyUsage defaults to "SIGN" and
 * hashAlgorithm to "SM3" unless set, and toString yields JSON.
 */
package com.quatetix.sdk.svs.request;

import com.quatetix.sdk.common.util.JSONUtil;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Describe 内部PKCS7签名 请求类
 */
@Data
@Accessors(chain = true)
public class InternalEncodeSignDTO {
    /**
     * Names the container whose key signs; nothing here checks it.
     */
    private String containerName;
    /**
     * 签名SIGN
     */
    private String keyUsage = "SIGN";
    private String hashAlgorithm = "SM3";
    /**
     * 原文
     */
    private String data;
    /**
     * DETACHED: 签名不带原文; 为空时带原文
     */
    private String attach;

    @Override
    public String toString() {
        // The JSON form sent for the request, defaults included.
        return JSONUtil.toJSONString(this);
    }
}
