/*
 * Supplies a default for every operation of ISDSCrypto019EncryptedKey, which covers protected
 * keys, envelopes and key re-wrapping. Each default throws CryptoException with the same message
 * and never reads its arguments. The class extends LIBCrypto018Blockchain and stays abstract, so
 * only a concrete subclass further down the chain can be instantiated. A subclass that supports an
 * operation overrides that one method, and any method it leaves alone fails when called rather
 * than at compile time. No state is kept here, and no call order is required.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey;
import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;

/**
 * Implementing the interface at this level lets a subclass compile even if it overrides none of
 * these methods, because the throwing bodies already satisfy the contract.
 */
public abstract class LIBCrypto019EncryptedKey extends LIBCrypto018Blockchain implements ISDSCrypto019EncryptedKey {
	@Override
	public byte[] generateEncryptedKey(int nKeySize, ProtectKeyInfo protectKey, String ext) throws CryptoException {
		// No argument is checked, so a zero or negative key size or a null protectKey reaches the
		// same CryptoException rather than a NullPointerException or a range error.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] deriveEncryptedKey(int nKeySize, int nHashAlg, int nEncAlg, int nPadding, byte[] baIV,
			byte[] baDeriveFactor, byte[] baEncryptedKey, ProtectKeyInfo eMKey, String ext) throws CryptoException {
		// Every method here uses one message text, so the message alone does not show which
		// operation refused. A log reader needs the stack trace to see that deriveEncryptedKey was
		// the caller.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public EncryptedByteKeyPair generateEncryptedRSAKeyPair(int nModLen, ProtectKeyInfo protectKey, String ext)
			throws CryptoException {
		// Nothing is returned, so a caller never receives a partly built key pair from this
		// default. The exception is the only outcome.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public EncryptedByteKeyPair generateEncryptedSM2KeyPair(ProtectKeyInfo protectKey, String ext)
			throws CryptoException {
		// Unlike the RSA and ECDSA variants, this signature takes no size or curve, but it fails
		// in the same way.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public EncryptedByteKeyPair generateEncryptedECDSAKeyPair(int nKeySize, int nCurveType, ProtectKeyInfo protectKey,
			String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithEncryptedKey(int nEncAlg, int nPadding, byte[] baIV, byte[] baEncryptedKey,
			ProtectKeyInfo eMKey, byte[] baPlainData, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[][] encryptGCMWithEncryptedKey(int nEncAlg, byte[] baIV, byte[] baAAD, byte[] baEncryptedKey,
			ProtectKeyInfo eMKey, byte[] baPlainData, String ext) throws CryptoException {
		// No array comes back, not even null or an empty one. A caller that tests the result for
		// null to detect an unsupported mode never reaches that branch and must catch
		// CryptoException instead.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decryptWithEncryptedKey(int nEncAlg, int nPadding, byte[] baIV, byte[] baEncryptedKey,
			ProtectKeyInfo eMKey, byte[] baEncryptedData, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decryptGCMWithEncryptedKey(int nEncAlg, byte[] baIV, byte[] baAAD, byte[] baTag,
			byte[] baEncryptedKey, ProtectKeyInfo eMKey, byte[] baEncryptedData, String ext) throws CryptoException {
		// The tag is not compared with anything, so a wrong, empty or correct tag all give the
		// same exception. No authentication failure is reported separately here.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decryptWithEncryptedPrivateKey(int nEncAlg, int nPadding, byte[] baEncryptedPrivateKey,
			ProtectKeyInfo eMKey, byte[] baEncryptedData, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] signWithEncryptedPrivateKey(int nEncAlg, int nPadding, int nHashAlg, int nSalt,
			byte[] baEncryptedPrivateKey, ProtectKeyInfo eMKey, byte[] baData, String ext)
			throws CryptoException {
		// nHashAlg and nSalt are not read, so out-of-range values do not change the outcome.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] hMacWithEncryptedKey(int nHashAlg, byte[] baEncryptedKey, ProtectKeyInfo eMKey, byte[] baData,
			String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[][] encryptEnvelop(int nEncAlg, int nKeyIndex, int nPadding, int nKeySize, int nDataEncAlg,
			int nDataPadding, byte[] baIV, byte[] baPlainData, String ext) throws CryptoException {
		// This overload names the public key by index, while the next one passes its bytes.
		// Overriding one leaves the other still throwing, so a subclass must override both to
		// support both forms.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[][] encryptEnvelop(int nEncAlg, byte[] baPublicKey, int nPadding, int nKeySize, int nDataEncAlg,
			int nDataPadding, byte[] baIV, byte[] baPlainData, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decryptEnvelop(int nEncAlg, int nKeyIndex, int nPadding, int nDataEncAlg, int nDataPadding,
			byte[] baIV, byte[] baEnvelopKey, byte[] baEncryptedData, String ext) throws CryptoException {
		// Both decryptEnvelop overloads ignore baEnvelopKey and baEncryptedData, so the lengths of
		// those arrays do not matter to this default.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] decryptEnvelop(int nEncAlg, byte[] baEncryptedPrivateKey, ProtectKeyInfo eMKey, int nPadding,
			int nDataEncAlg, int nDataPadding, byte[] baIV, byte[] baEnvelopKey, byte[] baEncryptedData, String ext)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] exportKeyWithPublicKey(int nKeyIndex, int nPublicKeyEncAlg, int nPublicKeyIndex, int nPadding,
			String ext) throws CryptoException {
		// exportKeyWithPublicKey has the same split as encryptEnvelop, with one overload taking an
		// index and one taking raw public key bytes. Each must be overridden on its own.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] exportKeyWithPublicKey(int nKeyIndex, int nPublicKeyEncAlg, byte[] baPublicKey, int nPadding,
			String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean importKeyWithPrivateKey(int nKeyIndex, int nKeyAlg, int nOverride, int nPrivateKeyEncAlg,
			int nPrivateKeyIndex, int nPadding, byte[] baEncryptedKey, String ext) throws CryptoException {
		// The boolean result is never produced here. A caller cannot read false as a refusal,
		// because the exception is thrown first, and nOverride has no effect on that.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public boolean importKeyWithPrivateKey(int nKeyIndex, int nKeyAlg, int nOverride, int nPrivateKeyEncAlg,
			byte[] baEncryptedPrivateKey, ProtectKeyInfo eMKey, int nPadding, byte[] baEncryptedKey, String ext)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] exportKeyWithEncryptedKey(int nKEKIndex, byte[] baKEKEncryptedKey, int nEncAlg, int nKeyIndex,
			int nPadding, int nKeyEncAlg, int nKeyPadding, byte[] baIV, String ext) throws CryptoException {
		// Both exportKeyWithEncryptedKey overloads accept a KEK index and a KEK-encrypted key
		// together. Neither is inspected, so passing both or neither gives the same result.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] exportKeyWithEncryptedKey(int nKEKIndex, byte[] baKEKEncryptedKey, int nEncAlg,
			byte[] baEncryptedPrivateKey, ProtectKeyInfo eMKey, int nPadding, int nKeyEncAlg, int nKeyPadding,
			byte[] baIV, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithKEK2EncryptWithPublicKey(int nKEKAlg, int nKEKIndex, int nKEKEncAlg, int nKEKPadding,
			byte[] baKEKIV, int nPublicKeyAlg, int nPublicKeyIndex, int nPublicKeyPadding, byte[] baKEKEncryptedData,
			String ext) throws CryptoException {
		// The two encryptWithKEK2EncryptWithPublicKey overloads differ only in how the target
		// public key is given, by index or by bytes. The IV and padding are not read.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithKEK2EncryptWithPublicKey(int nKEKAlg, int nKEKIndex, int nKEKEncAlg, int nKEKPadding,
			byte[] baKEKIV, int nPublicKeyAlg, byte[] baPublicKey, int nPublicKeyPadding, byte[] baKEKEncryptedData,
			String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithPublicKey2EncryptWithKEK(int nPrivateKeyAlg, int nPrivateKeyIndex, int nPadding,
			int nKEKAlg, int nKEKIndex, int nKEKEncAlg, int nKEKPadding, byte[] baKEKIV, byte[] baPublicKeyData,
			String ext) throws CryptoException {
		// This overload and the next one name the private key by index or by protected bytes with
		// eMKey. Each one throws independently of the other.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithPublicKey2EncryptWithKEK(int nPrivateKeyAlg, byte[] baPrivateKey, ProtectKeyInfo eMKey,
			int nPadding, int nKEKAlg, int nKEKIndex, int nKEKEncAlg, int nKEKPadding, byte[] baKEKIV,
			byte[] baPublicKeyData, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(int nSrcKEKAlg, int nSrcKEKIndex, int nSrcKEKEncAlg, int nSrcKEKPadding,
			byte[] baSrcKEKIV, byte[] baSrcKEKEncryptedData, int nDestKEKAlg, int nDestKEKIndex, int nDestKEKEncAlg,
			int nDestKEKPadding, byte[] baDestKEKIV, String ext) throws CryptoException {
		// The four encryptWithKEK2EncryptWithKEK overloads cover each pairing of a source key and
		// a destination key, where each is either named by index or supplied as protected bytes. A
		// subclass has to override every pairing it wants to accept.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(int nSrcKEKAlg, int nSrcKEKIndex, int nSrcKEKEncAlg, int nSrcKEKPadding,
			byte[] baSrcKEKIV, byte[] baSrcKEKEncryptedData, byte[] baDestEncryptedKey, ProtectKeyInfo eDestMKey,
			int nDestKEKEncAlg, int nDestKEKPadding, byte[] baDestKEKIV, String ext) throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(byte[] baSrcEncryptedKey, ProtectKeyInfo eSrcMKey,
			int nSrcKEKEncAlg, int nSrcKEKPadding, byte[] baSrcKEKIV, byte[] baSrcKEKEncryptedData,
			byte[] baDestEncryptedKey, ProtectKeyInfo eDestMKey, int nDestKEKEncAlg, int nDestKEKPadding,
			byte[] baDestKEKIV, String ext) throws CryptoException {
		// This pairing takes both keys as protected bytes, each with its own ProtectKeyInfo.
		// Neither one is read, so a null eSrcMKey or eDestMKey changes nothing.
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] encryptWithKEK2EncryptWithKEK(byte[] baSrcEncryptedKey, ProtectKeyInfo eSrcMKey,
			int nSrcKEKEncAlg, int nSrcKEKPadding, byte[] baSrcKEKIV, byte[] baSrcKEKEncryptedData, int nDestKEKAlg,
			int nDestKEKIndex, int nDestKEKEncAlg, int nDestKEKPadding, byte[] baDestKEKIV, String ext)
			throws CryptoException {
		// This last pairing takes a protected source key and an index-named destination key. It
		// throws the same exception as every other method in this class.
		throw new CryptoException("LIBCrypto unrealized method...");
	}
}
