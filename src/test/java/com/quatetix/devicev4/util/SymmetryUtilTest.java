/*
 * Tests SymmetryUtil, which moves an IV forward from one chunk of a multi-part cipher job to the
 * next and checks algorithm ids, IVs and input lengths. The first test splits data into chunks,
 * runs each chunk through a fresh JCE cipher whose IV setIv has just rewritten, and compares the
 * joined output with a single doFinal over all the data. The other tests probe setIv on ECB and
 * each validation method with accepted and rejected input.
 */
package com.quatetix.devicev4.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SymmetryUtilTest {

	/**
	 * Chunks run with a fresh cipher and the IV that setIv carries over must give the one-shot
	 * result, in both directions. The CTR IV ends in FF bytes so the counter carries.
	 */
	@Test
	public void chunkedWithSetIvEqualsOneShot() throws Exception {
		// Each row pairs a JCE algorithm and mode with the numeric id that SymmetryUtil is given
		// for the same cipher.
		Object[][] cases = {
				{ "AES", "CBC", 0x402 }, { "AES", "CFB", 0x404 }, { "AES", "OFB", 0x408 }, { "AES", "CTR", 0x420 },
				{ "DESede", "CBC", 0x802 }, { "DESede", "CTR", 0x820 } };
		// A fixed seed gives the same keys, IVs and data on every run, so a failure can be
		// repeated.
		Random random = new Random(1);
		for (Object[] c : cases) {
			String alg = (String) c[0];
			String mode = (String) c[1];
			int id = (Integer) c[2];
			int bs = alg.equals("AES") ? 16 : 8;
			// AES-128 takes a 16-byte key; DESede takes 24 bytes, three 8-byte DES keys.
			byte[] key = new byte[alg.equals("AES") ? 16 : 24];
			random.nextBytes(key);
			byte[] iv = new byte[bs];
			random.nextBytes(iv);
			// With the counter starting at ...FF FF FF, the first increment wraps those three
			// bytes to 00 and adds one to the byte before them, so setIv must carry across bytes.
			Arrays.fill(iv, bs - 3, bs, (byte) 0xFF);
			// Nine whole blocks, so no mode needs padding; they are split below as 3, 1 and 5
			// blocks.
			byte[] plain = new byte[bs * 9];
			random.nextBytes(plain);
			String transformation = alg + "/" + mode + "/NoPadding";

			byte[] cipherText = run(transformation, Cipher.ENCRYPT_MODE, key, iv, plain);
			// Uneven chunk sizes, one of them a single block, show setIv works for any whole
			// number of blocks.
			int[] chunks = { bs * 3, bs, bs * 5 };
			String what = transformation + " " + Integer.toHexString(id);
			assertArrayEquals("encrypt " + what, cipherText, chunked(transformation, true, id, key, iv, plain, chunks));
			// For CBC the next IV is the last ciphertext block, which is the output when
			// encrypting and the input when decrypting; this is why setIv is told the direction.
			assertArrayEquals("decrypt " + what, plain, chunked(transformation, false, id, key, iv, cipherText, chunks));
		}
	}

	@Test
	public void ecbLeavesIvAlone() {
		byte[] iv = new byte[16];
		// The id here is an ECB one, which has no chaining value, so setIv must leave the IV as it
		// was.
		SymmetryUtil.setIv(true, 0x2001, iv, new byte[32], new byte[32]);
		assertArrayEquals(new byte[16], iv);
	}

	/**
	 * Runs input one chunk at a time through run and concatenates the outputs; the chunk lengths
	 * must not run past the input, or copyOfRange pads the last chunk with zeros.
	 */
	private static byte[] chunked(String transformation, boolean encrypt, int id, byte[] key, byte[] iv0, byte[] input,
			int[] chunks) throws Exception {
		// setIv rewrites the array in place, and the caller passes the same starting IV for both
		// directions, so each call works on its own copy.
		byte[] iv = iv0.clone();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int off = 0;
		for (int len : chunks) {
			byte[] in = Arrays.copyOfRange(input, off, off + len);
			byte[] res = run(transformation, encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, iv, in);
			// The next chunk's IV depends on this chunk's input and output, so setIv runs after
			// run and before the next iteration.
			SymmetryUtil.setIv(encrypt, id, iv, in, res);
			out.write(res);
			off += len;
		}
		return out.toByteArray();
	}

	/**
	 * One-shot cipher from the default provider; the key algorithm is the text before the first
	 * '/', so "DESede/CBC/NoPadding" gives "DESede".
	 */
	private static byte[] run(String transformation, int opmode, byte[] key, byte[] iv, byte[] in) throws Exception {
		// A new Cipher on every call means nothing but the iv array carries state from one chunk
		// to the next.
		Cipher cipher = Cipher.getInstance(transformation);
		String alg = transformation.substring(0, transformation.indexOf('/'));
		cipher.init(opmode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
		return cipher.doFinal(in);
	}

	/**
	 * One valid and one invalid case for each rule the device layer relies on.
	 */
	@Test
	public void argumentChecks() {
		// algorithm families
		assertTrue(SymmetryUtil.isRightAlg(0x2002));
		assertTrue(SymmetryUtil.isRightAlg(0x8020));
		assertFalse(SymmetryUtil.isRightAlg(0x2040)); // GCM is not single-part
		assertFalse(SymmetryUtil.isRightAlg(0x4001)); // unknown base
		assertTrue(SymmetryUtil.isRightAlgCM(0x4A0));
		assertFalse(SymmetryUtil.isRightAlgCM(0x840)); // 3DES has no GCM
		assertTrue(SymmetryUtil.isRightAlgXTS(0x2080));
		assertFalse(SymmetryUtil.isRightAlgXTS(0x2002));
		assertTrue(SymmetryUtil.isRightAlgFPE(0x20F0));
		assertFalse(SymmetryUtil.isRightAlgFPE(0x4F2)); // VFPE has its own calls
		// shouldInputIv is false for 0x401 and true for 0x402, which the first test uses for
		// AES-CBC.
		assertFalse(SymmetryUtil.shouldInputIv(0x401));
		assertTrue(SymmetryUtil.shouldInputIv(0x402));

		// IV: a block for chained modes, anything for ECB
		assertTrue(SymmetryUtil.isRightIV(0x2002, new byte[16]));
		assertFalse(SymmetryUtil.isRightIV(0x2002, new byte[8]));
		assertFalse(SymmetryUtil.isRightIV(0x2020, null));
		assertTrue(SymmetryUtil.isRightIV(0x802, new byte[8]));
		assertTrue(SymmetryUtil.isRightIV(0x2001, null));
		// For 0x2040 a 12-byte IV passes and an empty one fails, so this id does not require a
		// full block.
		assertTrue(SymmetryUtil.isRightIV(0x2040, new byte[12]));
		assertFalse(SymmetryUtil.isRightIV(0x2040, new byte[0]));
		// These ids each demand their own length: 16 bytes for 0x480, 8 for 0x4F0, while 0x4E0
		// accepts null.
		assertTrue(SymmetryUtil.isRightIV(0x480, new byte[16]));
		assertFalse(SymmetryUtil.isRightIV(0x480, new byte[8]));
		assertTrue(SymmetryUtil.isRightIV(0x4F0, new byte[8]));
		assertFalse(SymmetryUtil.isRightIV(0x4F0, new byte[16]));
		assertTrue(SymmetryUtil.isRightIV(0x4E0, null));
		assertFalse(SymmetryUtil.isRightIV(0x4004, new byte[16])); // unknown id

		// input: whole blocks for ECB/CBC and XTS, any length for stream modes
		assertTrue(SymmetryUtil.isRightInput(0x2002, new byte[32]));
		// 20 bytes is not a whole number of 16-byte blocks, so it is refused; 24 bytes, a multiple
		// of 8 but not of 16, pass for 0x801.
		assertFalse(SymmetryUtil.isRightInput(0x2001, new byte[20]));
		assertTrue(SymmetryUtil.isRightInput(0x801, new byte[24]));
		assertTrue(SymmetryUtil.isRightInput(0x2020, new byte[20]));
		assertTrue(SymmetryUtil.isRightInput(0x408, new byte[1]));
		// Stream modes take any length above zero; both an empty array and null are refused.
		assertFalse(SymmetryUtil.isRightInput(0x2020, new byte[0]));
		assertFalse(SymmetryUtil.isRightInput(0x2020, null));
		assertTrue(SymmetryUtil.isRightInput(0x2080, new byte[32]));
		assertFalse(SymmetryUtil.isRightInput(0x2080, new byte[20]));
		// 0x2040 accepts 5 bytes, any length like the stream modes.
		assertTrue(SymmetryUtil.isRightInput(0x2040, new byte[5]));
		assertFalse(SymmetryUtil.isRightInput(0x4002, new byte[16])); // unknown id
	}
}
