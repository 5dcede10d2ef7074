/*
 * Holds the settings for the mixed-architecture login: the IAM domain and its user AK/SK and
 * tenant name, the tenant domain with its own AK/SK, the token URIs and header values for both IAM
 * and CPCS, and a separate CPCS URL header. It only stores values through plain getters and
 * setters. It has no checkNoneParam or signing method like the other configs, so every field is
 * kept exactly as set, null included.
 */
package com.quatetix.sdk.core.token.config;

/**
 *混合架构认证配置
 *
 */
public class CPCSAuthConfig extends BaseAuthConfig{

    /**
     * IAM域名
     */
    private String iamDomain;

    /**
     * IAM域用户Ak
     */
    private String iamAk;

    /**
     * IAM域用户Sk
     */
    private String iamSk;

    /**
     * IAM全局页面登录租户名称
     */
    private String iamTenantName;

    /**
     * 租户域名
     */
    private String cpcsDomain;

    /**
     * Defaults to 4, which sets this config apart from the others shown here: AkSkAuthConfig uses
     * 1, UsernameAuthConfig 2 and GaysAkSkAuthConfig 3. The setter can overwrite it with any
     * value, including null.
     */
    private Integer tokenType = 4;


    //租户AK
    private String ak;

    //租户SK
    private String sk;

    /**
     * IAM获取Token URI
     */
    private String iamTokenUri;

    /**
     * CPCS获取Token URI
     */
    private String cpcsTokenUri;

    /**
     * IAM获取Token Header
     */
    private String iamTokenHeader;

    /**
     * CPCS获取Token Header
     */
    private String cpcsTokenHeader;

    /**
     * cpcs header
     */
    private String xCpcsUrlHeader;

    /**
     * Every accessor below reads or writes its field directly, with no trimming or blank check.
     */
    public String getIamDomain() {
        return iamDomain;
    }

    public void setIamDomain(String iamDomain) {
        this.iamDomain = iamDomain;
    }

    public String getIamAk() {
        return iamAk;
    }

    public void setIamAk(String iamAk) {
        this.iamAk = iamAk;
    }

    public String getIamSk() {
        return iamSk;
    }

    public void setIamSk(String iamSk) {
        this.iamSk = iamSk;
    }

    public String getIamTenantName() {
        return iamTenantName;
    }

    public void setIamTenantName(String iamTenantName) {
        this.iamTenantName = iamTenantName;
    }

    public String getCpcsDomain() {
        return cpcsDomain;
    }

    public void setCpcsDomain(String cpcsDomain) {
        this.cpcsDomain = cpcsDomain;
    }

    public Integer getTokenType() {
        return tokenType;
    }

    public void setTokenType(Integer tokenType) {
        this.tokenType = tokenType;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getIamTokenUri() {
        return iamTokenUri;
    }

    public void setIamTokenUri(String iamTokenUri) {
        this.iamTokenUri = iamTokenUri;
    }

    public String getCpcsTokenUri() {
        return cpcsTokenUri;
    }

    public void setCpcsTokenUri(String cpcsTokenUri) {
        this.cpcsTokenUri = cpcsTokenUri;
    }

    public String getIamTokenHeader() {
        return iamTokenHeader;
    }

    public void setIamTokenHeader(String iamTokenHeader) {
        this.iamTokenHeader = iamTokenHeader;
    }

    public String getCpcsTokenHeader() {
        return cpcsTokenHeader;
    }

    public void setCpcsTokenHeader(String cpcsTokenHeader) {
        this.cpcsTokenHeader = cpcsTokenHeader;
    }

    /**
     * The accessor pair is named with a lowercase x after get/set, matching the field name
     * xCpcsUrlHeader as written.
     */
    public String getxCpcsUrlHeader() {
        return xCpcsUrlHeader;
    }

    public void setxCpcsUrlHeader(String xCpcsUrlHeader) {
        this.xCpcsUrlHeader = xCpcsUrlHeader;
    }
}
