/*
 * Single-item request: inherited BaseKMS fields plus one raw input byte array.
 */
package com.sdk.all.request;

import com.quatetix.sdk.enc.base.BaseKMS;
import lombok.Data;

@Data
public class BaseDTO extends BaseKMS {
    /**
     * 待处理的原数据
     */
    private byte[] inData;
}
