/*
 * Checks the arguments for importing an enveloped ECC key pair and passes the request to hsmCmd
 * with a fixed algorithm identifier. The general method takes the key type and the private-key
 * index from the caller. The encryption-only method fixes the key type at 2 and uses keyIndex for
 * both index arguments. A device failure is rethrown with the indexes and key type in the message.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto016JiDaAnXin;

/**
 * JiDaAnXin import of enveloped ECC key pairs, forwarded to hsmCmd.
 */
public abstract class CMDCrypto016JiDaAnXin extends CMDCrypto015BeiJingCA implements ISDSCrypto016JiDaAnXin {

 /**
  * keyIndex and keyPriKeyIndex must each be at least 1, and keyType must be 1 or 2.
  */
 @Override
    public void importKeyPair_ECC(int keyIndex,int keyType,int keyPriKeyIndex,byte[] eccPairEnvelopedKey) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(keyPriKeyIndex, 1, null, "Illegal keyPriKeyIndex: %s", keyPriKeyIndex);
        checkArgument(eccPairEnvelopedKey, 1, null, "Illegal eccPairEnvelopedKey");

        // The same identifier is hard-coded in both import methods, so callers cannot choose the
        // envelope algorithm.
        int encAlg = 131328;
        try {
            hsmCmd.importEnvelopedKeyPair_ECC(keyIndex, keyType ,keyPriKeyIndex,encAlg, eccPairEnvelopedKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Import EnvelopedKeyPair_ECC keyIndex:"+keyIndex+"\tkeyType:"+keyType+"\tkeyPriKeyIndex:"+keyPriKeyIndex+" error:"+ ex.getMessage(),ex);
        }
    }

 /**
  * Only keyIndex and the envelope are checked here, since the key type and the private-key index
  * are not supplied by the caller.
  */
 @Override
    public void importEncKeyPair_ECC(int keyIndex,byte[] eccPairEnvelopedKey) throws CryptoException  {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(eccPairEnvelopedKey, 1, null, "Illegal eccPairEnvelopedKey");

        int encAlg = 131328;
        int keyType = 2;
        try {
            // keyIndex fills both the target slot and the private-key index.
            hsmCmd.importEnvelopedKeyPair_ECC(keyIndex, keyType ,keyIndex,encAlg, eccPairEnvelopedKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Import EnvelopedKeyPair_ECC keyIndex:"+keyIndex+"\tkeyType:"+keyType+"\tkeyPriKeyIndex:"+keyIndex+" error:"+ ex.getMessage(),ex);
        }
    }
}
