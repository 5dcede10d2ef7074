/*
 * Copies a BaseDTO's in-data and key name into a request for the enc service's
 * internalSymmetricDecrypt call and returns the response's out data in a new BaseVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.SymmetricInternalDecryptDTO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptVO;
import com.sdk.all.request.BaseDTO;
import com.sdk.all.response.BaseVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName SymmetricDecryptImpl
 * @Description SymmetricDecrypt实现
 */
public class SymmetricDecryptImpl extends OneApiAbstract implements OneApiService<BaseDTO, BaseVO> {
    @Override
    public BaseVO process(BaseDTO BaseDTO) {
        // 业务参数
        SymmetricInternalDecryptDTO dto = new SymmetricInternalDecryptDTO();
        dto.setInData(BaseDTO.getInData());
        dto.setKeyName(BaseDTO.getKeyName());
        // Uses the same DTO and VO types as SymmetricEncryptImpl, so both fit behind
        // OneApiService<BaseDTO, BaseVO>.
        SymmetricInternalDecryptVO vo = getEncService().internalSymmetricDecrypt(dto);

        BaseVO baseVO = new BaseVO();
        baseVO.setOutData(vo.getOutData());

        return baseVO;
    }
}
