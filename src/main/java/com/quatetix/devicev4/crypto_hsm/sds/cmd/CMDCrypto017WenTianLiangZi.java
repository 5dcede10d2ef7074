/*
 * Checks the arguments of an AML GCM encryption, Base64-decodes the client random, and passes
 * everything to hsmCmd.swcAmlEncryptGCM, rewrapping any CryptoException that call raises. The four
 * decrypt-and-MAC methods are not implemented: the one-shot form and the Init, Update and Final
 * steps each throw CryptoException as soon as they are called.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto017WenTianLiangZi;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.util.encoders.Base64;

/**
 * WenTianLiangZi decrypt-and-MAC and AML GCM encryption.
 */
public abstract class CMDCrypto017WenTianLiangZi extends CMDCrypto016JiDaAnXin implements ISDSCrypto017WenTianLiangZi {

    /**
     * The Init, Update, Final and one-shot decrypt-and-MAC methods do no work and never return a
     * value; each call ends in a CryptoException.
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
    	   // asymmetricAlg and mode must each match one of their listed values, and anything else
    	   // is rejected with the formatted message before any decoding or HSM call.
    	   checkArgument(asymmetricAlg, new int[]{131072, 132096, 131328}, "Illegal asymmetricAlg parameter(%08x)", asymmetricAlg);
           checkArgument(asymmetricKeyIndex, 0, null, "Illegal asymmetricKeyIndex parameter(%s)", asymmetricKeyIndex);
           // The two checks split on the key index. Index 0 needs asymmetricPrivateKey to be
           // exactly SM2refPrivateKey.sizeof() bytes. A positive index must come with no key bytes
           // at all.
           checkArgument(asymmetricKeyIndex == 0 && (asymmetricPrivateKey == null || asymmetricPrivateKey.length != SM2refPrivateKey.sizeof()), "Illegal asymmetricPrivateKey.");
           checkArgument(asymmetricKeyIndex > 0 && asymmetricPrivateKey != null, "Illegal asymmetricPrivateKey.");

           checkArgument(mode, new int[] {258, 514, 1026, 2050, 8194}, "Illegal mode parameter(%s)", mode);

           checkArgument(encryptedPin, 1, null, "Illegal Epin(null).");
           checkArgument(encryptedRandomClient, 1, null, "Illegal Erc(null).");

           // Only the client random is Base64-decoded, and the HSM receives the decoded bytes.
           // encryptedPin is forwarded as given.
           byte[] decodedRandomClient = Base64.decode(encryptedRandomClient);


           checkArgument(randomServer, 1, null, "Illegal Rs(null).");
           checkArgument(userName, 1, 64, "Illegal U , should be 1-64");
           
           // This overload takes a single allowed value, so 8256 is the only symmetric algorithm
           // accepted.
           checkArgument(symmetricAlg, 8256, "Illegal uiAlgID parameter(%08x)", symmetricAlg);

           checkArgument(symmetricKeyIndex, 0, null, "Illegal symmetricKeyIndex parameter(%s)", symmetricKeyIndex);
           // This is the same index rule as for the private key, except that with index 0 a
           // symmetricKey of any non-empty length passes.
           checkArgument(symmetricKeyIndex == 0 && (symmetricKey == null || symmetricKey.length < 1), "Illegal symmetricKey.");
           checkArgument(symmetricKeyIndex > 0 && symmetricKey != null, "Illegal symmetricKey.");
           
           checkArgument(iv, 1, null, "Illegal iv(null).");
           checkArgument(aad, 1, null, "Illegal aad(null).");
           
           try {
               return hsmCmd.swcAmlEncryptGCM(asymmetricAlg, asymmetricKeyIndex, asymmetricPrivateKey, mode, encryptedPin, decodedRandomClient, randomServer, userName, symmetricAlg, symmetricKeyIndex, symmetricKey, iv, aad);
           }
           catch(CryptoException ex) {
               // The rethrown exception keeps the HSM's message and carries the original exception
               // as its cause.
               throw new CryptoException(ex.getMessage(),ex);
           }
    }
}
