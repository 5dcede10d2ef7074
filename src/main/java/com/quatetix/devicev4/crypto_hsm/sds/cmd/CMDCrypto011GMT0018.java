package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto011GMT0018;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.util.SymmetryUtil;

/**
 * GM/T 0018 session key functions (generate, import, destroy, encrypt, decrypt), forwarded to hsmCmd.
 */
public abstract class CMDCrypto011GMT0018 extends CMDCrypto010PostQuantum implements ISDSCrypto011GMT0018 {

    @Override
    public int SDF_GenerateKeyWithIPK_ECC(int uiIPKIndex, int uiKeyBits, SM2refCipher keyCipher,
            byte[] keyHandle) throws CryptoException {
        checkArgument(uiIPKIndex,1,null,"Illegal key index(%s)",uiIPKIndex);
        checkArgument(uiKeyBits,new int[]{64,128,192,256,512},"Key bits should be 64 or 128 or 192 or 256 or 512,but is %s",uiKeyBits);
        checkArgument(keyCipher == null, "Key cipher should not be null");
        checkArgument(keyHandle,8,"Key handle size should be 8");
        byte[] cipher = new byte[keyCipher.size(false, uiKeyBits / 8)];
        // The same algorithm id is used as in SDF_ImportKeyWithISK_ECC. The result is returned as
        // a status code rather than thrown.
        int rv = hsmCmd.generateKeyWithIPK(132096,uiIPKIndex, uiKeyBits, cipher, keyHandle);
        // keyCipher is filled only on success. On a non-zero rv it keeps its previous contents.
        if (rv == 0) {
            keyCipher.decode(cipher);
        }
        return rv;
    }

    @Override
    public int SDF_ImportKeyWithISK_ECC(int uiISKIndex, SM2refCipher keyCipher,
            byte[] keyHandle) throws CryptoException {
        checkArgument(uiISKIndex,1,null,"Illegal key index(%s)",uiISKIndex);
        checkArgument(keyCipher == null, "Key cipher should not be null");
        checkArgument(keyHandle,8,"Key handle size should be 8");
        // keyHandle must be an 8-byte array. It is handed to the HSM along with the encoded
        // cipher.
        byte[] cipher = keyCipher.encode();
        return hsmCmd.importKeyWithISK(132096, uiISKIndex, cipher, keyHandle);
    }

    @Override
    public int SDF_DestroyKey(byte[] keyHandle) throws CryptoException {
        checkArgument(keyHandle,8,"Key handle size should be 8");
        return hsmCmd.destroySessionKey(keyHandle);
    }

    @Override
    public int SDF_Encrypt(byte[] keyHandle, int uiAlgID, byte[] ivInput, byte[] data, byte[] encData)
            throws CryptoException {
        checkArgument(keyHandle,8,"Key handle size should be 8");
        checkArgument(!SymmetryUtil.isRightAlg(uiAlgID),"Illegal GBAlgorithmID_SGD: %08x",uiAlgID);
        checkArgument(!SymmetryUtil.isRightIV(uiAlgID, ivInput),"Illegal IV parameter");
        checkArgument(!SymmetryUtil.isRightInput(uiAlgID, data),"Integer multiple of the non grouped length of the input data");
        checkArgument(encData,data.length,"The encData's length should be equals data's length");
        // The IV is cloned because the chunk loop overwrites it; the caller's ivInput is never
        // modified. When no IV is given, the empty array makes the per-chunk IV copy move zero
        // bytes.
        byte[] iv = ivInput == null ? new byte[]{} : ivInput.clone();
        // Inputs of exactly packageSize bytes still go in a single call, since only larger inputs
        // are split.
        if (data.length <= packageSize){
            try {
                int rv = hsmCmd.encryptWithSessionKey(keyHandle, uiAlgID, iv, data, encData);
                return rv == 0 ? 0 : rv;
            } catch (CryptoException ex) {
                throw new CryptoException("Session key(" + GBAlgorithmID_SGD.toAllAlgoName(uiAlgID) + ")encrypt error: "+ ex.getMessage(), ex);
            }
        }else{
            int sendLen = packageSize;
            int nLeftLen = data.length;
            byte[] bufIn = new byte[packageSize];
            byte[] bufOut = new byte[packageSize];
            while(nLeftLen > 0){
                // Only the final chunk can be shorter. Exact-size buffers are allocated for it, so
                // bufOut.length - iv.length points at that chunk's own last block.
                if (nLeftLen < packageSize){
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                    bufOut = new byte[sendLen];
                }
                System.arraycopy(data, data.length - nLeftLen, bufIn, 0,  sendLen);
                int rv;
                try {
                    rv = hsmCmd.encryptWithSessionKey(keyHandle, uiAlgID, iv, bufIn, bufOut);
                } catch (CryptoException ex) {
                    throw new CryptoException("Session key(" + GBAlgorithmID_SGD.toAllAlgoName(uiAlgID) + ")encrypt error: "+ ex.getMessage(), ex);
                }
                // If a chunk fails, the error code is returned, but the earlier chunks have
                // already been written into encData.
                if (rv != 0 ){
                    return rv;
                }
                // The offset data.length - nLeftLen must be taken before nLeftLen is reduced
                // below.
                System.arraycopy(bufOut, 0, encData, data.length - nLeftLen, sendLen);
                // the last cipher block becomes the IV of the next chunk
                System.arraycopy(bufOut, bufOut.length - iv.length, iv, 0, iv.length);
                
                nLeftLen -= sendLen;
            }
        }
        return 0;
    }

