/*
 * Response holder for a key lookup result, with a Lombok-generated getter and setter.
 */
package com.quatetix.sdk.enc.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FindLmkKeyVO {
    /**
     * 查询密钥结果
     */
    private String outData;
}
