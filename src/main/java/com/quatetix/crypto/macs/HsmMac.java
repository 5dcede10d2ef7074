/*
 * Adapts the Bouncy Castle Mac interface to the device: update calls collect bytes in memory, and
 * doFinal hands the whole message to a subclass's calcMac, which performs the MAC on the device.
 * Key material is read out of the HsmSecretKeySpec once at construction, and the device handle is
 * fetched at the same time. init and doFinal both clear the buffer, so each MAC covers only the
 * bytes written since the last init, reset or doFinal.
 */
package com.quatetix.crypto.macs;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Mac;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;

import java.io.ByteArrayOutputStream;

public abstract class HsmMac implements Mac {
	/**
	 * A positive value selects a key held on the device; otherwise subclasses fall back to the
	 * external key bytes.
	 */
	protected int keyIndex;
	protected byte[] keyBits;
	protected String keyLabel;
	protected byte[] keyValue;
	protected int keyEncryptedType;
	protected int algorithmId;
	protected String algorithm;
	protected ISDSCrypto crypto;

	protected ByteArrayOutputStream stream = new ByteArrayOutputStream();

	public HsmMac(String algorithm, int algorithmID, HsmSecretKeySpec key) {
		this.algorithm = algorithm;
		this.keyIndex = key.getKeyIndex();
		// keyBits and keyValue both come from getEncoded; the CMAC, GMAC and HMAC subclasses read
		// keyBits, while the CBC-MAC reads keyValue.
		this.keyBits = key.getEncoded();
		this.keyLabel = key.getKeyLabel();
		this.keyValue = key.getEncoded();
		this.keyEncryptedType = key.getKeyEncryptedType();
		this.algorithmId = algorithmID;
		try {
			this.crypto = SwxaDeviceFactory.getInstance();
		} catch (CryptoException e) {
			// Failure to get the device is rethrown unchecked, since this constructor declares no
			// checked exception.
			throw new RuntimeCryptoException("Get HSM device instance error", e);
		}
	}

	public void init(CipherParameters params) throws IllegalArgumentException {
		this.reset();
	}

	public String getAlgorithmName() {
		return algorithm;
	}

	public int getMacSize() {
		return 0;
	}

	public void update(byte in) throws IllegalStateException {
		stream.write(in);
	}

	public void update(byte[] in, int inOff, int len) throws DataLengthException, IllegalStateException {
		stream.write(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff) throws DataLengthException, IllegalStateException {
		byte[] message = stream.toByteArray();
		byte[] mac=null;
		// The buffer is cleared before calcMac runs, so the message is gone even if the device
		// call fails.
		this.reset();
		try {
			mac = calcMac(message);
		} catch (CryptoException e) {
			throw new RuntimeCryptoException("Generate MAC error", e);
		}
		// For example, a 32-byte MAC with out.length 40 and outOff 10 leaves 30 bytes of room and
		// throws.
		if (mac.length > out.length - outOff)
			throw new DataLengthException("Out data buffer too small");

		System.arraycopy(mac, 0, out, outOff, mac.length);

		return mac.length;
	}

	public abstract byte[] calcMac(byte[] message) throws CryptoException;

	public void reset() {
		stream.reset();
	}
}
