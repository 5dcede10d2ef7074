/*
 * Call modes paired with integer codes 1 and 2. The no-argument constructor would leave the code
 * null.
 */
package com.quatetix.sdk.common._enum;

public enum ServiceCallModeEnum {

    /**
     * 硬调用
     */
    HARD(1),
    /**
     * 硬软调用
     */
    HARD_SOFT(2),

    ;

    private Integer type;

    ServiceCallModeEnum() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    ServiceCallModeEnum(Integer type) {
        this.type = type;
    }


}
