package com.quatetix.devicev4.gb.struct.key;

import java.util.List;

/**
 * Answer of a sync import: the key index that was imported and the HSMs it was synchronised to.
 */
public class SyncInfoDataSt {

    private final int keyIndex;

    private final List<String> hsmIpList;

    public SyncInfoDataSt(int keyIndex, List<String> hsmIpList) {
        this.keyIndex = keyIndex;
        this.hsmIpList = hsmIpList;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public List<String> getHsmIpList() {
        return hsmIpList;
    }

    @Override
    public String toString() {
        return "keyIndex: " + keyIndex + ", hsmIpList: " + hsmIpList;
    }
}
