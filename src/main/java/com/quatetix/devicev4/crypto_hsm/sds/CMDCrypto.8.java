package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.devicev4.util.SymmetryUtil;
import com.quatetix.devicev4.util.encoders.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each operation validates its arguments locally, then delegates to hsmCmd. A CryptoException from
 * hsmCmd is rethrown with an operation-specific prefix. The boolean form of checkArgument fails
 * when its condition is true.
 */
public class CMDCrypto extends AbstractCrypto {
	/**
	 * This is the maximum number of bytes sent to the HSM in one command. 8000 is 500 × 16 and
	 * 1000 × 8, so every full chunk ends on a cipher block boundary. For example, 20000 bytes are
	 * sent as 8000 + 8000 + 4000.
	 */
	private int packageSize = 8000;
    private HSMCmd hsmCmd;
    
    @Override
    public void importECDSAKeyPair(int version, int rsaKeyIndex, int rsaKeyType, int ecdsaKeyIndex, int ecdsaKeyType, byte[] pin,
            int symAlgorithm, byte[] symEncryptedECDSAPrivateKey, byte[] ecdsaPublicKey, byte[] rsaEncryptedSymKey) throws CryptoException {
        // Every field is checked before the HSM is contacted. The pin must be 8 to 16 bytes, both
        // key indices must be at least 1, and symAlgorithm must be 1025.
        checkArgument(version, 1, "The version should be 1");
        checkArgument(rsaKeyIndex, 1, null, "Illegal rsaKeyIndex(%s)", rsaKeyIndex);
        checkArgument(rsaKeyType, new int[]{65536, 65792, 66048}, "rsaKeyType should be SGD_RSA or SGD_RSA_SIGN or SGD_RSA_ENC");
        checkArgument(ecdsaKeyIndex, 1, null, "Illegal ecdsaKeyIndex(%s)", ecdsaKeyIndex);
        checkArgument(ecdsaKeyType, new int[]{524288, 524544, 524800}, "ecdsaKeyType should be SGD_ECDSA or SGD_ECDSA_SIGN or SGD_ECDSA_ENC");
        checkArgument(pin, 8, 16, "The length of pin should be %s-%s", 8, 16);
        checkArgument(symAlgorithm, 1025, "The version should be SGD_AES_ECB");
        checkArgument(symEncryptedECDSAPrivateKey, 1, null, "The symEncryptedECDSAPrivateKey should not be null");
        checkArgument(ecdsaPublicKey, 1, null, "The ecdsaPublicKey should not be null");
        checkArgument(rsaEncryptedSymKey, 1, null, "The rsaEncryptedSymKey should not be null");
        try {
            hsmCmd.importECDSAKeyPair(version, rsaKeyIndex, rsaKeyType, ecdsaKeyIndex, ecdsaKeyType, pin, symAlgorithm, symEncryptedECDSAPrivateKey, ecdsaPublicKey, rsaEncryptedSymKey);
        } catch (CryptoException ex) {
            // Only the message text of the failure is kept here; the cause is not chained.
            throw new CryptoException("import ECDSA KeyPair error "+ex.getMessage());
        }
    }
      
