package com.sdk.all.request;

import com.quatetix.sdk.enc.base.BaseKMS;
import lombok.Data;

import java.util.Map;

/**
 * 批量操作, 请求数据包装
 *
 */
@Data
public class BaseBatchDTO extends BaseKMS {
    /**
     * 待处理的原数据 key:明文或密文内容的标识
     * 建议使用唯一编号
     */
    private Map<String, byte[]> inDataMap;
}
