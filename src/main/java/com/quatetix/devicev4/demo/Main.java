/*
 * Runs an interactive console test bench against a cryptographic device reached through
 * SwxaDeviceFactory. main chooses the factory call from the arguments; the constructor stores the
 * resulting ISDSCrypto in a static field, and control then passes to doTest, which loops over a
 * numbered menu until 0 is chosen. Each listed menu number dispatches to one test method. A test
 * prompts for parameters through getInt or getInput, builds input from java.util.Random or the
 * device's generateRandom, runs one or two device operations such as encrypt then decrypt or sign
 * then verify, and prints hex results. The device handle and the console reader are static and
 * shared, the reader exists only once doTest has started, and most device errors print a stack
 * trace and return to the menu.
 */
package com.quatetix.devicev4.demo;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.PrintUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 测试平台
 *
 */
public class Main {
	/**
	 * Device handle shared by every test and by the static methods. Each constructor overwrites
	 * it, so the most recently built Main decides which device all later calls use, including the
	 * static ECDSA key-pair test and the destroyCrypto call made when the menu exits.
	 */
	private static ISDSCrypto crypto = null;

	/**
	 * One reader shared by every answer of a run, so lines buffered from standard input are not lost.
	 */
	private static BufferedReader consoleReader;

	/**
	 * Source of test plaintexts and IVs, one per instance. Key material in the KEK-import,
	 * external symmetric and external HMAC tests comes from the device's generateRandom instead,
	 * so only data and IVs come from this generator.
	 */
	Random random = new Random();

	/**
	 * Uses the factory's default device. A CryptoException here propagates out of main, so the
	 * menu never appears if no device object can be obtained.
	 */
	public Main() throws CryptoException {
		crypto = SwxaDeviceFactory.getInstance();
	}

	/**
	 * Passes the factory class name through unchanged; main hands in null when the second argument
	 * is "default", leaving the choice of factory to SwxaDeviceFactory.
	 */
	public Main(String deviceFactoryName) throws CryptoException {
		crypto = SwxaDeviceFactory.getInstance(deviceFactoryName);
	}

	/**
	 * Same as the one-argument form plus a configuration file path; main passes null as the name
	 * for "default" and its third argument as the path.
	 */
	public Main(String deviceFactoryName, String configFile) throws CryptoException {
		crypto = SwxaDeviceFactory.getInstance(deviceFactoryName, configFile);
	}

