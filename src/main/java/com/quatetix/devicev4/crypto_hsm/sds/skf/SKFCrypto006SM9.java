/*
 * Provides the SM9 operations required by ISDSCrypto006SM9: master key pair generation, master
 * public key and pairG retrieval, user private key derivation and import, signing, verification,
 * encryption and decryption. Each operation comes as a pair of overloads. The base form throws
 * CryptoException with a fixed message. The form ending in a String hsmIP discards that address
 * and calls the base form through this. The class has no fields and shares no state, so calls need
 * no particular order; their behavior depends only on which base forms a subclass overrides.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto006SM9;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

/**
 * Being abstract, it can only be used through a subclass, which inherits everything
 * SKFCrypto005DSA provides plus these SM9 methods and may override any base overload to change
 * both it and its hsmIP twin.
 */
public abstract class SKFCrypto006SM9 extends SKFCrypto005DSA implements ISDSCrypto006SM9 {

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9SignMasterKeyPair(int)
	 */
	@Override
	public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits)
			throws CryptoException {
		// keyBits is never read, so zero, negative or typical sizes all end in this exception;
		// callers must handle CryptoException rather than expect a key pair or null.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9SignMasterKeyPair(int,String)
	 */
	@Override
	public SM9refSignMasterKeyPair generateSM9SignMasterKeyPair(int keyBits,
			String hsmIP) throws CryptoException {
		// hsmIP is ignored even when null or empty, and because the call goes through this, a
		// subclass override of the one-argument form takes effect here too.
		return this.generateSM9SignMasterKeyPair(keyBits);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9EncMasterKeyPair(int)
	 */
	@Override
	public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits)
			throws CryptoException {
		// Mirrors the signing master key path: keyBits is not inspected, and no
		// SM9refEncMasterKeyPair is ever built or returned.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9EncMasterKeyPair(int,String)
	 */
	@Override
	public SM9refEncMasterKeyPair generateSM9EncMasterKeyPair(int keyBits,
			String hsmIP) throws CryptoException {
		// Two calls that differ only in hsmIP behave identically, since keyBits is the sole value
		// passed on.
		return this.generateSM9EncMasterKeyPair(keyBits);
	}

	@Override
	public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex) throws CryptoException {
		// keyIndex is not range-checked, so an index such as 1 or -1 yields this same exception
		// rather than a lookup failure.
		throw new CryptoException("SKFCrypto unrealized method...");
	}
	
	@Override
	public SM9refSignMasterPublicKey getSM9SignMasterPublicKey(int keyIndex, String hsmIP)
			throws CryptoException {
		// Dropping hsmIP and dispatching on this leaves a single method to override for both
		// signing master public key lookups.
		return this.getSM9SignMasterPublicKey(keyIndex);
	}

	@Override
	public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex) throws CryptoException {
		// Same contract as the signing lookup: the index is never read, and the exception is
		// raised before any key structure exists.
		throw new CryptoException("SKFCrypto unrealized method...");
	}
	
	@Override
	public SM9refEncMasterPublicKey getSM9EncMasterPublicKey(int keyIndex, String hsmIP)
			throws CryptoException {
		return this.getSM9EncMasterPublicKey(keyIndex);
	}

	@Override
	public byte[] getSM9SignMasterKeyPairG(int keyIndex) throws CryptoException {
		// Declared to return byte[], yet no array is produced, so a caller never receives null or
		// an empty array from this form.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] getSM9SignMasterKeyPairG(int keyIndex, String hsmIP)
			throws CryptoException {
		// Passes only keyIndex on; the returned array is exactly what the one-argument form gives.
		return this.getSM9SignMasterKeyPairG(keyIndex);
	}

	@Override
	public byte[] getSM9EncMasterKeyPairG(int keyIndex) throws CryptoException {
		// The encryption-side pairG lookup behaves like the signing one: any keyIndex ends in this
		// exception.
		throw new CryptoException("SKFCrypto unrealized method...");
	}
	
	@Override
	public byte[] getSM9EncMasterKeyPairG(int keyIndex, String hsmIP)
			throws CryptoException {
		// Forwarding through this keeps encryption pairG behavior defined in one overridable
		// place.
		return this.getSM9EncMasterKeyPairG(keyIndex);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9SignUserPrivateKey(int, byte, byte[])
	 */
	@Override
	public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(
			int signMasterKeyIndex, byte hid, byte[] userId)
			throws CryptoException {
		// Neither hid nor userId is read, so a null or empty userId produces the same exception as
		// a valid one, not a different error.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9SignUserPrivateKey(int, byte, byte[], String)
	 */
	@Override
	public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(
			int signMasterKeyIndex, byte hid, byte[] userId,
			String hsmIP) throws CryptoException {
		// The three inputs keep their order, and the int first argument makes the compiler pick
		// the index-based overload, not the one taking a master private key.
		return this.generateSM9SignUserPrivateKey(signMasterKeyIndex, hid, userId);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey, byte, byte[])
	 */
	@Override
	public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(
			SM9refSignMasterPrivateKey signMasterPrivateKey,
			byte hid, byte[] userId) throws CryptoException {
		// Takes the master private key as a value instead of an index; the key object is not
		// examined before the exception.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9SignUserPrivateKey(SM9refSignMasterPrivateKey, byte, byte[], String)
	 */
	@Override
	public SM9refSignUserPrivateKey generateSM9SignUserPrivateKey(
			SM9refSignMasterPrivateKey signMasterPrivateKey,
			byte hid, byte[] userId, String hsmIP)
			throws CryptoException {
		// The static type SM9refSignMasterPrivateKey of the first argument selects the value-based
		// overload, so even a null key resolves here rather than to the index form.
		return this.generateSM9SignUserPrivateKey(signMasterPrivateKey, hid, userId);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9EncUserPrivateKey(int, byte, byte[])
	 */
	@Override
	public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId) throws CryptoException {
		// Index-based encryption user key derivation; nothing is looked up, so the outcome does
		// not depend on whether the index refers to a stored key.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9EncUserPrivateKey(int, byte, byte[], String)
	 */
	@Override
	public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(int signMasterKeyIndex, byte hid, byte[] userId, String hsmIP) throws CryptoException {
		// hid, userId and the index are forwarded unchanged; only hsmIP is dropped.
		return this.generateSM9EncUserPrivateKey(signMasterKeyIndex, hid, userId);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey, byte, byte[])
	 */
	@Override
	public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(
			SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid,
			byte[] userId) throws CryptoException {
		// Value-based encryption user key derivation; hid and userId are not checked, and no
		// SM9refEncUserPrivateKey is created.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#generateSM9EncUserPrivateKey(SM9refEncMasterPrivateKey, byte, byte[], String)
	 */
	@Override
	public SM9refEncUserPrivateKey generateSM9EncUserPrivateKey(
			SM9refEncMasterPrivateKey encMasterPrivateKey, byte hid,
			byte[] userId, String hsmIP) throws CryptoException {
		// Overload choice rests on the SM9refEncMasterPrivateKey parameter type, which keeps this
		// call off the index-based form.
		return this.generateSM9EncUserPrivateKey(encMasterPrivateKey, hid, userId);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9ImportSignUserPrivateKey(int, SM9refSignUserPrivateKey, byte, byte[], SM9refSignMasterPublicKey)
	 */
	@Override
	public void sm9ImportSignUserPrivateKey(int signUserKeyIndex,
			SM9refSignUserPrivateKey privateKey,
			byte hid, byte[] userId,
			SM9refSignMasterPublicKey signMasterPublicKey)
			throws CryptoException {
		// A void method whose only outcome is the exception, so a caller treating a normal return
		// as a completed import never reaches that path through this class.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9ImportSignUserPrivateKey(int, SM9refSignUserPrivateKey, byte, byte[], SM9refSignMasterPublicKey, String)
	 */
	@Override
	public void sm9ImportSignUserPrivateKey(int signUserKeyIndex,
			SM9refSignUserPrivateKey privateKey,
			byte hid, byte[] userId,
			SM9refSignMasterPublicKey signMasterPublicKey, String hsmIP)
			throws CryptoException {
		// All five import arguments pass through in their original order; hsmIP is the only one
		// left out.
		this.sm9ImportSignUserPrivateKey(signUserKeyIndex,
				privateKey, hid, userId, signMasterPublicKey);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9ImportEncUserPrivateKey(int, SM9refEncUserPrivateKey, byte, byte[], SM9refEncMasterPublicKey)
	 */
	@Override
	public void sm9ImportEncUserPrivateKey(int encUserKeyIndex,
				SM9refEncUserPrivateKey privateKey,
				byte hid, byte[] userId,
				SM9refEncMasterPublicKey encMasterPublicKey)
				throws CryptoException {
		// Same contract as the signing import: privateKey, hid, userId and encMasterPublicKey are
		// all left unread.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9ImportEncUserPrivateKey(int, SM9refEncUserPrivateKey, byte, byte[], SM9refEncMasterPublicKey, String)
	 */
	@Override
	public void sm9ImportEncUserPrivateKey(int encUserKeyIndex,
				SM9refEncUserPrivateKey privateKey,
				byte hid, byte[] userId,
				SM9refEncMasterPublicKey encMasterPublicKey, String hsmIP)
				throws CryptoException {
		// Delegation through this means an override of the five-argument import also serves this
		// six-argument form.
		this.sm9ImportEncUserPrivateKey(encUserKeyIndex,
				privateKey, hid, userId, encMasterPublicKey);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Sign(int, SM9refSignMasterPublicKey, byte[])
	 */
	@Override
	public SM9refSignature sm9Sign(int signUserKeyIndex,
			SM9refSignMasterPublicKey signMasterPublicKey,
			byte[] data) throws CryptoException {
		// data may be of any length, including empty; it is neither read nor copied before the
		// exception.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Sign(int, SM9refSignMasterPublicKey, byte[], String)
	 */
	@Override
	public SM9refSignature sm9Sign(int signUserKeyIndex,
			SM9refSignMasterPublicKey signMasterPublicKey,
			byte[] data, String hsmIP) throws CryptoException {
		// The index, public key and data are forwarded as given, so the result matches the
		// three-argument index form exactly.
		return this.sm9Sign(signUserKeyIndex, signMasterPublicKey, data);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Sign(SM9refSignUserPrivateKey, SM9refSignMasterPublicKey, byte[])
	 */
	@Override
	public SM9refSignature sm9Sign(
			SM9refSignUserPrivateKey signUserPrivateKey,
			SM9refSignMasterPublicKey signMasterPublicKey,
			byte[] data) throws CryptoException {
		// Signing with a user private key supplied by value; neither key object is examined.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Sign(SM9refSignUserPrivateKey, SM9refSignMasterPublicKey, byte[], String)
	 */
	@Override
	public SM9refSignature sm9Sign(
			SM9refSignUserPrivateKey signUserPrivateKey,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] data,
			String hsmIP) throws CryptoException {
		// The SM9refSignUserPrivateKey parameter type routes this to the value-key signing
		// overload, not the index one.
		return this.sm9Sign(signUserPrivateKey, signMasterPublicKey, data);
	}

	@Override
	public SM9refSignature sm9Sign(int signUserKeyIndex,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
			byte[] data) throws CryptoException {
		// pairG sits between the public key and data; since both are byte[], swapping them at a
		// call site still compiles but changes what any overriding implementation receives.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public SM9refSignature sm9Sign(int signUserKeyIndex,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
			byte[] data, String hsmIP) throws CryptoException {
		// pairG and data keep their positions, so this resolves to the four-argument pairG form
		// rather than the three-argument one.
		return this.sm9Sign(signUserKeyIndex, signMasterPublicKey, pairG, data);
	}

	@Override
	public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
			byte[] data) throws CryptoException {
		// Value-key signing with pairG; like the others, it ends in this exception without reading
		// any argument.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public SM9refSignature sm9Sign(SM9refSignUserPrivateKey signUserPrivateKey,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
			byte[] data, String hsmIP) throws CryptoException {
		// Forwarding keeps the pairG value-key signing form overridable in one place.
		return this.sm9Sign(signUserPrivateKey, signMasterPublicKey, pairG, data);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Verify(byte, byte[], SM9refSignMasterPublicKey, byte[], SM9refSignature)
	 */
	@Override
	public boolean sm9Verify(byte hid, byte[] userId,
			SM9refSignMasterPublicKey signMasterPublicKey,
			byte[] data, SM9refSignature signature)
			throws CryptoException {
		// Declared boolean, but this form exits only by throwing, so a caller cannot read false as
		// a rejected signature from this class.
		throw new CryptoException("SKFCrypto unrealized method...");
	}
	
	@Override
	public boolean sm9Verify(byte hid, byte[] userId,
			SM9refSignMasterPublicKey signMasterPublicKey,
			byte[] data, SM9refSignature signature, String hsmIP)
			throws CryptoException {
		// hid, userId, public key, data and signature are passed on unchanged; only hsmIP is
		// discarded.
		return this.sm9Verify(hid, userId, signMasterPublicKey, data, signature);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Verify(byte, byte[], SM9refSignMasterPublicKey, byte[], byte[], SM9refSignature)
	 */
	@Override
	public boolean sm9Verify(byte hid, byte[] userId,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG, byte[] data,
			SM9refSignature signature) throws CryptoException {
		// The pairG verification variant: the two byte[] arguments pairG and data come in that
		// order and neither is read.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Verify(byte, byte[], SM9refSignMasterPublicKey, byte[], byte[], SM9refSignature, String)
	 */
	@Override
	public boolean sm9Verify(byte hid, byte[] userId,
			SM9refSignMasterPublicKey signMasterPublicKey, byte[] pairG,
			byte[] data, SM9refSignature signature, String hsmIP)
			throws CryptoException {
		// The six remaining arguments are forwarded in order, so the pairG verification form
		// decides the result.
		return this.sm9Verify(hid, userId, signMasterPublicKey, pairG, data, signature);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Encrypt(byte, int, byte[], SM9refEncMasterPublicKey, byte[])
	 */
	@Override
	public SM9refCipher sm9Encrypt(byte hid, int encMode,
			byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
			byte[] data) throws CryptoException {
		// encMode is not interpreted here; no mode value changes the outcome, and no SM9refCipher
		// is produced.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Encrypt(byte, int, byte[], SM9refEncMasterPublicKey, byte[], String)
	 */
	@Override
	public SM9refCipher sm9Encrypt(byte hid, int encMode,
			byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey,
			byte[] data, String hsmIP) throws CryptoException {
		// Forwards hid, encMode, userId, public key and data as given to the five-argument
		// encryption form.
		return this.sm9Encrypt(hid, encMode, userId, encMasterPublicKey, data);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Encrypt(byte, int, byte[], SM9refEncMasterPublicKey, byte[], byte[])
	 */
	@Override
	public SM9refCipher sm9Encrypt(byte hid, int encMode,
			byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] pairG,
			byte[] data) throws CryptoException {
		// pairG again precedes data as adjacent byte[] parameters; their order matters to any
		// override of this method.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Encrypt(byte, int, byte[], SM9refEncMasterPublicKey, byte[], byte[], String)
	 */
	@Override
	public SM9refCipher sm9Encrypt(byte hid, int encMode,
			byte[] userId, SM9refEncMasterPublicKey encMasterPublicKey, byte[] pairG,
			byte[] data, String hsmIP) throws CryptoException {
		// Delegation through this gives the pairG encryption form a single overridable definition.
		return this.sm9Encrypt(hid, encMode, userId, encMasterPublicKey, pairG, data);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Decrypt(int, byte[], int, SM9refCipher)
	 */
	@Override
	public byte[] sm9Decrypt(int encMode, byte[] userId,
			int encUserKeyIndex, SM9refCipher cipher)
			throws CryptoException {
		// Decrypts by stored user key index; cipher is not read, so a null SM9refCipher gives the
		// same exception as a well-formed one.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Decrypt(int, byte[], int, SM9refCipher, String)
	 */
	@Override
	public byte[] sm9Decrypt(int encMode, byte[] userId,
			int encUserKeyIndex, SM9refCipher cipher,
			String hsmIP) throws CryptoException {
		// encMode, userId, index and cipher pass through unchanged to the index-based decrypt.
		return this.sm9Decrypt(encMode, userId, encUserKeyIndex, cipher);
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Decrypt(int, byte[], SM9refEncUserPrivateKey, SM9refCipher)
	 */
	@Override
	public byte[] sm9Decrypt(int encMode, byte[] userId,
			SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher)
			throws CryptoException {
		// Value-key decryption: the SM9refEncUserPrivateKey type selects this overload over the
		// index form, and nothing is decrypted before the exception.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	/* (non-Javadoc)
	 * @see ISDSCrypto006SM9#sm9Decrypt(int, byte[], SM9refEncUserPrivateKey, SM9refCipher, String)
	 */
	@Override
	public byte[] sm9Decrypt(int encMode, byte[] userId,
			SM9refEncUserPrivateKey encUserPrivateKey, SM9refCipher cipher,
			String hsmIP) throws CryptoException {
		// Like the other hsmIP forwarders, it keeps no state and does no work before delegating,
		// so its result is exactly that of the value-key decrypt form.
		return this.sm9Decrypt(encMode, userId, encUserPrivateKey, cipher);
	}

}
