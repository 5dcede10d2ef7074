package com.sdk.all.response;

import lombok.Data;

/**
 * 验签, 实现类返回
 *
 */
@Data
public class BaseVerifyVO {
    /**
     * 验证结果 true:通过  false:未通过
     */
    private boolean verifyResult;
}
