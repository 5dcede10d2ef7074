package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.util.ECDSAUtil;

/**
 * ECDSA, DSA and KEK operations forwarded to hsmCmd. Each method checks its arguments, derives a
 * slot or usage value, calls the HSM, and rethrows CryptoException with the operation and index
 * added to the message.
 */
public class CMDCrypto extends AbstractCrypto {

    private HSMCmd hsmCmd;


    /********************************ECDSA******************************************************/
    @Override
    public void generateECDSAKeyPair(int index, int keyType, int keySize, int cureType, String hsmIP) throws CryptoException {

        // The curve is checked first because checkKeyLength judges keySize against that curve.
        // Both helpers return true when valid, hence the negation.
        checkArgument(!ECDSAUtil.checkCurveType(cureType), "Illegal ECDSA curve parameters(%s)", cureType);
        checkArgument(!ECDSAUtil.checkKeyLength(cureType, keySize), "Illegal ECDSA key parameters(%s)", keySize);
        // Key type 2 maps to even slots, the other type to odd slots
        int keyIndex = (keyType == 2) ? (index * 2) : (index * 2 - 1);
        try {
            // keyType is not validated in this method, so any value other than 2 takes the odd
            // slot. For example, index 4 gives slot 8 for type 2 and slot 7 for every other type.
            hsmCmd.generateInternalECDSAKeyPair(keySize, 524288, keyIndex, cureType, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generation(No." + index + " Type:" + keyType + " Size:" + keySize + ")ECDSA keypair error: " + ex.getMessage(), ex);
        }
    }
 @Override
    public void ecdsaImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey, ECDSArefPrivateKey refPrivateKey) throws CryptoException {
        // Every overload without hsmIP forwards null. The full overloads pass hsmIP to hsmCmd
        // unchanged.
        ecdsaImportKeyPair(keyIndex, keyType, refPublicKey,refPrivateKey,null);
    }
    @Override
    public void ecdsaImportKeyPair(int keyIndex, int keyType, ECDSArefPublicKey refPublicKey, ECDSArefPrivateKey refPrivateKey,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // Only keyType 1 or 2 is accepted. This must pass before the slot arithmetic below, which
        // treats every value other than 2 as the odd slot.
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");

        // keyIndex is overwritten with the slot number, so the error message below reports the
        // slot and not the caller's index. For example, keyIndex 3 with keyType 2 becomes slot 6,
        // and with keyType 1 it becomes slot 5.
        keyIndex = (keyType == 2) ? (keyIndex * 2) : (keyIndex * 2 - 1);
        try {
            // The bit length comes from the private key, and both keys travel in their encoded
            // byte form.
            hsmCmd.importKeyPair(524288, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(), hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Import RSA(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }
    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType) throws CryptoException {
        return generateECDSAKeyPair(keySize, curveType,null);
    }
    @Override
    public ECDSArefKeyPair generateECDSAKeyPair(int keySize, int curveType,String hsmIP) throws CryptoException {
        checkArgument(!ECDSAUtil.checkCurveType(curveType), "Illegal ECDSA curve parameters(%s)", curveType);
        checkArgument(!ECDSAUtil.checkKeyLength(curveType, keySize), "Illegal ECDSA key parameters(%s)", keySize);
        try {
            ByteKeyPair keypair = hsmCmd.generateECDSAKeyPair(keySize,524288,curveType,hsmIP);
            // The pair is only returned, never stored. Both halves are decoded from the raw bytes
            // the HSM returns, and either decode can fail with CryptoException.
            ECDSArefPublicKey publicKey = decodeECDSAPublicKey(keypair.getPubKeyData());
            ECDSArefPrivateKey privateKey = decodeECDSAPrivateKey(keypair.getPriKeyData());
            return new ECDSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            // Only the HSM message is kept here. The original exception is not attached as the
            // cause, unlike the import and DSA generation paths.
            throw new CryptoException("Generate ( " + keySize + "bits)ECDSA key pair error:" + ex.getMessage());
        }
    }
    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
      return  getECDSAPublicKey(keyIndex,keyType,null);
    }
    @Override
    public ECDSArefPublicKey getECDSAPublicKey(int keyIndex, int keyType,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // Export uses the caller's keyIndex unchanged, not the doubled slot used by import and
        // internal generation. keyType instead picks the usage value: 2 gives 524800, 1 gives
        // 524544.
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, keyUsage,hsmIP);
            ECDSArefPublicKey refPublicKey = new ECDSArefPublicKey();
            // A fresh key object is filled by decode from the exported bytes. A decode failure
            // surfaces as the export error below.
            refPublicKey.decode(pubKeyData);
            return refPublicKey;
        } catch (CryptoException ex) {
            throw new CryptoException("Export ECDSA(" + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error:" + ex.getMessage());
        }
    }
    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input) throws CryptoException {
        return ecdsaEncrypt(keyIndex,keyType,input,null);
    }
    @Override
    public ECIESrefCipher ecdsaEncrypt(int keyIndex, int keyType, byte[] input,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        // keyType is not range-checked here. Any value other than 2 falls through to 524544, the
        // same usage the external-key overloads use.
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaEncrypt(keyUsage, keyIndex, null, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA encrypt error: " + ex.getMessage());
        }
    }
    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] input) throws CryptoException {
        return ecdsaEncrypt(refPublicKey,input,null);
    }
    @Override
    public ECIESrefCipher ecdsaEncrypt(ECDSArefPublicKey refPublicKey, byte[] input,String hsmIP) throws CryptoException {
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        int keyUsage = 524544;
        try {
            // External-key calls pass index 0 and the key object. Internal calls pass the index
            // and a null key. Exactly one of the two carries the key.
            return hsmCmd.ecdsaEncrypt(keyUsage, 0, refPublicKey, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA encrypt error: " + ex.getMessage());
        }
    }
    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher) throws CryptoException {
       return ecdsaDecrypt(keyIndex, keyType,cipher,null);
    }

    @Override
    public byte[] ecdsaDecrypt(int keyIndex, int keyType, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(cipher == null, "Cipher data is null");
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaDecrypt(keyUsage, keyIndex, null, cipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA decrypt error: " + ex.getMessage());
        }
    }
     @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher) throws CryptoException {
       return ecdsaDecrypt(refPrivateKey, cipher, null);
    }

    @Override
    public byte[] ecdsaDecrypt(ECDSArefPrivateKey refPrivateKey, ECIESrefCipher cipher, String hsmIP) throws CryptoException {
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(cipher == null, "Cipher data is null");
        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaDecrypt(keyUsage, 0, refPrivateKey, cipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA decrypt error: " + ex.getMessage());
        }
    }
    
    
    
    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input) throws CryptoException {
       return ecdsaSign(keyIndex,keyType,input,null);
    }
    @Override
    public ECDSArefSignature ecdsaSign(int keyIndex, int keyType, byte[] input,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        // The usage is chosen as in encrypt and decrypt: keyType 2 gives 524800, and every other
        // value gives 524544.
        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaSign(keyUsage, keyIndex, null, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSAsign error: " + ex.getMessage());
        }
    }
     @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input) throws CryptoException {
       return ecdsaSign(refPrivateKey,input,null);
    }
     @Override
    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey refPrivateKey, byte[] input,String hsmIP) throws CryptoException {
       checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaSign(keyUsage, 0, refPrivateKey, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA signature error: " + ex.getMessage());
        }
    }
    @Override
    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
       return ecdsaVerify(keyIndex,keyType,dataInput,refSig,null);
    }

    @Override
    public boolean ecdsaVerify(int keyIndex, int keyType, byte[] dataInput, ECDSArefSignature refSig, String hsmIP) throws CryptoException {
        
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        int keyUsage = (keyType == 2) ? 524800 : 524544;
        try {
            return hsmCmd.ecdsaVerify(keyUsage, keyIndex, null, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA verification error " + ex.getMessage());
        }
    }
    
    @Override
    public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig) throws CryptoException {
        return ecdsaVerify(refPublicKey,dataInput,refSig,null);
    }
     @Override
    public boolean ecdsaVerify(ECDSArefPublicKey refPublicKey, byte[] dataInput, ECDSArefSignature refSig,String hsmIP) throws CryptoException {
       
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        int keyUsage = 524544;
        try {
            return hsmCmd.ecdsaVerify(keyUsage, 0, refPublicKey, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External ECDSA verification error: " + ex.getMessage());
        }
    }
    
    /*****************************DSA接口*****************************************************************/
      @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize) throws CryptoException {
        return generateDSAKeyPair(keySize,null);
    }
      @Override
    public DSArefKeyPair generateDSAKeyPair(int keySize,String hsmIP) throws CryptoException {
        // keySize is bounded by 1024 and 4096 here, before any HSM call.
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,DSA  keySize (%s)", keySize);
        try {
            // DSA generation uses usage 262144 and no slot. The key pair comes back as bytes to be
            // decoded.
            ByteKeyPair keyPair = hsmCmd.generateExternalKeyPair(keySize, 262144,hsmIP);
            IDSArefPublicKey publicKey = decodeDSAPublicKey(keyPair.getPubKeyData());
            IDSArefPrivateKey privateKey = decodeDSAPrivateKey(keyPair.getPriKeyData());
            return new DSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate (" + keySize + ")DSA key pair error: " + ex.getMessage(), ex);
        }
    }
     @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType) throws CryptoException {
        return getDSAPublicKey(keyIndex,keyType,null);
    }
    @Override
    public IDSArefPublicKey getDSAPublicKey(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);

        // The DSA usage pairs mirror the ECDSA ones: 262656 for keyType 2, 262400 otherwise.
        // Export again uses the caller's index unchanged.
        int keyUsage = (keyType == 2) ? 262656 : 262400;
        try {
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, keyUsage,hsmIP);
            IDSArefPublicKey publicKey = decodeDSAPublicKey(pubKeyData);
            return publicKey;
        } catch (CryptoException ex) {
            throw new CryptoException("Export DSA(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[]input) throws CryptoException {
        return dsaSign(keyIndex,keyType,input,null);
    }

    @Override
    public DSArefSignature dsaSign(int keyIndex, int keyType, byte[]input,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(input, 1, null, "Input data is empty");
        int keyUsage = (keyType == 2) ? 262656 : 262400;
        try {
            return hsmCmd.dsaSign(keyUsage, keyIndex, null, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal DSA sign error: " + ex.getMessage());
        }
    }
 @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey, byte[]input) throws CryptoException {
       return dsaSign(refPrivateKey,input,null);
    }
    @Override
    public DSArefSignature dsaSign(IDSArefPrivateKey refPrivateKey,  byte[]input,String hsmIP) throws CryptoException {
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        checkArgument(input, 1, null, "Input data is empty");
        // External DSA always uses 262400, the same value as the non-2 key type.
        int keyUsage =262400;
        try {
            return hsmCmd.dsaSign(keyUsage, 0, refPrivateKey, input,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External DSA signature error: " + ex.getMessage());
        }
    }
    @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
       return dsaVerify(keyIndex,keyType,dataInput,refSig,null);
    }
     @Override
    public boolean dsaVerify(int keyIndex, int keyType, byte[] dataInput, DSArefSignature refSig,String hsmIP) throws CryptoException {
      
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        // keyType is not validated. Any value other than 2 selects 262400.
        int keyUsage = (keyType == 2) ? 262656 : 262400;
        try {
            return hsmCmd.dsaVerify(keyUsage, keyIndex, null, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Internal ECDSA verification error " + ex.getMessage());
        }
    }
    @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig) throws CryptoException {
        return dsaVerify(refPublicKey,dataInput,refSig,null);
    }
     @Override
    public boolean dsaVerify(IDSArefPublicKey refPublicKey, byte[] dataInput, DSArefSignature refSig,String hsmIP) throws CryptoException {
        
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(dataInput, 1, null, "Input data is empty");
        checkArgument(refSig == null, "refSig is null.");

        int keyUsage = 262400;
        try {
            return hsmCmd.dsaVerify(keyUsage, 0, refPublicKey, dataInput, refSig,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("External DSA verification error: " + ex.getMessage());
        }
    }

     
  @Override
    public void inputKEK(int keyIndex, byte[] key) throws CryptoException {
        inputKEK(keyIndex, key,null);
    }
 @Override
    public void inputKEK(int keyIndex, byte[] key,String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        // An empty key array is rejected as well as null.
        checkArgument((key == null || key.length == 0), "key is null");

        try {
            hsmCmd.inputKEK(keyIndex, key,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("inputKEK(No." + keyIndex + ") error: " + ex.getMessage(), ex);
        }
    }
 @Override
    public void importKeyPair_ECC(int keyIndex,int keyType,int keyPriKeyIndex,byte[] eccPairEnvelopedKey) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        // The private-key index is bounds-checked like keyIndex, because the envelope is opened
        // with the key at that index.
        checkArgument(keyPriKeyIndex, 1, null, "Illegal keyPriKeyIndex: %s", keyPriKeyIndex);
        checkArgument(eccPairEnvelopedKey, 1, null, "Illegal eccPairEnvelopedKey");

        // Both ECC envelope imports use the same fixed encAlg, 131328.
        int encAlg = 131328;
        try {
            // Unlike the other operations, this import takes no hsmIP.
            hsmCmd.importEnvelopedKeyPair_ECC(keyIndex, keyType ,keyPriKeyIndex,encAlg, eccPairEnvelopedKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Import EnvelopedKeyPair_ECC keyIndex:"+keyIndex+"\tkeyType:"+keyType+"\tkeyPriKeyIndex:"+keyPriKeyIndex+" error:"+ ex.getMessage(),ex);
        }
    }
 @Override
    public void importEncKeyPair_ECC(int keyIndex,byte[] eccPairEnvelopedKey) throws CryptoException  {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(eccPairEnvelopedKey, 1, null, "Illegal eccPairEnvelopedKey");

        int encAlg = 131328;
        int keyType = 2;
        try {
            // The same index is passed as both the target and keyPriKeyIndex, and keyType is fixed
            // at 2. The envelope is therefore imported against the key at its own index.
            hsmCmd.importEnvelopedKeyPair_ECC(keyIndex, keyType ,keyIndex,encAlg, eccPairEnvelopedKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Import EnvelopedKeyPair_ECC keyIndex:"+keyIndex+"\tkeyType:"+keyType+"\tkeyPriKeyIndex:"+keyIndex+" error:"+ ex.getMessage(),ex);
        }
    }
  @Override
    public byte[] genKCV(int keyIndex) throws CryptoException {

        try {
            // Both 8-byte arrays are freshly zeroed, so the same key at keyIndex always yields the
            // same check value. Any Exception, including runtime ones, is rewrapped as
            // CryptoException.
            return encrypt(2049, keyIndex, new byte[8], new byte[8]);
        } catch (Exception ex) {
            throw new CryptoException("genKCV error：" + ex.getMessage(), ex);
        }

    }
}
