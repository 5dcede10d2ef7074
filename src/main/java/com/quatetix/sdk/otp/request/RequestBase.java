package com.quatetix.sdk.otp.request;

import lombok.Data;

/**
 * 认证服务请求对象
 */
@Data
public class RequestBase<T> {
    /**
     * 请求ID
     */
    private String requestId;
    /**
     * 请求数据
     */
    private T data;
}
