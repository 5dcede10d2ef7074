package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.net.log.logging.Logger;

/**
 * SDF_GeneratePBKDF2KeyEx
 */
public class GeneratePBKDF2KeyExRequest extends GeneratePBKDF2KeyRequest {

  /**
   * 密钥索引值
   */
  private int keyIndex;

  /**
   * 构造PBKDF2密钥生成函数
   *
   * @param hashAlg        HASH算法标识
   * @param iterationCount 迭代次数
   * @param keyLength      密钥长度
   * @param password       字节数组类型，用户密码
   * @param salt           字节数组类型，盐值
   * @param keyIndex       密钥索引值
   */
  public GeneratePBKDF2KeyExRequest(int hashAlg, int iterationCount, int keyLength, byte[] password, byte[] salt, int keyIndex) {
    super(hashAlg, iterationCount, keyLength, password, salt);

    // This overwrites nCommand after super(...) has run, so it must stay below that call.
    nCommand = HSMCmdCode.GENERATE_PBKDF2_KEY_EX;
    this.keyIndex = keyIndex;
    // This counts the extra keyIndex int, which encode writes after every parent field.
    calcAddInt();
  }

  @Override
  public void encode() {
    super.encode();
    // This is appended last, after everything super.encode writes.
    writeInt(keyIndex);
  }

  @Override
  public void recordLog(Logger logger) {
    super.recordLog(logger);
    logger.fine("=> keyIndex=" + this.keyIndex);
  }
}
