/*
 * Response holder mapping each batch item's key to its decrypted bytes; the map starts empty and
 * is null only if the setter is given null.
 */
package com.quatetix.sdk.enc.response;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:批量解密返回参数
 */
public class SymmetricInternalDecryptBatchVO {

    private Map<String, byte[]> outData = new HashMap<>();

    public Map<String, byte[]> getOutData() {
        return outData;
    }

    public void setOutData(Map<String, byte[]> outData) {
        this.outData = outData;
    }
}
