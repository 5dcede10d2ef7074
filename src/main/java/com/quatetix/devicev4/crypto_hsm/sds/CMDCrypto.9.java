/*
 * Defines a crypto class on top of AbstractCrypto that keeps one HSMCmd object as private state;
 * it declares no methods here, so any operation it offers is inherited.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

/**
 * It is public and non-abstract with no explicit constructor, so it relies on the superclass's
 * no-argument constructor.
 */
public class CMDCrypto extends AbstractCrypto {

    /**
     * Private with no accessor here, so only code in this class can read or assign it.
     */
    private HSMCmd hsmCmd;

}
