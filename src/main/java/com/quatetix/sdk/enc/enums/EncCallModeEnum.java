/*
 * Maps the two call modes to integer codes, HARD to 1 and HARD_SOFT to 2, which EncConfig compares
 * with equals.
 */
package com.quatetix.sdk.enc.enums;

/**
 * @ClassName EncCallModeEnum
 */
public enum EncCallModeEnum {

    HARD(1), HARD_SOFT(2);

    private Integer type;

    EncCallModeEnum() {
    }

    EncCallModeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