	/**
	 * 获取设备信息
	 */
	private void getDeviceInfo_Test() {
		// The error path returns before the print, so the initial null is never printed; the print
		// relies on getDeviceInfo returning an object.
		DeviceInfo pstDeviceInfo = null;
		try {
			pstDeviceInfo = crypto.getDeviceInfo();

		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(pstDeviceInfo.toString());
	}

	private void createRandom_Test() throws IOException {
		// Length is in bytes, 1 to 10485760 (10*1024*1024), default 128. The array allocated next
		// is only a placeholder and is replaced by the array generateRandom returns.
		int len = getInt("随机数长度[字节](1-10485760)：", 1, 10 * 1024 * 1024, 128);
		byte[] myrandom = new byte[len];
		try {
			myrandom = crypto.generateRandom(len);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Random:\n" + PrintUtil.toHexString(myrandom));
	}

	private void getKeyStatusTest() throws IOException {
		// Only the seven listed type codes are accepted; any other answer, including text that is
		// not a number, asks again, and an empty line selects 1.
		int type = getInt("选择密钥类型[对称：1，SM2：3，RSA：4，SM9签名主密钥：10，SM9签名用户：11，SM9签名主密钥：12，SM9加密用户：13]：",
				Arrays.asList(new Integer[] { 1, 3, 4, 10, 11, 12, 13 }), 1);

		int[] status = null;
		try {
			// Any exception is caught here, not just CryptoException, so an unsupported type code
			// prints which code failed and returns to the menu without printing a table.
			status = crypto.getKeyStatus(type);
		} catch (Exception e) {
			System.err.println("密钥类型为" + type + "时报错");
			e.printStackTrace();
			return;
		}

		System.out.println();
		System.out.println(type + " 算法密钥状态如下：");
		// Prints ten statuses per row, each row opened by the 1-based number of its first entry.
		// Index 0 starts a new line with "0001 | ", index 10 starts the next with "0011 | ", so 25
		// statuses give rows beginning 0001, 0011 and 0021, the last holding five entries.
		for (int index = 0; index < status.length; index++) {
			if (index % 10 == 0) {
				System.out.println();
				System.out.print(String.format("%04d | ", index + 1));
			}
			System.out.print(String.format("%04d  ", status[index]));
		}
		System.out.println();
	}

	private void getInternalRSAPubKey() throws IOException {
		// Index 1-10000 and type 1 or 2 together select a stored key pair; an empty answer gives 1
		// for both.
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		IRSArefPublicKey publicKey = null;
		try {
			publicKey = crypto.getRSAPublicKey(index, type);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]PublicKey:\n" + publicKey.toString());
	}

	private void createInternalRSAPubKey() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		// Key size must be one of the four listed bit lengths; any other answer asks again, and an
		// empty line gives 1024.
		int keySize = getInt("密钥长度（1024，2048，3072，4096）", Arrays.asList(new Integer[] { 1024, 2048, 3072, 4096 }), 1024);
		try {
			crypto.generateRSAKeyPair(index, type, keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("生成内部RSA密钥对成功");
	}

	private void importInternalRSAKeyPair() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		int keySize = getInt("密钥长度（1024，2048，3072，4096）", Arrays.asList(new Integer[] { 1024, 2048, 3072, 4096 }), 1024);
		try {
			// The pair is generated outside the device's key slots, printed, then both halves are
			// written into the chosen index and type. A failure in either call skips the success
			// message.
			RSArefKeyPair keyPair = crypto.generateRSAKeyPair(keySize);
			System.out.println("生成外部密钥对:\n" + keyPair.toString());
			crypto.rsaImportKeyPair(index, type, keyPair.getPublicKey(), keyPair.getPrivateKey());
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("导入RSA密钥对成功");
	}

	private void creatExternalRSAKeyPair() throws IOException {
		int keySize = getInt("密钥长度（1024，2048，3072，4096）", Arrays.asList(new Integer[] { 1024, 2048, 3072, 4096 }), 1024);
		RSArefKeyPair keyPair = null;
		try {
			// The pair is only printed here; it is not stored at any index.
			keyPair = crypto.generateRSAKeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->RSAKeyPair:\n" + keyPair.toString());
	}

	private void internalRSAEnc_Dec() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		IRSArefPublicKey irsArefPublicKey = null;
		try {
			// The stored public key is fetched first only to size the default data length as
			// getBits()/8, so a 2048-bit key suggests 256 bytes. If the key cannot be read, no
			// data prompt is shown.
			irsArefPublicKey = crypto.getRSAPublicKey(index, type);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		int dataLength = getInt("数据长度", 1, 1024 * 30, irsArefPublicKey.getBits() / 8);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		// Zeroing the first byte keeps the input, read as a big-endian number, below
		// 2^(8*(len-1)); at the default length this is below any modulus with the key's bit count,
		// whose top bit is set.
		inputData[0] = 0;
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

		byte[] signOut = {};
		try {
			// Public-key operation first, then the private-key operation on its output with the
			// same index and type. Input and final output are both printed in hex so the round
			// trip can be compared by eye; the code itself does not compare them.
			signOut = crypto.rsaPublicKeyOperation(index, type, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_public_Out:\n" + PrintUtil.toHexString(signOut));
		byte[] verfyOut = null;
		try {
			verfyOut = crypto.rsaPrivateKeyOperation(index, type, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_private_Out:\n" + PrintUtil.toHexString(verfyOut));
	}

	private void internalRSASign_Verfiy() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		IRSArefPublicKey irsArefPublicKey = null;
		try {
			irsArefPublicKey = crypto.getRSAPublicKey(index, type);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		int dataLength = getInt("数据长度", 1, 1024 * 30, irsArefPublicKey.getBits() / 8);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		// 部分情况下是需要少于len
		inputData[0] = 0;
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		byte[] signOut = null;
		try {
			// Reverse order of the encrypt test: private operation on the input, then the public
			// operation on that result. Neither result is checked in code.
			signOut = crypto.rsaPrivateKeyOperation(index, type, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_private_Out:\n" + PrintUtil.toHexString(signOut));
		byte[] signVOut = null;
		try {
			signVOut = crypto.rsaPublicKeyOperation(index, type, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_public_Out:\n" + PrintUtil.toHexString(signVOut));
	}

	private void externalRSAEnc_Dec() throws IOException {
		int keySize = getInt("密钥长度（1024，2048，3072，4096）", Arrays.asList(new Integer[] { 1024, 2048, 3072, 4096 }), 1024);
		// The default data length follows the chosen key size, so 2048 bits gives 256 bytes. Both
		// prompts come before key generation, so a device failure shows only after they are
		// answered.
		int dataLength = getInt("数据长度", 1, 1024 * 30, keySize / 8);
		RSArefKeyPair keyPair = null;
		try {
			keyPair = crypto.generateRSAKeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(keyPair.toString());
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		// 部分情况下是需要少于len
		inputData[0] = 0;
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		byte[] encOut = null;
		try {
			// The key objects themselves are passed rather than an index and type, so no device
			// key slot is read or written by this round trip.
			encOut = crypto.rsaPublicKeyOperation(keyPair.getPublicKey(), inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->public_Out:\n" + PrintUtil.toHexString(encOut));
		byte[] decOut = null;
		try {
			decOut = crypto.rsaPrivateKeyOperation(keyPair.getPrivateKey(), encOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->private_Out:\n" + PrintUtil.toHexString(decOut));
	}

	private void externalRSASign_Verfiy() throws IOException {
		int keySize = getInt("密钥长度（1024，2048，3072，4096）", Arrays.asList(new Integer[] { 1024, 2048, 3072, 4096 }), 1024);
		int dataLength = getInt("数据长度", 1, 1024 * 30, keySize / 8);
		RSArefKeyPair keyPair = null;
		try {
			keyPair = crypto.generateRSAKeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(keyPair.toString());
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		// 部分情况下是需要少于len
		inputData[0] = 0;
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		byte[] signOut = {};
		try {
			// Signs with the private half and recovers with the public half of the same freshly
			// generated pair; the recovered bytes are printed, not compared with the input.
			signOut = crypto.rsaPrivateKeyOperation(keyPair.getPrivateKey(), inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->private_Out:\n" + PrintUtil.toHexString(signOut));
		byte[] verfiyOut = {};
		try {
			verfiyOut = crypto.rsaPublicKeyOperation(keyPair.getPublicKey(), signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->public_Out:\n" + PrintUtil.toHexString(verfiyOut));
	}

	private void getInternalSM2PubKey() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		SM2refPublicKey signPublicKey = null;
		try {
			// Only reads the SM2 public key stored for the slot and type; nothing is generated or
			// changed.
			signPublicKey = crypto.getSM2PublicKey(index, type);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_SM2refPublicKey:\n" + signPublicKey.toString());
	}

	private void createInternalSM2PubKey() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		// SM2 keys are requested at a fixed 256 bits here, with no size prompt; the same holds for
		// every SM2 key generation in this class.
		int keySize = 256;
		try {
			crypto.generateSM2KeyPair(index, type, keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("生成内部SM2密钥对成功");
	}

	private void importInternalSM2KeyPair() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		int keySize = 256;
		try {
			// As in the RSA import test, the pair is created without a slot, printed, and then
			// both halves are written to the chosen index and type in one call.
			SM2refKeyPair keyPair = crypto.generateSM2KeyPair(keySize);
			System.out.println("生成外部密钥对:\n" + keyPair.toString());
			crypto.sm2ImportKeyPair(index, type, keyPair.getPublicKey(), keyPair.getPrivateKey());
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("导入SM2密钥对成功");
	}

	private void creatExternalSM2KeyPair() throws IOException {
		int keySize = 256;

		SM2refKeyPair keyPair = null;
		try {
			keyPair = crypto.generateSM2KeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->SM2refKeyPair:\n" + keyPair.toString());
	}

	private void internalSM2Enc_Dec() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		// Default length is 1 byte. The whole random array is encrypted as is; unlike the RSA
		// tests, no byte is cleared.
		int dataLength = getInt("数据长度", 1, 1024 * 30, 1);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		SM2refCipher signencOut = null;
		try {
			// The SM2refCipher object returned by encryption is fed straight back into decryption
			// with the same index and type; the decrypted bytes are printed for comparison with
			// the input.
			signencOut = crypto.sm2Encrypt(index, type, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_SM2refCipher:\n" + signencOut.toString());
		byte[] signdecOut = {};
		try {
			signdecOut = crypto.sm2Decrypt(index, type, signencOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_out:\n" + PrintUtil.toHexString(signdecOut));
	}

	private void externalSM2Enc_Dec() throws IOException {
		int keySize = 256;
		// The range check still allows up to 30720 bytes; the smaller limit named in the prompt
		// text is not enforced by getInt.
		int dataLength = getInt("数据长度(非0018密码卡库仅支持<137)", 1, 1024 * 30, 1);
		SM2refKeyPair keyPair = null;
		try {
			keyPair = crypto.generateSM2KeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(keyPair.toString());
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		SM2refCipher encOut = null;
		try {
			encOut = crypto.sm2Encrypt(keyPair.getPublicKey(), inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->SM2refCipher:\n" + encOut.toString());
		byte[] decOut = {};
		try {
			decOut = crypto.sm2Decrypt(keyPair.getPrivateKey(), encOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->decOut:\n" + PrintUtil.toHexString(decOut));
	}

	private void internalSM2Sign_Verfiy() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		// Signing input is fixed at 32 random bytes with no prompt. The same array is passed to
		// verify, so the printed flag reports whether the device accepts its own signature.
		int dataLength = 32;
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		SM2refSignature signOut = null;
		try {
			signOut = crypto.sm2Sign(index, type, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_SM2refSignature:\n" + signOut.toString());
		boolean flag = false;
		try {
			flag = crypto.sm2Verify(index, type, inputData, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_flag:" + flag);
	}

	private void externalSM2Sign_Verfiy() throws IOException {
		int keySize = 256;
		// Fixed 32-byte input as in the internal test, but here the input bytes are not printed
		// before signing.
		int dataLength = 32;
		SM2refKeyPair keyPair = null;
		try {
			keyPair = crypto.generateSM2KeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(keyPair.toString());
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		SM2refSignature signOut = null;
		try {
			signOut = crypto.sm2Sign(keyPair.getPrivateKey(), inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->SM2refSignature:\n" + signOut.toString());
		boolean flag = false;
		try {
			flag = crypto.sm2Verify(keyPair.getPublicKey(), inputData, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->flag:" + flag);
	}

	private void createInternalKEK() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		// Length is asked in bytes and converted to bits for generateKey: 16 bytes becomes 128, 32
		// becomes 256.
		int keySize = getInt("密钥长度(8，16，24，32)", Arrays.asList(new Integer[] { 8, 16, 24, 32 }), 16);
		try {
			crypto.generateKey(index, keySize * 8);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("生成内部对称密钥成功");
	}

	private void importInternalKEK() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int keySize = getInt("密钥长度(8，16，24，32)", Arrays.asList(new Integer[] { 8, 16, 24, 32 }), 16);
		try {
			// The key value comes from the device random generator in bytes, is printed in hex,
			// then written to the chosen index; unlike createInternalKEK, no conversion to bits is
			// applied.
			byte[] key = crypto.generateRandom(keySize);
			System.out.println("生成外部密钥:\n" + BytesUtil.bytes2hex(key));
			crypto.inputKEK(index, key);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("导入密钥成功");
	}

	private void internalSysEnc_Dec() throws IOException {
		// The codes in this table are typed in hex, so answering "2001" selects 0x2001. The list
		// passed to getInt below holds exactly the codes printed here, so only a code from the
		// table is accepted.
		System.out.println("        ECB     CBC     CFB     OFB     MAC     CTR     GCM     CCM");
		System.out.println("SM1:    101     102     104     108     110     120                ");
		System.out.println("SSF33:  201     202     204     208     210     220                ");
		System.out.println("AES:    401     402     404     408     410     420     440     4A0");
		System.out.println("3DES:   801     802     804     808     810     820                ");
		System.out.println("SM4:    2001    2002    2004    2008    2010    2020    20A0    2040");
		System.out.println("DES:    4001    4002    4004    4008    4010    4020                ");
		// hex=true makes getInput parse the answer in base 16. The bracketed default is printed as
		// the decimal value of 0x101, i.e. "[257]", while an empty line still selects 0x101.
		int alg = getInt(
				"选择算法：",
				Arrays.asList(new Integer[] { 0x101, 0x102, 0x104, 0x108, 0x110,
						0x120, 0x201, 0x202, 0x204, 0x208, 0x210, 0x220, 0x401,
						0x402, 0x404, 0x408, 0x410, 0x420, 0x440, 0x4A0, 0x801,
						0x802, 0x804, 0x808, 0x810, 0x820, 0x2001, 0x2002,
						0x2004, 0x2008, 0x2010, 0x2020, 0x20A0, 0x2040, 0x4001,
						0x4002, 0x4004, 0x4008, 0x4010, 0x4020 }), 0x101, true);
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int dataLength = getInt("数据长度", 1, 1024 * 30, 128);
		// IV length is chosen independently of the algorithm, 8 or 16 bytes. The same IV array
		// goes to both encrypt and decrypt, so the round trip uses identical parameters.
		int ivLength = getInt("IV长度", Arrays.asList(new Integer[] { 8, 16 }), 16);

		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));
		byte[] iv = new byte[ivLength];
		random.nextBytes(iv);
		System.out.println("ivData:\n" + PrintUtil.toHexString(iv));

		byte[] encOut = null;
		try {
			// Encrypt and decrypt both use the key stored at index; the decrypted output is
			// printed, not compared with inputData.
			encOut = crypto.encrypt(alg, index, iv, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->encOut:\n" + PrintUtil.toHexString(encOut));
		byte[] decOut = null;
		try {
			decOut = crypto.decrypt(alg, index, iv, encOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->decOut:\n" + PrintUtil.toHexString(decOut));
	}

	private void externalSysEnc_Dec() throws IOException {
		// This table lists fewer codes than the internal one, and the answer read below is not
		// checked against it.
		System.out.println("        ECB     CBC     CFB     OFB     MAC     CTR     GCM");
		System.out.println("SM1:    101     102     104     108     110     120        ");
		System.out.println("SSF33:  201     202     204     208     210     220        ");
		System.out.println("AES:    401     402     404     408     410     420     440");
		System.out.println("3DES:   801     802     804     808     810     820        ");
		System.out.println("SM4:    2001    2002                            2020       ");
		System.out.println("DES:    4001    4002    4004    4008    4010    4020       ");

		System.out.print("算法：");
		String algstr = consoleReader.readLine();
		// Read raw instead of through getInt: any hex value is passed on to the device, while an
		// empty, non-hex or missing line makes parseInt throw NumberFormatException, which is not
		// caught here and leaves the menu loop.
		int alg = Integer.parseInt(algstr, 16);

		int keyLength = getInt("密钥长度（8,16,24,32）", Arrays.asList(new Integer[] { 8, 16, 24, 32 }), 16);
		int dataLength = getInt("数据长度", 1, 1024 * 30, 128);
		int ivLength = getInt("IV长度", Arrays.asList(new Integer[] { 8, 16 }), 16);

		byte[] randomDate = null;
		try {
			// The key is keyLength random bytes from the device and is passed by value to encrypt
			// and decrypt instead of a slot index.
			randomDate = crypto.generateRandom(keyLength);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("Key:\n" + PrintUtil.toHexString(randomDate));

		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));
		byte[] iv = new byte[ivLength];
		random.nextBytes(iv);
		System.out.println("ivData:\n" + PrintUtil.toHexString(iv));

		byte[] encOut = null;
		try {
			encOut = crypto.encrypt(alg, randomDate, iv, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->encOut:\n" + PrintUtil.toHexString(encOut));
		byte[] decOut = null;
		try {
			decOut = crypto.decrypt(alg, randomDate, iv, encOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->decOut:\n" + PrintUtil.toHexString(decOut));
	}

	/**
	 * Generates a session key under the internal SM2 key at index, encrypts with its handle using
	 * code 0x2001 (SM4 ECB in the menu table), then imports the same protected key again and
	 * checks that the second handle gives identical ciphertext and plaintext. getInt throws no
	 * checked exception, so no throws clause is needed.
	 */
	private void encAndDecWithSessionKey() {
		int index = getInt("SM2密钥索引(1-10000)", 1, 10000, 1);
		// 128 serves twice: as the second argument of the key generation call and as the byte
		// length of the test data.
		int dataLength = 128;
		// keyHandle and keyCipher are output parameters; both start empty and are printed after
		// the call that fills them.
		byte[] keyHandle = new byte[8];
		SM2refCipher keyCipher = new SM2refCipher();
		try {
			crypto.SDF_GenerateKeyWithIPK_ECC(index, dataLength, keyCipher, keyHandle);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->keyCipher:\n" + keyCipher);
		System.out.println("-->keyHandle:\n" + PrintUtil.toHexString(keyHandle));

		byte[] data;
		try {
			data = crypto.generateRandom(dataLength);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->input:\n" + PrintUtil.toHexString(data));

		// encData is preallocated at data.length bytes and filled by SDF_Encrypt. The IV is a new
		// all-zero 16-byte array on every call, so all encryptions and decryptions in this test
		// see the same IV.
		byte[] encData = new byte[data.length];
		try {
			crypto.SDF_Encrypt(keyHandle, 0x2001, new byte[16], data, encData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->encData:\n" + PrintUtil.toHexString(encData));

		byte[] decData = new byte[data.length];
		try {
			crypto.SDF_Decrypt(keyHandle, 0x2001, new byte[16], encData, decData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->decData:\n" + PrintUtil.toHexString(decData));
		// First check: decrypting with the original handle must return the random data.
		if (Arrays.equals(decData, data)) {
			System.out.println("解密正确");
		} else {
			System.out.println("解密错误");
		}

		// Importing keyCipher with the key at the same index yields a second handle. If it refers
		// to the same session key, encData2 must equal encData, since algorithm, IV and data are
		// unchanged.
		byte[] keyHandle2 = new byte[8];
		try {
			crypto.SDF_ImportKeyWithISK_ECC(index, keyCipher, keyHandle2);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->keyHandle2:\n" + PrintUtil.toHexString(keyHandle2));

		byte[] encData2 = new byte[data.length];
		try {
			crypto.SDF_Encrypt(keyHandle2, 0x2001, new byte[16], data, encData2);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->encData2:\n" + PrintUtil.toHexString(encData2));
		if (Arrays.equals(encData, encData2)) {
			System.out.println("加密结果一致");
		} else {
			System.out.println("加密结果不一致");
		}

		byte[] decData2 = new byte[data.length];
		try {
			crypto.SDF_Decrypt(keyHandle2, 0x2001, new byte[16], encData2, decData2);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->decData2:\n" + PrintUtil.toHexString(decData2));
		// Two checks: decData2 against the first decryption, then against the original data; both
		// can pass only if both handles decrypt alike.
		if (Arrays.equals(decData, decData2)) {
			System.out.println("解密结果一致");
		} else {
			System.out.println("解密结果不一致");
		}
		if (Arrays.equals(decData2, data)) {
			System.out.println("解密正确");
		} else {
			System.out.println("解密错误");
		}
	}

	private void internalSysCheck() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int dataLength = getInt("数据长度", 1, 1024 * 30, 128);
		int ivLength = getInt("IV长度", Arrays.asList(new Integer[] { 8, 16 }), 16);

		// 全零数据、全零IV，用3DES-ECB加密得到校验值
		byte[] inputData = new byte[dataLength];
		System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));

		byte[] encOut = {};
		try {
			// The algorithm code is fixed, so only index, data length and IV length come from the
			// user; the whole ciphertext is printed, with no truncation to a shorter check value.
			encOut = crypto.encrypt(0x0801, index, new byte[ivLength], inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->encOut:\n" + PrintUtil.toHexString(encOut));
	}

	private void getInternalDSAPubKey() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		IDSArefPublicKey publicKey = null;
		try {
			publicKey = crypto.getDSAPublicKey(index, type);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]PublicKey:\n" + publicKey.toString());
	}

	private void creatExternalDSAKeyPair() throws IOException {
		// Key size is read raw, with no range or list: any integer goes to the device, while an
		// empty or non-numeric line throws NumberFormatException out of the menu loop.
		System.out.print("密钥长度(bit)：");
		String str = consoleReader.readLine();
		int keySize = Integer.parseInt(str);

		DSArefKeyPair keyPair = null;
		try {
			keyPair = crypto.generateDSAKeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->DSAKeyPair:\n" + keyPair.toString());
	}

	private void internalDSASign_Verfiy() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		// Input length defaults to 256 bytes; the same bytes are signed and then verified with the
		// stored pair at index and type.
		int dataLength = getInt("数据长度", 1, 1024 * 30, 256);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		DSArefSignature signOut = null;
		try {
			signOut = crypto.dsaSign(index, type, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_DSArefSignature:\n" + signOut.toString());
		boolean flag = false;
		try {
			flag = crypto.dsaVerify(index, type, inputData, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_flag:" + flag);
	}

	private void externalDSASign_Verfiy() throws IOException {
		System.out.print("密钥长度(bit)：");
		String str = consoleReader.readLine();
		// Same raw read as the DSA key-pair test: no range check, and a non-numeric line throws
		// before any key is generated.
		int keySize = Integer.parseInt(str);
		int dataLength = getInt("数据长度", 1, 1024 * 30, 256);
		DSArefKeyPair keyPair = null;
		try {
			keyPair = crypto.generateDSAKeyPair(keySize);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println(keyPair.toString());
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		DSArefSignature signOut = null;
		try {
			signOut = crypto.dsaSign(keyPair.getPrivateKey(), inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->DSArefSignature:\n" + signOut.toString());
		boolean flag = false;
		try {
			flag = crypto.dsaVerify(keyPair.getPublicKey(), inputData, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->flag:" + flag);
	}

	private void getInternalECDSAPubKey() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);
		ECDSArefPublicKey publicKey = null;
		try {
			publicKey = crypto.getECDSAPublicKey(index, type);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]PublicKey:\n" + publicKey.toString());
	}

	/**
	 * Static, so doTest calls it without the instance; it relies only on the static crypto handle
	 * and the static prompt helpers.
	 */
	private static void creatExternalECDSAKeyPair() throws Exception {
		System.out.println("1: P-192 P-224 P-256 P-384 P-521");
		System.out.println("2: K-163 K-233 K-283 K-409 K-571");
		System.out.println("3: B-233 B-283 B-409 B-571 B-163");
		System.out
				.println("4: BrainPool-160r1 BrainPool-192r1 BrainPool-224r1 BrainPool-256r1 BrainPool-320r1 BrainPool-384r1 BrainPool-512r1");
		System.out
				.println("5: BrainPool-160t1 BrainPool-192t1 BrainPool-224t1 BrainPool-256t1 BrainPool-320t1 BrainPool-384t1 BrainPool-512t1");
		// getInt asks again on anything outside 1-5, and each family number then maps to its own
		// device curve code in the switch.
		int curetype = getInt("曲线(1|2|3|4|5)：", 1, 5, 1);
		int cType = 0;
		switch (curetype) {
		case 1:
			cType = 524289;
			break;
		case 2:
			cType = 524290;
			break;
		case 3:
			cType = 524291;
			break;
		case 4:
			cType = 524292;
			break;
		case 5:
			cType = 524293;
			break;
		default:
			System.out.println("error choice");
			return;
		}
		// Key size is only range-checked to 160-571 bits, with a default of 192. It is not checked
		// against the sizes of the chosen family.
		int keySize = getInt("密钥长度(bit)", 160, 571, 192);
		ECDSArefKeyPair keyPair = null;
		try {
			keyPair = crypto.generateECDSAKeyPair(keySize, cType);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->ECDSAKeyPair:\n" + keyPair.toString());
	}

	private void internalECDSASign_Verfiy() throws IOException {
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int type = getInt("密钥类型(1:签名密钥对，2：加密密钥对)", 1, 2, 1);

		int dataLength = getInt("数据长度", 1, 1024 * 30, 32);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
		ECDSArefSignature signOut = null;
		try {
			signOut = crypto.ecdsaSign(index, type, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_ECDSArefSignature:\n" + signOut.toString());
		boolean flag = false;
		try {
			flag = crypto.ecdsaVerify(index, type, inputData, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->Type[" + type + "]_Key_flag:" + flag);
	}

	private void externalECDSASign_Verfiy() throws IOException {
		System.out.println("1: P-192 P-224 P-256 P-384 P-521");
		System.out.println("2: K-163 K-233 K-283 K-409 K-571");
		System.out.println("3: B-233 B-283 B-409 B-571 B-163");
		System.out
				.println("4: BrainPool-160r1 BrainPool-192r1 BrainPool-224r1 BrainPool-256r1 BrainPool-320r1 BrainPool-384r1 BrainPool-512r1");
		System.out
				.println("5: BrainPool-160t1 BrainPool-192t1 BrainPool-224t1 BrainPool-256t1 BrainPool-320t1 BrainPool-384t1 BrainPool-512t1");
		System.out.print("曲线(1|2|3|4|5)：");
		String str = consoleReader.readLine();
		// Unlike the static key-pair test, the family number is read raw: numbers outside 1-5
		// print "error choice" and return, and text that is not a number throws
		// NumberFormatException.
		int curetype = Integer.parseInt(str);
		int cType = 0;
		switch (curetype) {
		case 1:
			cType = 524289;
			break;
		case 2:
			cType = 524290;
			break;
		case 3:
			cType = 524291;
			break;
		case 4:
			cType = 524292;
			break;
		case 5:
			cType = 524293;
			break;
		default:
			System.out.println("error choice");
			return;
		}
		System.out.print("密钥长度(bit)：");
		str = consoleReader.readLine();
		// Key size is not range-checked here; it goes straight to key generation.
		int keySize = Integer.parseInt(str);
		ECDSArefKeyPair keyPair = null;
		try {
			keyPair = crypto.generateECDSAKeyPair(keySize, cType);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		// Data length is asked only after the key pair exists, so a generation failure returns
		// before this prompt is shown.
		int dataLength = getInt("数据长度", 1, 1024 * 30, 32);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		ECDSArefSignature signOut = null;
		try {
			// A NullPointerException from the signing call is caught alongside CryptoException and
			// also returns to the menu.
			signOut = crypto.ecdsaSign(keyPair.getPrivateKey(), inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->ECDSArefSignature:\n" + signOut.toString());
		boolean flag = false;
		try {
			flag = crypto.ecdsaVerify(keyPair.getPublicKey(), inputData, signOut);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->flag:" + flag);
	}

	private int getHmcAlg() throws IOException {
		// Maps answers 1-6 to single-bit codes as labelled in the prompt: 1 gives 0x1 (SM3), 2
		// gives 0x2 (SHA1), 3 gives 0x4 (SHA256), 4 gives 0x8 (SHA512), 5 gives 0x10 (SHA384), 6
		// gives 0x20 (SHA224). getInt keeps the answer within 1-6.
		int alg = getInt("算法(1:SM3 2:SHA1 3:SHA256 4:SHA512 5:SHA384 6:SHA224)", 1, 6, 1);
		int algT = 0;
		switch (alg) {
		case 1:
			algT = 0x00000001;
			break;
		case 2:
			algT = 0x00000002;
			break;
		case 3:
			algT = 0x00000004;
			break;
		case 4:
			algT = 0x00000008;
			break;
		case 5:
			algT = 0x00000010;
			break;
		case 6:
			algT = 0x00000020;
			break;
		default:
			System.out.println("error choice");
			break;
		}
		return algT;
	}

	private void hashTest() throws IOException {
		int algT = getHmcAlg();
		int dataLength = getInt("数据长度", 1, 1024 * 30, 128);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));
		byte[] hmacOut = null;
		try {
			// Both middle arguments are null; only the algorithm code and the data are supplied.
			hmacOut = crypto.hash(algT, null, null, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->hashOut:\n" + PrintUtil.toHexString(hmacOut));
	}

	private void internalHMAC() throws IOException {
		int algT = getHmcAlg();
		int index = getInt("密钥索引(1-10000)", 1, 10000, 1);
		int dataLength = getInt("数据长度", 1, 1024 * 30, 128);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));
		byte[] hmacOut = null;
		try {
			// The key stays in the device at index; only its slot number is passed with the
			// algorithm code from getHmcAlg.
			hmacOut = crypto.generateHMAC(algT, index, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->hmacOut:\n" + PrintUtil.toHexString(hmacOut));
	}

	private void externalHMAC() throws IOException {
		int algT = getHmcAlg();
		int keyLength = getInt("密钥长度(8,16,24,32)", Arrays.asList(new Integer[] { 8, 16, 24,
				32 }), 16);
		int dataLength = getInt("数据长度", 1, 1024 * 30, 128);
		byte[] inputData = new byte[dataLength];
		random.nextBytes(inputData);
		System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));
		byte[] key = null;
		byte[] hmacOut = null;
		try {
			// The HMAC key is fresh random bytes of the chosen length from the device; unlike the
			// data, it is not printed.
			key = crypto.generateRandom(keyLength);
			hmacOut = crypto.generateHMAC(algT, key, inputData);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->hmacOut:\n" + PrintUtil.toHexString(hmacOut));
	}

	private void externalStandardHMAC() throws IOException {
		// Fixed keys, messages and expected MACs for five digests. Each message is run through the
		// device with its key and compared with its expected MAC; no user input is needed.
		byte[] sha1Key = { 0x11, 0x06, (byte) 0xdd, (byte) 0xAD, (byte) 0xEF, (byte) 0xD7, (byte) 0xda,
				(byte) 0xe4, (byte) 0x96, 0x0F, (byte) 0xcd, (byte) 0xbc, 0x06, 0x10,
				(byte) 0xB0, (byte) 0xC5 };
		byte[] sha224Key = { (byte) 0xfa, (byte) 0xd8, (byte) 0xCB, (byte) 0xfc,
				0x27, (byte) 0x99, 0x62, (byte) 0xe1, 0x6f, (byte) 0x9e, 0x0b, 0x60,
				0x46, (byte) 0xC1, 0x5C, 0x3F, (byte) 0xf7, (byte) 0xb9, 0x04,
				(byte) 0xcc, 0x52, (byte) 0x86, 0x66, (byte) 0x81 };
		byte[] sha256Key = { 0x18, (byte) 0x86, (byte) 0xD1, (byte) 0x9d, 0x03,
				(byte) 0x8b, (byte) 0xc5, (byte) 0xed, 0x4E, (byte) 0xae, 0x5A,
				(byte) 0xa0, 0x30, (byte) 0x92, (byte) 0x89, (byte) 0x97, 0x1F,
				(byte) 0xE4, 0x3B, 0x5B, (byte) 0xE9, 0x1F, 0x0E, (byte) 0xfb };
		byte[] sha384Key = { 0x41, 0x39, 0x6C, 0x76, (byte) 0xf8, (byte) 0xcb, 0x79,
				0x1A, (byte) 0xe1, 0x7F, 0x5D, 0x15, (byte) 0xaf, 0x74, (byte) 0xA1,
				(byte) 0xba };
		byte[] sha512Key = { 0x7F, 0x0F, (byte) 0xAA, (byte) 0xad, (byte) 0xa3, 0x18,
				0x15, 0x21, 0x25, (byte) 0xea, 0x27, 0x74, 0x6B, 0x48, 0x68, 0x69,
				(byte) 0xe1, 0x12, 0x23, 0x5A, (byte) 0xde, 0x5B, 0x29, 0x48 };

		byte[] sha1Input = { (byte) 0xdd, (byte) 0xac, (byte) 0xb1, (byte) 0xbb,
				0x02, (byte) 0xec, 0x1c, 0x31, (byte) 0xba, (byte) 0xb5, 0x2d,
				(byte) 0xfd, (byte) 0x93, (byte) 0xaf, (byte) 0xf8, (byte) 0xb7,
				0x5a, (byte) 0xbc, (byte) 0xe3, (byte) 0xf6, (byte) 0xd6,
				(byte) 0xde, 0x00, 0x5b, (byte) 0xb6, 0x55, (byte) 0x9a,
				(byte) 0xd1, (byte) 0xc7, 0x07, 0x0e, 0x12, 0x6a, 0x25, (byte) 0xdc,
				0x6e, 0x46, 0x0c, (byte) 0xfe, (byte) 0xc8, 0x3a, 0x69, 0x79,
				(byte) 0xe1, (byte) 0x95, (byte) 0xa1, 0x31, (byte) 0xd9,
				(byte) 0x8a, 0x70, 0x01, (byte) 0xf2, (byte) 0xde, (byte) 0xd0,
				0x0b, (byte) 0x98, (byte) 0xe4, 0x1c, 0x4d, (byte) 0x9e,
				(byte) 0xab, 0x75, 0x76, (byte) 0xcb, 0x76, 0x65, (byte) 0xf7,
				(byte) 0x95, 0x6c, (byte) 0xc2, 0x5c, 0x2c, (byte) 0x91, (byte) 0xd5,
				(byte) 0xdd, (byte) 0xba, (byte) 0xf5, (byte) 0xbc, 0x30, (byte) 0xe9,
				0x2c, 0x0d, (byte) 0xa2, (byte) 0xa7, (byte) 0xfd, (byte) 0xbc, 0x66,
				0x26, 0x5e, 0x3f, 0x2d, 0x26, (byte) 0xa1, (byte) 0xef,
				(byte) 0xf7, 0x76, (byte) 0xe8, (byte) 0xb2, 0x28, (byte) 0xb8,
				(byte) 0xde, (byte) 0xd7, (byte) 0xde, 0x66, (byte) 0xa9, 0x41,
				(byte) 0x82, 0x12, 0x1a, (byte) 0xc8, (byte) 0x9d, (byte) 0xf2, 0x27,
				(byte) 0xdc, (byte) 0xed, (byte) 0x9b, (byte) 0x9c, 0x6b, (byte) 0xb9,
				0x0d, 0x0d, 0x05, 0x61, (byte) 0xf0, 0x0f, 0x3f, 0x39, 0x1d };

		byte[] sha224Input = { 0x20, (byte) 0xa8, (byte) 0xb4, (byte) 0xd2, 0x26,
				(byte) 0xd0, (byte) 0xcc, 0x1e, (byte) 0xc6, (byte) 0xa1, (byte) 0x8a,
				(byte) 0x95, (byte) 0x8f, (byte) 0xfb, (byte) 0x9d, 0x3a, 0x49,
				0x19, (byte) 0xa5, 0x3b, 0x35, (byte) 0xc3, (byte) 0x98,
				(byte) 0xc9, (byte) 0x96, (byte) 0xc5, 0x65, 0x26, 0x6f,
				(byte) 0xa1, (byte) 0xd8, 0x00, (byte) 0x8f, (byte) 0x81, (byte) 0xbe,
				(byte) 0xfd, (byte) 0xcb, 0x6f, 0x49, (byte) 0x97, (byte) 0x8b,
				(byte) 0xc8, (byte) 0xb6, 0x2a, (byte) 0x88, (byte) 0xee, 0x2c, 0x4b,
				(byte) 0xd3, 0x3e, (byte) 0xe8, 0x5c, 0x1a, 0x42, (byte) 0x97, 0x5d,
				0x27, 0x27, 0x03, 0x05, (byte) 0xa9, 0x71, (byte) 0xf2, 0x12,
				0x37, (byte) 0xed, 0x4b, (byte) 0xdd, (byte) 0x92, (byte) 0xe7, 0x7b,
				0x31, 0x2a, (byte) 0x9e, 0x17, 0x5d, (byte) 0xe4, (byte) 0xf5,
				(byte) 0xc3, (byte) 0x88, 0x1b, 0x6b, 0x52, 0x45, (byte) 0xe5, 0x4d,
				0x2f, 0x68, (byte) 0x97, 0x2b, (byte) 0xfb, 0x17, (byte) 0x8b,
				(byte) 0x88, 0x77, 0x24, 0x20, (byte) 0xd5, (byte) 0xa5, (byte) 0x9a,
				0x03, (byte) 0xa1, 0x2a, (byte) 0x95, (byte) 0xad, 0x0a, (byte) 0xf7,
				0x57, 0x2d, 0x77, 0x28, (byte) 0x99, 0x28, (byte) 0x89, 0x2c, 0x1f,
				0x1e, 0x4e, 0x27, (byte) 0x8f, (byte) 0xee, (byte) 0xb8,
				(byte) 0x94, (byte) 0x83, (byte) 0x9d, 0x4e, 0x2f, (byte) 0xdd };

		byte[] sha256Input = { (byte) 0xb9, 0x52, (byte) 0x9a, (byte) 0xbb,
				(byte) 0xd9, (byte) 0xae, (byte) 0x91, (byte) 0xf4, 0x18, 0x72, 0x02,
				(byte) 0xaa, 0x19, 0x47, 0x41, (byte) 0xf4, 0x68, 0x15,
				(byte) 0xe6, 0x18, 0x02, 0x76, 0x74, (byte) 0xa0, 0x18, 0x6a, 0x38,
				(byte) 0xb0, 0x10, 0x4c, 0x74, (byte) 0x96, (byte) 0xcd, 0x04,
				(byte) 0xbd, (byte) 0xa3, 0x30, 0x7f, (byte) 0xa2, 0x39,
				(byte) 0xde, 0x5c, (byte) 0x8e, 0x26, 0x44, (byte) 0xe8,
				(byte) 0xf0, 0x30, (byte) 0xd9, 0x4d, (byte) 0x98, (byte) 0xf1,
				(byte) 0xa3, 0x06, 0x64, (byte) 0xe6, (byte) 0xfd, (byte) 0x96,
				0x1d, (byte) 0xc2, (byte) 0x97, 0x7a, (byte) 0x9c, 0x08, (byte) 0xbe,
				0x5c, 0x31, (byte) 0xd8, (byte) 0xde, (byte) 0x89, 0x45, 0x09, 0x45,
				(byte) 0xa5, 0x3d, 0x79, 0x29, (byte) 0x9e, (byte) 0xa2,
				(byte) 0xa1, (byte) 0xed, (byte) 0xde, 0x7f, 0x6d, (byte) 0xa0,
				(byte) 0xc5, 0x0b, 0x4a, (byte) 0xc7, 0x56, (byte) 0x88,
				(byte) 0x80, 0x5c, 0x30, 0x6b, (byte) 0xc2, 0x16, (byte) 0xc0,
				(byte) 0xbd, 0x03, (byte) 0xeb, (byte) 0xb6, (byte) 0xc1,
				(byte) 0x8c, (byte) 0xd4, (byte) 0xb5, (byte) 0xd7, 0x4c,
				(byte) 0xd0, 0x4f, (byte) 0xa0, 0x6f, 0x2b, 0x30, 0x63, 0x32, 0x00,
				(byte) 0x99, (byte) 0xb0, (byte) 0xf5, (byte) 0xfd, 0x11, 0x43,
				(byte) 0x91, 0x66, 0x57, 0x2a, (byte) 0xed };

		byte[] sha384Input = { 0x74, 0x44, 0x6e, 0x10, (byte) 0xfa, 0x3b, 0x2b,
				0x2b, (byte) 0xed, (byte) 0xd2, 0x50, 0x42, 0x5b, (byte) 0xb4, 0x68,
				0x01, 0x4b, (byte) 0x9a, (byte) 0xdb, 0x7c, (byte) 0x95,
				(byte) 0xc8, 0x68, (byte) 0xcf, (byte) 0xf7, (byte) 0xda,
				(byte) 0xcf, 0x01, 0x64, (byte) 0xc0, (byte) 0xce, 0x2f,
				(byte) 0x9f, 0x08, 0x4f, (byte) 0xe6, 0x09, 0x5b, (byte) 0xe0,
				(byte) 0xd0, (byte) 0xb8, 0x4b, 0x63, (byte) 0x93, (byte) 0xc8,
				0x4c, 0x07, (byte) 0xf6, (byte) 0xf6, (byte) 0xff, 0x77, 0x46, 0x6a,
				(byte) 0xb7, 0x51, (byte) 0xf8, (byte) 0xd5, 0x36, (byte) 0xd9,
				(byte) 0x8f, (byte) 0xbc, (byte) 0xb7, (byte) 0xef, (byte) 0xc0,
				0x14, 0x32, 0x3e, (byte) 0xd4, 0x0e, (byte) 0xdb, (byte) 0xb7, 0x4f,
				0x34, (byte) 0xeb, 0x3e, (byte) 0xcf, (byte) 0xb5, (byte) 0xa4,
				(byte) 0xa2, 0x36, (byte) 0xfd, (byte) 0x8f, (byte) 0xd3,
				0x0b, (byte) 0x89, 0x09, 0x4f, 0x1e, (byte) 0xfa, (byte) 0xfd,
				(byte) 0xde, 0x6b, 0x68, (byte) 0xf3, 0x7f, 0x41, (byte) 0xf8, 0x4a,
				(byte) 0xa2, (byte) 0xa4, (byte) 0xb1, (byte) 0xc1, (byte) 0x97,
				(byte) 0xef, (byte) 0x8b, 0x3d, 0x47, (byte) 0xbe, (byte) 0xc9,
				(byte) 0xc6, 0x22, 0x0a, (byte) 0x89, (byte) 0xd2, 0x58, (byte) 0x96,
				(byte) 0x9a, (byte) 0xc6, 0x4c, (byte) 0x8a, (byte) 0x8d,
				(byte) 0xba, 0x46, 0x5e, 0x0f, 0x7c, 0x67, (byte) 0xfa };

		byte[] sha512Input = { 0x6e, (byte) 0xf3, (byte) 0xd7, (byte) 0x80, 0x74,
				(byte) 0xfc, (byte) 0xaa, (byte) 0x81, 0x49, 0x36, 0x13, 0x43, 0x4e,
				(byte) 0x8d, 0x1c, 0x39, 0x75, 0x3b, (byte) 0xea, (byte) 0x87,
				(byte) 0xa5, (byte) 0x9a, 0x3f, 0x72, 0x60, 0x36, 0x44, 0x15,
				(byte) 0xa3, 0x27, (byte) 0x86, 0x56, 0x0d, (byte) 0x9e,
				0x3e, 0x19, 0x44, (byte) 0xbd, (byte) 0xd5, (byte) 0xb4,
				(byte) 0x95, (byte) 0xac, (byte) 0xa7, (byte) 0xa2, (byte) 0xda,
				(byte) 0xe9, 0x08, 0x7b, (byte) 0xa1, (byte) 0xdf, (byte) 0x84,
				0x23, (byte) 0x8a, (byte) 0xbb, 0x6b, 0x42, (byte) 0xf1,
				(byte) 0x7b, (byte) 0x8e, (byte) 0xf5, (byte) 0xcd, 0x47, 0x43,
				(byte) 0xc4, (byte) 0xd8, 0x05, (byte) 0xaf, (byte) 0xd3,
				(byte) 0xf1, 0x28, 0x44, 0x5c, (byte) 0xbe, (byte) 0xc8,
				(byte) 0x88, 0x5c, (byte) 0x95, (byte) 0xf8, 0x18, (byte) 0x8d,
				(byte) 0x9d, 0x54, (byte) 0xed, (byte) 0x95, 0x30, (byte) 0xd9,
				(byte) 0xdf, 0x7d, (byte) 0x84, (byte) 0xfa, 0x67, 0x64, (byte) 0x8b,
				(byte) 0xef, (byte) 0xa9, 0x75, 0x17, 0x51, (byte) 0xb2, 0x16, 0x42,
				(byte) 0xe4, (byte) 0xfe, 0x62, 0x0d, (byte) 0xb4, 0x3d,
				(byte) 0xda, 0x47, 0x63, 0x56, 0x57, (byte) 0xb1, (byte) 0xc1,
				(byte) 0xad, 0x44, 0x5f, (byte) 0x9d, (byte) 0xa2, 0x09, 0x61,
				(byte) 0xdb, 0x5a, (byte) 0xca, (byte) 0xa3, (byte) 0xc7,
				(byte) 0xc1, 0x52 };

		byte[] sha1Mac = { 0x4e, (byte) 0xdc, (byte) 0xd6, 0x0a, 0x1f, (byte) 0xa1,
				(byte) 0x89, 0x62, (byte) 0x96, (byte) 0xdc, (byte) 0xbb, 0x57, 0x7b,
				0x3a, (byte) 0xbd, (byte) 0xa4, 0x57, (byte) 0xa1, 0x77, 0x6e };
		byte[] sha224Mac = { 0x02, 0x4e, 0x28, 0x3b, (byte) 0xfb, 0x23, (byte) 0xbe,
				0x65, 0x53, 0x72, 0x1a, (byte) 0xa5, 0x5d, 0x4a, (byte) 0xb7, 0x01,
				(byte) 0xfa, (byte) 0xa4, (byte) 0xf5, 0x4b, (byte) 0x8b, (byte) 0xc8,
				0x5b, 0x6f, 0x2d, 0x75, (byte) 0xc0, 0x2f };
		byte[] sha256Mac = { (byte) 0xd4, 0x49, (byte) 0x9c, 0x28, 0x70, 0x49, 0x40,
				0x72, 0x52, (byte) 0xc6, 0x4a, 0x58, (byte) 0x8c, (byte) 0xa4,
				(byte) 0xef, (byte) 0xd2, 0x6f, (byte) 0xaf, (byte) 0xe6, 0x27,
				0x08, (byte) 0xdf, 0x4f, 0x5c, (byte) 0xbc, 0x0a, (byte) 0xad,
				(byte) 0x95, (byte) 0x8b, 0x72, 0x5c, 0x43 };
		byte[] sha384Mac = { (byte) 0xa9, 0x6e, 0x04, 0x3c, 0x2a, (byte) 0x8d, 0x1c,
				(byte) 0xc0, (byte) 0xf6, (byte) 0xec, (byte) 0xd0, (byte) 0xab,
				(byte) 0x8b, 0x38, 0x7e, 0x23, (byte) 0x81, 0x0d, (byte) 0xa7,
				0x23, (byte) 0x9d, 0x3e, 0x43, (byte) 0xd7, (byte) 0xec, 0x1b, 0x5e,
				0x74, (byte) 0xbf, (byte) 0xdc, 0x70, 0x04, (byte) 0xab, (byte) 0x88,
				(byte) 0xec, (byte) 0xf4, 0x2c, 0x4a, (byte) 0xa0, 0x63, (byte) 0xa5,
				0x20, 0x03, (byte) 0xd1, (byte) 0x83, (byte) 0xa8, (byte) 0x94,
				(byte) 0x92 };
		byte[] sha512Mac = { 0x68, 0x16, 0x56, (byte) 0xbd, (byte) 0xcf, 0x5c, (byte) 0x9c, 0x3f,
				(byte) 0xec, 0x2c, (byte) 0xe6, (byte) 0xf0, (byte) 0xea, 0x5c, 0x63, (byte) 0x9d,
				(byte) 0x9c, 0x7a, 0x54, 0x13, 0x5f, (byte) 0x8c, (byte) 0xb8, 0x68,
				(byte) 0x92, 0x06, 0x5d, (byte) 0xb9, 0x09, 0x24, 0x6c, (byte) 0xe7, 0x78, 0x70, 0x6c,
				0x2e, (byte) 0xe3, (byte) 0xd6, 0x41, 0x08, 0x73, 0x61, 0x3e, 0x7b, (byte) 0xfe, 0x3a,
				(byte) 0xd3, 0x05, (byte) 0xbf, 0x2f, (byte) 0xc4, 0x1b, (byte) 0xc0, 0x24, 0x2a, 0x15,
				0x7f, (byte) 0xb0, 0x25, 0x32, 0x77, 0x44, (byte) 0x83, 0x4a };
		try {
			byte[] hmacOut = null;
			boolean flag = false;
			// The first argument uses getHmcAlg's codes: 2 for SHA1, 32 (0x20) for SHA224, 4 for
			// SHA256, 16 (0x10) for SHA384, 8 for SHA512. A CryptoException on any call skips the
			// remaining comparisons.
			hmacOut = crypto.generateHMAC(2, sha1Key, sha1Input);
			// BytesUtil.isEqual compares the expected array with the device result; only the
			// boolean is printed, not the MAC itself.
			flag = BytesUtil.isEqual(sha1Mac, hmacOut);
			System.out.println("SHA1比较:" + flag);
			hmacOut = crypto.generateHMAC(32, sha224Key, sha224Input);
			flag = BytesUtil.isEqual(sha224Mac, hmacOut);
			System.out.println("SHA224比较:" + flag);
			hmacOut = crypto.generateHMAC(4, sha256Key, sha256Input);
			flag = BytesUtil.isEqual(sha256Mac, hmacOut);
			System.out.println("SHA256比较:" + flag);
			hmacOut = crypto.generateHMAC(16, sha384Key, sha384Input);
			flag = BytesUtil.isEqual(sha384Mac, hmacOut);
			System.out.println("SHA384比较:" + flag);
			hmacOut = crypto.generateHMAC(8, sha512Key, sha512Input);
			flag = BytesUtil.isEqual(sha512Mac, hmacOut);
			System.out.println("SHA512比较:" + flag);
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
	}

	private void genPBKDF2Key() throws IOException {
		int algT = getHmcAlg();
		// Iteration count and output length are read raw: neither is range-checked, and an empty
		// or non-numeric answer throws NumberFormatException out of the menu loop.
		System.out.print("迭代次数：");
		String str = consoleReader.readLine();
		int iteraCount = Integer.parseInt(str);
		System.out.print("输出长度[字节]：");
		str = consoleReader.readLine();
		int outLength = Integer.parseInt(str);

		System.out.print("口令：");
		String pwd = consoleReader.readLine();

		System.out.print("盐：");
		String salt = consoleReader.readLine();
		byte[] key = null;
		try {
			// The password is passed as a char array and the salt as its UTF-8 bytes; an empty
			// line gives an empty password or salt rather than a default.
			key = crypto.genPBKDF2Key(algT, iteraCount, outLength, pwd.toCharArray(), salt.getBytes("utf-8"));
		} catch (CryptoException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("-->PBKDF2Key:\n" + PrintUtil.toHexString(key));
	}

	/**
	 * Runs the whole SM9 sequence inside one try, so the first exception of any kind prints a
	 * stack trace and skips every later step. Each run overwrites user key slot 1 for both signing
	 * and encryption.
	 */
	public void sm9Test() {
		try {
			// 生成主密钥对
			SM9refSignMasterKeyPair signMasterKeyPair = crypto.generateSM9SignMasterKeyPair(256);
			System.out.println("生成签名主密钥成功:" + signMasterKeyPair);
			// Both master key pairs are generated outside the device slots at 256 bits; their
			// private halves derive user keys below, and their public halves are used for import,
			// verification and encryption.
			SM9refEncMasterKeyPair encMasterKeyPair = crypto.generateSM9EncMasterKeyPair(256);
			System.out.println("生成加密主密钥成功:" + encMasterKeyPair);

			// 获取签名主密钥公钥
			int signMasterIndex = getInt("输入签名主密钥索引(1-10000)", 1, 10000, 1);
			SM9refSignMasterPublicKey signMasterPublicKey = crypto.getSM9SignMasterPublicKey(signMasterIndex);
			System.out.println("获取签名主密钥公钥成功:" + signMasterPublicKey);
			// Besides each internal master public key, its G value is read and printed in hex.
			byte[] signMasterG = crypto.getSM9SignMasterKeyPairG(signMasterIndex);
			System.out.println("获取签名主密钥G成功:" + BytesUtil.bytes2hex(signMasterG));

			// 加密主密钥公钥
			int encMasterIndex = getInt("输入加密主密钥索引(1-10000)", 1, 10000, 1);
			SM9refEncMasterPublicKey encMasterPublicKey = crypto.getSM9EncMasterPublicKey(encMasterIndex);
			System.out.println("获取加密主密钥公钥成功:" + encMasterPublicKey);
			byte[] encMasterG = crypto.getSM9EncMasterKeyPairG(encMasterIndex);
			System.out.println("获取加密主密钥G成功:" + BytesUtil.bytes2hex(encMasterG));

			// 使用内部密钥生成用户密钥
			SM9refSignUserPrivateKey signUserPrivateKey;
			SM9refEncUserPrivateKey encUserPrivateKey;
			byte[] userId = "mmmm".getBytes();
			// The same hid byte and user id bytes are used for every derivation, import, signature
			// and encryption below; the id is plain ASCII, so its bytes do not depend on the
			// default charset.
			byte hid = 0x51;
			signUserPrivateKey = crypto.generateSM9SignUserPrivateKey(signMasterIndex, hid, userId);
			System.out.println("使用内部签名主密钥生成用户签名私钥成功:" + signUserPrivateKey);

			encUserPrivateKey = crypto.generateSM9EncUserPrivateKey(encMasterIndex, hid, userId);
			System.out.println("使用内部加密主密钥生成用户加密私钥成功:" + encUserPrivateKey);

			// 使用外部密钥生成用户密钥
			signUserPrivateKey = crypto.generateSM9SignUserPrivateKey(signMasterKeyPair.getPrivateKey(), hid, userId);
			System.out.println("使用外部签名主密钥生成用户签名私钥成功:" + signUserPrivateKey);

			encUserPrivateKey = crypto.generateSM9EncUserPrivateKey(encMasterKeyPair.getPrivateKey(), hid, userId);
			System.out.println("使用外部加密主密钥生成用户加密私钥成功:" + encUserPrivateKey);

			// The imported user keys belong to the external masters, so those masters' public keys
			// are passed with them into slot 1.
			crypto.sm9ImportSignUserPrivateKey(1, signUserPrivateKey, hid, userId, signMasterKeyPair.getPublicKey());
			System.out.println("导入1号用户签名私钥成功");

			crypto.sm9ImportEncUserPrivateKey(1, encUserPrivateKey, hid, userId, encMasterKeyPair.getPublicKey());
			System.out.println("导入1号用户加密私钥成功");

			byte[] data = crypto.generateRandom(32);
			// Slot 1 signs under the external sign master public key, the master its imported key
			// was derived from; verify then checks the signature by hid and user id.
			SM9refSignature signature = crypto.sm9Sign(1, signMasterKeyPair.getPublicKey(), data);
			System.out.println("使用1号用户签名私钥签名成功");
			boolean rt = crypto.sm9Verify(hid, userId, signMasterKeyPair.getPublicKey(), data, signature);
			System.out.println("验签成功：" + rt);

			// Same signature check with the in-memory user key instead of slot 1; both signatures
			// are verified against the same master public key.
			signature = crypto.sm9Sign(signUserPrivateKey, signMasterKeyPair.getPublicKey(), data);
			System.out.println("使用外部用户签名私钥签名成功");
			rt = crypto.sm9Verify(hid, userId, signMasterKeyPair.getPublicKey(), data, signature);
			System.out.println("验签成功：" + rt);

			// Encrypts to the user id under the external encryption master public key, then
			// decrypts twice, once with the in-memory user key and once with the copy in slot 1,
			// comparing each result with data.
			SM9refCipher cipher = crypto.sm9Encrypt(hid, 0, userId, encMasterKeyPair.getPublicKey(), data);
			System.out.println("使用1号用户加密密钥加密成功");
			byte[] dec = crypto.sm9Decrypt(0, userId, encUserPrivateKey, cipher);
			if (Arrays.equals(data, dec)) {
				System.out.println("SM9解密正确");
			} else {
				System.out.println("SM9解密错误" + BytesUtil.bytes2hex(dec));
			}

			dec = crypto.sm9Decrypt(0, userId, 1, cipher);
			if (Arrays.equals(data, dec)) {
				System.out.println("SM9解密正确");
			} else {
				System.out.println("SM9解密错误" + BytesUtil.bytes2hex(dec));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls sm2MultAdd, sm2ModMultAdd and sm2MultAdd2 with fresh key pairs, varying which operand
	 * is an index, a key or null, and prints each result's encoded hex. Results are not compared
	 * with each other, and any exception ends the sequence.
	 */
	private void sm2PointCalc() {
		// K=d*P1+S*P2
		try {
			// d
			SM2refKeyPair aKeyPair = crypto.generateSM2KeyPair(256);

			// S
			SM2refKeyPair bKeyPair = crypto.generateSM2KeyPair(256);

			// Index 1 names a stored SM2 key; later calls pass 0 or an external private key, or
			// null, in this first position.
			int index = 1;
			SM2refPublicKey publicKey1 = crypto.sm2MultAdd(index, aKeyPair.getPublicKey(), bKeyPair.getPublicKey());
			System.out.println("publicKey1 " + BytesUtil.bytes2hex(publicKey1.encode()));

			SM2refPublicKey publicKey3 = crypto.sm2MultAdd(index, aKeyPair.getPublicKey(), null);
			System.out.println("publicKey3 " + BytesUtil.bytes2hex(publicKey3.encode()));

			SM2refPublicKey publicKey5 = crypto.sm2MultAdd(0, aKeyPair.getPublicKey(), bKeyPair.getPublicKey());
			System.out.println("publicKey5 " + BytesUtil.bytes2hex(publicKey5.encode()));

			SM2refKeyPair cKeyPair = crypto.generateSM2KeyPair(256);
			SM2refPublicKey publicKey9 = crypto.sm2MultAdd(cKeyPair.getPrivateKey(), aKeyPair.getPublicKey(),
					bKeyPair.getPublicKey());
			System.out.println("publicKey9 " + BytesUtil.bytes2hex(publicKey9.encode()));

			SM2refPublicKey publicKey11 = crypto.sm2MultAdd(cKeyPair.getPrivateKey(), aKeyPair.getPublicKey(), null);
			System.out.println("publicKey11 " + BytesUtil.bytes2hex(publicKey11.encode()));

			SM2refPublicKey publicKey13 = crypto.sm2MultAdd(null, aKeyPair.getPublicKey(), bKeyPair.getPublicKey());
			System.out.println("publicKey13 " + BytesUtil.bytes2hex(publicKey13.encode()));

			// The private-key variant takes three private keys; null replaces the first, the
			// third, or both in the calls that follow.
			SM2refPrivateKey privateKey1 = crypto.sm2ModMultAdd(cKeyPair.getPrivateKey(), aKeyPair.getPrivateKey(),
					bKeyPair.getPrivateKey());
			System.out.println("privateKey1 " + BytesUtil.bytes2hex(privateKey1.encode()));

			SM2refPrivateKey privateKey3 = crypto.sm2ModMultAdd(null, aKeyPair.getPrivateKey(),
					bKeyPair.getPrivateKey());
			System.out.println("privateKey3 " + BytesUtil.bytes2hex(privateKey3.encode()));

			SM2refPrivateKey privateKey5 = crypto.sm2ModMultAdd(cKeyPair.getPrivateKey(), aKeyPair.getPrivateKey(),
					null);
			System.out.println("privateKey5 " + BytesUtil.bytes2hex(privateKey5.encode()));

			SM2refPrivateKey privateKey7 = crypto.sm2ModMultAdd(null, aKeyPair.getPrivateKey(), null);
			System.out.println("privateKey7 " + BytesUtil.bytes2hex(privateKey7.encode()));

			// sm2MultAdd2 takes private and public keys of a and b plus c's public key; each
			// following call replaces one of the first four arguments with null.
			SM2refPublicKey publicKey21 = crypto.sm2MultAdd2(aKeyPair.getPrivateKey(), aKeyPair.getPublicKey(),
					bKeyPair.getPrivateKey(), bKeyPair.getPublicKey(), cKeyPair.getPublicKey());
			System.out.println("publicKey21 " + BytesUtil.bytes2hex(publicKey21.encode()));

			SM2refPublicKey publicKey31 = crypto.sm2MultAdd2(null, aKeyPair.getPublicKey(), bKeyPair.getPrivateKey(),
					bKeyPair.getPublicKey(), cKeyPair.getPublicKey());
			System.out.println("publicKey31 " + BytesUtil.bytes2hex(publicKey31.encode()));

			SM2refPublicKey publicKey51 = crypto.sm2MultAdd2(aKeyPair.getPrivateKey(), null, bKeyPair.getPrivateKey(),
					bKeyPair.getPublicKey(), cKeyPair.getPublicKey());
			System.out.println("publicKey51 " + BytesUtil.bytes2hex(publicKey51.encode()));

			SM2refPublicKey publicKey71 = crypto.sm2MultAdd2(aKeyPair.getPrivateKey(), aKeyPair.getPublicKey(), null,
					bKeyPair.getPublicKey(), cKeyPair.getPublicKey());
			System.out.println("publicKey71 " + BytesUtil.bytes2hex(publicKey71.encode()));

			SM2refPublicKey publicKey91 = crypto.sm2MultAdd2(aKeyPair.getPrivateKey(), aKeyPair.getPublicKey(),
					bKeyPair.getPrivateKey(), null, cKeyPair.getPublicKey());
			System.out.println("publicKey91 " + BytesUtil.bytes2hex(publicKey91.encode()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With no arguments, only the usage text is printed and no device is opened. Otherwise the
	 * first argument must be "quatetix" (any case) and there must be one to three arguments.
	 * Anything else prints a greeting and exits.
	 */
	public static void main(String[] args) throws Exception {
		// Usage only: the banner and the three factory call forms are printed, no device is opened
		// and doTest is never called.
		if (args.length == 0) {
			StringBuffer text = new StringBuffer();
			text.append("[Version]\n");
			text.append("\n" + "  ____    _    _   _ ____  _____ ____    ____                  _                   \n"
					+ " / ___|  / \\  | \\ | / ___|| ____/ ___|  / ___|_ __ _   _ _ __ | |_ ___           \n"
					+ " \\___ \\ / _ \\ |  \\| \\___ \\|  _|| |     | |   | '__| | | | '_ \\| __/ _ \\    \n"
					+ "  ___) / ___ \\| |\\  |___) | |__| |___  | |___| |  | |_| | |_) | || (_) |         \n"
					+ " |____/_/   \\_|_| \\_|____/|_____\\____|  \\____|_|   \\__, | .__/ \\__\\___/     \n"
					+ "                                                   |___/|_|                        \n"
					+ " Version:        <v5.3.3.RELEASE>  Release-5.3.3.26\n");
			text.append("[调用]\n");
			text.append("1.SwxaDeviceFactory.getInstance():\n");
			text.append("\t调用默认的com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory.\n");
			text.append("2.SwxaDeviceFactory.getInstance(String deviceFactoryName)：\n");
			text.append("\t传递类似“com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory”的全路径，调用特定的加密设别工厂获取加密对象.\n");
			text.append("3.SwxaDeviceFactory.getInstance(String deviceFactoryName, String userConfigFile)：\n");
			text.append("\t传递类似“com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory”的全路径|Null|\"\",以及配置文件的路径，调用特定的加密设别工厂获取加密对象.Null|\"\"的情况下调用默认的工厂类。\n");
			System.out.println(text.toString());
		} else {
			Main instanseHSMTest = null;
			// With one argument the default factory is used; the check on args[0] ignores case.
			if (args.length == 1 && "quatetix".equalsIgnoreCase(args[0])) {
				System.out.println("1个参数：quatetix");
				instanseHSMTest = new Main();
				doTest(instanseHSMTest);
			} else if (args.length == 2 && "quatetix".equalsIgnoreCase(args[0])) {
				// A second argument of "default" in any case becomes null, which the factory
				// receives in place of a class name.
				if ("default".equalsIgnoreCase(args[1])) {
					System.out.println("2个参数：quatetix default");
					instanseHSMTest = new Main(null);
				} else {
					System.out.println("2个参数：quatetix deviceFactoryName");
					instanseHSMTest = new Main(args[1]);
				}
				doTest(instanseHSMTest);
			} else if (args.length == 3 && "quatetix".equalsIgnoreCase(args[0])) {
				if ("default".equalsIgnoreCase(args[1])) {
					System.out.println("3个参数：quatetix default userConfigFile");
					instanseHSMTest = new Main(null, args[2]);
				} else {
					System.out.println("3个参数：quatetix deviceFactoryName userConfigFile");
					instanseHSMTest = new Main(args[1], args[2]);
				}
				doTest(instanseHSMTest);
			} else {
				System.out.println("Hello world!");
			}
		}
	}

	/**
	 * Creates the shared console reader, then repeats menu, prompt and dispatch until 0 is chosen.
	 * Every getInt and getInput call reads through that reader, so none can run before this point.
	 */
	public static void doTest(Main instanseHSMTest) throws Exception {
		// Standard input is decoded as UTF-8, which matters for the raw text lines such as the
		// PBKDF2 password and salt.
		consoleReader = new BufferedReader(new InputStreamReader(System.in, "utf-8"));
		while (true) {
			System.out.println("++++++++++++++++++++++++++++++++++Crypto功能测试++++++++++++++++++++++++++++++++");
			System.out.println("1:获取设备信息\t2:产生随机数\t3:获取密钥状态");
			System.out
					.println("11:生成内部RSA密钥对\t12:导入RSA密钥对\t13:获取RSA内部公钥\t14：产生外部RSA密钥对\t15:内部RSA加密解密\t16:内部RSA签名验签\t17:外部RSA加密解密\t18:外部RSA签名验签 ");
			System.out
					.println("21:生成内部SM2密钥对\t22:导入SM2密钥对\t23:获取SM2内部公钥\t24:产生外部SM2密钥对\t25:内部SM2加密解密\t26:外部SM2加密解密\t27:内部SM2签名验签\t28:外部SM2签名验签");
			System.out
					.println("31:生成内部对称密钥\t32:导入对称密钥\t33:内部对称密钥加密解密\t34:外部对称密钥加密解密\t35:(金融)内部对称密钥校验值");
			System.out.println("41:获取DSA内部公钥\t42:产生DSA外部密钥对\t43:内部DSA签名验签\t44:外部DSA签名验签");
			System.out.println("51:获取ECDSA内部公钥\t52：产生ECDSA外部密钥对\t53:内部ECDSA签名验签\t54:外部ECDSA签名验签");
			System.out.println("61:内部密钥Hmac\t62:外部密钥Hmac\t63:外部密钥Hmac[标准数据]\t64:hash");
			System.out.println("71:PBKDF2\t72:点成运算测试");
			System.out.println("81:SM9测试");
			System.out.println();
			System.out.println("0：退出");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

			// Accepts 0-100 with default 1, so an empty line runs the device-info test; a number
			// in range without a case falls to the default branch.
			int choice = getInt("选择测试：", 0, 100, 1);

			switch (choice) {
			// Exit requires the shared crypto to implement ISDSCryptoInternal; destroyCrypto runs
			// before doTest returns, and apart from this only an exception leaves the loop.
			case 0:
				((ISDSCryptoInternal) crypto).destroyCrypto();
				return;
			case 1:
				instanseHSMTest.getDeviceInfo_Test();
				break;
			case 2:
				instanseHSMTest.createRandom_Test();
				break;
			case 3:
				instanseHSMTest.getKeyStatusTest();
				break;
			case 11:
				instanseHSMTest.createInternalRSAPubKey();
				break;
			case 12:
				instanseHSMTest.importInternalRSAKeyPair();
				break;
			case 13:
				instanseHSMTest.getInternalRSAPubKey();
				break;
			case 14:
				instanseHSMTest.creatExternalRSAKeyPair();
				break;
			case 15:
				instanseHSMTest.internalRSAEnc_Dec();
				break;
			case 16:
				instanseHSMTest.internalRSASign_Verfiy();
				break;
			case 17:
				instanseHSMTest.externalRSAEnc_Dec();
				break;
			case 18:
				instanseHSMTest.externalRSASign_Verfiy();
				break;
			case 21:
				instanseHSMTest.createInternalSM2PubKey();
				break;
			case 22:
				instanseHSMTest.importInternalSM2KeyPair();
				break;
			case 23:
				instanseHSMTest.getInternalSM2PubKey();
				break;
			case 24:
				instanseHSMTest.creatExternalSM2KeyPair();
				break;
			case 25:
				instanseHSMTest.internalSM2Enc_Dec();
				break;
			case 26:
				instanseHSMTest.externalSM2Enc_Dec();
				break;
			case 27:
				instanseHSMTest.internalSM2Sign_Verfiy();
				break;
			case 28:
				instanseHSMTest.externalSM2Sign_Verfiy();
				break;
			case 31:
				instanseHSMTest.createInternalKEK();
				break;
			case 32:
				instanseHSMTest.importInternalKEK();
				break;
			case 33:
				instanseHSMTest.internalSysEnc_Dec();
				break;
			case 34:
				instanseHSMTest.externalSysEnc_Dec();
				break;
			case 35:
				instanseHSMTest.internalSysCheck();
				break;
			case 41:
				instanseHSMTest.getInternalDSAPubKey();
				break;
			case 42:
				instanseHSMTest.creatExternalDSAKeyPair();
				break;
			case 43:
				instanseHSMTest.internalDSASign_Verfiy();
				break;
			case 44:
				instanseHSMTest.externalDSASign_Verfiy();
				break;
			case 51:
				instanseHSMTest.getInternalECDSAPubKey();
				break;
			case 52:
				// Static method called without the instance; it still works on the shared crypto
				// handle.
				creatExternalECDSAKeyPair();
				break;
			case 53:
				instanseHSMTest.internalECDSASign_Verfiy();
				break;
			case 54:
				instanseHSMTest.externalECDSASign_Verfiy();
				break;
			case 61:
				instanseHSMTest.internalHMAC();
				break;
			case 62:
				instanseHSMTest.externalHMAC();
				break;
			case 63:
				instanseHSMTest.externalStandardHMAC();
				break;
			case 64:
				instanseHSMTest.hashTest();
				break;
			case 71:
				instanseHSMTest.genPBKDF2Key();
				break;
			case 72:
				instanseHSMTest.sm2PointCalc();
				break;
			case 81:
				instanseHSMTest.sm9Test();
				break;
			default:
				// Numbers without a test only request garbage collection before the menu is shown
				// again.
				System.gc();
			}
		}
	}

	/**
	 * Reads one line and parses it in base 16 when hex is set, otherwise base 10. An empty line
	 * returns -1 and any read or parse failure returns -2, so callers can tell "use the default"
	 * apart from "ask again". Typing "-1" returns the same -1 as an empty line and is treated the
	 * same way. Closed standard input throws IllegalStateException.
	 */
	public static int getInput(String promptString, boolean hex) {
		System.out.print(promptString);
		int out = -1;
		try {
			String str = consoleReader.readLine();
			// readLine returns null at end of stream, for example when piped input runs out.
			if (str == null) {
				throw new IllegalStateException("标准输入已关闭");
			}
			// Only an exactly empty line means "use the default"; a line of spaces fails parseInt
			// and yields -2, so the prompt repeats.
			if ("".equals(str)) {

				out = -1;
			} else {
				// In hex mode "2001" parses to 0x2001 (8193); a "0x" prefix is rejected by
				// parseInt and yields -2.
				out = Integer.parseInt(str, hex ? 16 : 10);
			}

		} catch (IllegalStateException e) {
			// Rethrown so the general catch below cannot turn end of input into -2; otherwise
			// getInt would keep prompting a stream that has no more lines.
			throw e;
		} catch (Exception e) {
			out = -2;
		}
		return out;
	}

	/**
	 * Repeats until the value lies within min and max. With min 1, max 10000, default 1: an empty
	 * line gives 1, "abc" gives -2 and asks again, "20000" asks again, "500" returns 500. Every
	 * min used in this class is 0 or more, so the error code -2 always leads to another prompt.
	 */
	public static int getInt(String prompt, int min, int max, int defaultInt) {
		int dataLength = -1;

		do {
			// The prompt shows the default in brackets, e.g. a data-length prompt ends with
			// "[128]:".
			dataLength = getInput(prompt + "[" + defaultInt + "]:", false);
			if (dataLength == -1) {
				dataLength = defaultInt;
			}
		} while (dataLength < min || dataLength > max);

		return dataLength;
	}

	/**
	 * Decimal form of the list prompt.
	 */
	public static int getInt(String prompt, List<Integer> array, int defaultInt) {
		return getInt(prompt, array, defaultInt, false);
	}

	/**
	 * Repeats until the value is in the list, compared by Integer value. -1 becomes defaultInt
	 * before the check, so an empty line is accepted only if the default is in the list; -2 is in
	 * none of the lists used here, so a bad line asks again.
	 */
	public static int getInt(String prompt, List<Integer> array, int defaultInt, boolean hex) {
		int dataLength = -1;

		do {
			dataLength = getInput(prompt + "[" + defaultInt + "]:", hex);
			if (dataLength == -1) {
				dataLength = defaultInt;
			}
		} while (!array.contains(dataLength));

		return dataLength;
	}

}
