/*
 * Relative request paths for three token endpoints, each starting with a slash.
 */
package com.quatetix.sdk.common.constant;

public class TokenRequestApiConstant {
    public static final String APP_TOKEN_URL = "/ccsp/auth/app/v1/token";
    public static final String AKSK_TOKEN_URL = "/ccsp/auth/hwaksk/v1/token";
    public static final String GAYS_TOKEN_URL = "/ccsp/auth/hwaksk/v1/certToken";
}
