/*
 * Single-item result holding the processed output as one byte array.
 */
package com.sdk.all.response;

import lombok.Data;

@Data
public class BaseVO {
    /**
     * 处理完成的原数据
     */
    private byte[] outData;
}
