/*
 * Lists the supported HMAC algorithm names, and its helpers check or look up a name against them
 * and strip the prefix to get a JCE algorithm name.
 */
package com.quatetix.sdk.enc.enums;

import com.quatetix.sdk.common.exception.SDKException;

import java.util.Arrays;

/**
 * @ClassName HmacAlgEnum
 */
public enum HmacAlgEnum {
    SGD_SM3,
    SGD_SHA1,
    SGD_SHA224,
    SGD_SHA256,
    SGD_SHA384,
    SGD_SHA512,
    ;

    /**
     * Matches exact constant names, case-sensitive; null or "sgd_sm3" matches nothing and throws
     * SDKException.
     */
    public static void checkHmacAlg(String name) {
        boolean flag = Arrays.stream(HmacAlgEnum.values()).anyMatch(item -> item.name().equals(name));
        if (!flag) {
            throw new SDKException("Unsupported hmac alg : " + name);
        }
    }

    public static HmacAlgEnum getHmacAlgEnumByName(String name) {
        return Arrays.stream(HmacAlgEnum.values())
                .filter(value -> value.name().equals(name))
                .findAny()
                .orElseThrow(() -> new SDKException("HMAC algorithm types are not supported: " + name));
    }

    /**
     * Cuts the first four characters, the "SGD_" prefix, so "SGD_SM3" gives "SM3". The name is not
     * checked first, and a name under four characters throws StringIndexOutOfBoundsException.
     */
    public static String getJceHamcAlg(String name) {
        // name like "SGD_SHA224", return "SHA224"
        return name.substring(4);
    }
}
