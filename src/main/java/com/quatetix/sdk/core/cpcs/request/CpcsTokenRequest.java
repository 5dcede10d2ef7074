/*
 * Holds a tenant's AK and SK, fixed at construction, as the parameters of a CPCS token request.
 */
package com.quatetix.sdk.core.cpcs.request;

/**
 * CPCS获取token 请求参数(租户AK/SK)
 */
public class CpcsTokenRequest {

    private String ak;

    private String sk;

    public CpcsTokenRequest(String ak, String sk) {
        this.ak = ak;
        this.sk = sk;
    }

    public String getAk() {
        return ak;
    }

    public String getSk() {
        return sk;
    }
}
