package com.ixnovel.safarigroup.promo.data;

import java.io.File;

/**
 * Process-wide values that MyApplication sets at start: the device id, the screen metrics and
 * the folder where downloaded images are cached.
 */
public class DataManager {
    private static DataManager dataManager;

    /**
     * These fields are public and hold null or 0 until MyApplication fills them at start.
     */
    public String deviceID;
    public int displayWidth;
    public int displayHeight;
    public int minDisplaySize;
    public float logicalDensity;
    public File defaultImageDir;

    public static synchronized DataManager getDataManager() {
        if (dataManager == null)
            dataManager = new DataManager();
        return dataManager;
    }

    private DataManager() {
    }
}
