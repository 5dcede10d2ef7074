/*
 * Fixes VFPERequest's command code to VFPE_ENCRYPT and passes the algorithm, key or key index, id,
 * nonce, radix and data through unchanged.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;

/**
 * vfpe encrypt
 * 60005h
 */
public class VFPEEncryptRequest extends VFPERequest {

  public VFPEEncryptRequest(int algoType, int keyIndex, byte[] key, int id, byte[] nonce, int radix,
                            byte[] dataInput) {
    super(HSMCmdCode.VFPE_ENCRYPT, algoType, keyIndex, key, id, nonce, radix, dataInput);
  }
}
