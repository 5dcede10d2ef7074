/*
 * Computes a one-shot digest on the device by opening a session and running hash init, update and
 * final in that order inside it. The streaming hashInit, hashUpdate and hashFinal entry points
 * only raise CryptoException, so hash is the working path.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto008Hash;
import com.quatetix.devicev4.crypto_hsm.sds.lib.jni.SDFInterface;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.HashUtil;
import com.quatetix.net.log.logging.Level;

import java.util.Arrays;

public abstract class LIBCrypto008Hash extends LIBCrypto007Symmetric
	implements ISDSCrypto008Hash {

	@Override
	public byte[] hash(int hashAlg, byte[] pubKey, byte[] id, byte[] data)
			throws CryptoException {
		logger.info("-> LIBCrypto.hash()...");
		// The hex dumps are built only when FINE is enabled, so the conversion cost is skipped
		// otherwise.
		if(logger.isLoggable(Level.FINE)){
			logger.fine("algId:" + hashAlg);
			logger.fine("pubKey:" + BytesUtil.bytes2hex(pubKey));
			logger.fine("id:" + BytesUtil.bytes2hex(id));
			logger.fine("data:" + BytesUtil.bytes2hex(data));
		}

		// Each check is given the condition under which the call is rejected, followed by the
		// message to report.
		checkArgument(!HashUtil.isRightAlg(hashAlg), "Illegal GBAlgorithmID_SGD:" + Integer.toHexString(hashAlg));
		checkArgument(data == null || 0 == data.length, "The Key data is null.");
		final long pSessionHandle = openSession();
		byte[] pucDataOutput;
		try{
				// A null id is passed as length 0 rather than dereferenced.
				final int idLength = id == null ? 0 : id.length;
				int code = SDFInterface.SDF_HashInit(pSessionHandle, hashAlg, pubKey, id, idLength);
				checkSuccess(code, "SDF_HashInit");
				code = SDFInterface.SDF_HashUpdate(pSessionHandle, data, data.length);
				checkSuccess(code, "SDF_HashUpdate");
				// The output buffer is sized at 128 bytes, and the device writes the real digest
				// length into puiOutputLength.
				pucDataOutput = new byte[128];
				final int[] puiOutputLength = new int[1];
				code = SDFInterface.SDF_HashFinal(pSessionHandle, pucDataOutput, puiOutputLength);
				checkSuccess(code, "SDF_HashFinal");
				// The buffer is trimmed to the reported length; for example, if the device reports
				// 32, only the first 32 of the 128 bytes are returned.
				pucDataOutput = Arrays.copyOfRange(pucDataOutput, 0, puiOutputLength[0]);
		}finally{
			// The close call sits in finally, so the session is released even when checkSuccess
			// throws partway through.
			closeSession(pSessionHandle);
		}
		if(logger.isLoggable(Level.FINE)){
			logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
		}
		logger.info("-> LIBCrypto.hash() end.");
		return pucDataOutput;
	}

	@Override
	public byte[] hashInit(int hashAlg, byte[] id, byte[] pubKey)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] hashUpdate(int hashAlg, byte[] data, byte[] hashHandle)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}

	@Override
	public byte[] hashFinal(int hashAlg, byte[] hashHandle)
			throws CryptoException {
		throw new CryptoException("LIBCrypto unrealized method...");
	}
}
