/*
 * Shared request body for FPE encryption and decryption, where subclasses only choose the command
 * code. The constructor derives the key type flag, stores the arguments and registers three ints
 * and four arrays. encode writes the same fields in the same order, and recordLog prints them.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Logger;

/**
 * FPE Encrypt and Decrypt
 */
public class FPERequest extends Request {

  private int type;

  private int algoType;
  private int keyIndex;
  private byte[] key;
  private byte[] iv;
  private byte[] charset;
  private byte[] dataInput;

  public FPERequest(int nCommand, int algoType, int keyIndex, byte[] key, byte[] iv, byte[] charset,
                    byte[] dataInput) {
    super(nCommand);
    this.algoType = algoType;
    // type starts at 0 and becomes 1 only when key is null, so a supplied key keeps it at 0 even
    // if that key is an empty array.
    this.type = 0;
    if (key == null) {
      this.type = 1;
    }

    this.keyIndex = keyIndex;
    this.key = key;
    this.iv = iv;
    this.charset = charset;
    this.dataInput = dataInput;

    calcAddInt();
    calcAddInt();
    calcAddInt();
    calcAddBytes(key);
    calcAddBytes(iv);
    calcAddBytes(charset);
    calcAddBytes(dataInput);
  }

  @Override
  public void encode() {
    super.encode();
    writeInt(algoType);
    writeInt(type);
    writeInt(keyIndex);
    writeBytes(key);
    writeBytes(iv);
    writeBytes(charset);
    writeBytes(dataInput);
  }

  @Override
  public void recordLog(Logger logger) {
    super.recordLog(logger);

    logger.fine("=> algoType=" + Integer.toHexString(algoType));
    logger.fine("=> type=" + Integer.toHexString(type));
    logger.fine("=> keyIndex=" + keyIndex);
    // The key is logged as a byte count rather than its contents.
    logger.fine("=> key=" + (key == null ? "null" : "[" + key.length + " bytes]"));
    logger.fine("=> iv=" + BytesUtil.bytes2hex(iv));
    logger.fine("=> charset=" + BytesUtil.bytes2hex(charset));
    logger.fine("=> dataInput=" + BytesUtil.bytes2hex(dataInput));
  }
}
