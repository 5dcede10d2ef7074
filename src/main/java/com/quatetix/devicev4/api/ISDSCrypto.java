package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

/**
 * The whole device API: every algorithm interface, plus the SM2 calls with a private key that the
 * device keeps encrypted under its LMK.
 */
public interface ISDSCrypto extends ISDSCrypto000Common, ISDSCrypto001RSA, ISDSCrypto002SM2, ISDSCrypto003ECDSA,
		ISDSCrypto004EDDSA, ISDSCrypto005DSA, ISDSCrypto006SM9, ISDSCrypto007Symmetric, ISDSCrypto008Hash,
		ISDSCrypto009Mac, ISDSCrypto010PostQuantum, ISDSCrypto011GMT0018, ISDSCrypto012ChangHong, ISDSCrypto013ALi,
		ISDSCrypto014ShouJiDun, ISDSCrypto015BeiJingCA, ISDSCrypto016JiDaAnXin, ISDSCrypto017WenTianLiangZi,
		ISDSCrypto018Blockchain, ISDSCrypto019EncryptedKey {

	SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] encPrivKey, byte[] in)
			throws CryptoException;

	SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] encPrivKey, byte[] in, String hsmIP)
			throws CryptoException;

	byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] encPrivKey, byte[] in)
			throws CryptoException;

	byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] encPrivKey, byte[] in, String hsmIP)
			throws CryptoException;
}
