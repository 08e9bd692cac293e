/*
 * Tracks chat hashes pinned and unpinned while offline in two lists, stored under "1/" as a JSON
 * object with toppingList and deletingList arrays. put moves a hash from one list to the other and
 * saves. delete clears one hash or both lists. mergeIntoNewest applies the lists to the account's
 * change-notifier list and sends that list with TopRecentTalkerProtocol when anything changed.
 */
package com.norraVik.offline;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.protocol.TopRecentTalkerProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineToppingDataMgr extends OfflineDataMgr {
    private ArrayList<String> toppingList;
    /**
     * Through put, a hash sits in at most one of the two lists.
     */
    private ArrayList<String> deletingList;

    public OfflineToppingDataMgr(CoService coService) {
        super(coService, "1/");
    }

    @Override
    protected void load(String data) {
        // Both lists are created before the empty check, so they are non-null after construction.
        this.toppingList = new ArrayList<>();
        this.deletingList = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsObj = new JSONObject(data);
            // getJSONArray throws when the key is missing. The catch then skips deletingList as
            // well, and both lists stay empty.
            JSONArray tmpArray = jsObj.getJSONArray("toppingList");
            int arrLen = tmpArray == null ? 0 : tmpArray.length();
            for (int i = 0; i < arrLen; i++) {
                String item = tmpArray.getString(i);
                this.toppingList.add(item);
            }
            // If only this key is missing, the toppingList entries already read are kept.
            tmpArray = jsObj.getJSONArray("deletingList");
            arrLen = tmpArray == null ? 0 : tmpArray.length();
            for (int i = 0; i < arrLen; i++) {
                String item = tmpArray.getString(i);
                this.deletingList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String pack() {
        JSONObject jsObj = new JSONObject();
        try {
            JSONArray dataArray = new JSONArray();
            int arrLen = this.toppingList.size();
            for (int i = 0; i < arrLen; i++) {
                dataArray.put(i, this.toppingList.get(i));
            }
            // Both keys are always written, even for empty lists, so a later load finds them.
            jsObj.put("toppingList", dataArray);

            dataArray = new JSONArray();
            arrLen = this.deletingList.size();
            for (int i = 0; i < arrLen; i++) {
                dataArray.put(i, this.deletingList.get(i));
            }
            jsObj.put("deletingList", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    @Override
    public void put(Object... params) {
        Logger2.wtf("debugTest", "OfflineToppingDataMgr(putOfflineData) : ");
        int len = params.length;
        // Needs exactly two values: the String hash and a Boolean for pinned or unpinned.
        if (len != 2) {
            Logger2.error("debugTest", "OfflineToppingDataMgr(putOfflineData) : offline data is error");
            return;
        }
        String targetHash = (String) params[0];
        boolean isTopped = (boolean) params[1];
        // Moves the hash between lists. A hash is added only if absent, so repeated calls store
        // it once.
        if (isTopped) {
            this.deletingList.remove(targetHash);
            if (!this.toppingList.contains(targetHash)) {
                this.toppingList.add(targetHash);
            }
        } else {
            this.toppingList.remove(targetHash);
            if (!this.deletingList.contains(targetHash)) {
                this.deletingList.add(targetHash);
            }
        }
        // Saves after every valid put.
        this.save();
    }

    @Override
    public void delete(Object... targetHashKeys) {
        int len = targetHashKeys.length;
        // With no arguments both lists are cleared. With one, that hash is removed from both. With
        // more, the call is logged and returns without saving.
        if (len == 0) {
            this.toppingList.clear();
            this.deletingList.clear();
        } else if (len == 1) {
            String tmpHash = (String) targetHashKeys[0];
            this.toppingList.remove(tmpHash);
            this.deletingList.remove(tmpHash);
        } else {
            Logger2.error("debugTest", "OfflineToppingDataMgr(deleteOfflineData) : offline data is error");
            return;
        }
        this.save();
    }

    @Override
    public void mergeIntoNewest(CoService coService) {
        ConcurrentObjectList<String> tmpList = coService.getObjectManager().getAccountBG().getChangeNotifier();
        Logger2.wtf("debugTest", "OfflineToppingDataMgr(mergeOffLineDataToNewestData) : ");
        boolean isEdited = false;
        for (String item :
                this.deletingList) {
            // Unpinned hashes are removed from the notifier list only if present there.
            if (tmpList.contains(item)) {
                tmpList.remove(item);
                isEdited = true;
            }
        }
        for (String item :
                this.toppingList) {// 置顶列表超过10个时不再添加
            // The check runs before each add. For example, with 9 entries one more is added, and
            // at 10 the loop stops.
            if (tmpList.size() > 9) {
                break;
            }
            // Only hashes not yet in the notifier list are added and counted as a change.
            if (!tmpList.contains(item)) {
                tmpList.addIfAbsent(item);
                isEdited = true;
            }
        }

        // The protocol call happens only on a change. The offline lists are not cleared here.
        if (isEdited) {
            TopRecentTalkerProtocol.sendTopTalkers(coService, tmpList);
        }
    }
}
