/*
 * Builds a file-encrypt request from a BaseFileDTO's key name, input path and output path, calls
 * the enc service's internalSymmetricEncryptFile, and returns the output path in a new BaseFileVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.SymmetricInternalEncryptFileDTO;
import com.sdk.all.request.BaseFileDTO;
import com.sdk.all.response.BaseFileVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName SymmetricEncryptFileImpl
 * @Description SymmetricEncryptFile实现
 */
public class SymmetricEncryptFileImpl extends OneApiAbstract implements OneApiService<BaseFileDTO, BaseFileVO> {
    @Override
    public BaseFileVO process(BaseFileDTO baseFileDTO) {
        // 业务参数
        SymmetricInternalEncryptFileDTO dto = new SymmetricInternalEncryptFileDTO();
        dto.setKeyName(baseFileDTO.getKeyName());

        dto.setInFilePath(baseFileDTO.getInFilePath());
        dto.setOutFilePath(baseFileDTO.getOutFilePath());
        getEncService().internalSymmetricEncryptFile(dto);

        BaseFileVO baseFileVO = new BaseFileVO();
        // The path echoed back is the one the caller supplied, read from the request dto; no
        // response from the service is read.
        baseFileVO.setOutFilePath(dto.getOutFilePath());

        return baseFileVO;
    }
}
