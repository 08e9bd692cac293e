/*
 * Base for offline records stored as strings in OffLineDataPrefs under a per-class key. The
 * constructor reads the stored string and hands it to load, and save writes pack's result back.
 * create maps "2/" and "1/" to the two subclasses and returns null for any other key.
 */
package com.norraVik.offline;

import com.norraVik.core.CoService;
import com.norraVik.prefs.OffLineDataPrefs;

public abstract class OfflineDataMgr {
    /**
     * Static, so it is shared by every instance and reassigned by each constructor.
     */
    private static OffLineDataPrefs dataStore = null;
    private final String dataKey;

    OfflineDataMgr(CoService coService, String dataKey) {
        dataStore = OffLineDataPrefs.getInstance(coService);
        this.dataKey = dataKey;
        String data = dataStore.getData(dataKey);
        // load runs inside this constructor, before subclass field initializers. The subclasses
        // declare their collections without initializers, so the values load assigns are kept.
        this.load(data);
    }

    public static OfflineDataMgr create(CoService coService, String dataKey) {
        OfflineDataMgr offlineDataMgr = null;
        switch (dataKey) {
            case "2/":
                offlineDataMgr = new OfflineMsgConfirmMgr(coService);
                break;
            case "1/":
                offlineDataMgr = new OfflineToppingDataMgr(coService);
                break;
        }

        return offlineDataMgr;
    }

    void save() {
        String newData = this.pack();
        dataStore.setData(this.dataKey, newData);
    }

    public abstract void mergeIntoNewest(CoService coService);

    protected abstract void load(String data);

    public abstract void put(Object... params);

    protected abstract String pack();

    public abstract void delete(Object... hashKeys);
}
