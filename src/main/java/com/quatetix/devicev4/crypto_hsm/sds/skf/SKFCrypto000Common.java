/*
 * Base class for crypto objects backed by a native SKF library called through JNA, reached via
 * SKFInterface.instanseLib. Certificate export works on a named container: openContainer opens it
 * against hAppHandle, and closeContainer releases it in a finally block. setLog stores the log
 * settings in the shared config and then rebuilds the logger from that config. The other
 * operations throw CryptoException or CryptoRuntimeException, and each hsmIP overload ignores the
 * address and calls its no-address form, so it throws the same way.
 */
package com.quatetix.devicev4.crypto_hsm.sds.skf;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.HSMStateListener;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.api.ISDSCrypto000Common;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.sds.AbstractCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.skf.jna.SKFInterface;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class SKFCrypto000Common extends AbstractCrypto implements ISDSCrypto000Common {
    /**
     * Flag values for the sign argument of SKF_ExportCertificate in getCertificate: sign true
     * sends 1 and sign false sends 2, not 0.
     */
    protected static final int TRUE = 1;
    protected static final int FALSE = 2;
    /**
     * Native handles start null; openContainer passes hAppHandle to SKF_OpenContainer, so it must
     * already refer to an opened application before any container call.
     */
    protected Pointer hDeviceHandle = null;
    protected Pointer hAppHandle = null;
    /**
     * Shared settings returned by getConfig and updated by setLog; both dereference or return it
     * as is, so it must be assigned first.
     */
    protected Config config;

    /**
     * Opens a container by name under hAppHandle and returns its native handle. The handle is read
     * from the out-reference only after checkSuccess has seen the return code. The caller owns the
     * returned handle and must release it with closeContainer.
     */
    protected Pointer openContainer(String containerName) throws CryptoException {
        PointerByReference phContainerHandle = new PointerByReference();
        int code = SKFInterface.instanseLib.SKF_OpenContainer(hAppHandle, containerName,
                                                              phContainerHandle);
        checkSuccess(code, "SKF_OpenContainer");

        return phContainerHandle.getValue();
    }

    /**
     * The null check lets callers pass a handle that was never opened; the native return code is
     * discarded, so a failed close is silent.
     */
    protected void closeContainer(Pointer hContainerHandle) {
        if (hContainerHandle != null) {
            SKFInterface.instanseLib.SKF_CloseContainer(hContainerHandle);
        }
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public List<HSMInfo> getHsmInfoList() throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public List<String> getHsmList() throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public void addHsm(HSMInfo hsmInfo) throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public void setHsm(HSMInfo hsmInfo) throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public void delHsm(int index) throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public void setHsmMaintenance(int index, boolean maintenance) throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    /**
     * Order matters: the settings are written to config first, because initLogger builds the
     * logger from config; a ConfigException from either step is wrapped in a CryptoException.
     */
    @Override
    public void setLog(int level, String logFile, int maxSize, int count) throws CryptoException {
        try {
            config.setLogInfo(level, logFile, maxSize, count);
            CryptoLogger.initLogger(config);
        } catch (ConfigException e) {
            throw new CryptoException("Fail to set log HSM", e);
        }
    }

    @Override
    public void setPackageSize(int type) throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public DeviceInfo getDeviceInfo() throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public DeviceInfo getDeviceInfo(String hsmIP) throws CryptoException {
        throw new CryptoException("Not support this function!");
    }

    @Override
    public DeviceRunStatus getDeviceRunStatus() throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public Map<String, HSMStatus> getDeviceStatus() throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public void setHsmStateListener(HSMStateListener hsmStateListener, int listenerSleepTime) {
        throw new CryptoRuntimeException("SKFCrypto unrealized method...");
    }

    @Override
    public int[] getKeyStatus(int keyType) throws CryptoException {
        throw new CryptoRuntimeException("SKFCrypto unrealized method...");
    }

    /**
     * hsmIP is ignored; this delegates to getKeyStatus(int), which throws an unchecked
     * CryptoRuntimeException rather than the declared CryptoException.
     */
    @Override
    public int[] getKeyStatus(int keyType, String hsmIP)
                                                         throws
                                                         CryptoException {
        return getKeyStatus(keyType);
    }

    @Override
    public boolean isKeyExisting(int keyIndex, int keyType)
                                                            throws CryptoException {
        throw new CryptoRuntimeException("SKFCrypto unrealized method...");
    }

    /**
     * hsmIP is ignored and the call goes to the two-argument form, which throws an unchecked
     * CryptoRuntimeException.
     */
    @Override
    public boolean isKeyExisting(int keyIndex, int keyType, String hsmIP)
                                                                          throws CryptoException {
        return isKeyExisting(keyIndex, keyType);
    }

    /**
     * Throws the unchecked CryptoRuntimeException, so the three-argument overload below throws it
     * as well.
     */
    @Override
    public byte[] generateRandom(int randomLength) throws CryptoException {
        throw new CryptoRuntimeException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] generateRandom(int randomLength, String hsmIP) throws CryptoException {
        return generateRandom(randomLength);
    }

    @Override
    public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] hsmReadFile(String fileName, int startPosition, int readLength)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public int hsmWriteFile(String fileName, int startPosition, byte[] data)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public int hsmDeleteFile(String fileName)
            throws CryptoException {
        throw new CryptoException("SKFCrypto unrealized method...");
    }

    @Override
    public byte[] getCertificate(String keyLabel, boolean sign)
            throws CryptoException {
        logger.info("-> SKFCrypto.getCertificate()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("keyLabel:" + keyLabel);
            logger.fine("isSign:" + sign);
        }
        // The condition passed is the invalid case, a null or empty label, paired with its error
        // message.
        checkArgument(keyLabel == null || keyLabel.isEmpty(), "keyLabel is null.");

        Pointer hContainerHandle = openContainer(keyLabel);
        byte[] pucDataOutput;
        try {
            // dataLength goes in as the buffer capacity (2048) and comes back as the number of
            // bytes written. For example, a reported length of 1100 makes copyOfRange return a
            // 1100-byte array, trimming the unused tail.
            byte[] data = new byte[2048];
            IntByReference dataLength = new IntByReference(2048);
            int code = SKFInterface.instanseLib.SKF_ExportCertificate(hContainerHandle,
                                                                      sign ? TRUE
                                                                              : FALSE,
                                                                      data, dataLength);
            checkSuccess(code, "SKF_ExportCertificate");
            pucDataOutput = Arrays.copyOfRange(data, 0, dataLength.getValue());
        } finally {
            // Runs whether the export succeeds or checkSuccess throws, so the container handle
            // opened above is released on every path.
            closeContainer(hContainerHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            // The certificate bytes are hex-encoded only when FINE is enabled, which avoids the
            // conversion cost otherwise.
            logger.fine("pucDataOutput:" + BytesUtil.bytes2hex(pucDataOutput));
        }
        logger.info("-> SKFCrypto.getCertificate() end.");
        return pucDataOutput;
    }
}
