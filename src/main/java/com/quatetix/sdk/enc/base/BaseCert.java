package com.quatetix.sdk.enc.base;

import lombok.Getter;
import lombok.Setter;

/**
 * 证书信息
 */
@Getter
@Setter
public class BaseCert {
    /**
     * 证书(Base64)
     */
    private String cert;
    /**
     * 容器名称
     */
    private String containerName;
}
