/*
 * Forwards a BaseSignDTO's container name and data to the svs service's internalEncodeSign call
 * and returns the response's signed data in a new BaseSignVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.svs.request.InternalEncodeSignDTO;
import com.quatetix.sdk.svs.response.InternalEncodeSignVO;
import com.sdk.all.request.BaseSignDTO;
import com.sdk.all.response.BaseSignVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName InternalEncodeSignImpl
 * @Description InternalEncodeSign实现
 */
public class InternalEncodeSignImpl extends OneApiAbstract implements OneApiService<BaseSignDTO, BaseSignVO> {
    @Override
    public BaseSignVO process(BaseSignDTO BaseDTO) {
        // 业务参数
        InternalEncodeSignDTO dto = new InternalEncodeSignDTO();
        dto.setContainerName(BaseDTO.getContainerName());
        dto.setData(BaseDTO.getData());
        // Goes through the SvsService built once in OneApiAbstract, not a per-request instance.
        InternalEncodeSignVO vo = getSvsService().internalEncodeSign(dto);

        BaseSignVO baseVO = new BaseSignVO();
        // The signed data is copied over exactly as the service returned it.
        baseVO.setSignedData(vo.getSignedData());

        return baseVO;
    }
}
