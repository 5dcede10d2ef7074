/*
 * Sends the key name and input-data map of a BaseBatchDTO to the enc service's
 * internalSymmetricEncryptBatch call and returns the response's out data in a new BaseBatchVO.
 */
package com.sdk.all.service.impl;

import com.quatetix.sdk.enc.request.SymmetricInternalEncryptBatchDTO;
import com.quatetix.sdk.enc.response.SymmetricInternalEncryptBatchVO;
import com.sdk.all.request.BaseBatchDTO;
import com.sdk.all.response.BaseBatchVO;
import com.sdk.all.service.OneApiAbstract;
import com.sdk.all.service.OneApiService;

/**
 * @ClassName SymmetricEncryptBatchImpl
 * @Description SymmetricEncryptBatch实现
 */
public class SymmetricEncryptBatchImpl extends OneApiAbstract implements OneApiService<BaseBatchDTO, BaseBatchVO> {
    @Override
    public BaseBatchVO process(BaseBatchDTO baseBatchDTO) {
        // 业务参数
        SymmetricInternalEncryptBatchDTO dto = new SymmetricInternalEncryptBatchDTO();
        dto.setKeyName(baseBatchDTO.getKeyName());
        // The map is handed over as given, with one key name for every entry.
        dto.setInDataMap(baseBatchDTO.getInDataMap());
        SymmetricInternalEncryptBatchVO vo = getEncService().internalSymmetricEncryptBatch(dto);

        BaseBatchVO baseBatchVO = new BaseBatchVO();
        // Uses the same BaseBatchVO shape as the batch decrypt path.
        baseBatchVO.setOutData(vo.getOutData());

        return baseBatchVO;
    }
}
