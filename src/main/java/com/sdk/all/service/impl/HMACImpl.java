/*
 * Adapts a BaseDTO to the enc service's internalHmac call, copying the in-data and key name across
 * and returning the response's out data wrapped in a new BaseVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.HmacInternalDTO;
import com.quatetix.sdk.enc.response.HmacInternalVO;
import com.sdk.all.request.BaseDTO;
import com.sdk.all.response.BaseVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName HMACImpl
 * @Description HMAC 实现
 */
public class HMACImpl extends OneApiAbstract implements OneApiService<BaseDTO, BaseVO> {
    @Override
    public BaseVO process(BaseDTO BaseDTO) {
        // 业务参数
        HmacInternalDTO dto = new HmacInternalDTO();
        dto.setInData(BaseDTO.getInData());
        dto.setKeyName(BaseDTO.getKeyName());
        // Each call goes to the same EncService instance shared by all subclasses of
        // OneApiAbstract.
        HmacInternalVO vo = getEncService().internalHmac(dto);

        BaseVO baseVO = new BaseVO();
        baseVO.setOutData(vo.getOutData());

        return baseVO;
    }
}
