/*
 * Response holder for an encryption-to-envelope conversion result, with Lombok generating
 * accessors, equality and hashing.
 */
package com.quatetix.sdk.enc.response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class EncToEnvelopeVO  {
    /** 转换模式 */
    private int mode;
    /**  转加密为数字信封后的信封数据  */
    private String outData;
}
