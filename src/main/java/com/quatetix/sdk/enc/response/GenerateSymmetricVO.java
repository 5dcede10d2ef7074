/*
 * Response holder for a generated symmetric key string, with a Lombok getter and setter.
 */
package com.quatetix.sdk.enc.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GenerateSymmetricVO {
    /** 加密密钥 */
    private String outData;
}