    @Override
    public int SDF_Decrypt(byte[] keyHandle, int uiAlgID, byte[] ivInput, byte[] encData, byte[] data)
            throws CryptoException {
        checkArgument(keyHandle,8,"Key handle size should be 8");
        checkArgument(!SymmetryUtil.isRightAlg(uiAlgID),"Illegal GBAlgorithmID_SGD: %08x",uiAlgID);
        checkArgument(!SymmetryUtil.isRightIV(uiAlgID, ivInput),"Illegal IV parameter");
        checkArgument(!SymmetryUtil.isRightInput(uiAlgID, encData),"Integer multiple of the non grouped length of the input data");
        checkArgument(data,encData.length,"The encData's length should be equals data's length");


        byte[] iv = ivInput == null ? new byte[]{} : ivInput.clone();


        if (encData.length <= packageSize){
            try {
                int rv = hsmCmd.decryptWithSessionKey(keyHandle, uiAlgID, iv, encData, data);
                return rv == 0 ? 0 : rv;
            } catch (CryptoException ex) {
                throw new CryptoException("Session key(" + GBAlgorithmID_SGD.toAllAlgoName(uiAlgID) + ")decrypt error: "+ ex.getMessage(), ex);
            }
        }else{
            int sendLen = packageSize;
            int nLeftLen = encData.length;
            byte[] bufIn = new byte[packageSize];
            byte[] bufOut = new byte[packageSize];
            while(nLeftLen > 0){
                if (nLeftLen < packageSize){
                    sendLen = nLeftLen;
                    bufIn = new byte[sendLen];
                    bufOut = new byte[sendLen];
                }
                System.arraycopy(encData, encData.length - nLeftLen, bufIn, 0,  sendLen);
                int rv;
                try {
                    rv = hsmCmd.decryptWithSessionKey(keyHandle, uiAlgID, iv, bufIn, bufOut);
                } catch (CryptoException ex) {
                    throw new CryptoException("Session key(" + GBAlgorithmID_SGD.toAllAlgoName(uiAlgID) + ")decrypt error: "+ ex.getMessage(), ex);
                }
                // If a chunk fails, the error code is returned, but the earlier chunks are already
                // present in data.
                if (rv != 0 ){
                    return rv;
                }
                System.arraycopy(bufOut, 0, data, data.length - nLeftLen, sendLen);
                // the last cipher block of this chunk becomes the IV of the next one
                System.arraycopy(bufIn, bufIn.length - iv.length, iv, 0, iv.length);
                
                nLeftLen -= sendLen;
            }
        }
        return 0;
        
    }
}
