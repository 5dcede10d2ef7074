/*
 * Copies a BaseDTO's in-data and key name into a request for the enc service's
 * internalSymmetricEncrypt call and returns the response's out data in a new BaseVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.SymmetricInternalEncryptDTO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptVO;
import com.sdk.all.request.BaseDTO;
import com.sdk.all.response.BaseVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName SymmetricEncryptImpl
 * @Description SymmetricEncrypt实现
 */
public class SymmetricEncryptImpl extends OneApiAbstract implements OneApiService<BaseDTO, BaseVO> {
    @Override
    public BaseVO process(BaseDTO BaseDTO) {
        // 业务参数
        SymmetricInternalEncryptDTO dto = new SymmetricInternalEncryptDTO();
        dto.setInData(BaseDTO.getInData());
        dto.setKeyName(BaseDTO.getKeyName());
        // Runs on the EncService instance shared statically through OneApiAbstract.
        SymmetricInternalEncryptVO vo = getEncService().internalSymmetricEncrypt(dto);

        BaseVO baseVO = new BaseVO();
        // Only the out data field reaches the caller.
        baseVO.setOutData(vo.getOutData());

        return baseVO;
    }
}
