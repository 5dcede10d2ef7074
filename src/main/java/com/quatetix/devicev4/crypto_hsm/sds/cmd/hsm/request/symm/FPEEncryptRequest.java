/*
 * Fixes FPERequest's command code to FPE_ENCRYPT and passes every other argument through
 * unchanged, including a null key that selects the key index.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;

/**
 * FPE Encrypt
 */
public class FPEEncryptRequest extends FPERequest {

  public FPEEncryptRequest(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] charset,
                           byte[] dataInput) {
    super(HSMCmdCode.FPE_ENCRYPT, algoType, keyIndex, key, iv, charset, dataInput);
  }
}
