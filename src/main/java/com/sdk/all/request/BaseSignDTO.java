package com.sdk.all.request;

import com.quatetix.sdk.enc.base.BaseKMS;
import lombok.Data;

/**
 * 签名, 入参
 *
 */
@Data
public class BaseSignDTO extends BaseKMS {

    /**
     * 容器名称
     */
    private String containerName;

    /**
     * 待签名的原数据
     */
    private String data;
}
