/*
 * Maps the two accepted padding names to their JCE padding strings, such as PKCS7PADDING to
 * "PKCS7Padding".
 */
package com.quatetix.sdk.enc.enums;

import com.quatetix.sdk.common.exception.SDKException;

import java.util.Arrays;

public enum PaddingEnum {
    /**
     * padding - NoPadding
     */
    NOPADDING("NoPadding"),
    /**
     * padding - PKCS7Padding
     */
    PKCS7PADDING("PKCS7Padding");

    private final String jcePaddingName;

    PaddingEnum(String jcePaddingName) {
        this.jcePaddingName = jcePaddingName;
    }

    public String getJcePaddingName() {
        return this.jcePaddingName;
    }

    /**
     * Looks up by constant name, not by JCE name: "PKCS7PADDING" works, while "PKCS7Padding"
     * throws SDKException.
     */
    public static PaddingEnum getPaddingEnumByName(String name) {
        return Arrays.stream(PaddingEnum.values()).filter(item -> item.name().equals(name))
                .findAny().orElseThrow(()->new SDKException("Unsupported padding : " + name));
    }
}
