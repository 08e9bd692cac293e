/*
 * Keeps the list of friend groups shown by the change-group screen. spIds holds each group's hash
 * key and name in order, and rebuildList turns it into spList, reusing RecordListViewData objects
 * from spCache. While rebuilding, it marks rows from the screen's current or pending selection.
 * The handlers from registerHandlers keep spIds in step with group add, remove and full-list
 * replies and with title updates, then refresh the adapter. setActivity must run before anything
 * calls rebuildList, since the rebuild reads the selection from that activity.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChangeFriendSpActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.NotifyAdapterTask;
import com.norraVik.viewData.RecordListViewData;

import java.util.Hashtable;

public class ChangeFriendSpManager extends BaseViewManager {

    /**
     * View data per group hash key; entries survive list rebuilds, so each group keeps the same
     * object and its state.
     */
    private Hashtable<String, RecordListViewData> spCache = null;
    private ConcurrentObjectList<RecordListViewData> spList = null;

    private BaseAdapter adapter = null;

    //所属于页面
    private ChangeFriendSpActivity activity = null;

    /**
     * Ordered map from group hash key (type 100) to group name; spList takes its order and titles
     * from it.
     */
    private HashList<String, String> spIds = null;

    public ChangeFriendSpManager() {
        this.spCache = new Hashtable<>();
        this.spList = new ConcurrentObjectList<>();
        this.spIds = new HashList<>();
    }

    private RecordListViewData getOrCreateSp(String spId) {
        RecordListViewData mentionData = this.spCache.get(spId);
        if (mentionData == null) {
            mentionData = new RecordListViewData(spId);
            this.spCache.put(spId, mentionData);
        }
        // Every lookup clears the paused flag, including the lookups made during rebuildList.
        mentionData.setPaused(false);
        return mentionData;
    }

    public void refreshList() {
        rebuildList();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void rebuildList() {
        // Builds a fresh spList from spIds without notifying the adapter; refreshList adds the
        // notification.
        this.spList.clear();

        int count = this.spIds.size();

        // While a move is pending, the temporary key marks the one expanded row and no row is
        // selectable. Otherwise the saved key marks the one selectable row and no row is expanded.
        boolean isSearch = activity.getChangeFriendSpView().isWaitingMove();
        String seletedKey;
        if (isSearch) {
            seletedKey = activity.getChangeFriendSpView().getTmpHashKey();
        } else {
            seletedKey = activity.getChangeFriendSpView().getHashKey();
        }

        for (int i = 0; i < count; ++i) {
            String key = this.spIds.keyAt(i);
            RecordListViewData viewData = this.getOrCreateSp(key);

            if (isSearch) {
                if (key.equals(seletedKey)) {
                    viewData.setExpanded(true);
                } else {
                    viewData.setExpanded(false);
                }
                viewData.setSelectable(false);
            } else {        //不是搜索
                if (key.equals(seletedKey)) {
                    viewData.setSelectable(true);
                } else {
                    viewData.setSelectable(false);
                }
                viewData.setExpanded(false);
            }

            viewData.setTitle(this.spIds.getAt(i));
            this.spList.add(viewData);
        }
    }

    public RecordListViewData getSpViewData(String spId) {
        return this.spCache.get(spId);
    }

    public int getSpCount() {
        return this.spList.size();
    }

    public RecordListViewData getSpAt(int index) {
        // An index past the end returns null rather than throwing.
        if (index >= spList.size()) {
            return null;
        } else {
            return this.spList.get(index);
        }
    }

    /**
     * @param position 在列表中的位置
     * @Title: getSpIdAt
     */
    public String getSpIdAt(int position) {
        // Reads spIds directly, so the position follows spIds order even before a rebuild.
        if (this.spIds != null && this.spIds.size() > position && position >= 0) {
            return this.spIds.keyAt(position);
        } else {
            return null;
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void putSpId(String key, String value) {
        // Rebuilds the list but does not notify the adapter.
        this.spIds.append(key, value);
        this.rebuildList();
    }


    public void registerHandlers(final BaseActivity baseActivity) {

        baseActivity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemMsg = ItemListMessage.fromBundle(msg.getData());

                int count = itemMsg.getCount();
                for (int i = 0; i < count; i++) {
                    // 100: 好友分组
                    if (itemMsg.getMeasuredWidth(i) == 100) {

                        switch (itemMsg.getSubCMD()) {
                            case 3: {
                                String spId = BaseChatObject.makeHashKey(100, itemMsg.getMeasuredHeight(i));
                                // An unknown group is skipped; later items and the adapter task
                                // still run.
                                if (!spIds.containsKey(spId)) {
                                    continue;
                                }
                                RecordListViewData listViewData = getOrCreateSp(spId);
                                listViewData.setTitle(itemMsg.getTitle(i));
                                listViewData.setPaused(true);
                                // The new title is stored both on the view data and in spIds, so
                                // the next rebuild keeps it.
                                spIds.append(spId, itemMsg.getTitle(i));
                                break;
                            }
                            default:
                                break;
                        }

                    }
                }

                if (adapter != null) {
                    // Notification is queued as a task once per message, after all items are
                    // processed.
                    baseActivity.addTask(new NotifyAdapterTask("ChangeFriendSPListFG", adapter));
                }
            }
        });

        baseActivity.addMessageHandler(3, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                FriendSpData friendSpData = FriendSpData.fromBundle(msg.getData());
                switch (friendSpData.getSubCMD()) {
                    case 0: {
                        // Sub-command 0 adds a group and sub-command 2 removes one, both keyed by
                        // the add id; each then rebuilds spList.
                        spIds.append(BaseChatObject.makeHashKey(100, friendSpData.getAddSpId()), friendSpData.getOneSpName());
                        rebuildList();
                        break;
                    }
                    case 2: {
                        spIds.remove(BaseChatObject.makeHashKey(100, friendSpData.getAddSpId()));
                        rebuildList();
                        break;
                    }
                    case 5: {
                        int count = friendSpData.getSize();
                        // A full list with zero groups is ignored, leaving the old list in place.
                        if (count > 0) {
                            spIds.clear();
                            for (int i = 0; i < count; ++i) {
                                int id = friendSpData.getSpId(i);
                                String spId = BaseChatObject.makeHashKey(100, id);

                                spIds.append(spId, friendSpData.getMemberName(i));
                            }
                            rebuildList();
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (adapter != null) {
                    // The adapter is notified directly after any sub-command, including unhandled
                    // ones.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void reset() {
        // Cached view data and the built list are cleared; spIds keeps its entries.
        super.reset();
        spCache.clear();
        spList.clear();
    }

    public void setActivity(ChangeFriendSpActivity activity) {
        this.activity = activity;
    }
}
