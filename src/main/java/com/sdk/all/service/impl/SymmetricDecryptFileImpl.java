/*
 * Fills a file-decrypt request with key name, input path and output path from a BaseFileDTO, calls
 * the enc service's internalSymmetricDecryptFile, and reports the output path in a new BaseFileVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.SymmetricInternalDecryptFileDTO;
import com.sdk.all.request.BaseFileDTO;
import com.sdk.all.response.BaseFileVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName SymmetricDecryptFileImpl
 * @Description SymmetricDecryptFile实现
 */
public class SymmetricDecryptFileImpl extends OneApiAbstract implements OneApiService<BaseFileDTO, BaseFileVO> {
    @Override
    public BaseFileVO process(BaseFileDTO BaseDTO) {
        // 业务参数
        SymmetricInternalDecryptFileDTO dto = new SymmetricInternalDecryptFileDTO();
        dto.setKeyName(BaseDTO.getKeyName());

        dto.setInFilePath(BaseDTO.getInFilePath());
        dto.setOutFilePath(BaseDTO.getOutFilePath());
        // The return value is not read; the reported path comes from the request dto, not the
        // service.
        getEncService().internalSymmetricDecryptFile(dto);

        BaseFileVO vo = new BaseFileVO();
        vo.setOutFilePath(dto.getOutFilePath());

        return vo;
    }
}
