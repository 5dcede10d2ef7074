/*
 * Holds the username and password for a token request, fixed at construction and serialized by
 * Jackson under TokenConstant's property names.
 */
package com.quatetix.sdk.core.token.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.quatetix.sdk.common.constant.TokenConstant;

/**
 * 用户名密码获取token 请求参数
 */
public class UsernameTokenReqParmamDTO {

    /**
     * Jackson writes this under the TokenConstant.USER_NAME name rather than the field name.
     */
    @JsonProperty(TokenConstant.USER_NAME)
    private String userName;

    @JsonProperty(TokenConstant.USER_PWD)
    private String userPwd;

    public UsernameTokenReqParmamDTO(String userName, String userPwd) {
        this.userName = userName;
        this.userPwd = userPwd;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPwd() {
        return userPwd;
    }
}
