/*
 * Caches strings in a preferences file per login id, taken from the CoService key holder. Keys are
 * either the savingId alone or "savingId-pattern". For example, savingId 12 and pattern 3 use
 * "12-3", which never clashes with the plain key "12". One instance is cached in a static and
 * replaced when the login id changes.
 */
package com.norraVik.prefs;

import android.content.Context;

import com.norraVik.core.CoService;

public class NsCachePrefs extends PrefsBase {
    private static NsCachePrefs instance = null;
    /**
     * Starts at Integer.MIN_VALUE so it matches no real id before the first instance exists.
     */
    private static int serviceId = Integer.MIN_VALUE;
    
    public static NsCachePrefs getInstance(CoService cs) {
        int loginId = cs.getMsgKeyHolder().userId;
        
        // Both checks must hold; otherwise a new instance is opened for loginId and becomes the
        // cached one.
        if ((instance != null) && (serviceId == loginId)) {
            return instance;
        }
        
        instance = new NsCachePrefs(cs, loginId);
        serviceId = loginId;
        
        return instance;
    }
    
    private NsCachePrefs(Context context, int loginId) {
        super(context, "NsCacheData_" + loginId);
    }

    public void setItem(int savingId, String value) {
        super.putString(String.valueOf(savingId), value);
    }
    
    public String getItem(int savingId) {
        // Returns null when nothing was stored under the key.
        return super.getStringDefault(String.valueOf(savingId), null);
    }

    public void setItemByPair(int savingId, int pattern, String value) {
        // A null value is ignored by putString; use removeItemByPair to drop an entry.
        super.putString(String.valueOf(savingId) + "-" + String.valueOf(pattern), value);
    }
    
    public String getItemByPair(int savingId, int pattern) {
        return super.getStringDefault(String.valueOf(savingId) + "-" + String.valueOf(pattern), null);
    }
    
    public void removeItem(int savingId) {
        super.removeKey(String.valueOf(savingId));
    }
    
    public void removeItemByPair(int savingId, int pattern) {
        super.removeKey(String.valueOf(savingId) + "-" + String.valueOf(pattern));
    }
}
