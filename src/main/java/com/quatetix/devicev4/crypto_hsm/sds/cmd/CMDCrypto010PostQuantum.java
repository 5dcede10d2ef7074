package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto010PostQuantum;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberWrappedKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPublicKey;

/**
 * Post-quantum commands for Kyber, Dilithium, SPHINCS+ and Falcon. Each short overload passes null
 * for hsmIP, so all argument checks live in the overload that takes hsmIP.
 */
public abstract class CMDCrypto010PostQuantum extends CMDCrypto009Mac implements ISDSCrypto010PostQuantum {
    @Override
    public KyberRefKeyPair generateKyberKeyPair(int securityLevel) throws CryptoException {
        return generateKyberKeyPair(securityLevel, null);
    }

  
    @Override
    public KyberRefKeyPair generateKyberKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        // Kyber accepts levels 1, 3 and 5; anything else is rejected before the command is sent.
        checkArgument(securityLevel, new int[]{1, 3, 5}, "Security level should be 1,3,5, but is %s",securityLevel);
        // The argument checks sit outside this try, so only failures from hsmCmd get the operation
        // prefix; the original exception is kept as the cause.
        try {
            return hsmCmd.generateKyberKeyPair(securityLevel, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate Kyber keyPair  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey) throws CryptoException {
        return kyberEncap(publicKey, null);
    }

    @Override
    public KyberWrappedKey kyberEncap(KyberRefPublicKey publicKey, String hsmIP) throws CryptoException {
        // This must come before the key's getters are called below. The key's own security level
        // is passed on without being checked here.
        checkArgument(publicKey == null, "The publicKey should not be null");
        try {
            return hsmCmd.kyberEncap(publicKey.getKeyData(), publicKey.getSecurityLevel(), hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Kyber wrap key  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] keyCipher) throws CryptoException {
        return kyberDecap(privateKey, keyCipher, null);
    }

 
    @Override
    public byte[] kyberDecap(KyberRefPrivateKey privateKey, byte[] keyCipher, String hsmIP) throws CryptoException {
        checkArgument(privateKey == null, "The privateKey should not be null");
        // This first check only limits the ciphertext to the three known sizes. The lines below
        // then tie the size to the key's level.
        checkArgument(keyCipher, new int[]{768, 1088, 1568}, "The keyCipher length should be 768 or 1088 or 1568");
        String errMsg = "The keyCipher length should be %s ,but is %s ";
        // Levels 1, 3 and 5 need ciphertexts of 768, 1088 and 1568 bytes. A key with any other
        // level matches none of these lines, so only the check above applies to it.
        checkArgument(privateKey.getSecurityLevel() == 1 && keyCipher.length != 768, errMsg, 768, keyCipher.length);
        checkArgument(privateKey.getSecurityLevel() == 3 && keyCipher.length != 1088, errMsg, 1088, keyCipher.length);
        checkArgument(privateKey.getSecurityLevel() == 5 && keyCipher.length != 1568, errMsg, 1568, keyCipher.length);
        try {
            return hsmCmd.kyberDecap(privateKey.getKeyData(), privateKey.getSecurityLevel(), keyCipher, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Kyber unwrap key  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel) throws CryptoException {
        return generateDilithiumKeyPair(securityLevel, null);
    }

    @Override
    public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        // Dilithium uses levels 2, 3 and 5, not the 1, 3, 5 used by Kyber and SPHINCS+.
        checkArgument(securityLevel, new int[]{2, 3, 5}, "Security level should be 2,3,5, but is %s",securityLevel);
        try {
            return hsmCmd.generateDilithiumKeyPair(securityLevel, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate dilithium keyPair  error: " + ex.getMessage(), ex);
          }
    }

  
    @Override
    public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int randomizeSigning, byte[] pucInData) throws CryptoException {
        return dilithiumSign(privateKey, randomizeSigning, pucInData, null);
    }

    @Override
    public byte[] dilithiumSign(DilithiumRefPrivateKey privateKey, int randomizeSigning, byte[] pucInData, String hsmIP) throws CryptoException {
        // This check does not touch the key, so it can safely run before the null check.
        checkArgument(randomizeSigning, new int[]{0, 1}, "randomizeSigning should be 0 or 1, but is %s",randomizeSigning);
        checkArgument(privateKey == null, "The privateKey should not be null");
        // pucInData must have the fixed length for the key's level: 32 bytes for level 2, 48 for
        // level 3, 64 for level 5.
        checkArgument(pucInData, new int[]{32, 48, 64}, "The pucInData length should be 32 or 48 or 64");
        String errMsg = "The pucInData length should be %s ,but is %s ";
        checkArgument(privateKey.getSecurityLevel() == 2 && pucInData.length != 32, errMsg, 32, pucInData.length);
        checkArgument(privateKey.getSecurityLevel() == 3 && pucInData.length != 48, errMsg, 48 , pucInData.length);
        checkArgument(privateKey.getSecurityLevel() == 5 && pucInData.length != 64, errMsg, 64 , pucInData.length);
        try {
            return hsmCmd.dilithiumSign(privateKey.getKeyData(), privateKey.getSecurityLevel(), randomizeSigning, pucInData, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("dilithium sign  error: " + ex.getMessage(), ex);
          }
    }

    @Override
    public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] pucInData, byte[] signature) throws CryptoException {
        return dilithiumVerify(publicKey, pucInData, signature, null);
    }

    @Override
    public boolean dilithiumVerify(DilithiumRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP) throws CryptoException {
        checkArgument(publicKey == null, "The publicKey should not be null");
        checkArgument(pucInData, new int[]{32, 48, 64}, "The pucInData length should be 32 or 48 or 64");
        // The Dilithium signature sizes, one per level, and at levels 3 and 5 also those of ML-DSA
        // (3309, 4627), whose longer private keys the key structure takes.
        checkArgument(signature, new int[]{2420, 3293, 4595, 3309, 4627}, "The signature length should be 2420 or 3293 or 4595");
        String  errMsg = "The pucInData length and  signature length should be %s and %s ,but is %s and %s ";
        // The input length and the signature size must both match the level. For example, a level
        // 3 key needs a 48-byte input and a 3293-byte signature. A mismatch in either one fails.
        checkArgument(publicKey.getSecurityLevel() == 2 && (pucInData.length != 32 || signature.length!= 2420), errMsg, 32, 2420, pucInData.length, signature.length);
        checkArgument(publicKey.getSecurityLevel() == 3 && (pucInData.length != 48 || signature.length!= 3293 && signature.length != 3309), errMsg, 48, 3293, pucInData.length, signature.length);
        checkArgument(publicKey.getSecurityLevel() == 5 && (pucInData.length != 64 || signature.length!= 4595 && signature.length != 4627), errMsg, 64, 4595, pucInData.length, signature.length);
        try {
            return hsmCmd.dilithiumVerify(publicKey.getKeyData(), publicKey.getSecurityLevel(), pucInData, signature, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("dilithium verify  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode) throws CryptoException {
        return generateSphincsPlusKeyPair(sphincsPlusMode, securityLevel, hashMode, null);
    }

    @Override
    public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode, String hsmIP) throws CryptoException {
        // Mode and hash mode are stored in the generated key. Sign and verify later read them back
        // from the key rather than from the caller.
        checkArgument(sphincsPlusMode, new int[]{0, 1}, "sphincsPlusMode should be 0 or 1, but is %s",sphincsPlusMode);
        checkArgument(securityLevel, new int[]{1, 3, 5}, "Security level should be 1,3,5, but is %s",securityLevel);
        checkArgument(hashMode, new int[]{0, 1}, "hashMode should be 0 or 1, but is %s",hashMode);
        try {
            return hsmCmd.generateSphincsPlusKeyPair(sphincsPlusMode, securityLevel, hashMode, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate sphincs+ keyPair  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] pucInData) throws CryptoException {
        return sphincsPlusSign(privateKey, pucInData, null);
    }

    @Override
    public byte[] sphincsPlusSign(SphincsPlusRefPrivateKey privateKey, byte[] pucInData, String hsmIP) throws CryptoException {
        checkArgument(privateKey == null, "The privateKey should not be null");
        // The input length follows the key's level (1 → 32, 3 → 48, 5 → 64). The key's mode and
        // hash mode are passed to the device without being checked here.
        checkArgument(pucInData, new int[]{32, 48, 64}, "The pucInData length should be 32 or 48 or 64");
        String errMsg = "The pucInData length should be %s,but is %s; ";
        checkArgument(privateKey.getSecurityLevel() == 1 && pucInData.length != 32, errMsg, 32, pucInData.length);
        checkArgument(privateKey.getSecurityLevel() == 3 && pucInData.length != 48, errMsg, 48, pucInData.length);
        checkArgument(privateKey.getSecurityLevel() == 5 && pucInData.length != 64, errMsg, 64, pucInData.length);
        try {
            return hsmCmd.sphincsPlusSign(privateKey.getKeyData(), privateKey.getSphincsPlusMode(),
                    privateKey.getSecurityLevel(), privateKey.getHashMode(), pucInData, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("sphincs+ sign  error: " + ex.getMessage(), ex);
          }
    }

    @Override
    public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] pucInData, byte[] signature) throws CryptoException {
        return sphincsPlusVerify(publicKey, pucInData, signature, null);
    }

    @Override
    public boolean sphincsPlusVerify(SphincsPlusRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP) throws CryptoException {
        checkArgument(publicKey == null, "The publicKey should not be null");
        checkArgument(pucInData, new int[]{32, 48, 64}, "The pucInData length should be 32 or 48 or 64");
        // There are six signature sizes, one for each pair of level and mode.
        checkArgument(signature, new int[]{7856, 17088, 16224, 35664, 29792, 49856}, "The signature length should be 7856 or 17088 or 16224 or 35664 or 29792 or 49856");
        int securityLevel= publicKey.getSecurityLevel();
        int sphincsPlusMode = publicKey.getSphincsPlusMode();
        int hashMode = publicKey.getHashMode();
        String errMsg = "The pucInData length and signature length should be %s and %s,but is %s and %s ";
        // At each level, mode 0 expects the smaller signature: 7856 for mode 0 against 17088 for
        // mode 1 at level 1. A key whose level or mode falls outside these pairs matches no line,
        // so only the two size checks above apply.
        checkArgument(securityLevel == 1 && sphincsPlusMode == 0 && (pucInData.length != 32 || signature.length!= 7856), errMsg,32,7856, pucInData.length,signature.length);
        checkArgument(securityLevel == 1 && sphincsPlusMode == 1 && (pucInData.length != 32 || signature.length!= 17088), errMsg, 32, 17088, pucInData.length, signature.length);
        checkArgument(securityLevel == 3 && sphincsPlusMode == 0 && (pucInData.length != 48 || signature.length!= 16224), errMsg, 48, 16224, pucInData.length, signature.length);
        checkArgument(securityLevel == 3 && sphincsPlusMode == 1 && (pucInData.length != 48 || signature.length!= 35664), errMsg, 48, 35664, pucInData.length, signature.length);
        checkArgument(securityLevel == 5 && sphincsPlusMode == 0 && (pucInData.length != 64 || signature.length!= 29792), errMsg, 64, 29792, pucInData.length, signature.length);
        checkArgument(securityLevel == 5 && sphincsPlusMode == 1 && (pucInData.length != 64 || signature.length!= 49856), errMsg, 64, 49856, pucInData.length, signature.length);
        try {
            return hsmCmd.sphincsPlusVerify(publicKey.getKeyData(), sphincsPlusMode, securityLevel, hashMode, pucInData, signature,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("sphincs+ verify  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public FalconRefKeyPair generateFalconKeyPair(int securityLevel) throws CryptoException {
        return generateFalconKeyPair(securityLevel, null);
    }

   
    @Override
    public FalconRefKeyPair generateFalconKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        // Falcon supports only levels 1 and 5.
        checkArgument(securityLevel, new int[]{1, 5}, "Security level should be 1 or 5, but is %s",securityLevel);
        try {
            return hsmCmd.generateFalconKeyPair(securityLevel,hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Generate falcon keyPair  error: " + ex.getMessage(), ex);
          }
    }

  
    @Override
    public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] pucInData) throws CryptoException {
        return falconSign(privateKey, pucInData, null);
    }

    @Override
    public byte[] falconSign(FalconRefPrivateKey privateKey, byte[] pucInData, String hsmIP) throws CryptoException {
        checkArgument(privateKey == null, "The privateKey should not be null");
        // pucInData.length is evaluated as an argument before this check runs, so a null pucInData
        // throws NullPointerException here. The other methods instead give the argument-check
        // message.
        checkArgument(pucInData, new int[]{32, 64}, "The pucInData length should be 32 or 64, but is %s", pucInData.length);
        String errMsg = "The pucInData length should be %s,but is %s";
        // Level 1 needs a 32-byte input and level 5 needs a 64-byte input.
        checkArgument(privateKey.getSecurityLevel() == 1 && pucInData.length != 32, errMsg, 32,pucInData.length);
        checkArgument(privateKey.getSecurityLevel() == 5 && pucInData.length != 64, errMsg, 64,pucInData.length);
        try {
            return hsmCmd.falconSign(privateKey.getKeyData(), privateKey.getSecurityLevel(), pucInData, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("falcon sign  error: " + ex.getMessage(), ex);
          }
    }

     
    @Override
    public boolean falconVerify(FalconRefPublicKey publicKey, byte[] pucInData, byte[] signature) throws CryptoException {
        return falconVerify(publicKey, pucInData, signature, null);
    }

    @Override
    public boolean falconVerify(FalconRefPublicKey publicKey, byte[] pucInData, byte[] signature, String hsmIP) throws CryptoException {
        checkArgument(publicKey == null, "The publicKey should not be null");
        checkArgument(pucInData, new int[]{32, 64}, "The pucInData length should be 32 or 64");
        // Falcon signatures vary in length, so there is no fixed-size list here, only a non-empty
        // check and a per-level upper bound below.
        checkArgument(signature, 0, null, "The signature length should not be empty");
        String errMsg = "The pucInData length and  signature length should be %s and not be more than %s,but is %s and %s ";
        // The signature is accepted at any length up to the bound: 666 bytes for level 1, 1280
        // bytes for level 5.
        checkArgument(publicKey.getSecurityLevel() == 1 && (pucInData.length != 32 || signature.length > 666), errMsg,32,666,pucInData.length, signature.length);
        checkArgument(publicKey.getSecurityLevel() == 5 && (pucInData.length != 64 || signature.length > 1280), errMsg,64,1280, pucInData.length, signature.length);
        try {
            return hsmCmd.falconVerify(publicKey.getKeyData(), publicKey.getSecurityLevel(), pucInData, signature, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("falcon verify  error: " + ex.getMessage(), ex);
          }
    }
    
}
