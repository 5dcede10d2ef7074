package com.quatetix.devicev4.padding;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * PKCS#5/#7 padding to a block size: n bytes of value n, 1 to blockSize of them.
 */
public class PKCS5Padding {

	private final int blockSize;

	public PKCS5Padding(int blockSize) {
		this.blockSize = blockSize;
	}

	/**
	 * Appends the padding; data that is already block-aligned gets a whole block.
	 */
	public byte[] padding(byte[] data) throws IllegalBlockSizeException {
		if (data == null) {
			throw new IllegalBlockSizeException("No data to pad");
		}
		int pad = blockSize - data.length % blockSize;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		return out;
	}

	/**
	 * Removes the padding, after checking every pad byte.
	 */
	public byte[] unpadding(byte[] data) throws BadPaddingException {
		if (data.length == 0 || data.length % blockSize != 0) {
			throw new BadPaddingException("Padded data must be a non-empty multiple of " + blockSize + " bytes");
		}
		int pad = data[data.length - 1] & 0xFF;
		if (pad < 1 || pad > blockSize) {
			throw new BadPaddingException("Invalid pad length " + pad);
		}
		for (int i = data.length - pad; i < data.length; i++) {
			if ((data[i] & 0xFF) != pad) {
				throw new BadPaddingException("Invalid pad byte");
			}
		}
		byte[] out = new byte[data.length - pad];
		System.arraycopy(data, 0, out, 0, out.length);
		return out;
	}
}
