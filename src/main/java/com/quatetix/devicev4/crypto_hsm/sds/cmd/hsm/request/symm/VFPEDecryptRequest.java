/*
 * Fixes VFPERequest's command code to VFPE_DECRYPT and passes the algorithm, key or key index, id,
 * nonce, radix and data through unchanged.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;

/**
 * vfpe decrypt
 * 60006h
 */
public class VFPEDecryptRequest extends VFPERequest {

  public VFPEDecryptRequest(int algoType, int keyIndex, byte[] key, int id, byte[] nonce, int radix,
                            byte[] dataInput) {
    super(HSMCmdCode.VFPE_DECRYPT, algoType, keyIndex, key, id, nonce, radix, dataInput);
  }
}
