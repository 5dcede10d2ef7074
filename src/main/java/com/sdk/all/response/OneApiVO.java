package com.sdk.all.response;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * OneApi, 实现类返回
 *
 */
@Data
public class OneApiVO {
    /**
     * 处理完成的原数据
     */
    private byte[] outData;
    /**
     * 批量加密, 已处理的原数据
     */
    private Map<String, String> outMapData = new HashMap<>();
}
