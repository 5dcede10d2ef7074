/*
 * Username token response, whose Lombok-generated accessors expose the success flag, code, message
 * and token data.
 */
package com.quatetix.sdk.core.token.response;

import lombok.Data;

/**
 * 用户名密码获取token
 */
@Data
public class UsernameTokenVO {

    private boolean success;

    private String code;

    private String message;

    private AkskTokenResultVO data;
}
