/*
 * Holds the JiDaAnXin ECC key-pair import calls; both throw CryptoException before reading any
 * argument, so nothing is written to the device at this level.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto016JiDaAnXin;

public abstract class LIBCrypto016JiDaAnXin extends LIBCrypto015BeiJingCA implements ISDSCrypto016JiDaAnXin{

	@Override
	public void importKeyPair_ECC(int keyIndex, int keyType, int keyPriKeyIndex, byte[] eccPairEnvelopedKey)
			throws CryptoException {	
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public void importEncKeyPair_ECC(int keyIndex, byte[] eccPairEnvelopedKey) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

}
