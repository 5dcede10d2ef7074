package com.sdk.all.response;

import lombok.Data;

/**
 * 签名结果
 *
 */
@Data
public class BaseSignVO {
    /**
     * 已签名的原数据
     */
    private String signedData;
}
