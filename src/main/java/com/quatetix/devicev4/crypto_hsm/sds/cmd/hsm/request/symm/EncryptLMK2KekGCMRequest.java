/*
 * Builds the request for command ENCRYPT_LMK_TO_KEK_GCM from an algorithm ID, a key or key index,
 * an IV, AAD and input data, all stored unchanged. The constructor registers each field with
 * calcAdd calls, and encode writes the base header followed by the same fields in the same order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * 明文加密根据密钥加密密钥使用 GCM 方式
 */
public class EncryptLMK2KekGCMRequest extends Request {
  /**
   算法标识
   */
  private int unAlgID;
  /**
   密钥类型（pKey 为空时为 1，否则为 0）
   */
  private int nKeyType = 0;

  /**
   密钥加密密钥存储的索引号
   */
  private int unKeyIndex = 0;

  /**
   pKey
   */
  private byte[] pKey;
  private byte[] pIV;
  private byte[] pbAAD;
  /**
   密钥加密密钥值
   */
  private byte[] pucInData;

  /**
   * <b>描述:</b>
   * 明文加密根据密钥加密密钥使用 GCM 方式
   *
   * @param unAlgID    算法标识
   * @param unKeyIndex 密钥加密密钥存储的索引号
   * @param pKey       密钥值，为空时使用索引号
   * @param pIV        iv
   * @param pbAAD      pbAAD
   * @param pucInData  密钥加密密钥值
   */
  public EncryptLMK2KekGCMRequest(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD,
      byte[] pucInData) {
    super(HSMCmdCode.ENCRYPT_LMK_TO_KEK_GCM);

    // With no pKey the key type becomes 1. The null pKey is still passed to calcAddBytes and
    // writeBytes.
    if (null == pKey) {
      nKeyType = 1;
    }
    this.unAlgID = unAlgID;
    this.unKeyIndex = unKeyIndex;
    this.pKey = pKey;
    this.pIV = pIV;
    this.pbAAD = pbAAD;
    this.pucInData = pucInData;

    // Three ints (unAlgID, nKeyType, unKeyIndex) come first, then four arrays, matching encode.
    // Unlike the GCM-to-LMK request, there is no separate tag field here.
    calcAddInt();
    calcAddInt();
    calcAddInt();
    calcAddBytes(pKey);
    calcAddBytes(pIV);
    calcAddBytes(pbAAD);
    calcAddBytes(pucInData);
  }

  @Override
  public void encode() {
    super.encode();
    writeInt(unAlgID);
    writeInt(nKeyType);
    writeInt(unKeyIndex);
    writeBytes(pKey);
    writeBytes(pIV);
    writeBytes(pbAAD);
    writeBytes(pucInData);
  }

  @Override
  public void recordLog(Logger logger) {
    super.recordLog(logger);

    logger.fine("=> unAlgID=" + Integer.toHexString(unAlgID));
    logger.fine("=> nKeyType=" + nKeyType);
    logger.fine("=> unKeyIndex=" + unKeyIndex);
    // pKey is logged by length only, while the IV, AAD and input data are logged in hex.
    logger.fine("=> pKey=" + (pKey == null ? "null" : "[" + pKey.length + " bytes]"));
    logger.fine("=> pIV=" + BytesUtil.bytes2hex(pIV));
    logger.fine("=> pbAAD=" + BytesUtil.bytes2hex(pbAAD));
    logger.fine("=> pucInData=" + BytesUtil.bytes2hex(pucInData));
  }
}
