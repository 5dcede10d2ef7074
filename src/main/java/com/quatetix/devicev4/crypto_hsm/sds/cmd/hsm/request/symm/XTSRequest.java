/*
 * Shared request body for XTS encryption and decryption, with subclasses choosing the command
 * code. It carries two keys, each with its own index, plus an IV and data. The constructor
 * registers four ints and four arrays, and encode writes them in that order after the base header.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * desc xts Encrypt and Decrypt
 */
public class XTSRequest extends Request {
    /**
     * 指定密钥类型
     * key1为空时为1，否则为0
     */
    private int type;

    /**
     * 算法标识
     */
    private int algoType;
    private int keyIndex1;
    private byte[] key1;
    private int keyIndex2;
    private byte[] key2;
    private byte[] iv;
    private byte[] dataInput;

    /**
     * <b>描述:</b>
     * constructor
     *
     * @param nCommand  命令
     * @param algoType  算法标识
     * @param keyIndex1 内部密钥索引值
     * @param key1      密钥内容
     * @param keyIndex2 内部密钥索引值
     * @param key2      密钥内容
     * @param iv        IV
     * @param dataInput 需要加解密的数据
     */
    public XTSRequest(int nCommand, int algoType, int keyIndex1, byte[] key1, int keyIndex2, byte[] key2,
                      byte[] iv, byte[] dataInput) {
        super(nCommand);
        this.algoType = algoType;
        // Only key1 decides type: it is 1 when key1 is null, and key2 has no effect on it even
        // when null.
        this.type = 0;
        if (key1 == null) {
            this.type = 1;
        }

        this.keyIndex1 = keyIndex1;
        this.key1 = key1;
        this.keyIndex2 = keyIndex2;
        this.key2 = key2;
        this.iv = iv;
        this.dataInput = dataInput;

        // There are four ints here because both key indexes are sent up front. The order is
        // algoType, type, keyIndex1 and keyIndex2, then key1, key2, iv and dataInput, matching
        // encode.
        calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddBytes(key1);
        calcAddBytes(key2);
        calcAddBytes(iv);
        calcAddBytes(dataInput);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algoType);
        writeInt(type);
        // Both indexes are always written, whether or not the matching key is given.
        writeInt(keyIndex1);
        writeInt(keyIndex2);
        writeBytes(key1);
        writeBytes(key2);
        writeBytes(iv);
        writeBytes(dataInput);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);

        logger.fine("=> algoType=" + Integer.toHexString(algoType));
        logger.fine("=> type=" + Integer.toHexString(type));
        logger.fine("=> keyIndex1=" + keyIndex1);
        // Keys are logged by length, or as null, while the IV and data are logged in hex.
        logger.fine("=> key1=" + (key1 == null ? "null" : "[" + key1.length + " bytes]"));
        logger.fine("=> keyIndex2=" + keyIndex2);
        logger.fine("=> key2=" + (key2 == null ? "null" : "[" + key2.length + " bytes]"));
        logger.fine("=> iv=" + BytesUtil.bytes2hex(iv));
        logger.fine("=> dataInput=" + BytesUtil.bytes2hex(dataInput));
    }
}
