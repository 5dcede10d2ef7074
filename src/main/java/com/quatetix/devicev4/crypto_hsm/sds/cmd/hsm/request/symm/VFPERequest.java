/*
 * Shared request body for VFPE encryption and decryption, where subclasses supply only the command
 * code. Unlike the FPE request, two ints, id and radix, sit between the byte arrays. Because of
 * this, the constructor's calcAdd sequence and encode's write sequence both interleave ints and
 * arrays.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * vfpe Encrypt and Decrypt
 */
public class VFPERequest extends Request {
    /**
     * 指定密钥类型  key为空时为1，否则为0
     */
    private int type;
    /**
     * 算法标识
     */
    private int algoType;
    /**
     * 内部密钥索引值
     */
    private int keyIndex;
    /**
     * 外部密钥
     */
    private byte[] key;
    /**
     * ID
     */
    private int id;
    /**
     * nonce
     */
    private byte[] nonce;
    /**
     * radix基
     */
    private int radix;
    /**
     * 需要加解密的明/密文数据
     */
    private byte[] dataInput;

    /**
     * @param nCommand 命令
     * @param algoType 算法标识
     * @param keyIndex 内部密钥索引值（使用内部密钥时有效）
     * @param key  外部密钥
     * @param id id
     * @param nonce nonce
     * @param radix radix
     * @param dataInput 需要加解密的数据
     */
    public VFPERequest(int nCommand, int algoType, int keyIndex, byte[] key, int id,
        byte[] nonce, int radix, byte[] dataInput) {
        super(nCommand);
        this.algoType = algoType;
        // type is 1 only for a null key, so an empty key array leaves it at 0.
        this.type = 0;
        if (key == null) {
            this.type = 1;
        }

        this.keyIndex = keyIndex;
        this.key = key;
        this.id = id;
        this.nonce = nonce;
        this.radix = radix;
        this.dataInput = dataInput;

        // These calls follow encode exactly: algoType, type, keyIndex, key, id, nonce, radix,
        // dataInput. Moving a write in encode without moving its call here leaves the two
        // sequences out of step.
        calcAddInt();
        calcAddInt();
        calcAddInt();
        calcAddBytes(key);
        calcAddInt();
        calcAddBytes(nonce);
        calcAddInt();
        calcAddBytes(dataInput);
    }

    @Override
    public void encode() {
        super.encode();
        writeInt(algoType);
        writeInt(type);
        writeInt(keyIndex);
        writeBytes(key);
        // id and radix are written as ints between the arrays rather than grouped with the leading
        // ints.
        writeInt(id);
        writeBytes(nonce);
        writeInt(radix);
        writeBytes(dataInput);
    }

    @Override
    public void recordLog(Logger logger) {
        super.recordLog(logger);

        logger.fine("=> algoType=" + Integer.toHexString(algoType));
        logger.fine("=> type=" + Integer.toHexString(type));
        logger.fine("=> keyIndex=" + keyIndex);
        // The key appears only as a byte count. The nonce and data are logged in hex, and id and
        // radix in decimal.
        logger.fine("=> key=" + (key == null ? "null" : "[" + key.length + " bytes]"));
        logger.fine("=> id=" + id);
        logger.fine("=> nonce=" + BytesUtil.bytes2hex(nonce));
        logger.fine("=> radix=" + radix);
        logger.fine("=> dataInput=" + BytesUtil.bytes2hex(dataInput));
    }
}
