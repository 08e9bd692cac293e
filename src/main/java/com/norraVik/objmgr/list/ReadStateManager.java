package com.norraVik.objmgr.list;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;

import java.util.Hashtable;
import java.util.List;

/**
 * Tracks which members have read one message, identified by session id plus fingerprint. Members
 * are split into unread and read lists, which take their SettingItem objects from itemCache.
 */
public class ReadStateManager extends BaseViewManager
{
    private String sessionId = null;
    private String messageId = null;
    private Hashtable<Integer, SettingItem> itemCache = null;
    private HashList<Integer, SettingItem> unreadItems = null;
    private HashList<Integer, SettingItem> readItems = null;
    private boolean readLoaded = false;
    private boolean unreadLoaded = false;

    public ReadStateManager()
    {
        this.itemCache = new Hashtable<Integer, SettingItem>();
        this.unreadItems = new HashList<Integer, SettingItem>();
        this.readItems = new HashList<Integer, SettingItem>();
    }
    
    public void requestReadState(BaseActivity aAct, String aSessionId, String aFingerprint) {
        // Both keys are required. If either is empty, nothing is stored or sent.
        if (TextUtils.isEmpty(aSessionId) || TextUtils.isEmpty(aFingerprint)) {
            Logger2.error("errorPoint", "MsgReadStateListFG, checkMsgReadState, empty data, " + aSessionId + ", " + aFingerprint);
            return;
        } 
        
        // Switching session drops the cache and both lists. A new fingerprint in the same session
        // keeps the cache, so member details already filled in are reused.
        if (!aSessionId.equals(this.sessionId)) {
            reset();
        }
        
        // Set after reset, which clears both fields. The reply handler compares against these, so
        // replies to an earlier request are dropped.
        this.sessionId = aSessionId;
        this.messageId = aFingerprint;
        
        ProcessMsgPacket msg = ProcessMsgPacket.ofSubCmd(56);
        msg.setHashkey(aSessionId);
        msg.setFingerprint(aFingerprint);
        aAct.sendMessage(msg);
    }
    
    /**
     * False before any request and after reset, because both keys are then null.
     */
    public boolean matchesRequest(String aSessionId, String aFingerprint) {
        return !TextUtils.isEmpty(this.sessionId) && !TextUtils.isEmpty(this.messageId) 
                && this.sessionId.equals(aSessionId) && this.messageId.equals(aFingerprint);
    }
    
    public void refreshReadState(BaseActivity aActivity) {
        // Resends with the stored keys. After reset these are null, so requestReadState only logs
        // and returns.
        requestReadState(aActivity, this.sessionId, this.messageId);
    }
    
    /**
     * Maps a view id to its list; any other id gives null.
     */
    public HashList<Integer, SettingItem> onMemberDelete(String aViewId) {
        if ("read".equals(aViewId)) {
            return this.readItems;
        }
        if ("unread".equals(aViewId)) {
            return this.unreadItems;
        }
        return null;
    }
    
    /**
     * One SettingItem per member id, shared by both lists and kept until reset, so detail updates
     * reach whichever list holds the member.
     */
    private SettingItem getOrCreateItem(int id) {
        SettingItem item = this.itemCache.get(id);
        if (item == null) {
            item = new SettingItem(id);
            this.itemCache.put(id, item);
        }
        return item;
    }
    
    // drops the current user's own id from the list
    private void removeSelf(MainApp mainApp, List<Integer> aList) {
        if (mainApp == null) {
            return;
        }
        if (aList == null || aList.size() == 0) {
            return;
        }

        UserViewData enterpriseData = mainApp.getEnterpriseData();
        if (enterpriseData != null) {
            // Integer.valueOf makes List.remove remove by value. With a plain int it would remove
            // the element at that index.
            aList.remove(Integer.valueOf(enterpriseData.getIndex()));
        }
    }
    
    /**
     * Both lists are rebuilt in full before any view is notified, so "all" sees the two lists from
     * the same reply. Neither argument may be null.
     */
    private void applyReadState(List<Integer> unreadIds, List<Integer> readIds) {
        {
            this.unreadItems.clear();
            for (Integer key : unreadIds) {
                SettingItem item = getOrCreateItem(key);
                this.unreadItems.append(key, item);
            }
            this.unreadLoaded = true;
        }

        {
            this.readItems.clear();
            for (Integer key : readIds) {
                SettingItem item = getOrCreateItem(key);
                this.readItems.append(key, item);
            }
            this.readLoaded = true;
        }

        checkItem("unread");
        checkItem("read");
        checkItem("all");
    }
    
