/*
 * Validates hash arguments and hands each call to hsmCmd, rewrapping any CryptoException so the
 * message names the algorithm or the step that failed. A hash is computed either with one call to
 * hash, or with hashInit, then any number of hashUpdate calls, then hashFinal, where the handle
 * bytes returned by each step are passed into the next. hashUpdate splits input longer than
 * packageSize into chunks, so no single device call carries more than packageSize bytes.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto008Hash;
import com.quatetix.devicev4.gb.GBAlgorithmID_SGD;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.HashUtil;

import java.util.Arrays;

/**
 * Hash operations, one-shot and in init/update/final steps, forwarded to hsmCmd.
 */
public abstract class CMDCrypto008Hash extends CMDCrypto007Symmetric implements ISDSCrypto008Hash {

	@Override
	public byte[] hash(int hashAlg, byte[] pubKey, byte[] id, byte[] data) throws CryptoException {
		// Each condition describes the failing case. pubKey and id are length-checked only when
		// they are non-null, so null values reach hsmCmd unchecked, and id may be up to 256 bytes
		// long.
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(pubKey != null && pubKey.length != SM2refPublicKey.sizeof(), "The length of pubKey must be %s",SM2refPublicKey.sizeof());
		checkArgument(id != null && id.length > 256, "The length of id should not be more than %s", 256);
		checkArgument(data,1,null,"Input data is null.");
		try {
			return hsmCmd.hash(hashAlg,  pubKey, id,data);
		} catch (CryptoException ex) {
			throw new CryptoException("hash (" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + ")  error: "+ ex.getMessage(), ex);
		}
	}

	@Override
	public byte[] hashInit(int hashAlg, byte[] id, byte[] pubKey)
			throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(pubKey != null && pubKey.length != SM2refPublicKey.sizeof(), "The length of pubKey must be %s",SM2refPublicKey.sizeof());
		checkArgument(id != null && id.length > 256, "The length of id should not be more than %s", 256);
		try {
			return hsmCmd.hashInit(hashAlg, id, pubKey);
		} catch (CryptoException ex) {
			throw new CryptoException("Hash init error "+ex.getMessage());
		}
	}

	@Override
	public byte[] hashUpdate(int hashAlg, byte[] data, byte[] hashHandle)
			throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(data,1,null,"Input data is null.");
		checkArgument(hashHandle==null,"hashHandle is null");
		// The method works on a copy of the handle, so the caller's array is not the one handed to
		// hsmCmd. Each call's returned handle then replaces the copy.
		byte[] updateHandle = Arrays.copyOfRange(hashHandle, 0, hashHandle.length);
	    // Example with packageSize 1024 and 2500 bytes of data: chunks of 1024, 1024 and 452 bytes
	    // are sent from offsets 0, 1024 and 2048, and the short final chunk gets an exact-size
	    // buffer.
	    if (data.length > packageSize){
	    	int sendLen = packageSize;
	    	int nLeftLen = data.length;
	    	byte[] bufIn = new byte[packageSize];
	    	while(nLeftLen > 0){
	    		if (nLeftLen < packageSize){
	    			sendLen = nLeftLen;
	    			bufIn = new byte[sendLen];
	    		}
	    		System.arraycopy(data, data.length - nLeftLen, bufIn, 0,  sendLen);
				try {
					updateHandle = hsmCmd.hashUpdate(hashAlg,  bufIn,updateHandle);
					// The remaining count drops only after a successful call. A failure throws, so
					// no partly updated handle is ever returned.
					nLeftLen -= sendLen;
				} catch (CryptoException ex) {
					throw new CryptoException("hash (" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + ")  error: "+ ex.getMessage(), ex);
				}
	    	}
	    }else{
			try {
				updateHandle = hsmCmd.hashUpdate(hashAlg, data,updateHandle);
			} catch (CryptoException ex) {
				throw new CryptoException("hash (" + GBAlgorithmID_SGD.toAllAlgoName(hashAlg) + ")  error: "+ ex.getMessage(), ex);
			}
	    }
		// The caller must pass this returned handle, not the one it supplied, to the next
		// hashUpdate or to hashFinal.
		return updateHandle;
	}

	@Override
	public byte[] hashFinal(int hashAlg, byte[] hashHandle)
			throws CryptoException {
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD: %08x", hashAlg);
		checkArgument(hashHandle==null,"hashHandle is null");
		try {
			return hsmCmd.hashFinal(hashAlg,hashHandle);
		} catch (CryptoException ex) {
			throw new CryptoException("Hash final error "+ex.getMessage());
		}
	}
}
