package com.quatetix.sdk.core.token.config;

import com.quatetix.sdk.common.exception.SDKException;
import org.apache.commons.lang3.StringUtils;

/***
 * 用户名密码认证信息
 *
 */
public class UsernameAuthConfig extends BaseAuthConfig {
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String userPwd;

    /**
     * Defaults to 2. The AK/SK, Gays and CPCS configs use 1, 3 and 4.
     */
    private Integer tokenType = 2;

    /**
     * 校验参数是否为空
     */
    public void checkNoneParam() {
        if (StringUtils.isBlank(getIp())) {
            throw new SDKException("地址不能为空");
        }
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(userPwd)) {
            throw new SDKException("账号密码不能为空");
        }
        // Called only for its check, so it throws here unless userName splits into exactly two
        // parts on "@".
        getTenantAppCode();
    }

    /**
     * 返回tenantCode
     */
    public String getTenantCode() {
        // Re-parses userName on every call, so a later setUserName is reflected and an invalid
        // name throws here too.
        return getTenantAppCode()[0];
    }

    /**
     * 返回appCode
     */
    public String getAppCode() {
        return getTenantAppCode()[1];
    }

    /**
     * 返回tenantCode And AppCode，用户名格式为 tenantCode@appCode
     */
    public String[] getTenantAppCode() {
        if (StringUtils.isBlank(userName)) {
            throw new SDKException("用户名不可为空");
        }
        // Trimmed, then split on "@". For example, " t1@app1 " gives [t1, app1]. "t1@app1@x" gives
        // three parts, and "t1@" gives one because trailing empty strings are dropped; both are
        // rejected.
        String[] tenantApp = userName.trim().split("@");
        if (tenantApp.length != 2) {
            throw new SDKException("用户名传参错误");
        }
        return tenantApp;
    }

    /**
     * Getter method for property <tt>userName</tt>.
     *
     * @return property value of userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Setter method for property <tt>userName</tt>.
     *
     * @param userName value to be assigned to property userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Getter method for property <tt>userPwd</tt>.
     *
     * @return property value of userPwd
     */
    public String getUserPwd() {
        return userPwd;
    }

    /**
     * Setter method for property <tt>userPwd</tt>.
     *
     * @param userPwd value to be assigned to property userPwd
     */
    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /**
     * Getter method for property <tt>tokenType</tt>.
     *
     * @return property value of tokenType
     */
    public Integer getTokenType() {
        return tokenType;
    }

    /**
     * Setter method for property <tt>tokenType</tt>.
     *
     * @param tokenType value to be assigned to property tokenType
     */
    public void setTokenType(Integer tokenType) {
        this.tokenType = tokenType;
    }
}
