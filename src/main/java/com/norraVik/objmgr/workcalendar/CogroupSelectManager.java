/*
 * Builds the list of cogroups shown for the enterprise in selectedId and keeps their view objects.
 * requestRefresh sends group-info subcommand 18. The type 4 handler then rebuilds cogroupMap from
 * the reply, reusing the cached ImageViewData for each key, and calls checkItem. The type 2
 * handler fills titles into cached entries whose item kind is 3 and notifies that key through
 * setItemText. cogroupCache is only ever added to, so a key keeps the same view object across
 * refreshes.
 */
package com.norraVik.objmgr.workcalendar;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.SelectCogroupForWorkActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;

import java.util.Hashtable;

/**
 * 选择同事组
 */
public class CogroupSelectManager extends BaseViewManager {
    /** 通知key: 选择的同事组 */
    private final static String SK_SELECT_COGROUP = "notify_select_cogroup";

    /**
     * Holds every view object created so far, keyed by hash key, while cogroupMap holds only the
     * subset from the latest reply.
     */
    private Hashtable<String, ImageViewData> cogroupCache = null;
    private HashList<String, ImageViewData> cogroupMap = null; // 这个是用于Notify的
    /**
     * Set this before calling requestRefresh: it starts at -1, and replies for any other
     * enterprise id are ignored.
     */
    private int selectedId = -1;

    public CogroupSelectManager() {
        cogroupCache = new Hashtable<>();
        cogroupMap = new HashList<>();
    }

    /** 返回Notify列表 */
    public HashList<String, ImageViewData> getCogroupMap() {
        return cogroupMap;
    }

    public void requestRefresh(SelectCogroupForWorkActivity activity) {
        GroupInfoRequest task = GroupInfoRequest.ofSubCmd(18); // 刷新数据
        task.setEnterpriseIdOf(0, selectedId);
        activity.sendMessage(task);
    }

    /**
     * 从缓存池中取出, 没有则新建并放入缓存池
     */
    private ImageViewData onMemberDelete(String key) {
        // Reusing the cached object keeps titles already filled in by the type 2 handler when the
        // list is rebuilt.
        ImageViewData viewData = this.cogroupCache.get(key);
        if (null == viewData) {
            viewData = new ImageViewData(key);
            cogroupCache.put(key, viewData);
        }
        return viewData;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler(4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoRequest pm = GroupInfoRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 18:
                        if (selectedId == pm.getEnterpriseIdOf(0)) {
                            // The list is emptied and rebuilt, so it follows the order and
                            // membership of the reply exactly.
                            cogroupMap.clear();
                            int size = pm.getCogroupSize();
                            Logger2.wtf("workCalendar~", "SelectCogroupForWorkFG, SUB_REFRESH_ONE_CODE, size:" + size);
                            for (int n = 0; n < size; n++) {
                                // Keys are built with kind 3, the same kind the type 2 handler
                                // applies.
                                String key = BaseChatObject.makeHashKey(3, pm.getGroupId(n));
                                ImageViewData data = onMemberDelete(key);
                                cogroupMap.append(key, data);
                            }
                            checkItem(SK_SELECT_COGROUP);
                        }
                        break;
                }
            }
        });

        activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage post = ItemListMessage.fromBundle(msg.getData());
                int size = post.getCount();
                for (int n = 0; n < size; n++) {
                    String key = post.getText(n);
                    // 给缓存赋值
                    ImageViewData data = null;
                    // Only keys that are already cached are updated, and items for any other key
                    // are skipped.
                    data = cogroupCache.get(key);

                    if (null == data) {
                        continue;
                    }
                    // The item kind arrives through getMeasuredWidth here, and only kind 3 entries
                    // are applied.
                    switch (post.getMeasuredWidth(n)) {
                        case 3:
                            data.setTitle(post.getTitle(n));
                            data.setPaused(true);
                            setItemText(SK_SELECT_COGROUP, key);
                            break;
                    }

                }
            }
        });
    }

}
