/*
 * Keeps a persisted map from string keys to lists of integer ids, stored through RemoteConfigItem
 * under key 2099 with version 0. The constructor builds the empty map and calls load, which passes
 * the stored JSON to readJson. addIds and removeKey change the map and then call save, which
 * serializes it through writeJson. In JSON the map is an array "arr" of objects, each with a key
 * "hk" and an id array "ids".
 */
package com.norraVik.misc.config;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.HashList;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemIdConfig extends RemoteConfigItem {

    private HashList<String, List<Integer>> idMap = null;

    public ItemIdConfig(CoService service) {
        super(service, 0, 2099);
        idMap = new HashList<String, List<Integer>>();
        load();
    }

    @Override
    protected void readJson(JSONObject json) throws Exception {
        // Cleared first so stored data replaces the map rather than merging into it; an absent or
        // empty arr leaves it empty.
        idMap.clear();

        final JSONArray array = json.optJSONArray("arr");
        if (array == null) {
            return;
        }
        if (array.length() == 0) {
            return;
        }

        final int arrayLen = array.length();
        for (int i = 0; i < arrayLen; i++) {
            final JSONObject item = array.optJSONObject(i);

            // getString and getJSONArray throw when hk or ids is missing, which ends the read;
            // load catches that and keeps the entries appended so far.
            final String key = item.getString("hk");
            final JSONArray idList = item.getJSONArray("ids");
            // Keys with an empty id list are skipped, so they never appear after a load.
            if (idList.length() == 0) {
                continue;
            }

            final List<Integer> ids = new LinkedList<>();
            for (int k = 0; k < idList.length(); k++) {
                final int id = idList.getInt(k);
                ids.add(id);
            }
            idMap.append(key, ids);
        }
    }

    @Override
    protected void writeJson(JSONObject json) throws Exception {
        final JSONArray array = new JSONArray();
        // idx counts only entries actually written, so skipped empty lists leave no gaps in the
        // output array.
        int idx = 0;
        for (int i = 0; i < idMap.size(); i++) {
            List<Integer> idList = idMap.getAt(i);
            if (idList == null || idList.size() == 0) {
                continue;
            }

            final JSONArray idArray = new JSONArray();
            for (int k = 0; k < idList.size(); k++) {
                idArray.put(k, idList.get(k));
            }

            final JSONObject jsonItem = new JSONObject();
            jsonItem.put("hk", idMap.keyAt(i));
            jsonItem.put("ids", idArray);
            array.put(idx, jsonItem);
            idx++;
        }
        json.put("arr", array);
    }

    public void addIds(String key, List<Integer> ids) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (CollectionUtil.isEmpty(ids)) {
            return;
        }

        List<Integer> idList = idMap.get(key);
        // When the lookup finds no list or an empty one, a new list is appended under the key;
        // otherwise the existing list grows in place, and repeated ids are kept.
        if (CollectionUtil.isEmpty(idList)) {
            idList = new LinkedList<>();
            idMap.append(key, idList);
        }
        idList.addAll(ids);

        // Every successful add persists the whole map.
        this.save();
    }

    public void removeKey(String key) {
        // Saves only when the key was present, so removing an unknown key writes nothing.
        if (idMap.containsKey(key)) {
            idMap.remove(key);
            save();
        }
    }
}
