/*
 * Defines CMDCrypto, a subclass of AbstractCrypto that keeps an HSMCmd object in a private field
 * usable only from inside this class.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCSignature;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefCurveParam;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefKeyPair;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.changhongecdsa.ECCrefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.padding.PKCS5Padding;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

/**
 * Because this class is not declared abstract, it must implement every abstract member of
 * AbstractCrypto.
 */
public class CMDCrypto extends AbstractCrypto
{
    /**
     * Not final and not set where it is declared, so it stays null until this class assigns it;
     * calling through it before then throws NullPointerException.
     */
    private HSMCmd hsmCmd;

}
