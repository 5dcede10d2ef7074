/*
 * Base for HSM-backed crypto services: it keeps the HSM list in a Config, mirrors each add, edit,
 * delete or status change into the device pool of a NetPool, and passes random, device-info,
 * key-status and file requests to an HSMCmd. Failures from those calls are rethrown as
 * CryptoException with a message saying which operation failed. Nothing in this class assigns
 * config, hsmPool or hsmCmd, so they must be set before any method that uses them is called.
 * Random generation is split into requests no larger than packageSize, which setPackageSize
 * selects.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.HSMStateListener;
import com.quatetix.devicev4.api.HSMStatus;
import com.quatetix.devicev4.api.ISDSCrypto000Common;
import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.devicev4.crypto_hsm.sds.AbstractCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmd;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.DeviceRunStatus;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CMDCrypto000Common extends AbstractCrypto implements ISDSCrypto000Common {
    /**
     * Carries every device-level request; callers may pass an HSM IP or null to leave the choice
     * of HSM to it.
     */
    protected HSMCmd hsmCmd;

    protected Config config;
    /**
     * Its device pool is kept in step with config by addHsm, setHsm, delHsm and setHsmMaintenance,
     * and it supplies run status and state events.
     */
    protected NetPool hsmPool;
    /**
     * Upper bound on bytes per random request; the default equals the value chosen for package
     * type 1.
     */
    protected int packageSize = 8000;

    public Config getConfig() {
        return config;
    }

    /**
     * The config list can hold null slots or entries without an IP, so those are skipped and a new
     * list of the remaining entries is returned.
     */
    public List<HSMInfo> getHsmInfoList() throws CryptoException {
        List<HSMInfo> res = new ArrayList<HSMInfo>();
        List<HSMInfo> list = config.getHsmInfoList();
        for(HSMInfo i : list){
            if(i != null && i.getIp() != null){
                res.add(i);
            }
        }
        return res;
    }

    /**
     * Same filter as getHsmInfoList, but only the IP strings are collected, in config order.
     */
    public List<String> getHsmList() throws CryptoException {
        List<String> res = new ArrayList<String>();
        List<HSMInfo> list = config.getHsmInfoList();
        for(HSMInfo i : list){
            if(i != null && i.getIp() != null){
                res.add(i.getIp());
            }
        }
        return res;
    }

    public void addHsm(HSMInfo hsmInfo) throws CryptoException {
        checkState(config == null, "Not initialize or already released");
        try {
            // The pool is only touched when config reports the entry as added, so a rejected entry
            // never reaches the device pool.
            if (config.addHsmInfo(hsmInfo)) {
                hsmPool.getDevicePool().addDevice(hsmInfo);
            }
        } catch (ConfigException e) {
            throw new CryptoException("Fail to add HSM", e);
        }
    }

    public void setHsm(HSMInfo hsmInfo) throws CryptoException {
        checkState(config == null, "Not initialize or already released");
        try {
            // As in addHsm, the device pool is edited only when config accepts the change.
            if (config.setHsmInfo(hsmInfo)) {
                hsmPool.getDevicePool().editDevice(hsmInfo);
            }
        } catch (ConfigException e) {
            throw new CryptoException("Fail to set HSM", e);
        }
    }

    public void delHsm(int index) throws CryptoException {
        checkState(config == null, "Not initialize or already released");
        try {
            // Config is updated first; if it throws, the pool deletion is not attempted and the
            // error is wrapped.
            config.delHsmInfo(index);
            hsmPool.getDevicePool().delDevice(index);
        } catch (ConfigException e) {
            throw new CryptoException("Fail to delete HSM", e);
        }
    }

    public void setHsmMaintenance(int index, boolean maintenance) throws CryptoException {
        checkState(config == null, "Not initialize or already released");
        try {
            // Accepted range is 1 to 100; anything else fails with IllegalArgumentException, which
            // is not caught by the ConfigException handler.
            if (index < 1 || index > 100) {
                throw new IllegalArgumentException("index should be 1 - 100, but is " + index);
            }
            HSMInfo tmp = config.getHsmInfoList().get(index);
            if (tmp == null) {
                throw new ConfigException("HSM" + index + " is null");
            }
            // 3: maintenance, 1: available
            int status;
            if (maintenance) {
                status = 3;
            } else {
                status = 1;
            }
            // The status is written both to the config entry and to the pool entry at the same
            // index, so the two stay consistent.
            tmp.setStatus(status);
            hsmPool.getDevicePool().editDeviceStatus(index, status);
        } catch (ConfigException e) {
            throw new CryptoException("Fail to delete HSM", e);
        }
    }

    public void setLog(int level, String logFile, int maxSize, int count) throws CryptoException {
        checkState(config == null, "Not initialize or already released");
        try {
            config.setLogInfo(level, logFile, maxSize, count);
            // The logger is rebuilt from the whole config after the new settings are stored, so
            // the new level, file, size and count take effect immediately.
            CryptoLogger.initLogger(config);
        } catch (ConfigException e) {
            throw new CryptoException("Fail to set log HSM", e);
        }
    }


    public void setPackageSize(int type) throws CryptoException {
        checkState(config == null, "Not initialize or already released");

        config.setPackageSize(type);
        // The type is stored in config first and the value read back decides the size: 1 gives
        // 8000 bytes, 2 gives 30720; any other value throws and leaves packageSize unchanged.
        if (config.getPackageSize() == 1) {
            packageSize = 8000;
        } else if (config.getPackageSize() == 2) {
            packageSize = 30720;
        } else {
            throw new CryptoException("invalid argument:" + type);
        }

    }


    public DeviceRunStatus getDeviceRunStatus() throws CryptoException {
        throw new CryptoException("HSM not support this function!");
    }

    public Map<String, HSMStatus> getDeviceStatus() throws CryptoException {
        checkState(config == null, "Not initialize or already released");
        Map<String, Integer> status = hsmPool.getDevicePool().getDeviceRunStatus();
        Map<String, HSMStatus> result = new HashMap<String, HSMStatus>(status.size());
        for (String key : status.keySet()) {
            // A run status of 0 maps to STATUS_OK; any other number, whatever its meaning, maps to
            // STATUS_UNAVAIABLE.
            HSMStatus hsmStatus = status.get(key) == 0 ? HSMStatus.STATUS_OK : HSMStatus.STATUS_UNAVAIABLE;
            result.put(key, hsmStatus);
        }
        return result;
    }

    public void setHsmStateListener(final HSMStateListener hsmStateListener, int listenerSleepTime) {
        checkState(config == null, "Not initialize or already released");
        // An anonymous adapter forwards every pool state change unchanged to the caller's
        // HSMStateListener.
        hsmPool.getDevicePool().addStateListener(new DeviceStateListener() {
            @Override
            public void changeState(String IP, int stateFlag, String stateMsg) {
                hsmStateListener.changeState(IP, stateFlag, stateMsg);
            }
        });
    }

    public byte[] generateRandom(int length) throws CryptoException {
        return generateRandom(length, null);
    }

    public byte[] generateRandom(int length, String hsmIP) throws CryptoException {
        // Length must be at least 1; no upper bound is given here.
        checkArgument(length, 1 ,(Integer) null, "Random length is too short error(%s)", length);
        int nLeftLen = length;
        byte[] output = new byte[length];
        byte[] bufOutput;
        // Full packageSize chunks are fetched while more than packageSize bytes remain. For length
        // 20000 and packageSize 8000, chunks go to offsets 0 and 8000, then the final call fetches
        // 4000 bytes into offset 16000.
        while (nLeftLen > packageSize) {
            try {
                bufOutput = hsmCmd.generateRandom(packageSize, hsmIP);
            } catch (CryptoException ex) {
                throw new CryptoException("Random generation error: " + ex.getMessage(), ex);
            }
            // The write offset is output.length - nLeftLen, the count of bytes already filled.
            System.arraycopy(bufOutput, 0, output, output.length - nLeftLen, packageSize);
            nLeftLen -= packageSize;
        }

        try {
            // Always runs once for the remainder. When length is an exact multiple of packageSize,
            // such as 16000, the loop runs once and this call fetches the last full 8000 bytes.
            bufOutput = hsmCmd.generateRandom(nLeftLen, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Random generation error: " + ex.getMessage(), ex);
        }
        System.arraycopy(bufOutput, 0, output, output.length - nLeftLen, nLeftLen);
        return output;
    }

    public DeviceInfo getDeviceInfo() throws CryptoException {
        return getDeviceInfo(null);
    }

    public DeviceInfo getDeviceInfo(String hsmIP) throws CryptoException {
        try {
            return hsmCmd.getDeviceInfo(hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Get device info error: " + ex.getMessage(), ex);
        }
    }


    public int[] getKeyStatus(int keyType) throws CryptoException {
        return getKeyStatus(keyType, null);
    }

    public int[] getKeyStatus(int keyType, String hsmIP) throws CryptoException {
        // Only these key type codes are accepted before the request reaches the HSM.
        int[] keyTypes = new int[]{1, 4, 3, 6, 7, 8, 9, 10};
        checkArgument(keyType, keyTypes, "Illegal keyType parameter(%s)", keyType);
        try {
            return hsmCmd.getKeyStatus(keyType, hsmIP);
        } catch (CryptoException ex) {
            throw new CryptoException("Get" + keyType + " key status error：" + ex.getMessage(), ex);
        }
    }



    @Override
    public boolean isKeyExisting(int keyIndex, int keyType) throws CryptoException {
        return isKeyExisting(keyIndex, keyType, null);
    }

    @Override
    public boolean isKeyExisting(int keyIndex, int keyType, String hsmIP) throws CryptoException {
        // 转换密钥状态
        int type, index;
        // Each listed code selects one of the types accepted by getKeyStatus and an odd
        // (keyIndex*2-1) or even (keyIndex*2) slot in its status array. For example, keyType 10
        // with keyIndex 3 gives type 9 and index 5, which is read from status[4]. Other codes are
        // passed through with the index unchanged, and getKeyStatus validates them.
        switch (keyType) {
            case 10:
                type = 9;
                index = keyIndex * 2 - 1;
                break;
            case 11:
                type = 10;
                index = keyIndex * 2 - 1;
                break;
            case 12:
                type = 9;
                index = keyIndex * 2;
                break;
            case 13:
                type = 10;
                index = keyIndex * 2;
                break;
            case 65792:
                type = 4;
                index = keyIndex * 2 - 1;
                break;
            case 66048:
                type = 4;
                index = keyIndex * 2;
                break;
            case 131328:
                type = 3;
                index = keyIndex * 2 - 1;
                break;
            case 132096:
                type = 3;
                index = keyIndex * 2;
                break;
            case 262400:
                type = 6;
                index = keyIndex * 2 - 1;
                break;
            case 262656:
                type = 6;
                index = keyIndex * 2;
                break;
            case 524544:
                type = 7;
                index = keyIndex * 2 - 1;
                break;
            case 524800:
                type = 7;
                index = keyIndex * 2;
                break;
            case 2097664:
                type = 8;
                index = keyIndex * 2 - 1;
                break;
            case 2098176:
                type = 8;
                index = keyIndex * 2;
                break;
            default:
                type = keyType;
                index = keyIndex;
        }
        int[] status = getKeyStatus(type, hsmIP);
        // A slot counts as existing when it lies within the returned array and holds a non-zero
        // value; an index past the end yields false.
        if (status.length >= index && status[index - 1] != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
        // File names must be 1 to 128 characters long, and the file size must be 1 to 8192 bytes.
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        checkArgument(maxLength, 1, 8192, "file length 1-8192 )");
        try {
            return hsmCmd.hsmCreateFile(fileName, maxLength);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmCreateFile, ErrorCode:" + ex.getMessage());
        }
    }

    @Override
    public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        // The end offset startPosition + readLength must fall within 1 to 8192, the largest file
        // size accepted by hsmCreateFile.
        checkArgument(startPosition + readLength, 1, 8192, "file length(startPosition+readLength) >8192");
        try {
            return hsmCmd.hsmReadFile(fileName, startPosition, readLength);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmReadFile, ErrorCode:" + ex.getMessage());
        }
    }

    @Override
    public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        // The same 8192-byte limit is applied to the end of the written data.
        checkArgument(startPosition + data.length, 1, 8192, "file length(startPosition+readLength) >8192");
        try {
            return hsmCmd.hsmWriteFile(fileName, startPosition, data);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmWriteFile, ErrorCode:" + ex.getMessage());
        }
    }

    @Override
    public int hsmDeleteFile(String fileName) throws CryptoException {
        // Only the name length is checked before the delete request is sent.
        checkArgument(fileName == null || fileName.length() < 1 || fileName.length() > 128, "fileName is null or length >128");
        try {
            return hsmCmd.hsmDeleteFile(fileName);
        } catch (CryptoException ex) {
            throw new CryptoException("hsmDeleteFile, ErrorCode:" + ex.getMessage());
        }
    }

    @Override
    public byte[] getCertificate(String keyLabel, boolean sign)
            throws CryptoException {
        // Always throws; this base class offers no certificate retrieval.
        throw new CryptoException("CMDCrypto unrealized method...");
    }
}
