/*
 * Validates the arguments for importing a key or SM2 key pair into a hardware security module at a
 * given address, then forwards them to an HSMCmd call. Any CryptoException is rethrown with the
 * key index and address added, and for SM2 also the key pair name. Both methods check the address
 * against the HSM list in config and return the SyncInfoDataSt from hsmCmd.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.ECDSAUtil;
import com.quatetix.devicev4.util.IpUtil;

public class CMDCrypto extends AbstractCrypto {

    private Config config;
    private HSMCmd hsmCmd;


    @Override
    public SyncInfoDataSt sm2SyncImportKeyPair(int keyIndex, int keyType, SM2refPublicKey refPublicKey, SM2refPrivateKey refPrivateKey,
                                               String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyType, new int[]{2, 1}, "Illegal keyType parameter(%s)", keyType);
        checkArgument(refPublicKey == null, "refPublicKey is null");
        checkArgument(refPrivateKey == null, "refPrivateKey is null");
        // ipAddress is checked against the configured HSM list before any command is sent.
        checkContains(config.getHsmInfoList(), ipAddress);

        // keyType 2 selects the first usage code and any other value selects the second; the codes
        // are passed on as given.
        int keyUsage = keyType == 2
                ? 132096
                : 131328;
        try {
            // The private key's bit length is sent along with the encoded public and private
            // halves of the pair.
            return hsmCmd.syncImportKeyPair(keyUsage, keyIndex, refPrivateKey.getBits(), refPublicKey.encode(), refPrivateKey.encode(),
                    ipAddress);
        } catch (CryptoException ex) {
            // The original exception stays attached as the cause, and the message gains the index,
            // address and key pair name.
            throw new CryptoException("syncImport SM2(No." + keyIndex + ")ip=" + ipAddress + GBKeyConst.toKeyPairName(keyType) + " error: " + ex.getMessage(), ex);
        }
    }


    @Override
    public SyncInfoDataSt syncImportKey(int keyIndex, byte[] key, String ipAddress) throws CryptoException {

        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(key == null || key.length == 0, "key is null");
        checkContains(config.getHsmInfoList(), ipAddress);
        // Unlike the SM2 import, this method also checks the address format, after the HSM list
        // check.
        checkArgument(!IpUtil.ipCheck(ipAddress), "ipAddress format error");

        try {
            return hsmCmd.syncInputKEK(keyIndex, key, ipAddress);
        } catch (CryptoException ex) {
            throw new CryptoException("syncInputKey(" + keyIndex + ") ip=" + ipAddress + " error: " + ex.getMessage(), ex);
        }
    }

}
