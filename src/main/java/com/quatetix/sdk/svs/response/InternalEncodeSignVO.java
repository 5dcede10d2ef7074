package com.quatetix.sdk.svs.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Describe 内部PKCS7签名 返回类
 */
@Data
@Accessors(chain = true)
public class InternalEncodeSignVO {
    /**
     * SM2签名值(ByBase64)
     */
    private String signedData;

}
