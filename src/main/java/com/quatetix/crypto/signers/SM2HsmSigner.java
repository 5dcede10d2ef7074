/*
 * Replaces the local computation of SM2Signer with calls to an HSM device from SwxaDeviceFactory,
 * taking the whole message range at once. init stores the key in the inherited key field and
 * fetches the device; sign and verify copy the requested input range and choose how the key
 * reaches the device. Signing uses a key label when one is set, then an index of zero meaning the
 * private value d is sent in the request, and otherwise a device key of that index and type;
 * verification uses only the index rule. sign returns a DER encoding of SM2SignStructure, and
 * verify parses that same encoding.
 */
package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.asn1.pkcs.SM2StructureUtil;
import org.bouncycastle.crypto.CipherParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.util.BigIntegerUitl;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.Arrays;

/**
 * 底层调用加密机服务端实现的签名，用于替换SM2Signer
 */
public class SM2HsmSigner extends SM2Signer {
	private Logger log = CryptoLogger.logger;
	private ISDSCrypto device = null;

	public SM2HsmSigner() {
	}

	public void init(boolean forSign, CipherParameters param) {
		// The random source of a ParametersWithRandom is dropped; only the key parameters are
		// kept.
		if (param instanceof ParametersWithRandom) {
			ParametersWithRandom rParam = (ParametersWithRandom) param;
			key = (SM2KeyParameters) rParam.getParameters();
		} else {
			key = (SM2KeyParameters) param;
		}

		// forSign is stored, but sign and verify in this class check only that key is non-null.
		this.forSign = forSign;

        try {
					device = SwxaDeviceFactory.getInstance();
			  } catch (Exception e) {
			      throw new RuntimeCryptoException("Get HSM device instance error",e);
			  }
	}

	public byte[] sign(byte[] in, int inOff, int inLen) {
		if (key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}

		SM2refSignature signature = null;
		// If inOff + inLen runs past the array end, copyOfRange pads the copy with zero bytes
		// rather than failing.
		byte[] dataInput = Arrays.copyOfRange(in, inOff, inOff + inLen);
		// The cast fails with ClassCastException if init was given public key parameters.
		SM2PrivateKeyParameters keyParam = (SM2PrivateKeyParameters) key;

		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();

		// A label takes priority over keyIndex, and that request goes out without hsmIP.
		if (keyParam.getLabel() != null) {
		    try {
                signature = device.sm2Sign(keyParam.getLabel(), dataInput);
            } catch (Exception e) {
              if (log.isLoggable(Level.INFO)) {
    	    	    	log.log(Level.INFO, "sm2Sign error");
    	    	    	log.log(Level.INFO, "key label:\n" + keyParam.getLabel());
						log.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
    	    	 }
              throw new RuntimeCryptoException("Internal SM2 label private key signature error",e);
            }
        } else if (keyIndex == 0) {
			byte[] d = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getD());
			SM2refPrivateKey privateKey = new SM2refPrivateKey(d);
			try {
                signature = device.sm2Sign(privateKey, dataInput, hsmIP);
            } catch (Exception e) {
              if (log.isLoggable(Level.INFO)) {
    	    	    	log.log(Level.INFO, "sm2Sign error");
						log.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
    	    	 }
              throw new RuntimeCryptoException("External SM2 private key signature error",e);
            }
		} else {
			try {
                signature = device.sm2Sign(keyIndex, keyType, dataInput, hsmIP);
            } catch (Exception e) {
              if (log.isLoggable(Level.INFO)) {
    	    	    	log.log(Level.INFO, "sm2Sign error");
    	    	    	log.log(Level.INFO, "key Index:\n" + keyIndex);
						log.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
    	    	 }
              throw new RuntimeCryptoException("Internal SM2 private key signature error",e);
            }
		}
		// The device's SM2refSignature is converted to SM2SignStructure and DER encoded, so
		// callers receive a DER byte string rather than the device structure.
		SM2SignStructure signatureSt = SM2StructureUtil.convert(signature);
		try {
			return signatureSt.getEncoded("DER");
		} catch (IOException e) {
		    throw new RuntimeCryptoException("Construct SM2 ciphertext structure error",e);
		}
	}

	public boolean verify(byte[] in, int inOff, int inLen, byte[] sigBytes, int sigOff, int sigLen) {
		if (key == null) {
			throw new IllegalStateException("SM2 sign engine not initialised");
		}

		byte[] dataInput = Arrays.copyOfRange(in, inOff, inOff + inLen);
		SM2KeyParameters keyParam = key;

		int keyIndex = keyParam.getKeyIndex();
		int keyType = keyParam.getKeyType();
		String hsmIP = keyParam.getHsmIP();
		SM2refSignature signature = null;
		try {
			// getInstance parses the whole sigBytes array, so callers pass an array holding just
			// the DER signature.
			SM2SignStructure signatureSt = SM2SignStructure.getInstance(sigBytes);
			signature = SM2StructureUtil.convert(signatureSt);
		} catch (Exception e) {
		    log.log(Level.INFO, "SM2 signed data:" + Hex.toHexString(sigBytes), e);
		    throw new RuntimeCryptoException("SM2 signature structure error",e);
		}
		// Index zero sends the public point as x and y inside an SM2refPublicKey; a label on the
		// key plays no part in verification.
		if (keyIndex == 0) {
			byte[] x = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getX());
			byte[] y = BigIntegerUitl.asUnsigned32ByteArray(keyParam.getY());
			SM2refPublicKey publicKey = new SM2refPublicKey(x, y);
			try {
				return device.sm2Verify(publicKey, dataInput, signature, hsmIP);
			} catch (Exception e) {
			      if (log.isLoggable(Level.INFO)) {
			    	    	log.log(Level.INFO, "sm2Verify error", e);
			    	    	log.log(Level.INFO, "publicKey:\n" + publicKey.toString());
							log.log(Level.INFO, "signature:\n" + signature.toString());
							log.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
			    	 }
			      throw new RuntimeCryptoException("External SM2 public key verification error",e);
			}
		} else {
			try {
                return device.sm2Verify(keyIndex, keyType, dataInput, signature, hsmIP);
            } catch (Exception e) {
    		      if (log.isLoggable(Level.INFO)) {
    	    	    	log.log(Level.INFO, "sm2Verify error", e);
    	    	    	log.log(Level.INFO, "keyIndex:\n" + keyIndex);
						log.log(Level.INFO, "signature:\n" + signature.toString());
						log.log(Level.INFO, "data input:\n" + Hex.toHexString(dataInput));
    	    	 }
              throw new RuntimeCryptoException("Internal SM2 public key verification error",e);
            }
		}
	}
}
