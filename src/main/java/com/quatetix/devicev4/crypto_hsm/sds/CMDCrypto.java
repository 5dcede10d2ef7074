/*
 * Builds a pooled network connection to the HSM devices listed in a Config, probes one device to
 * confirm the link, and then runs SM2 signing and decryption with an encrypted private key as HSM
 * commands. initCrypto must run first, because it fills the inherited config, hsmPool and hsmCmd
 * fields that every other method reads. destroyCrypto releases the pool, the config watchdog and
 * the cloud VSM manager. initCrypto also calls it itself when the connectivity probe fails. In
 * cloud VSM mode, a device state listener marks HSMs as in maintenance when their connection state
 * changes.
 */
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCryptoInternal;
import com.quatetix.devicev4.crypto_hsm.config.CloudVsmManagement;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFileWatchDog;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.CMDCrypto019EncryptedKey;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.pool.HSMSocket;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.DeviceSocketFactory;
import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.NetPool;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.ConsoleLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.net.pool.socket.DeviceSocketBasic;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用sds命令语句实现sdf加密接口
 */
public final class CMDCrypto extends CMDCrypto019EncryptedKey implements ISDSCryptoInternal {
    public static final Logger logger = CryptoLogger.logger;

    private static final boolean RACAL_SUPPORT = false;

    /**
     * Exists only when the Config has a file path; initCrypto starts it and destroyCrypto releases
     * it and clears it.
     */
    private ConfigFileWatchDog watchDog;

    /**
     * 云密局配置相关
     */
    private CloudVsmManagement cloudVsmManagement;

