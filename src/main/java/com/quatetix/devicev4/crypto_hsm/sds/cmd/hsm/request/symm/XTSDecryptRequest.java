package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;

/**
 * desc xts decrypt
 */
public class XTSDecryptRequest extends XTSRequest {

    /**
     * desc :
     * 构造
     * @param algoType 解密算法标识
     * @param keyIndex1 内部密钥索引值（使用内部密钥时有效）
     * @param key1 外部密钥，用于解密的密钥
     * @param keyIndex2 内部密钥索引值（使用内部密钥时有效）
     * @param key2 外部密钥2
     * @param iv 用于加解密的IV
     * @param dataInput 需要解密的密文数据
     */
    public XTSDecryptRequest(int algoType, int keyIndex1, byte[] key1, int keyIndex2, byte[] key2, byte[] iv,
                             byte[] dataInput) {
        // This passes everything to XTSRequest unchanged; only the command code separates it from
        // XTSEncryptRequest.
        super(HSMCmdCode.XTS_DECRYPT, algoType, keyIndex1, key1, keyIndex2, key2, iv, dataInput);
    }
}
