/*
 * File request: inherited BaseKMS fields plus an input path and a result output path.
 */
package com.sdk.all.request;

import com.quatetix.sdk.enc.base.BaseKMS;
import lombok.Data;

@Data
public class BaseFileDTO extends BaseKMS {
    /**
     * 待处理的原数据文件路径
     */
    private String inFilePath;
    /**
     * 处理结果文件生成路径
     */
    private String outFilePath;
}
