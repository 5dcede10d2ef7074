/*
 * Passes the sign data of a BaseVerifyDTO to the svs service's internalDecodeSign call and reduces
 * the response to its boolean verify result in a new BaseVerifyVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.svs.request.InternalDecodeSignDTO;
import com.quatetix.sdk.svs.response.InternalDecodeSignVO;
import com.sdk.all.request.BaseVerifyDTO;
import com.sdk.all.response.BaseVerifyVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName InternalDecodeSignImpl
 * @Description InternalDecodeSign实现
 */
public class InternalDecodeSignImpl extends OneApiAbstract implements OneApiService<BaseVerifyDTO, BaseVerifyVO> {
    @Override
    public BaseVerifyVO process(BaseVerifyDTO BaseDTO) {
        // 业务参数
        InternalDecodeSignDTO dto = new InternalDecodeSignDTO();
        // The DTO's signData field feeds the P7SignedData field; no key name or container name is
        // sent.
        dto.setP7SignedData(BaseDTO.getSignData());
        InternalDecodeSignVO vo = getSvsService().internalDecodeSign(dto);

        BaseVerifyVO baseVO = new BaseVerifyVO();
        baseVO.setVerifyResult(vo.isVerifyResult());

        return baseVO;
    }
}
