package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.api.CryptoException;

/**
 * A fixed-layout structure exchanged with the device: encode gives its bytes, decode reads them
 * back and throws on a wrong length, size is the length of the layout.
 */
public interface IKeyPair {

	void decode(byte[] data) throws CryptoException;

	byte[] encode() throws CryptoException;

	int size();
}
