/*
 * Builds the request for command ENCRYPT_KEK_GCM_TO_LMK from an algorithm ID, a key or key index,
 * an IV, AAD and a GCM input buffer. The constructor splits that buffer into data and tag and
 * registers each field. encode then writes the fields in the same order.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

import java.util.Arrays;

/**
 *根据密钥加密密钥使用 GCM 方式 加密数据获取 LMK 保护的密钥加密密钥
 */
public class EncryptKekGCM2LMKRequest extends Request {
  /**
   加密所使用的对称算法标识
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
   密钥加密密钥值
   */
  private byte[] pKey;

  /**
   pIV
   */
  private byte[] pIV;

  /**
   pbAAD
   */
  private byte[] pbAAD;

  /**
    输入数据
   */
  private byte[] pucInData;

  /**
    GCM 认证标签
   */
  private byte[] pbTag;

  /**
   * <b>描述:</b>
   * 根据密钥加密密钥使用 GCM 方式 加密数据获取 LMK 保护的密钥加密密钥
   *
   * @param unAlgID      加密所使用的对称算法标识
   * @param unKeyIndex   密钥加密密钥存储的索引号
   * @param pKey         密钥加密密钥值，为空时使用索引号
   * @param pIV          iv
   * @param pbAAD        pbAAD
   * @param dataInput    输入数据，末尾 16 字节为 GCM 认证标签
   */
  public EncryptKekGCM2LMKRequest(int unAlgID, int unKeyIndex, byte[] pKey, byte[] pIV, byte[] pbAAD,
      byte[] dataInput) {
    super(HSMCmdCode.ENCRYPT_KEK_GCM_TO_LMK);
    if (null == pKey) {
      nKeyType = 1;
    }
    // tmpLength is where the trailing 16-byte tag starts. With a 64-byte input it is 48, so
    // pucInData gets bytes 4 to 43, pbTag gets bytes 48 to 63, and bytes 0-3 and 44-47 are not
    // kept. Inputs shorter than 24 bytes make copyOfRange throw.
    int tmpLength = dataInput.length - 16;
    this.pucInData = Arrays.copyOfRange(dataInput, 4, tmpLength - 4);
    this.pbTag = Arrays.copyOfRange(dataInput, tmpLength, dataInput.length);
    this.unAlgID = unAlgID;
    this.unKeyIndex = unKeyIndex;
    this.pKey = pKey;
    this.pIV = pIV;
    this.pbAAD = pbAAD;

    // There is one calcAdd call per field written by encode, in the same order, so any new field
    // needs a call in both places.
    calcAddInt();
    calcAddInt();
    calcAddInt();
    calcAddBytes(pKey);
    calcAddBytes(pIV);
    calcAddBytes(pbAAD);
    calcAddBytes(pbTag);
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
    // The tag is written before the data, which is the reverse of its place in dataInput.
    writeBytes(pbTag);
    writeBytes(pucInData);
  }

  @Override
  public void recordLog(Logger logger) {
    super.recordLog(logger);

    logger.fine("=> unAlgID=" + Integer.toHexString(unAlgID));
    logger.fine("=> nKeyType=" + nKeyType);
    logger.fine("=> unKeyIndex=" + unKeyIndex);
    // Only pKey's length is logged, and the other arrays are logged in hex.
    logger.fine("=> pKey=" + (pKey == null ? "null" : "[" + pKey.length + " bytes]"));
    logger.fine("=> pIV=" + BytesUtil.bytes2hex(pIV));
    logger.fine("=> pbAAD=" + BytesUtil.bytes2hex(pbAAD));
    logger.fine("=> pbTag=" + BytesUtil.bytes2hex(pbTag));
    logger.fine("=> pucInData=" + BytesUtil.bytes2hex(pucInData));
  }
}
