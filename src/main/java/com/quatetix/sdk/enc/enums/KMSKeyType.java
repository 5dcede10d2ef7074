package com.quatetix.sdk.enc.enums;

import com.quatetix.sdk.common.exception.SDKException;

import java.util.Arrays;

/**
 * @ClassName KMSKeyType
 */
public enum KMSKeyType {
    /**
     * 密钥类型 - ZUC
     */
    ZUC("ZUC"),
    /**
     * 密钥类型 - RSA
     */
    RSA("RSA"),
    /**
     * 密钥类型 - SM2
     */
    SM2("SM2"),
    /**
     * 密钥类型 - ECDSA
     */
    ECDSA("ECDSA"),
    /**
     * 密钥类型 - SM9
     */
    SM9("SM9"),
    /**
     * 密钥类型 - AES密钥
     */
    AES("AES"),
    /**
     * 密钥类型 - 3DES密钥
     */
    DES_3("3DES"),
    /**
     * 密钥类型 - SM1密钥
     */
    SM1("SM1"),
    /**
     * 密钥类型 - SM4密钥
     */
    SM4("SM4"),
    /**
     * 密钥类型 - HMAC-SM3密钥
     */
    HMAC_SM3("HMAC_SM3"),
    /**
     * 密钥类型 - HMAC-SHA1密钥
     */
    HMAC_SHA1("HMAC_SHA1"),
    /**
     * 密钥类型 - HMAC-SHA224密钥
     */
    HMAC_SHA224("HMAC_SHA224"),
    /**
     * 密钥类型 - HMAC-SHA256密钥
     */
    HMAC_SHA256("HMAC_SHA256"),
    /**
     * 密钥类型 - HMAC-SHA384密钥
     */
    HMAC_SHA384("HMAC_SHA384"),
    /**
     * 密钥类型 - HMAC-SHA512密钥
     */
    HMAC_SHA512("HMAC_SHA512");

    /**
     * Matches the constant name except for DES_3, whose name is "3DES", since a Java identifier
     * cannot start with a digit.
     */
    private final String name;

    KMSKeyType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Compares against getName(), not name(), so "3DES" passes and "DES_3" throws. The match is
     * case-sensitive, and null throws.
     */
    public static void checkKeyType(String name) {
        boolean flag = Arrays.stream(KMSKeyType.values()).anyMatch(item -> item.getName().equals(name));
        if (!flag) {
            throw new SDKException("Unsupported keyType : " + name);
        }
    }
}
