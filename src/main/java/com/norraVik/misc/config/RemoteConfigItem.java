/*
 * Base for JSON settings kept in NsCachePrefs. Subclasses fill and read a JSONObject through
 * readJson and writeJson, and this class stores it under an integer key, or a key and subKey pair
 * when useSubKey is set, tagged with its version in the field "v". load deletes stored data whose
 * version differs instead of parsing it.
 */
package com.norraVik.misc.config;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.prefs.NsCachePrefs;

import org.json.JSONObject;

abstract class RemoteConfigItem {
    private int version = 0;
    private int key = Integer.MIN_VALUE;
    private int subKey = Integer.MIN_VALUE;
    private boolean useSubKey = false;
    private NsCachePrefs store = null;

    RemoteConfigItem(CoService service, int version, int key) {
        this.store = NsCachePrefs.getInstance(service);
        this.key = key;
        this.version = version;
    }

    void load() {
        String content;
        if (useSubKey) {
            content = store.getItemByPair(key, subKey);
        } else {
            content = store.getItem(key);
        }

        if (!TextUtils.isEmpty(content)) {
            // The do-while(false) lets a version mismatch break out after deleting the entry, so
            // readJson is skipped.
            do {
                try {
                    JSONObject json = new JSONObject(content);
                    // A missing v reads as Integer.MIN_VALUE; with version 0, as ItemIdConfig
                    // uses, that counts as a mismatch and the entry is deleted.
                    int version = json.optInt("v", Integer.MIN_VALUE);
                    if (version != this.version) {
                        this.remove();
                        break;
                    }

                    readJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
        }
    }

    void save() {
        try {
            JSONObject json = new JSONObject();
            writeJson(json);
            // v is put after writeJson, so it overwrites any field a subclass wrote under the same
            // name.
            json.put("v", version);

            if (useSubKey) {
                store.setItemByPair(key, subKey, json.toString());
            } else {
                store.setItem(key, json.toString());
            }
        } catch (Exception e) {
        }
    }

    private void remove() {
        if (useSubKey) {
            store.removeItemByPair(this.key, this.subKey);
        } else {
            store.removeItem(key);
        }
    }

    protected abstract void readJson(JSONObject json) throws Exception;

    protected abstract void writeJson(JSONObject json) throws Exception;
}
