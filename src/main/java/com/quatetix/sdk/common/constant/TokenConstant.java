/*
 * String constants for token requests: form field names, two signature algorithm names, the HTTP
 * method and a signature header name.
 */
package com.quatetix.sdk.common.constant;

public class TokenConstant {
    public static final String USER_NAME = "username";
    public static final String USER_PWD = "password";
    public static final String SIGN_ALGO = "HMAC-SM3";
    public static final String GAYS_SIGN_ALGO = "SM3WithSM2";
    public static final String HTTP_METHOD = "POST";
    public static final String TOKEN_SIGN_KEY = "X-SW-Signature";
}
