/*
 * Implements the streaming Signer interface for Ed25519 by collecting the message in a buffer and
 * sending it whole to an HSM device obtained from SwxaDeviceFactory. init fixes the mode, stores
 * one of the private or public key parameters, clears the buffer and fetches the device; update
 * calls then append bytes, and generateSignature or verifySignature hand the buffered data to the
 * device. A key index of zero sends the encoded key itself with the request, while any other index
 * asks the device to use its own key of that index and type. Device failures surface as
 * RuntimeCryptoException.
 */
package com.quatetix.crypto.signers;

import org.bouncycastle.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.Signer;
import com.quatetix.crypto.params.Ed25519PrivateKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.PrintUtil;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;

/**
 * 走加密机服务端实现的signer，用于代替ed25519Signer
 */
public class Ed25519HSMSigner implements Signer {

	private Logger logger = CryptoLogger.logger;
	/**
	 * Holds every byte passed to update since the last reset; its whole content is the message
	 * sent to the device.
	 */
	private final Buffer buffer = new Buffer();
	private boolean forSigning;
	private Ed25519PrivateKeyParameters privateKey;
	private Ed25519PublicKeyParameters publicKey;
	private ISDSCrypto device = null;

	public Ed25519HSMSigner() {

	}

	public void init(boolean forSigning, CipherParameters parameters) {
		this.forSigning = forSigning;
		if (forSigning) {
			this.privateKey = (Ed25519PrivateKeyParameters) parameters;
			this.publicKey = null;
		} else {
			this.privateKey = null;
			this.publicKey = (Ed25519PublicKeyParameters) parameters;
		}
		// Clearing here drops bytes left from an earlier use, including ones from a
		// generateSignature that threw before its own reset.
		reset();
	     try {
	    	 	device = SwxaDeviceFactory.getInstance();
		  } catch (Exception e) {
		      throw new RuntimeCryptoException("Get HSM device instance error",e);
		  }
	}

	public void update(byte b) {
		buffer.write(b);
	}

	public void update(byte[] buf, int off, int len) {
		buffer.write(buf, off, len);
	}

	// 根据将要签名的数据，调用加密机服务端做签名，得到最终的签名数据
	public byte[] generateSignature() {
		// The forSigning test already covers a signer never initialised; the null test catches
		// init(true, null).
		if (!forSigning || null == this.privateKey) {
			throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
		}
		// The result is 64 bytes: the 32 bytes of R from the device go in positions 0 to 31 and
		// the 32 bytes of S in positions 32 to 63.
		byte[] signature = new byte[64];
		EdDSArefSignature edDSArefSignature = null;
		byte[] dataInput = buffer.toByteArray();

		Ed25519PrivateKeyParameters keyParam = this.privateKey;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();

		if (keyIndex == 0) {
			// The encoded key bytes travel to the device inside this request.
			byte[] d = keyParam.getEncoded();
			EdDSArefPrivateKey privateKey = new EdDSArefPrivateKey(256, 1, d);
			try {
				edDSArefSignature = device.eddsaSign(privateKey, dataInput,hsmIP);
			} catch (Exception e) {
			      // On failure only the input data is logged, not the key bytes.
			      if (logger.isLoggable(Level.INFO)) {
			    	    	logger.log(Level.INFO, "eddsaSign error");
			    	    	logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
			    	 }
			      throw new RuntimeCryptoException("External eddsa private key signature error",e);
			}
		} else {
			try {
                edDSArefSignature = device.eddsaSign(keyIndex, keyType, dataInput, hsmIP);
            } catch (Exception e) {
		      if (logger.isLoggable(Level.INFO)) {
		    	    	logger.log(Level.INFO, "eddsaSign error");
		    	    	logger.log(Level.INFO, "keyIndex:\n" +keyIndex);
		    	    	logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
		    	 }
                throw new RuntimeCryptoException("Internal eddsa private key signature error",e);
            }
		}
		// arraycopy takes exactly 32 bytes from each of R and S; a shorter array from the device
		// raises IndexOutOfBoundsException.
		System.arraycopy(edDSArefSignature.getR(), 0, signature, 0, 32);
		System.arraycopy(edDSArefSignature.getS(), 0, signature, 32, 32);

		// The buffer is cleared only after a successful signature; after an exception the bytes
		// stay until reset or init.
		reset();
		return signature;
	}

	public boolean verifySignature(byte[] signature) {
		if (forSigning || null == publicKey) {
			throw new IllegalStateException("Ed25519Signer not initialised for verification");
		}

		byte[] dataInput = buffer.toByteArray();
		// The buffer is cleared once its data is taken, so this signer can be reused for another
		// message whatever the outcome.
		reset();

		Ed25519PublicKeyParameters keyParam = publicKey;
		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();

		boolean deviceVerify = false;
		EdDSArefSignature edDSArefSignature = new EdDSArefSignature();
		try {
			// A signature the device structure cannot decode counts as invalid and returns false,
			// whereas device failures below throw.
			edDSArefSignature.decode(signature);
		} catch (CryptoException e) {
		    logger.log(Level.INFO, "eddsaSign error,edDSArefSignature.decode()");
		    return false;
		}

		if (keyIndex == 0) {
			byte[] A = publicKey.getEncoded();
			EdDSArefPublicKey edDSArefPublicKey = new EdDSArefPublicKey(256, 1, A);
			try {
				deviceVerify = device.eddsaVerify(edDSArefPublicKey, dataInput, edDSArefSignature,hsmIP);
			} catch (Exception e) {
			      if (logger.isLoggable(Level.INFO)) {
			    	    	logger.log(Level.INFO, "eddsaVerify error", e);
			    	    	logger.log(Level.INFO, "publicKey:\n" + edDSArefPublicKey.toString());
			    	    	logger.log(Level.INFO, "signature:\n" + Hex.toHexString(signature));
			    	    	logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
			    	 }
			      throw new RuntimeCryptoException("External Eddsa public key verification error",e);
			}
		} else {
			try {
                deviceVerify = device.eddsaVerify(keyIndex, keyType, dataInput, edDSArefSignature,hsmIP);
            } catch (Exception e) {
              if (logger.isLoggable(Level.INFO)) {
    	    	    	logger.log(Level.INFO, "eddsaVerify error", e);
    	    	    	logger.log(Level.INFO, "keyIndex:\n" + keyIndex);
    	    	    	logger.log(Level.INFO, "signature:\n" + Hex.toHexString(signature));
    	    	    	logger.log(Level.INFO, "data input:\n" + PrintUtil.toHexString(dataInput));
    	    	 }
              throw new RuntimeCryptoException("Internal Eddsa public key verification error",e);	
            }

		}

		// The result comes from the device alone; no local Ed25519 check is made.
		return deviceVerify;
	}

	public void reset() {
		buffer.reset();
	}

	private static class Buffer extends ByteArrayOutputStream {
		/**
		 * Zeroes the bytes written since the last reset before setting count back to 0, so the old
		 * message is not left in the internal array; synchronized matches the locking of the
		 * ByteArrayOutputStream methods.
		 */
		public synchronized void reset() {
			Arrays.fill(buf, 0, count, (byte) 0);
			count = 0;
		}
	}
}