	@Override
	public byte[] hash(int hashAlg, byte[] pubKey, byte[] id, byte[] data) throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		// pubKey and id are optional and may be null. A given pubKey must be exactly
		// SM2refPublicKey.sizeof() bytes, and a given id at most 256 bytes.
		checkArgument(pubKey != null && pubKey.length != SM2refPublicKey.sizeof(), "The length of pubKey must be %s",SM2refPublicKey.sizeof());
		checkArgument(id != null && id.length > 256, "The length of id should not be more than %s", 256);
		checkArgument(data,1,null,"Input data is null.");
		try {
			return hsmCmd.hash(hashAlg,  pubKey, id,data);
		} catch (CryptoException ex) {
			throw new CryptoException("hash (" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + ")  error: "+ ex.getMessage(), ex);
		}
	}


	/**
	 * The argument order here is (id, pubKey), the reverse of hash(). It is passed to hsmCmd in
	 * the same order it is received.
	 */
	@Override
	public byte[] hashInit(int hashAlg, byte[] id, byte[] pubKey)
			throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(pubKey != null && pubKey.length != SM2refPublicKey.sizeof(), "The length of pubKey must be %s",SM2refPublicKey.sizeof());
		checkArgument(id != null && id.length > 256, "The length of id should not be more than %s", 256);
		try {
			return hsmCmd.hashInit(hashAlg, id, pubKey);
		} catch (CryptoException ex) {
			throw new CryptoException("Hash init error "+ex.getMessage());
		}
	}


	@Override
	public byte[] hashUpdate(int hashAlg, byte[] data, byte[] hashHandle)
			throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(data,1,null,"Input data is null.");
		checkArgument(hashHandle==null,"hashHandle is null");
		// The handle is copied, so the caller's hashHandle array is never passed to hsmCmd.
		// Callers must continue with the handle this method returns.
		byte[] updateHandle = Arrays.copyOfRange(hashHandle, 0, hashHandle.length);
	    // Each chunk's update returns a new handle, which must be fed into the next chunk's call.
	    // For example, 17000 bytes are sent as 8000, 8000 and 1000, with the handle threaded
	    // through all three calls.
	    if (data.length > packageSize){
	    	int sendLen = packageSize;
	    	int nLeftLen = data.length;
	    	byte[] bufIn = new byte[packageSize];
	    	while(nLeftLen > 0){
	    		if (nLeftLen < packageSize){
	    			sendLen = nLeftLen;
	    			bufIn = new byte[sendLen];
	    		}
	    		System.arraycopy(data, data.length - nLeftLen, bufIn, 0,  sendLen);
				try {
					updateHandle = hsmCmd.hashUpdate(hashAlg,  bufIn,updateHandle);
					nLeftLen -= sendLen;
				} catch (CryptoException ex) {
					throw new CryptoException("hash (" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + ")  error: "+ ex.getMessage(), ex);
				}
	    	}
	    }else{
			try {
				updateHandle = hsmCmd.hashUpdate(hashAlg, data,updateHandle);
			} catch (CryptoException ex) {
				throw new CryptoException("hash (" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + ")  error: "+ ex.getMessage(), ex);
			}
	    }
		return updateHandle;
	}


	@Override
	public byte[] hashFinal(int hashAlg, byte[] hashHandle)
			throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(hashHandle==null,"hashHandle is null");
		try {
			return hsmCmd.hashFinal(hashAlg,hashHandle);
		} catch (CryptoException ex) {
			throw new CryptoException("Hash final error "+ex.getMessage());
		}
	}


    /**
     * The SDF_DecAndCalculateMAC family always throws in this implementation.
     */
    @Override
    public long SDF_DecAndCalculateMAC_Init(int uiKEKIndex, int uiMACFlag) throws CryptoException {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public long SDF_DecAndCalculateMAC_Update(long pSessionHandle, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecAndCalculateMAC_Final(long pSessionHandle) throws CryptoException {
        throw new CryptoException("CMDCrypto unrealized method...");
    }

    @Override
    public byte[] SDF_DecAndCalculateMAC(int uiKEKIndex, int uiMACFlag, byte[] pucEncData) throws CryptoException {
        throw new CryptoException("CMDCrypto unrealized method...");
    }
    
    
    @Override
    public byte[] SWC_AML_Encrypt_GCM(int asymmetricAlg, int asymmetricKeyIndex, byte[] asymmetricPrivateKey, int mode, byte[] encryptedPin, byte[] encryptedRandomClient, byte[] randomServer, byte[] userName, int symmetricAlg, int symmetricKeyIndex, byte[] symmetricKey, byte[] iv, byte[] aad) throws CryptoException {
    	   checkArgument(asymmetricAlg, new int[]{131072, 132096, 131328}, "Illegal asymmetricAlg parameter(%08x)", asymmetricAlg);
           checkArgument(asymmetricKeyIndex, 0, null, "Illegal asymmetricKeyIndex parameter(%s)", asymmetricKeyIndex);
           // asymmetricKeyIndex 0 means the caller supplies the private key, which must be exactly
           // SM2refPrivateKey.sizeof() bytes. A positive index forbids a supplied key.
           checkArgument(asymmetricKeyIndex == 0 && (asymmetricPrivateKey == null || asymmetricPrivateKey.length != SM2refPrivateKey.sizeof()), "Illegal asymmetricPrivateKey.");
           checkArgument(asymmetricKeyIndex > 0 && asymmetricPrivateKey != null, "Illegal asymmetricPrivateKey.");

           checkArgument(mode, new int[] {258, 514, 1026, 2050, 8194}, "Illegal mode parameter(%s)", mode);

           checkArgument(encryptedPin, 1, null, "Illegal Epin(null).");
           checkArgument(encryptedRandomClient, 1, null, "Illegal Erc(null).");

           // The client random arrives Base64-encoded. Only the decoded bytes are sent to the HSM.
           byte[] decodedRandomClient = Base64.decode(encryptedRandomClient);


           checkArgument(randomServer, 1, null, "Illegal Rs(null).");
           // userName must be 1 to 64 bytes long.
           checkArgument(userName, 1, 64, "Illegal U , should be 1-64");
           
           // Only algorithm id 8256 is accepted for the symmetric step.
           checkArgument(symmetricAlg, 8256, "Illegal uiAlgID parameter(%08x)", symmetricAlg);

           checkArgument(symmetricKeyIndex, 0, null, "Illegal symmetricKeyIndex parameter(%s)", symmetricKeyIndex);
           // The same index-or-key rule applies here. Index 0 requires a non-empty symmetricKey,
           // and a positive index forbids one.
           checkArgument(symmetricKeyIndex == 0 && (symmetricKey == null || symmetricKey.length < 1), "Illegal symmetricKey.");
           checkArgument(symmetricKeyIndex > 0 && symmetricKey != null, "Illegal symmetricKey.");
           
           checkArgument(iv, 1, null, "Illegal iv(null).");
           checkArgument(aad, 1, null, "Illegal aad(null).");
           
           try {
               return hsmCmd.swcAmlEncryptGCM(asymmetricAlg, asymmetricKeyIndex, asymmetricPrivateKey, mode, encryptedPin, decodedRandomClient, randomServer, userName, symmetricAlg, symmetricKeyIndex, symmetricKey, iv, aad);
           }
           catch(CryptoException ex) {
               // The original exception is kept as the cause, with its message unchanged.
               throw new CryptoException(ex.getMessage(),ex);
           }
    }
    

    @Override
    public int SDF_GenerateKeyWithIPK_ECC(int uiIPKIndex, int uiKeyBits, SM2refCipher keyCipher,
            byte[] keyHandle) throws CryptoException {
        checkArgument(uiIPKIndex,1,null,"Illegal key index(%s)",uiIPKIndex);
        checkArgument(uiKeyBits,new int[]{64,128,192,256,512},"Key bits should be 64 or 128 or 192 or 256 or 512,but is %s",uiKeyBits);
        checkArgument(keyCipher == null, "Key cipher should not be null");
        checkArgument(keyHandle,8,"Key handle size should be 8");
        byte[] cipher = new byte[keyCipher.size()];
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

    @Override
    public List<byte[]> encrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        // A batch holds 1 to 16 inputs. Each item is processed by the single-item overload, and
        // the outputs keep the input order.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        checkArgument(key, 1, null, "key should not be empty");
        checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal algId:%08x", algId);
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        // The order of these checks matters: the size comparison below is only reached once ivList
        // is known to be non-null. When the algorithm takes no IV, ivList is ignored and null is
        // passed for each item.
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        // If any item throws, the outputs already produced are discarded along with the whole
        // batch.
        for (int index=0;index<inputList.size();index++) {
            byte[] out = encrypt(algId, key, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    
    @Override
    public List<byte[]> decrypt(int algId, byte[] key, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        // A batch holds 1 to 16 inputs, and the outputs keep the input order. When the algorithm
        // takes no IV, ivList is ignored.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        checkArgument(key, 1, null, "key should not be empty");
        checkArgument(!SymmetryUtil.isRightAlg(algId), "Illegal algId:%08x", algId);
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            byte[] out = decrypt(algId, key, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
    public List<byte[]> encrypt(int algId, int keyIndex, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        // A batch holds 1 to 16 inputs. When an IV is required, ivList must have exactly one entry
        // per input.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            byte[] out = encrypt(algId, keyIndex, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
    public List<byte[]> decrypt(int algId, int keyIndex, List<byte[]> ivList, List<byte[]> inputList)
            throws CryptoException {
        // A batch holds 1 to 16 inputs. When an IV is required, ivList must have exactly one entry
        // per input.
        checkArgument(inputList == null || inputList.size() == 0 || inputList.size() > 16,
                "inputList should be 1 - 16");
        boolean needIv = SymmetryUtil.shouldInputIv(algId);
        checkArgument(needIv && (ivList == null || ivList.size() == 0), "ivList should not be empty");
        checkArgument(needIv && ivList.size() != inputList.size(), "The ivList size should be equals with inputList size");
        List<byte[]> outList = new ArrayList<byte[]>(inputList.size());
        for (int index=0;index<inputList.size();index++) {
            byte[] out = decrypt(algId, keyIndex, needIv?ivList.get(index):null, inputList.get(index));
            outList.add(out);
        }
        return outList;
    }

    @Override
	public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits)throws CryptoException {
		// This overload passes null as hsmIP.
		return generateSM9SignMasterKeyPair(keyBits, null);
	}

    @Override
    public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits, String hsmIP)throws CryptoException {
        // Only a 256-bit SM9 sign master key is accepted.
        checkArgument(keyBits, 256, "The keyBits should be 256");
        try{
            return hsmCmd.generateSignMasterPrivateKey_SM9(keyBits, hsmIP);
        }catch(CryptoException e){
            throw new CryptoException("Fail to generate sign master key pair:"+e.getMessage(), e);
        }
    }
}
