package com.quatetix.sdk.core.request;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok builds accessors, equals, hashCode and toString over every field, so toString output
 * includes ak, sk, userPwd, priKeyGaBase64, iamAk and iamSk. sslSocketType is a String ("0", "1"
 * or "2") and defaults to one-way. tokenType defaults to 1, the self-built IAM. cpcsTokenUri keeps
 * its {project_id} placeholder unfilled.
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class BaseConfig {

    // 获取哪一个iam 1-自建iam 2-华为iam
    private Integer tokenType = 1;
    // 获取Token的IP
    private String tokenIp;
    // 获取Token端口
    private Integer tokenPort;
    // 获取Token的AK
    private String ak;
    // 获取Token的SK
    private String sk;
    // 用户名
    private String userName;
    // 用户密码
    private String userPwd;
    // 密评公钥证书（Base64得密文或者明文）
    private String pubCertGaBase64;
    // 密评私钥（Base64得密文或者明文）
    private String priKeyGaBase64;
    // 密码服务IP
    private String encServiceIp;
    // 密码服务PORT
    private Integer encServicePort;
    // 验签服务IP
    private String svsServiceIp;
    // 验签服务PORT
    private Integer svsServicePort;
    // 时间戳服务IP
    private String tsaServiceIp;
    // 时间戳服务PORT
    private Integer tsaServicePort;
    // 辅助服务IP
    private String secauthServiceIp;
    // 辅助服务PORT
    private Integer secauthServicePort;
    // ssl类型 0不使用双向认证 1代表单向 2代表双向
    private String sslSocketType = "1";
    // 定时更新之间周期 分钟为单位
    private Integer tokenTaskCycle = 5;

    // ------------------------华为iam独立配置------------------------
    // 华为iam获取token域名
    private String iamDomain;
    // 华为iam的AK
    private String iamAk;
    // 华为iam的SK
    private String iamSk;
    // 华为iam的租户名
    private String iamTenantName;
    // 华为iam的服务部署的域名
    private String cpcsDomain;

    // Get Token接口 Uri
    private String iamTokenUri = "/v3.0/OS-AUTH/accesskey/tokens";
    // Get Token接口 Uri
    private String cpcsTokenUri = "/v1/{project_id}/cpcs/tenant/token";
    // IAM请求头token字段
    private String iamTokenHeader = "X-Subject-Token";
    // CPCS请求头token字段
    private String cpcsTokenHeader = "X-Cpcs-Token";
    // CPCS请求头url字段
    private String xCpcsUrlHeader = "X-Cpcs-Url";
}
