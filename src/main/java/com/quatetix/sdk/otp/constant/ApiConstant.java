/*
 * Holds the relative request paths for the authentication service's version query and token
 * verification.
 */
package com.quatetix.sdk.otp.constant;

/**
 * 认证服务接口地址
 */
public class ApiConstant {

    public static final String INTERNAL_VERSION = "/secauth/version/get";
    public static final String INTERNAL_VERIFY = "/secauth/v3/verifyTokenSW";

    private ApiConstant() {
    }

}
