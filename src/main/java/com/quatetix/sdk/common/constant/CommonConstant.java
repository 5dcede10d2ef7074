/*
 * Shared constants: an authorization header name, URL scheme prefixes, and integer codes for two
 * token types and four customer identifiers. The codes are Integer objects, so compare them with
 * equals rather than ==.
 */
package com.quatetix.sdk.common.constant;

/**
 * 通用常量
 */
public class CommonConstant {

    public static final String X_SW_AUTH_Token = "X-SW-Authorization-Token";

    public static final String HTTPS_URL = "https://";

    public static final String HTTP_URL = "http://";
    /**
     * 密钥模式:AKSK=1
     */
    public static final Integer AKSK_TOKEN_TYPE = 1;
    /**
     * 用户模式: username+password =2
     */
    public static final Integer USERPWD_TOKEN_TYPE = 2;
    /**
     * 客户标识: 1
     */
    public static final Integer HWRH = 1;
    /**
     * 客户标识: 2
     */
    public static final Integer ZX = 2;
    /**
     * 客户标识: 3
     */
    public static final Integer GAYS = 3;
    /**
     * 客户标识: 4
     */
    public static final Integer CPCS = 4;

}
