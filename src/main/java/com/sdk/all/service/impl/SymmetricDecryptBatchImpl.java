/*
 * Sends a key name and a map of input data from a BaseBatchDTO to the enc service's
 * internalSymmetricDecryptBatch call, then returns the response's out data in a new BaseBatchVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.SymmetricInternalDecryptBatchDTO;
import com.quatetix.sdk.enc.response.SymmetricInternalDecryptBatchVO;
import com.sdk.all.request.BaseBatchDTO;
import com.sdk.all.response.BaseBatchVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName SymmetricDecryptBatchImpl
 * @Description SymmetricDecryptBatch实现
 */
public class SymmetricDecryptBatchImpl extends OneApiAbstract implements OneApiService<BaseBatchDTO, BaseBatchVO> {
    @Override
    public BaseBatchVO process(BaseBatchDTO BaseDTO) {
        // 业务参数
        SymmetricInternalDecryptBatchDTO dto = new SymmetricInternalDecryptBatchDTO();
        dto.setKeyName(BaseDTO.getKeyName());
        // The whole map is handed over in one request, so one key name applies to every entry.
        dto.setInDataMap(BaseDTO.getInDataMap());
        SymmetricInternalDecryptBatchVO vo = getEncService().internalSymmetricDecryptBatch(dto);

        BaseBatchVO baseBatchVO = new BaseBatchVO();
        baseBatchVO.setOutData(vo.getOutData());

        return baseBatchVO;
    }
}
