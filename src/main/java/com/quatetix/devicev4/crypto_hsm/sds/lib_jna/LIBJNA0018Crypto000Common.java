/*
 * Adapts a native SDF-style device library, reached through JNA via SDFInterface, to the
 * ISDSCrypto000Common contract. Every working operation follows one path: validate arguments, get
 * a session handle from openSession, call the native function, pass its return code to
 * checkSuccess, then decode or trim the output buffers. openSession caches one native session per
 * thread in a ThreadLocal, so later calls on that thread reuse it. closeSession does nothing; the
 * session is closed only when its holder object is finalized. Multi-HSM management, status and
 * key-query methods throw, and the hsmIP overloads ignore the address and delegate to the
 * single-device versions.
 */
package com.quatetix.devicev4.crypto_hsm.sds.lib_jna;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.api.HSMStateListener;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.api.ISDSCrypto000Common;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.sds.AbstractCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.lib_jna.jna.SDFInterface;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.log.logging.Level;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class LIBJNA0018Crypto000Common extends AbstractCrypto implements ISDSCrypto000Common {

    /************** SessionHandle Start ***************/
    private static class SessionHandleObject {
        /**
         * Keeps the library reference next to the handle so finalize can close the session without
         * reaching back into the outer instance.
         */
        SDFInterface sdfInterface;
        Pointer sessionHandle;

        public SessionHandleObject(SDFInterface sdfInterface, Pointer sessionHandle) {
            this.sdfInterface = sdfInterface;
            this.sessionHandle = sessionHandle;
        }

        /**
         * Runs only when the garbage collector finalizes an unreachable holder, for example after
         * its thread's ThreadLocal entry is gone, so when the native session closes is up to the
         * collector.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            if (sessionHandle != null) {
                sdfInterface.SDF_CloseSession(sessionHandle);
            }
        }
    }
    /************** SessionHandle End ***************/

    protected Pointer hDeviceHandle;
    /**
     * Returned by getConfig and updated in place by setLog.
     */
    protected Config config;

    protected boolean isCard = false;
    protected SDFInterface sdfInterface;
    /**
     * Holds the calling thread's cached session holder; it is filled lazily by openSession, so
     * threads never share a handle.
     */
    private final ThreadLocal<SessionHandleObject> handleObjectThreadLocal = new ThreadLocal<SessionHandleObject>();

    /**
     * Returns the calling thread's session, opening one on first use, and throws if no native
     * library has been set; new sessions are opened on hDeviceHandle.
     */
    protected Pointer openSession() throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.openSession()...");
        if (sdfInterface == null) {
            throw new CryptoException("Please set libjna0018path before start!");
        }
        SessionHandleObject sessionHandleObject = handleObjectThreadLocal.get();
        if (sessionHandleObject == null) {
            PointerByReference ppSessionHandle = new PointerByReference();
            int openFlag = sdfInterface.SDF_OpenSession(hDeviceHandle, ppSessionHandle);
            // Runs before the holder is cached, so a failed open leaves the thread without a
            // holder and the next call tries to open again.
            checkSuccess(openFlag, "SDF_OpenSession");
            sessionHandleObject = new SessionHandleObject(sdfInterface, ppSessionHandle.getValue());
            handleObjectThreadLocal.set(sessionHandleObject);
        }
        return sessionHandleObject.sessionHandle;
    }

    /**
     * Left empty on purpose: the finally blocks of the callers must not close the cached session
     * that later calls on the same thread reuse.
     */
    protected void closeSession(Pointer pSessionHandle) {
        // Sessions are kept per thread and closed when their holder is finalized
    }

    /*************** HSM Methods ********************/
    @Override
    public Config getConfig() {
        return config;
    }

    /**
     * Multi-HSM management is not offered by this class, so these operations throw a
     * CryptoException.
     */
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
     * The config is updated first because initLogger reads the new log settings from it; a
     * ConfigException from either step becomes a CryptoException.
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
        logger.info("-> LIBJNA0018Crypto.getDeviceInfo()...");
        DeviceInfo pstDeviceInfo = new DeviceInfo();
        Pointer pSessionHandle = openSession();
        try {
            // The buffer is sized to the struct's own size so the native call fills exactly the
            // layout that decode reads back.
            byte[] deviceInfo = new byte[pstDeviceInfo.size()];
            int code = sdfInterface.SDF_GetDeviceInfo(pSessionHandle, deviceInfo);
            checkSuccess(code, "SDF_GetDeviceInfo");
            pstDeviceInfo.decode(deviceInfo);
        } finally {
            closeSession(pSessionHandle);
        }
        logger.info("-> LIBJNA0018Crypto.getDeviceInfo() end.");
        return pstDeviceInfo;
    }

    /**
     * The hsmIP argument is ignored; there is a single device handle.
     */
    @Override
    public DeviceInfo getDeviceInfo(String hsmIP) throws CryptoException {
        return getDeviceInfo();
    }

    /**
     * Run-status, device-status and key-query operations are not offered here and throw.
     */
    @Override
    public DeviceRunStatus getDeviceRunStatus() throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public Map<String, HSMStatus> getDeviceStatus() throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Throws the runtime variant because this signature declares no checked exception.
     */
    @Override
    public void setHsmStateListener(HSMStateListener hsmStateListener, int listenerSleepTime) {
        throw new CryptoRuntimeException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public int[] getKeyStatus(int keyType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    /**
     * Delegates with hsmIP ignored, so it throws like the single-device version.
     */
    @Override
    public int[] getKeyStatus(int keyType, String hsmIP) throws CryptoException {
        return getKeyStatus(keyType);
    }

    @Override
    public boolean isKeyExisting(int keyIndex, int keyType) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }

    @Override
    public boolean isKeyExisting(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        return isKeyExisting(keyIndex, keyType);
    }

    @Override
    public byte[] generateRandom(int randomLength) throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.generateRandom()...");
        logger.fine("randomLength:" + randomLength);

        // Called with a minimum of 1 and a null maximum.
        checkArgument(randomLength, Integer.valueOf(1), (Integer) null, "Illegal Random Length.");

        byte[] random = null;
        Pointer pSessionHandle = openSession();
        try {
            random = new byte[randomLength];
            int code = sdfInterface.SDF_GenerateRandom(pSessionHandle, randomLength, random);
            checkSuccess(code, "SDF_GenerateRandom");
        } finally {
            closeSession(pSessionHandle);
        }
        // random is non-null here, because any failure in the try block has already propagated as
        // an exception.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("random length:" + random.length);
        }
        logger.info("-> LIBJNA0018Crypto.generateRandom() end.");
        return random;
    }

    @Override
    public byte[] generateRandom(int randomLength, String hsmIP) throws CryptoException {
        return generateRandom(randomLength);
    }

    @Override
    public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.hsmCreateFile()...");
        logger.fine("fileName:" + fileName);
        logger.fine("maxLength:" + maxLength);
        checkArgument(fileName == null, "file name is empty.");
        checkArgument(maxLength <= 0, "maxLength should be more than 0.");
        Pointer pSessionHandle = openSession();
        try {
            // The name is passed as UTF-8 bytes with its byte length, not its character count; a
            // three-character name of three-byte characters is sent with length 9.
            byte[] fileNameBytes = fileName.getBytes(StandardCharsets.UTF_8);
            int code = sdfInterface.SDF_CreateFile(pSessionHandle, fileNameBytes, fileNameBytes.length, maxLength);
            checkSuccess(code, "SDF_CreateFile");
        } finally {
            closeSession(pSessionHandle);
        }
        logger.info("-> LIBJNA0018Crypto.SDF_CreateFile() end.");
        // Returns 0 on success; failures surface only as exceptions from checkArgument or
        // checkSuccess.
        return 0;
    }

    @Override
    public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.hsmReadFile()...");
        logger.fine("fileName:" + fileName);
        logger.fine("startPosition:" + startPosition);
        logger.fine("readLength:" + readLength);
        checkArgument(fileName == null, "file name is empty.");
        checkArgument(startPosition < 0, "startPosition should be not less than 0.");
        checkArgument(readLength <= 0, "readLength should be more than 0.");
        Pointer pSessionHandle = openSession();
        byte[] data = new byte[readLength];
        // Sent as an in/out count: it carries the requested length in, and its value is read back
        // after the call as the number of bytes returned.
        IntByReference readLengthPointer = new IntByReference(readLength);
        try {
            byte[] fileNameBytes = fileName.getBytes(StandardCharsets.UTF_8);
            int code = sdfInterface.SDF_ReadFile(pSessionHandle, fileNameBytes, fileNameBytes.length, startPosition, readLengthPointer, data);
            checkSuccess(code, "SDF_ReadFile");
        } finally {
            closeSession(pSessionHandle);
        }
        logger.info("-> LIBJNA0018Crypto.hsmReadFile() end.");
        // Trims the buffer to the count read back, so asking for 100 bytes when the call reports
        // 40 yields a 40-byte array.
        return Arrays.copyOf(data, readLengthPointer.getValue());
    }

    @Override
    public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.hsmWriteFile()...");
        // The hex dump is built only when FINE is enabled, so large payloads cost nothing to log
        // otherwise.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("fileName:" + fileName);
            logger.fine("startPosition:" + startPosition);
            logger.fine("data:" + BytesUtil.bytes2hex(data));
        }
        checkArgument(fileName == null, "file name is empty.");
        checkArgument(startPosition < 0, "startPosition should be not less than 0.");
        // A null or zero-length payload is rejected before any session is opened.
        checkArgument(data == null || data.length == 0, "data is empty.");

        Pointer pSessionHandle = openSession();
        try {
            byte[] fileNameBytes = fileName.getBytes(StandardCharsets.UTF_8);
            // The whole array is written, so its length is the write count.
            int code = sdfInterface.SDF_WriteFile(pSessionHandle, fileNameBytes, fileNameBytes.length, startPosition, data.length, data);
            checkSuccess(code, "SDF_WriteFile");
        } finally {
            closeSession(pSessionHandle);
        }
        logger.info("-> LIBJNA0018Crypto.hsmWriteFile() end.");
        return 0;
    }

    @Override
    public int hsmDeleteFile(String fileName) throws CryptoException {
        logger.info("-> LIBJNA0018Crypto.hsmDeleteFile()...");
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("fileName:" + fileName);
        }
        checkArgument(fileName == null, "file name is empty.");
        Pointer pSessionHandle = openSession();
        try {
            byte[] fileNameBytes = fileName.getBytes(StandardCharsets.UTF_8);
            int code = sdfInterface.SDF_DeleteFile(pSessionHandle, fileNameBytes, fileNameBytes.length);
            checkSuccess(code, "SDF_DeleteFile");
        } finally {
            closeSession(pSessionHandle);
        }
        logger.info("-> LIBJNA0018Crypto.hsmDeleteFile() end.");
        return 0;
    }

    @Override
    public byte[] getCertificate(String keyLabel, boolean sign) throws CryptoException {
        throw new CryptoException("LIBJNA0018Crypto unrealized method...");
    }
}
