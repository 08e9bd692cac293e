/*
 * Holds read-confirm records for chats made while offline, keyed by chat hash in a HashList and
 * stored under "2/" as a JSON array. put records one chat and saves, and delete removes one record
 * by hash. mergeIntoNewest compares each record with its ChatObject. It either drops the record,
 * or restores the unread state, removes the listed messages and sends a confirm.
 */
package com.norraVik.offline;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ChatObject;
import com.norraVik.protocol.MsgConfirmProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsgConfirmMgr extends OfflineDataMgr {
    private HashList<String, OfflineMsgEntry> entries;

    public OfflineMsgConfirmMgr(CoService coService) {
        super(coService, "2/");
    }

    @Override
    protected void load(String data) {
        // The list is created before the empty check, so entries is non-null even when nothing was
        // stored.
        this.entries = new HashList<>();
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray tmpArr = new JSONArray(data);
            int num = tmpArr.length();
            for (int i = 0; i < num; i++) {
                JSONObject item = tmpArr.getJSONObject(i);
                // Missing fields default to "" for the hash and 0 for the numbers.
                String hashKey = item.optString("hashKey", "");
                OfflineMsgEntry entry = new OfflineMsgEntry(hashKey);
                entry.notReadNum = item.optInt("notReadNum", 0);
                entry.lastReadMsgId = item.optInt("lastReadMsgId", 0);
                entry.clientTime = item.optInt("clientTime", 0);
                entry.serverTime = item.optInt("serverTime", 0);

                JSONArray msgIdArr = item.optJSONArray("msgIdList");
                if (msgIdArr != null) {
                    for (int j = 0; j < msgIdArr.length(); j++) {
                        // getJSONObject throws for an element that is not an object. The catch
                        // below then ends the whole parse: the current record is dropped and
                        // earlier ones are kept.
                        JSONObject msgId = msgIdArr.getJSONObject(j);
                        if (msgId != null) {
                            entry.addMsgId(msgId.optInt("msgId"));
                            Logger2.wtf("debugTest", "OfflineMsgConfirmMgr(initOfflineData) 赛数据: " + hashKey + " , " + j);
                        }
                    }
                }

                this.entries.append(hashKey, entry);
            }
        } catch (JSONException e) {
            Logger2.error("debugTest", "OfflineMsgConfirmMgr(initOfflineData) : offlineDataStr is error");
        }
    }

    @Override
    protected String pack() {
        JSONArray dataArray = new JSONArray();
        // A null list packs as an empty array "[]".
        int total = this.entries == null ? 0 : this.entries.size();
        for (int i = 0; i < total; i++) {
            JSONObject dataItem = new JSONObject();
            OfflineMsgEntry entry = entries.getAt(i);
            try {
                dataItem.put("hashKey", entry.hashKey);
                dataItem.put("notReadNum", entry.notReadNum);
                dataItem.put("lastReadMsgId", entry.lastReadMsgId);
                dataItem.put("clientTime", entry.clientTime);
                dataItem.put("serverTime", entry.serverTime);

                int msgNum = entry.msgIdList.size();
                Logger2.wtf("debugTest", "OfflineMsgConfirmMgr(packOfflineData) : " + msgNum);
                // The msgIdList key is written only when there are ids. load treats a missing key
                // as an empty list, so the round trip matches.
                if (msgNum > 0) {
                    JSONArray msgsArray = new JSONArray();
                    for (int j = 0; j < msgNum; j++) {
                        JSONObject msgData = new JSONObject();
                        msgData.put("msgId", entry.msgIdList.get(j));
                        Logger2.wtf("debugTest", "OfflineMsgConfirmMgr(packOfflineData)pack数据 : " + entry.hashKey + " , " + j);
                        msgsArray.put(j, msgData);
                    }
                    dataItem.put("msgIdList", msgsArray);
                }
                dataArray.put(i, dataItem);
            } catch (JSONException e) {
                Logger2.error("debugTest", "OfflineMsgConfirmMgr(getOfflineData) : jsObj error");
            }
        }
        return dataArray.toString();
    }

    @Override
    public void put(Object... params) {
        int paramLen = params.length;
        // Exactly six values are required, in the order noted below. Indexes 1, 3, 4 and 5 are
        // unboxed as int, so they must be Integer values.
        if (paramLen != 6) {
            // targetHash, msgNum, msgIdList, lastReadMsgId, clientTime, serverTime
            Logger2.error("debugTest", "OfflineMsgConfirmMgr(putOfflineData) : offline data is error");
            return;
        }

        String targetHash = (String) params[0];
        int NotReadNum = (int) params[1];
        Logger2.wtf("debugTest", "OfflineMsgConfirmMgr(putOfflineData) : " + targetHash + " , " + NotReadNum + " , " + Logger2.callerStackTrace());
        // Records with more than 10 unread messages are not stored. For example, 11 is ignored and
        // 10 is kept.
        if (NotReadNum > 10) {
            return;
        }
        OfflineMsgEntry newEntry = new OfflineMsgEntry(targetHash);
        newEntry.notReadNum = NotReadNum;
        // A third value that is not a List leaves the record with no message ids.
        if (params[2] instanceof List) {
            for (Integer msgId :
                    (List<Integer>) params[2]) {
                newEntry.addMsgId(msgId);
            }
        }
        newEntry.lastReadMsgId = (int) params[3];
        newEntry.clientTime = (int) params[4];
        newEntry.serverTime = (int) params[5];

        this.entries.append(targetHash, newEntry);
        // Every successful put is written to storage at once.
        this.save();
    }

    @Override
    public void delete(Object... hashKeys) {
        int paramLen = hashKeys.length;
        // Only a single hash key is accepted; any other count is logged and nothing is removed.
        if (paramLen != 1) {
            Logger2.error("debugTest", "OfflineMsgConfirmMgr(putOfflineData) : offline data is error");
            return;
        }

        String hashKey = (String) hashKeys[0];
        OfflineMsgEntry entry = entries.remove(hashKey);
        // Saves only when a record was actually removed.
        if (entry != null) {
            this.save();
        }
    }

    @Override
    public void mergeIntoNewest(CoService coService) {
        boolean dataChanged = false;
        // Iterates backwards so that removeAt does not shift the records still to be visited.
        for (int i = this.entries.size() - 1; i > -1; i--) {
            OfflineMsgEntry item = this.entries.getAt(i);
            ChatObject chatObject = coService.getObjectManager().getChatByKey(item.hashKey);
            if (this.checkMergeOne(coService, item, chatObject)) {
                this.entries.removeAt(i);
                dataChanged = true;
            }
        }
        if (dataChanged) {
            this.save();
        }
    }

    private boolean checkMergeOne(CoService coService, OfflineMsgEntry entry, ChatObject chatObject) {
        // If the chat's first unread id is past the recorded last-read id, the record is
        // discarded. For example, 120 against a recorded 100 returns true.
        int clientLastReadMid = chatObject.getFirstUnreadMsgId();
        Logger2.wtf("debugTest", "OfflineMsgConfirmMgr(checkMergeOneItem) : " + clientLastReadMid + " , " + entry.lastReadMsgId);
        if (clientLastReadMid > entry.lastReadMsgId) {
            return true;
        }

        int clientUnreadNum = chatObject.getUnreadCount();
        // The recorded unread count is taken off the chat's count. For example, 5 unread now with
        // 3 recorded gives 2, which is passed to restoreUnread along with the first unread id plus
        // 3.
        int resultNum = clientUnreadNum - entry.notReadNum;
        // With a difference of 0, the chat is marked read up to the recorded server time, and
        // processing then continues with a restore of 0.
        if (resultNum == 0) {
            chatObject.markReadUpTo(null, entry.serverTime);
        }

        // A negative difference discards the record.
        if (resultNum < 0) {// 容错
            return true;
        }
        chatObject.restoreUnread(resultNum, clientLastReadMid + entry.notReadNum);
        for (Integer msgId :
                entry.msgIdList) {
            chatObject.removeAtMsgId(msgId, false);
        }
        MsgConfirmProtocol.sendConfirm(coService, entry.hashKey, entry.clientTime, entry.serverTime);
        Logger2.wtf("debugTest", "OfflineMsgConfirmMgr(checkMergeOneItem) : confirm msg to NS: " + entry.hashKey);
        // Returning false keeps the record in the list, even after the confirm has been sent.
        return false;
    }


    private class OfflineMsgEntry {
        String hashKey = null;
        int notReadNum = 0;
        int lastReadMsgId = 0;
        int clientTime = 0;
        int serverTime = 0;
        /**
         * Always a non-empty-capable list after construction, so pack and checkMergeOne can read
         * it without a null check.
         */
        List<Integer> msgIdList = null;

        OfflineMsgEntry(String hashKey) {
            this.hashKey = hashKey;
            this.msgIdList = new ArrayList<>();
        }

        void addMsgId(int msgId) {
            this.msgIdList.add(msgId);
        }

    }
}
