package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;

/**
 * desc :  xts encrypt
 */
public class XTSEncryptRequest extends XTSRequest {

    /**
     * desc :
     * 构造
     * @param algoType 加密算法标识
     * @param keyIndex1 内部密钥索引值（使用内部密钥时有效）
     * @param key1 外部密钥，用于加密的密钥
     * @param keyIndex2 内部密钥索引值（使用内部密钥时有效）
     * @param key2 外部密钥2
     * @param iv 用于加解密的IV
     * @param dataInput 需要加密的明文数据
     */
    public XTSEncryptRequest(int algoType, int keyIndex1, byte[] key1, int keyIndex2, byte[] key2,
                             byte[] iv, byte[] dataInput) {
        // This passes everything to XTSRequest unchanged; only the command code separates it from
        // XTSDecryptRequest.
        super(HSMCmdCode.XTS_ENCRYPT, algoType, keyIndex1, key1, keyIndex2, key2, iv, dataInput);
    }
}
