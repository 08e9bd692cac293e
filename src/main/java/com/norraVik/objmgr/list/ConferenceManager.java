/*
 * Keeps the conference list and per-conference details for views, and fetches the list from the
 * backend. requestConferenceList sends sub-command 17 with syncVersion. Handler 14 merges each
 * returned conference into a cached ConfStatusState, sorts the list by descending sort index, and
 * stores the smallest index as the next syncVersion. Handler 2 fills profile fields only on detail
 * items already created through getConferenceDetail. Both handlers signal views through the
 * "notify_conf_list" and "notify_conf_detail" keys.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.objects.ViewCountItem;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.viewData.ConfStatusState;

import java.util.ArrayList;
import java.util.List;

public class ConferenceManager extends BaseViewManager {
    /**
     * Zero means no reply has set a value yet. The next request then seeds it from
     * TimeUtil.getElapsedSeconds().
     */
    private int                                            syncVersion    = 0;
    private ArrayList<String>                              conferenceIds  = null;
    private HashList<Integer, ConfStatusState>             conferenceList;          //<conferenceid, ConfStatusState>
    /**
     * Holds one ConfStatusState per conference id, reused on every list reply, so the entry in
     * conferenceList keeps its identity when it is updated.
     */
    private HashList<Integer, ConfStatusState>             conferenceItemCache   = new HashList<Integer, ConfStatusState>();
    private HashList<Integer, ViewCountItem>               conferenceDetails;       //<conferenceid, ViewCountItem>
    /**
     * Holds detail objects handed out by getConferenceDetail. Only ids present here receive
     * profile updates in handler 2.
     */
    private HashList<Integer, ViewCountItem>               conferenceDetailCache = new HashList<Integer, ViewCountItem>();

    public ConferenceManager() {
        conferenceIds = new ArrayList<String>();
    }

    /**
     * Posts a request for the conference list to the backend.
     */
    public void requestConferenceList(BaseActivity activity) {
        RealTimeVoicePM pm = RealTimeVoicePM.createForSubCmd(17);
        if (syncVersion == 0) {
			syncVersion = com.norraVik.misc.TimeUtil.getElapsedSeconds();
		}
        // The remaining two bytes are request parameters sent as fixed values, 0 and 20.
        pm.setValue24(syncVersion);
        pm.setByte25((byte) 0);
        pm.setByte26((byte) 20);
        activity.sendMessage(pm);
    }

    public HashList<Integer, ConfStatusState> getConferenceList() {
        if (conferenceList == null) {
            conferenceList = new HashList<Integer, ConfStatusState>();
        }
        return conferenceList;
    }

    public HashList<Integer, ViewCountItem> getConferenceDetails() {
        if (conferenceDetails == null) {
            conferenceDetails = new HashList<Integer, ViewCountItem>();
        }
        return conferenceDetails;
    }

    /**
     * Returns the cached item for the id, creating and caching it on first use.
     */
    private ConfStatusState getConferenceItem(int conferenceId) {
        ConfStatusState conferenceItem;
        if (conferenceItemCache.containsKey(conferenceId)) {
            conferenceItem = conferenceItemCache.get(conferenceId);
        }else {
            conferenceItem = new ConfStatusState(conferenceId);
            conferenceItemCache.append(conferenceId, conferenceItem);
        }
        return conferenceItem;
    }

    /**
     * get the cache of conference detail by the given conferenceId,
     * or new one.
     */
    public ViewCountItem getConferenceDetail(int conferenceId) {
        ViewCountItem conferenceDetail;
        if (conferenceDetailCache.containsKey(conferenceId)) {
            conferenceDetail = conferenceDetailCache.get(conferenceId);
        }else {
            conferenceDetail = new ViewCountItem(conferenceId);
            conferenceDetailCache.append(conferenceId, conferenceDetail);
        }
        return conferenceDetail;
    }

    /**
     * Register listener.
     */
    public void registerMessageHandlers(BaseActivity activity) {
        // Handler 14 receives replies to requestConferenceList.
        activity.addMessageHandler(14, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 17:{
                        // Each index i reads the same position from the parallel value arrays,
                        // with getValueAt28 giving the conference id.
                        int count = pm.getCount27();
                        int conferenceId;
                        ConfStatusState conferenceItem;
                        for (int i = 0; i < count; i++) {
                            conferenceId = pm.getValueAt28(i);
                            conferenceItem = getConferenceItem(conferenceId);
                            conferenceItem.setNameColor(pm.getValueAt29(i));
                            conferenceItem.setStatusIndex(pm.getValueAt31(i));
                            conferenceItem.setSortIndex(pm.getValueAt32(i));
                            conferenceItem.setHintRes(pm.getValueAt33(i));
                            conferenceItem.setExtraCount(pm.getValueAt34(i));
                            conferenceItem.setFlags(pm.getValueAt35(i));
                            conferenceItem.setMode(pm.getValueAt37(i));
                            conferenceItem.setCount(pm.getValueAt38(i));
                            getConferenceList().append(conferenceId, conferenceItem);
                        }
                        if (count > 0) {
                            sortConferenceList(conferenceList);
                            // After the descending sort the last item has the smallest sort index.
                            // Example: indexes 30, 10 and 20 sort to 30, 20, 10, so syncVersion
                            // becomes 10. conferenceList is non-null here because count > 0 means
                            // getConferenceList ran in the loop.
                            syncVersion = conferenceList.last().getSortIndex();
                            checkItem("notify_conf_list");
                        }
                    }break;
                }
            }
        });

        // Handler 2 receives item detail updates. Kind 0 gives the conference id through
        // getMeasureHeight.
        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage ilm = ItemListMessage.fromBundle(msg.getData());
                switch (ilm.getSubCMD()) {
                    case 3:
                        int size = ilm.getCount();
                        boolean hasNotify = false;
                        for (int i = 0; i < size; i++) {
                            int flag = ilm.getMeasuredWidth(i);
                            switch (flag) {
                                case 0:
                                    int conferenceId = ilm.getMeasureHeight(i);
                                    // only update the conference in cache.
                                    if (conferenceDetailCache.containsKey(conferenceId)) {
                                        // setPaused(true) marks the detail as filled once these
                                        // fields are set.
                                        ViewCountItem countItem = getConferenceDetail(conferenceId);
                                        countItem.setTitle(ilm.getTitle(i));
                                        countItem.setDisplayName(ilm.getNickname(i));
                                        countItem.setFilePath(ilm.getThumbnail(i));
                                        countItem.setThumbPath(ilm.getAuthor(i));
                                        countItem.setFileName(ilm.getDescription(i));
                                        countItem.setPaused(true);
                                        hasNotify = true;
                                    }
                                    break;
                            }
                        }
                        // Both views redraw once per batch, and only when at least one cached
                        // detail changed.
                        if (size > 0 && hasNotify) {
                            checkItem("notify_conf_list");
                            checkItem("notify_conf_detail");
                        }
                        break;
                }
            }
        });
    }

    private void sortConferenceList(HashList<Integer, ConfStatusState> confList) {
        confList.sortByValue(new ObjectComparator<ConfStatusState>() {
            @Override
            public int compare(ConfStatusState obj1, ConfStatusState obj2) {
                int priority1 = obj1.getSortIndex();
                int priority2 = obj2.getSortIndex();
                // Higher sort index sorts first, and equal indexes compare as 0.
                return priority1 == priority2 ? 0 : priority1 > priority2 ? -1 : 1;
            }
        });
    }

    public List<String> getConferenceIds() {
        if (conferenceIds == null) {
            conferenceIds = new ArrayList<String>();
        }
        return conferenceIds;
    }

    /**
     * Resets the sync version used by the next list request.
     */
    public void resetSyncVersion() {
        syncVersion = 0;
    }

    /**
     * Clears the caches but keeps the list and detail objects already handed to views. The zeroed
     * syncVersion makes the next request seed a new value.
     */
    @Override
    public void reset() {
        super.reset();

        resetSyncVersion();
        conferenceIds.clear();
        conferenceItemCache.clear();
        conferenceDetailCache.clear();
        if (conferenceList != null) {
            conferenceList.clear();
        }
        if (conferenceDetails != null) {
            conferenceDetails.clear();
        }
    }
}
