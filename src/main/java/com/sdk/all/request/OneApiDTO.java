package com.sdk.all.request;

import com.quatetix.sdk.enc.base.BaseKMS;
import com.sdk.all.enums.OperationTypeEnum;
import lombok.Data;

import java.util.Map;

/**
 * OneApi, 入参
 *
 */
@Data
public class OneApiDTO extends BaseKMS {

    /**
     * 操作类型
     */
    private OperationTypeEnum operationType;

    /**
     * 待处理的原数据
     */
    private byte[] inData;
    /**
     * 待处理的原数据文件路径
     */
    private String inFilePath;
    /**
     * 处理结果文件生成路径
     */
    private String outFilePath;

    /**
     * 批量处理的原数据
     */
    private Map<String, String> inDataMap;
}
