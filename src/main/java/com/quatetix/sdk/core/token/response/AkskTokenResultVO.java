/*
 * Holds the access token returned inside a successful AK/SK token response.
 */
package com.quatetix.sdk.core.token.response;

/**
 * ak/sk token结果
 */
public class AkskTokenResultVO {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
