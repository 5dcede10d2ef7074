package com.quatetix.sdk.otp.request;

import lombok.Data;

/**
 * 动态口令认证包参数
 */
@Data
public class AttestRequestData {

    /**
     * 用户名
     */
    private String userName;

    /**
     * 口令向量（密码向量）
     */
    private String commandWord;

    /**
     * 动态密码（短信/动态密码）
     */
    private String password;

    /**
     * 口令特征值来源，1（自外而内，由用户发送的口令确定）； 2（自内而外，由系统下发的口令确定）
     */
    private String wordSource = "1";

    /**
     * ocra验证类型：1（验证动态密码）
     */
    private String ocraVerifyType;

    /**
     * 策略
     */
    private String strategy;

    /**
     * token的唯一标识符
     */
    private String tokenName;

}
