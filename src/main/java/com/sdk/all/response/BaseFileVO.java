/*
 * File result holding only the path where the output file was written.
 */
package com.sdk.all.response;

import lombok.Data;

@Data
public class BaseFileVO {
    /**
     * 处理结果文件生成路径
     */
    private String outFilePath;
}
