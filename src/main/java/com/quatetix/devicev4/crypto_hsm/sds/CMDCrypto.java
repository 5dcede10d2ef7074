package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.HSMStateListener;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.crypto_hsm.config.CloudVsmManagement;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFileWatchDog;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.pool.HSMSocket;
import com.quatetix.devicev4.gb.GBKeyConst;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用sds命令语句实现sdf加密接口
 */
public class CMDCrypto extends AbstractCrypto {
    public static final Logger logger = CryptoLogger.logger;

    private static final boolean RACAL_SUPPORT = false;

    private Config config; // 配置文件
    private NetPool hsmPool;
    /**
     * 密码机命令操作实现类
     */
    private HSMCmd hsmCmd;

    /**
     * Largest number of bytes requested from the device in one random-generation command;
     * generateRandom splits larger requests into chunks of this size.
     */
    private int packageSize = 8000;

    private ConfigFileWatchDog watchDog;

    /**
     * 云密局配置相关
     */
    private CloudVsmManagement cloudVsmManagement;

    public void initCrypto(Config cfg) throws CryptoException {
        checkArgument(cfg.getHsmInfoList().isEmpty(), "HSM list is empty");

        this.config = cfg;
        if (cfg.isCloudVSM()) {
            try {
                // This is created before the pool, so a cloud configuration error aborts
                // initialisation before any connection is made.
                cloudVsmManagement = new CloudVsmManagement(this, cfg);
            } catch (ConfigException e) {
                throw new CryptoException(e);
            }
        }
        List<HSMInfo> hsmlist = cfg.getHsmInfoList();
        List<DeviceInfo> deviceInfoInfo = new ArrayList<DeviceInfo>(hsmlist.size());

        for (HSMInfo hsm : hsmlist) {
            deviceInfoInfo.add(hsm);
        }

        try {
            ConsoleLogger.setLogger(CryptoLogger.logger);
            // The factory makes every pooled connection an HSMSocket for its device.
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
        hsmCmd.getDeviceInfo();

        String configFilePath = cfg.getConfigFilePath();
        // The watchdog is started only when a config file path is known. The passwords supplied
        // through the API are handed to it along with the file path.
        if (configFilePath != null) {
            long initialDelay = 5000;
            long delay = 30000;
            String managerPassword = cfg.getLoginPassFromApi();
            String adminKs = cfg.getKeyStorePassFromApi();
            String adminTs = cfg.getTrustStorePassFromApi();
            watchDog = new ConfigFileWatchDog(this, configFilePath, initialDelay, delay, managerPassword, adminKs,
                    adminTs);
            watchDog.startWatch();
        }

        // Only 2 switches to the larger 30720-byte chunk. Any other value keeps the 8000-byte
        // default.
        if (cfg.getPackageSize() == 2) {
            packageSize = 30720;
        }

        if (cfg.isCloudVSM()) {
            hsmPool.getDevicePool().addStateListener(new DeviceStateListener() {
                @Override
                public void changeState(String IP, int stateFlag, String stateMsg) {
                    logger.info("receive device status message: IP:" + IP + ", state=" + stateMsg);
                    // A non-zero flag means the device left the usable state, matching
                    // getDeviceStatus, where only 0 counts as OK. Every config entry with that IP
                    // is then switched to maintenance.
                    if (stateFlag != 0) {
                        List<HSMInfo> hsmList = cfg.getHsmInfoList();
                        for (HSMInfo hsmInfo : hsmList) {
                            if (hsmInfo != null) {
                                if (hsmInfo.getIp().equals(IP)) {
                                    try {
                                        CMDCrypto.this.setHsmMaintenance(hsmInfo.getIndex(), true);
                                    } catch (CryptoException e) {
                                        // The failure is only logged, because an exception cannot
                                        // propagate out of the pool's listener callback.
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
     * The pool is closed before the references are dropped. Afterwards config is null, so methods
     * guarded by checkState fail with "Not initialize or already released".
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

    public void setPoolSize(int size) {
        // The pool size is recorded only for cloud VSM configurations; otherwise the call has no
        // effect.
        if (config.isCloudVSM()) {
            config.setPoolSize(size);
        }
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public List<HSMInfo> getHsmInfoList() throws CryptoException {
        List<HSMInfo> result = new ArrayList<HSMInfo>();
        List<HSMInfo> hsmList = config.getHsmInfoList();
        // Null slots and entries without an IP are skipped. The returned list is new, but its
        // HSMInfo objects are the ones held by config.
        for (HSMInfo hsmInfo : hsmList) {
            if (hsmInfo != null && hsmInfo.getIp() != null) {
                result.add(hsmInfo);
            }
        }

        return result;
    }

    @Override
    public List<String> getHsmList() throws CryptoException {
        List<String> result = new ArrayList<String>();
        List<HSMInfo> hsmList = config.getHsmInfoList();
        for (HSMInfo hsmInfo : hsmList) {
            if (hsmInfo != null && hsmInfo.getIp() != null) {
                result.add(hsmInfo.getIp());
            }
        }

        return result;
    }

    @Override
    public void addHsm(HSMInfo hsm) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        try {
            // The pool is touched only when config reports a change, so the pool and config keep
            // the same device set.
            if (config.addHsmInfo(hsm)) {
                hsmPool.getDevicePool().addDevice(hsm);
            }
        } catch (ConfigException e) {
            throw new CryptoException("Fail to add HSM", e);
        }
    }

    @Override
    public void setHsm(HSMInfo hsm) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        try {
            if (config.setHsmInfo(hsm)) {
                hsmPool.getDevicePool().editDevice(hsm);
            }
        } catch (ConfigException e) {
            throw new CryptoException("Fail to set HSM", e);
        }
    }

    @Override
    public void delHsm(int indexInConfig) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        try {
            // Config is changed first; if it throws, the pool is left unchanged.
            config.delHsmInfo(indexInConfig);

            hsmPool.getDevicePool().delDevice(indexInConfig);
        } catch (ConfigException e) {
            throw new CryptoException("Fail to delete HSM", e);
        }

    }

    @Override
    public void setHsmMaintenance(int indexInConfig, boolean maintenance) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        try {
            if ((indexInConfig < 1 || indexInConfig > 100)) {
                throw new IllegalArgumentException("index should be 1 - 100, but is " + indexInConfig);
            }

            // The config index is used directly as the list position, not index - 1. Entries can
            // be null, so a missing slot is reported below instead of being used.
            HSMInfo tmp = config.getHsmInfoList().get(indexInConfig);
            if (tmp == null) {
                throw new ConfigException("HSM" + indexInConfig + " is null");
            }
            // 3 marks maintenance and 1 marks normal. The same value is written to both the
            // HSMInfo and the device pool so the two views agree.
            int status = maintenance ? 3 : 1;
            tmp.setStatus(status);
            hsmPool.getDevicePool().editDeviceStatus(indexInConfig, status);
        } catch (ConfigException e) {
            throw new CryptoException("Fail to delete HSM", e);
        }

    }

    @Override
    public void setLog(int logLevel, String logPath, int logFileSize, int logFileNumber) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        try {
            config.setLogInfo(logLevel, logPath, logFileSize, logFileNumber);

            CryptoLogger.initLogger(config);

        } catch (ConfigException e) {
            throw new CryptoException("Fail to set log HSM", e);
        }
    }

    @Override
    public void setPackageSize(final int packageSize) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        config.setPackageSize(packageSize);

        // The value is stored in config first and then read back to pick the chunk size. 1 gives
        // 8000 bytes and 2 gives 30720.
        if (config.getPackageSize() == 1) {
            this.packageSize = 8000;
        } else if (config.getPackageSize() == 2) {
            this.packageSize = 30720;
        } else {
            throw new CryptoException("invalid argument:" + packageSize);
        }
    }

    public DeviceRunStatus getDeviceRunStatus() throws CryptoException {
        // Always throws; run status is not available through this class.
        throw new CryptoException("HSM not support this function!");

    }

    @Override
    public Map<String, HSMStatus> getDeviceStatus() throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        Map<String, Integer> status = hsmPool.getDevicePool().getDeviceRunStatus();
        Map<String, HSMStatus> result = new HashMap<String, HSMStatus>(status.size());
        for (String ip : status.keySet()) {
            HSMStatus hsmStatus;
            // Only run status 0 counts as OK; every other code is reported as unavailable.
            if (status.get(ip) == 0) {
                hsmStatus = HSMStatus.STATUS_OK;
            } else {
                hsmStatus = HSMStatus.STATUS_UNAVAIABLE;
            }
            result.put(ip, hsmStatus);
        }
        return result;
    }

    @Override
    public void setHsmStateListener(final HSMStateListener hsmStateListener, int listenerSleepTime) {

        checkState(config == null, "Not initialize or already released");
        // Each call adds another listener to the pool; earlier ones stay registered.
        hsmPool.getDevicePool().addStateListener(new DeviceStateListener() {
            public void changeState(String ip, int stateFlag, String stateMsg) {
                hsmStateListener.changeState(ip, stateFlag, stateMsg);
            }
        });

    }

    @Override
    public byte[] generateRandom(int length) throws CryptoException {
        // Overloads without an IP pass null for hsmIP.
        return generateRandom(length, null);
    }

    @Override
    public byte[] generateRandom(int randomSize, String hsmIp) throws CryptoException {
        checkArgument(randomSize, 1, null, "Random length is too short error(%s)", randomSize);

        int nLeftLen = randomSize;
        byte[] output = new byte[randomSize];
        byte[] bufOutput;
        // The loop runs only while more than one chunk remains, so the final call always gets
        // between 1 and packageSize bytes. For example, 20000 bytes with 8000-byte chunks takes
        // 8000, then 8000, then 4000. 16000 bytes takes 8000 in the loop and the last 8000 below.
        while (nLeftLen > packageSize) {
            try {
                bufOutput = hsmCmd.generateRandom(packageSize, hsmIp);
            } catch (CryptoException ex) {
                throw new CryptoException("Random generation error: " + ex.getMessage(), ex);
            }
            // output.length - nLeftLen is the count already filled, so each chunk lands right
            // after the previous one.
            System.arraycopy(bufOutput, 0, output, output.length - nLeftLen, packageSize);
            nLeftLen -= packageSize;
        }

        try {
            bufOutput = hsmCmd.generateRandom(nLeftLen, hsmIp);
        } catch (CryptoException ex) {
            throw new CryptoException("Random generation error: " + ex.getMessage(), ex);
        }
        System.arraycopy(bufOutput, 0, output, output.length - nLeftLen, nLeftLen);

        return output;
    }

    @Override
    public com.quatetix.devicev4.gb.struct.DeviceInfo getDeviceInfo() throws CryptoException {
        try {
            return hsmCmd.getDeviceInfo();
        } catch (CryptoException ex) {
            throw new CryptoException("Get device info error: " + ex.getMessage(), ex);
        }
    }

    public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyPairType) throws CryptoException {
        return getRSAPublicKey(keyIndex, keyPairType, null);
    }

    public IRSArefPublicKey getRSAPublicKey(int keyIndex, int keyPairType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);

        // Type 2 and type 1 are translated to the device's own key-pair codes. The same pair of
        // codes is used by the stored-key RSA private and public operations.
        int sdsKeyPairType = (keyPairType == 2) ? 66048 : 65792;

        try {
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, sdsKeyPairType, hsmIP);
            return decodeRSAPublicKey(pubKeyData);
        } catch (CryptoException ex) {

            throw new CryptoException("get RSA( No. " + keyIndex + ")" + GBKeyConst.toKeyPairName(keyPairType)
                    + " error: " + ex.getMessage(), ex);
        }
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize) throws CryptoException {
        return generateRSAKeyPair(keySize, null);
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize, String hsmIP) throws CryptoException {
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,RSA  keySize (%s)", keySize);

        try {
            // This path takes no exponent argument; the overload below passes the caller's
            // exponent to the device.
            ByteKeyPair keypair = hsmCmd.generateExternalKeyPair(keySize, 65536, hsmIP);
            IRSArefPublicKey publicKey = decodeRSAPublicKey(keypair.getPubKeyData());
            IRSArefPrivateKey privateKey = decodeRSAPrivateKey(keypair.getPriKeyData());
            return new RSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {
            throw new CryptoException("Generation(" + keySize + ")RSA keypair error: " + ex.getMessage(), ex);
        }
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent) throws CryptoException {
        return generateRSAKeyPair(keySize, exponent, null);
    }

    public RSArefKeyPair generateRSAKeyPair(int keySize, int exponent, String hsmIP) throws CryptoException {
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,RSA  keySize (%s)", keySize);
        // Only the exponents 3 and 65537 are accepted.
        checkArgument(exponent, new int[] { 3, 65537 }, "Illegal RSA exponent (%s)", exponent);

        try {
            ByteKeyPair keypair = hsmCmd.generateRSAKeyPairEx(keySize, exponent, hsmIP);
            IRSArefPublicKey publicKey = decodeRSAPublicKey(keypair.getPubKeyData());
            IRSArefPrivateKey privateKey = decodeRSAPrivateKey(keypair.getPriKeyData());

            return new RSArefKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {

            throw new CryptoException("Generate ( " + keySize + "bits )RSA key pair error:" + ex.getMessage(), ex);
        }
    }

    public void generateRSAKeyPair(int keyIndex, int keyPairType, int keySize) throws CryptoException {
        generateRSAKeyPair(keyIndex, keyPairType, keySize, null);
    }

    public void generateRSAKeyPair(int keyIndex, int keyPairType, int keySize, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);
        checkArgument(keySize, 1024, 4096, 64, "Illegal parameter,RSA  keySize (%s)", keySize);

        // Each key index owns two consecutive device slots: type 1 takes the odd slot and type 2
        // the even one. For example, index 3 maps to 5 for type 1 and 6 for type 2. The error
        // message below reports the mapped slot, not the caller's index.
        keyIndex = (keyPairType == 1) ? keyIndex * 2 - 1 : keyIndex * 2;

        try {
            hsmCmd.generateInternalKeyPair(keySize, 65536, keyIndex, hsmIP);

        } catch (CryptoException ex) {
            throw new CryptoException("Generation(No." + keyIndex + " Type:" + keyPairType + " Size:" + keySize
                    + ")RSA keypair error: " + ex.getMessage(), ex);
        }

    }

    public byte[] rsaPrivateKeyOperation(int keyIndex, int keyPairType, byte[] data) throws CryptoException {
        return rsaPrivateKeyOperation(keyIndex, keyPairType, data, null);
    }

    public byte[] rsaPrivateKeyOperation(int keyIndex, int keyPairType, byte[] data, String hsmIP)
            throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        // Data for a stored-key operation must be a non-empty whole multiple of 128 bytes, for
        // example 128 or 256.
        checkArgument((data.length % 128 != 0), "Operation data is not 128 integer times.");
        int mKeyType = keyPairType == 2 ? 66048 : 65792;
        try {

            return hsmCmd.rsaPrivateKeyOperation(keyIndex, mKeyType, null, data, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Inner RSA(No." + keyIndex + ") private key operate error: " + ex.getMessage(),
                    ex);
        }
    }

    public byte[] rsaPublicKeyOperation(int keyIndex, int keyPairType, byte[] data) throws CryptoException {
        return rsaPublicKeyOperation(keyIndex, keyPairType, data, null);
    }

    public byte[] rsaPublicKeyOperation(int keyIndex, int keyPairType, byte[] data, String hsmIP)
            throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        checkArgument((data.length % 128 != 0), "Operation data is not 128 integer times.");

        int mKeyType = keyPairType == 2 ? 66048 : 65792;

        try {

            return hsmCmd.rsaPublicKeyOperation(keyIndex, mKeyType, null, data, hsmIP);

        } catch (CryptoException ex) {

            throw new CryptoException("Inner RSA(No." + keyIndex + ")public key operation error: " + ex.getMessage(),
                    ex);
        }
    }

    public byte[] rsaPublicKeyOperation(IRSArefPublicKey pubKey, byte[] data) throws CryptoException {
        return rsaPublicKeyOperation(pubKey, data, null);
    }

    public byte[] rsaPublicKeyOperation(IRSArefPublicKey pubKey, byte[] data, String hsmIP) throws CryptoException {
        checkArgument((pubKey == null), "Public key is null");
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        // External-key data must be exactly one modulus long. For example, a 2048-bit key gives
        // 2048 >> 3 = 256 bytes.
        checkArgument((pubKey.getBits() >> 3) != data.length, "Operation data length not equal key length, key size: "
                + "data length(" + (pubKey.getBits() >> 3) + ":" + data.length + ")");

        try {
            // Index 0 and type 0 make the command use the supplied key instead of a stored one.
            return hsmCmd.rsaPublicKeyOperation(0, 0, pubKey, data, hsmIP);

        } catch (CryptoException ex) {

            throw new CryptoException("External RSA public key operation error: " + ex.getMessage(), ex);
        }
    }

    public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey priKey, byte[] data) throws CryptoException {
        return rsaPrivateKeyOperation(priKey, data, null);
    }

