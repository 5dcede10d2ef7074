/*
 * Builds a PKCS#7 verify request with Lombok accessors. chain = true makes each setter return
 * this, so calls can be chained; toString yields JSON.
 */
package com.quatetix.sdk.svs.request;

import com.quatetix.sdk.common.util.JSONUtil;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Describe 内部PKCS7验证签名 请求类
 */
@Data
@Accessors(chain = true)
public class InternalDecodeSignDTO {
    /**
     * PKCS7签名值(ByBase64)
     */
    private String p7SignedData;
    /**
     * DETACHED: 签名不带原文, data不可为空
     */
    private String attach;
    /**
     * 原文
     */
    private String data;

    /**
     * Serializes every field through JSONUtil, including the signature, attach mode and data.
     */
    @Override
    public String toString() {
        return JSONUtil.toJSONString(this);
    }
}
