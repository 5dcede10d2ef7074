package com.sdk.all.response;

import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

/**
 * 批量操作, 处理结果
 *
 */
@Getter
@Setter
public class BaseBatchVO {
    /**
     * 处理完成的原数据 key:明文或密文内容的标识 使用入参中的Map.Key
     */
    private Map<String, byte[]> outData = new HashMap<>();
}