    public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey priKey, byte[] data, String hsmIP) throws CryptoException {
        checkArgument((priKey == null), "Private key is null");
        checkArgument((data == null || data.length == 0), "Input operation data is null.");
        checkArgument((priKey.getBits() >> 3) != data.length, "Operation data length not equal key length, key size: "
                + "data length(" + (priKey.getBits() >> 3) + ":" + data.length + ")");

        try {
            return hsmCmd.rsaPrivateKeyOperation(0, 0, priKey, data, hsmIP);
        } catch (CryptoException ex) {

            throw new CryptoException("External RSA private key operation error:" + ex.getMessage(), ex);
        }
    }

    public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyPairType) throws CryptoException {
        return getSM2PublicKey(keyIndex, keyPairType, null);
    }

    public SM2refPublicKey getSM2PublicKey(int keyIndex, int keyPairType, String hsmIP) throws CryptoException {
        checkArgument(keyIndex, 1, null, "Illegal keyIndex parameter(%s)", keyIndex);
        checkArgument(keyPairType, new int[] { 2, 1 }, "Illegal keyType parameter(%s)", keyPairType);

        // SM2 uses its own pair of device codes, separate from the RSA ones.
        int mKeyPairType = (keyPairType == 2) ? 132096 : 131328;

        try {
            byte[] pubKeyData = hsmCmd.exportPublicKey(keyIndex, mKeyPairType, hsmIP);
            return decodeSM2PublicKey(pubKeyData);
        } catch (CryptoException ex) {

            throw new CryptoException("Get SM2(No." + keyIndex + ")" + GBKeyConst.toKeyPairName(keyPairType)
                    + " error: " + ex.getMessage(), ex);
        }
    }

    public SM2refKeyPair generateSM2KeyPair(int keySize) throws CryptoException {
        return generateSM2KeyPair(keySize, null);
    }

    public SM2refKeyPair generateSM2KeyPair(int keySize, String hsmIP) throws CryptoException {
        checkArgument(keySize, 256, "Illegal SM2 keySize parameter(%s)", keySize);

        try {
            // The key is generated on the device and returned to the caller in decoded form, not
            // stored in a slot.
            ByteKeyPair keyPair = hsmCmd.generateExternalKeyPair(keySize, 131072, hsmIP);
            SM2refPublicKey publicKey = decodeSM2PublicKey(keyPair.getPubKeyData());
            SM2refPrivateKey privateKey = decodeSM2PrivateKey(keyPair.getPriKeyData());

            return new SM2refKeyPair(publicKey, privateKey);
        } catch (CryptoException ex) {

            throw new CryptoException("Generate(" + keySize + ")SM2 key pair error: " + ex.getMessage(), ex);
        }
    }

    public void generateSM2KeyPair(int keyIndex, int keyPairType, int keySize) throws CryptoException {
        generateSM2KeyPair(keyIndex, keyPairType, keySize, null);
    }
}
