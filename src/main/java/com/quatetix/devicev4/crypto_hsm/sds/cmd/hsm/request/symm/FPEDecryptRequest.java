/*
 * Fixes FPERequest's command code to FPE_DECRYPT and passes every other argument through
 * unchanged, including a null key that selects the key index.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;

/**
 * FPE Decrypt
 */
public class FPEDecryptRequest extends FPERequest {

  public FPEDecryptRequest(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] charset,
                           byte[] dataInput) {
    super(HSMCmdCode.FPE_DECRYPT, algoType, keyIndex, key, iv, charset, dataInput);
  }
}