    public void initCrypto(Config cfg) throws CryptoException {
        checkArgument(cfg.getHsmInfoList().isEmpty(), "HSM list is empty");

        // Config is stored before CloudVsmManagement is built, because that manager is handed this
        // instance and the same Config.
        this.config = cfg;
        if (cfg.isCloudVSM()) {
            try {
                cloudVsmManagement = new CloudVsmManagement(this, cfg);
            } catch (ConfigException e) {
                throw new CryptoException(e);
            }
        }
        // Each HSMInfo is added straight into a DeviceInfo list, so the pool sees the HSM entries
        // as its device descriptions in config order.
        List<HSMInfo> hsmlist = cfg.getHsmInfoList();
        List<DeviceInfo> deviceInfoInfo = new ArrayList<DeviceInfo>(hsmlist.size());

        for (HSMInfo hsm : hsmlist) {
            deviceInfoInfo.add(hsm);
        }

        try {
            // The logger is set before the pool is created, so anything the pool writes through
            // ConsoleLogger goes to CryptoLogger.
            ConsoleLogger.setLogger(CryptoLogger.logger);
            // The factory gives the pool an HSMSocket for each device, so every pooled connection
            // speaks the HSM command protocol.
            hsmPool = new NetPool(true, deviceInfoInfo, new DeviceSocketFactory() {
                @Override
                public DeviceSocketBasic createDeviceSocket(DeviceInfo deviceInfo) {
                    return new HSMSocket(deviceInfo);
                }
            });
        } catch (NetException e) {
            throw new CryptoException(e);
        }

        hsmCmd = new HSMCmd(hsmPool);

        // 测试连通性
        boolean connected = false;
        // The connected flag is set only after getDeviceInfo returns. If the probe throws, the
        // finally block tears everything down and the original exception still propagates to the
        // caller.
        try {
            hsmCmd.getDeviceInfo();
            connected = true;
        } finally {
            if (!connected) {
                destroyCrypto();
            }
        }

        String configFilePath = cfg.getConfigFilePath();
        if (configFilePath != null) {
            // The watchdog gets 5000 as its initial delay and 30000 as its repeat delay, plus the
            // login, keystore and truststore passwords supplied through the API.
            long initialDelay = 5000;
            long delay = 30000;
            String managerPassword = cfg.getLoginPassFromApi();
            String adminKs = cfg.getKeyStorePassFromApi();
            String adminTs = cfg.getTrustStorePassFromApi();
            watchDog = new ConfigFileWatchDog(this, configFilePath, initialDelay, delay, managerPassword, adminKs,
                    adminTs);
            watchDog.startWatch();
        }

        // A package size setting of 2 selects 30720 (30 × 1024). Any other value keeps the
        // inherited packageSize.
        if (cfg.getPackageSize() == 2) {
            packageSize = 30720;
        }

        if (cfg.isCloudVSM()) {
            // A non-zero stateFlag puts every configured HSM whose IP matches the reported one
            // into maintenance. Failures are logged rather than thrown, because the pool invokes
            // this callback.
            hsmPool.getDevicePool().addStateListener(new DeviceStateListener() {
                @Override
                public void changeState(String IP, int stateFlag, String stateMsg) {
                    logger.info("receive device status message: IP:" + IP + ", state=" + stateMsg);
                    if (stateFlag != 0) {
                        List<HSMInfo> hsmList = cfg.getHsmInfoList();
                        for (HSMInfo hsmInfo : hsmList) {
                            if (hsmInfo != null) {
                                if (hsmInfo.getIp().equals(IP)) {
                                    try {
                                        CMDCrypto.this.setHsmMaintenance(hsmInfo.getIndex(), true);
                                    } catch (CryptoException e) {
                                        logger.log(Level.SEVERE, "Fail to set Hsm status when hsm is unavailable", e);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each resource is checked for null before release, so this works after a partial initCrypto
     * and when called a second time.
     */
    public void destroyCrypto() throws CryptoException {
        if (hsmPool != null) {
            hsmPool.getDevicePool().closePool();
        }
        config = null;
        hsmPool = null;
        hsmCmd = null;

        if (watchDog != null) {
            watchDog.releaseWatch();
            watchDog = null;
        }

        if (cloudVsmManagement != null) {
            cloudVsmManagement.release();
            cloudVsmManagement = null;
        }
    }

    /**
     * Outside cloud VSM mode the requested size is ignored. Calling this before initCrypto or
     * after destroyCrypto fails, because config is then null.
     */
    public void setPoolSize(int size) {
        if (config.isCloudVSM()) {
            config.setPoolSize(size);
        }
    }

    /**
     * Delegates with a null hsmIP, leaving HSM selection to hsmCmd.
     */
    @Override
    public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData) throws CryptoException {
        return SM2SignWithCipherKey(unKeyIndex, unKeyUsage, EncprivKey, pucInData, null);
    }

    @Override
    public SM2refSignature SM2SignWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData, String hsmIP) throws CryptoException {
        checkArgument(unKeyIndex, 0, null, "Illegal unKeyIndex parameter(%s)", unKeyIndex);
        checkArgument(unKeyUsage, 0, null, "Illegal unKeyUsage parameter(%s)", unKeyUsage);
        checkArgument(EncprivKey == null ||
                EncprivKey.length == 0, "Input EncprivKey is null.");
        checkArgument(pucInData == null ||
                pucInData.length == 0, "Input operation data is null.");
        // A failure is rethrown with a "Sign with cipher key error" prefix on its message and the
        // original exception kept as the cause.
        try {
            return hsmCmd.SM2SignWithCipherKey(unKeyIndex, unKeyUsage, EncprivKey, pucInData, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("Sign with cipher key error: " + e.getMessage(), e);
        }
    }

    /**
     * Delegates with a null hsmIP, like the signing overload.
     */
    @Override
    public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData) throws CryptoException {
        return SM2DecryptWithCipherKey(unKeyIndex, unKeyUsage, EncprivKey, pucInData, null);
    }

    @Override
    public byte[] SM2DecryptWithCipherKey(int unKeyIndex, int unKeyUsage, byte[] EncprivKey, byte[] pucInData, String hsmIP) throws CryptoException {
        // The checks mirror the signing method, so an invalid index, an invalid usage or missing
        // key or data is rejected before any HSM command is sent.
        checkArgument(unKeyIndex, 0, null, "Illegal unKeyIndex parameter(%s)", unKeyIndex);
        checkArgument(unKeyUsage, 0, null, "Illegal unKeyUsage parameter(%s)", unKeyUsage);
        checkArgument(EncprivKey == null ||
                EncprivKey.length == 0, "Input EncprivKey is null.");
        checkArgument(pucInData == null ||
                pucInData.length == 0, "Input pucInData is null.");
        // A failure is rethrown with a "Decrypt with cipher key error" prefix and the original
        // exception kept as the cause.
        try {
            return hsmCmd.SM2DecryptWithCipherKey(unKeyIndex, unKeyUsage, EncprivKey, pucInData, hsmIP);
        } catch (CryptoException e) {
            throw new CryptoException("Decrypt with cipher key error: " + e.getMessage(), e);
        }
    }
}
