package com.quatetix.sdk.svs.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Describe 内部PKCS7验证签名 返回类
 */
@Data
@Accessors(chain = true)
public class InternalDecodeSignVO {

    /**
     * true 验证成功 false 验证失败
     */
    private boolean verifyResult;
}