    /**
     * Only "read" and "unread" can give true; any other view id gives false. With checkList false,
     * only the loaded flag is consulted.
     */
    public boolean hasLoaded(String viewID, boolean checkList) {
        HashList list = null;
        if ("read".equals(viewID)) {
            if (!this.readLoaded) {
                return false;
            }
            if (!checkList) {
                return true;
            }
            list = this.readItems;
        } else if ("unread".equals(viewID)) {
            if (!this.unreadLoaded) {
                return false;
            }
            if (!checkList) {
                return true;
            }
            list = this.unreadItems;
        }
        return (list != null);
    }
    
    @Override
    public void reset() {
        // The cleared lists are announced to the unread and read views before the request keys are
        // dropped.
        super.reset();
        this.itemCache.clear();
        this.unreadItems.clear();
        this.readItems.clear();
        this.readLoaded = false;
        this.unreadLoaded = false;
        checkItem("unread");
        checkItem("read");
        this.sessionId = null;
        this.messageId = null;
    }
    
    public void registerListeners(BaseActivity aAct)
    {
        final MainApp mainApp = aAct.getMainApp();
        
        aAct.addMessageHandler(7, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message aMsg)
            {
                Bundle bundle = aMsg.getData();
                ProcessMsgPacket msg = ProcessMsgPacket.fromBundle(bundle);

                switch (msg.getSubCMD())
                {
                    case 56:
                    {
                        String sessionId = msg.getHashkey();
                        String messageId = msg.getFingerprint();
                        boolean isSuccess = msg.getResult();
                        // Replies that do not match the last request are ignored, so a late reply
                        // for an earlier message cannot overwrite the lists.
                        if (!sessionId.equals(ReadStateManager.this.sessionId)
                                || !messageId.equals(ReadStateManager.this.messageId)) {
                            return;
                        }
                        // On failure the previous lists and loaded flags stay as they were.
                        if (!isSuccess) {
                            return;
                        }
                        
                        List<Integer> unreadIds = msg.getUnreadIds();
                        List<Integer> readIds = msg.getReadIds();
                        
                        // The current user is taken out of both lists before they are stored.
                        removeSelf(mainApp, unreadIds);
                        removeSelf(mainApp, readIds);
                        applyReadState(unreadIds, readIds);
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        });

        aAct.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message aMsg)
            {
                Bundle bundle = aMsg.getData();
                ItemListMessage msg = ItemListMessage.fromBundle(bundle);

                switch (msg.getSubCMD())
                {
                    case 3:
                    {
                        int size = msg.getCount();
                        boolean isChange = false;
                        for (int i = 0; i < size; i++)
                        {
                            // Entries with a nonzero width value are skipped. For the rest, the
                            // height value is the member id.
                            if (msg.getMeasuredWidth(i) != 0) {
                                continue;
                            }

                            int objectId = msg.getMeasureHeight(i);
                            // Only members already placed by a read-state reply are updated; any
                            // other id is ignored.
                            if (!ReadStateManager.this.itemCache.containsKey(objectId)) {
                                continue;
                            }
                            
                            SettingItem item = ReadStateManager.this.itemCache.get(objectId);
                            boolean titleChanged = false;
                            
                            item.setThumbPath(msg.getThumbnail(i));
                            item.setAuthor(msg.getSignature(i));
                            item.setDescription(msg.getDescription(i));
                            
                            // Checked before setTitle overwrites the old title. An empty old title
                            // always counts as changed.
                            if (TextUtils.isEmpty(item.getTitle()) || !item.getTitle().equals(msg.getTitle(i))) {
                                titleChanged = true;
                            }
                            item.setTitle(msg.getTitle(i));
                            item.setNickname(msg.getNickname(i));
                            
                            if (ReadStateManager.this.unreadItems.containsKey(objectId)) {
                                isChange = isChange || titleChanged;
                                hasLoaded("unread", ReadStateManager.this.unreadItems.containsKey(objectId));
                            }
                            if (ReadStateManager.this.readItems.containsKey(objectId)) {
                                isChange = isChange || titleChanged;
                                hasLoaded("read", ReadStateManager.this.readItems.containsKey(objectId));
                            }
                        }

                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        });
    }
}
