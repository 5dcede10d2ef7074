package com.sdk.all.request;

import com.quatetix.sdk.enc.base.BaseCert;
import lombok.Data;

/**
 * 验签, 入参
 *
 */
@Data
public class BaseVerifyDTO extends BaseCert {

    /**
     * 待验证的签名数据
     */
    private String signData;
}
