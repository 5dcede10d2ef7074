/*
 * Adapts a BaseFileDTO to the enc service's internalHmacFile call: the input file path and key
 * name are copied into its request, and the response's out data is returned in a fresh BaseVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.HmacInternalFileDTO;
import com.quatetix.sdk.enc.response.HmacInternalFileVO;
import com.sdk.all.request.BaseFileDTO;
import com.sdk.all.response.BaseVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName HMACFileImpl
 * @Description HMACFile
 */
public class HMACFileImpl extends OneApiAbstract implements OneApiService<BaseFileDTO, BaseVO> {
    @Override
    public BaseVO process(BaseFileDTO BaseDTO) {
        // 业务参数
        HmacInternalFileDTO dto = new HmacInternalFileDTO();
        dto.setInFilePath(BaseDTO.getInFilePath());
        dto.setKeyName(BaseDTO.getKeyName());
        // Uses the shared static EncService from OneApiAbstract.
        HmacInternalFileVO vo = getEncService().internalHmacFile(dto);

        BaseVO baseVO = new BaseVO();
        baseVO.setOutData(vo.getOutData());

        return baseVO;
    }
}
