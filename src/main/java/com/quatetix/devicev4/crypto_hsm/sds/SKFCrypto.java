/*
 * Opens an SKF device through the JNA binding: it lists devices and connects to the first, lists
 * that device's applications and opens the first, then verifies the configured PIN. hDeviceHandle
 * serves as the done flag; it is checked before and inside a lock on the class and set only at the
 * end, so later calls skip the work. destroyCrypto closes the application before disconnecting the
 * device, reversing the open order. The four SM2 cipher-key methods throw instead of running.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.sds.skf.SKFCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.skf.jna.SKFInterface;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class SKFCrypto extends SKFCrypto019EncryptedKey implements ISDSCryptoInternal {

	@Override
	public void initCrypto(Config config) throws CryptoException {
		logger.info("-> SKFCrypto.initCrypto()...");

		if (hDeviceHandle == null) {
			synchronized (SKFCrypto.class) {
				if (hDeviceHandle == null) {
					logger.fine("DeviceType.SKF");
					// 枚举设备，开启设备、应用，验证PIN
					byte[] szNameList = new byte[2048];
					// The size goes in as the buffer capacity, 2048, and comes back as the length
					// actually written, which bounds the copy below.
					IntByReference pulSize = new IntByReference(2048);
					int code = SKFInterface.instanseLib.SKF_EnumDev(1, szNameList,
							pulSize);
					checkSuccess(code, "SKF_EnumDev");
					// checkState throws on its condition, so this fails when the list comes back
					// empty.
					checkState(pulSize.getValue() == 0, "Enum device length return 0");
					String nameList = new String(
							Arrays.copyOfRange(szNameList, 0, pulSize.getValue()),
							StandardCharsets.UTF_8);
					logger.fine("Enum device list : " + nameList);
					// The separator is a single zero byte: a list such as devA, NUL, devB, NUL,
					// NUL splits into devA and devB, since split drops trailing empty strings.
					String split = new String(new byte[1], StandardCharsets.UTF_8);

					// 只连接第一个设备
					String szName = nameList.split(split)[0];
					PointerByReference phDeviceHandle = new PointerByReference();
					code = SKFInterface.instanseLib.SKF_ConnectDev(szName, phDeviceHandle);
					checkSuccess(code, "SKF_ConnectDev");
					// The device handle is set only after the application steps and the PIN check
					// succeed, so a failed init can be retried.

					byte[] szAppNameList = new byte[2048];
					IntByReference pulAppSize = new IntByReference(2048);
					code = SKFInterface.instanseLib.SKF_EnumApplication(phDeviceHandle.getValue(),
							szAppNameList, pulAppSize);

					checkSuccess(code, "SKF_EnumApplication");
					// Same empty-list guard as for devices, applied to the application list.
					checkState(pulAppSize.getValue() == 0,
							"Enum application length return 0");
					nameList = new String(
							Arrays.copyOfRange(szAppNameList, 0, pulAppSize.getValue()),
							StandardCharsets.UTF_8);
					logger.fine("Enum application list : " + nameList);

					// 只打开第一个应用
					String szAppName = nameList.split(split)[0];
					PointerByReference phAppHandle = new PointerByReference();
					code = SKFInterface.instanseLib.SKF_OpenApplication(phDeviceHandle.getValue(),
							szAppName, phAppHandle);
					checkSuccess(code, "SKF_OpenApplication");
					// The application handle is stored before the PIN check, so it stays set if
					// verification throws.
					hAppHandle = phAppHandle.getValue();
					IntByReference pulRetryCount = new IntByReference();
					code = SKFInterface.instanseLib.SKF_VerifyPIN(hAppHandle, 1, config.getPin(),
							pulRetryCount);
					// The first check throws when verification fails with retries remaining. The
					// second throws when it fails with no retries left.
					checkState(code != 0 && pulRetryCount.getValue() > 0,
							"Fail to verify pin and left " + pulRetryCount.getValue()
									+ " times");
					checkState(code != 0 && pulRetryCount.getValue() <= 0,
							"Fail to verify pin and device is locked");
					hDeviceHandle = phDeviceHandle.getValue();
					this.config = config;
				}
			}
		}

		logger.info("<- SKFCrypto.initCrypto() end.");
	}

	@Override
	public void destroyCrypto() throws CryptoException {
		// Application first, then device, each only when non-null and cleared afterwards, so a
		// second call does nothing but request garbage collection.
		if (hAppHandle != null) {
			SKFInterface.instanseLib.SKF_CloseApplication(hAppHandle);
			hAppHandle = null;
		}
		if (hDeviceHandle != null) {
			SKFInterface.instanseLib.SKF_DisConnectDev(hDeviceHandle);
			hDeviceHandle = null;
		}

		System.gc();
	}

	@Override
	public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData)
			throws CryptoException {
		// Each of these four overrides throws CryptoException on every call.
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData,
			String hsmIP) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData)
			throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

	@Override
	public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData,
			String hsmIP) throws CryptoException {
		throw new CryptoException("SKFCrypto unrealized method...");
	}

}
