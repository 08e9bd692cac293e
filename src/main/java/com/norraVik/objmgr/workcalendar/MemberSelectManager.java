/*
 * Builds the list of selected colleagues for a picker screen and keeps their avatar view objects.
 * requestMemberNotify sends contact subcommand 7 for the given eid. The type 11 handler then
 * rebuilds memberMap from the reply's selected ids, leaving out the current user, and calls
 * checkItem. The type 2 handler copies title, paths and file name into cached entries of item kind
 * 0 and notifies that key through setItemText. memberCache is only ever added to, so an id keeps
 * the same view object across rebuilds.
 */
package com.norraVik.objmgr.workcalendar;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.BaseViewManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.ImageViewData;

import java.util.Hashtable;

/**
 * 选择成员
 */
public class MemberSelectManager extends BaseViewManager {
    /** 通知key: 选择的同事 */
    private final static String SK_SELECT_MEMBER = "notify_select_member";

    /**
     * Holds every avatar object created so far, keyed by hash key, while memberMap holds the
     * subset from the latest reply.
     */
    private Hashtable<String, AvatarViewData> memberCache = null;
    private HashList<String, ImageViewData> memberMap = null; // 这个是用于Notify的

    public MemberSelectManager() {
        memberCache = new Hashtable<>();
        memberMap = new HashList<>();
    }

    /** 返回Notify列表 */
    public HashList<String, ImageViewData> getMemberMap() {
        return memberMap;
    }

    public void requestMemberNotify(BaseActivity activity, int eid) {
        Logger2.wtf("workCalendar~", "SelectMemberForWorkFG,notifyBG Data,uid:" + eid);
        ContactSortPM post = ContactSortPM.createType3(7);
        post.setOption(eid);
        post.setHidden(false);// 不隐藏
        activity.sendMessage(post);
    }

    /**
     * 从缓存池中取出, 没有则新建并放入缓存池
     */
    private AvatarViewData onMemberDelete(String key) {
        // Reusing the cached object keeps details already filled in by the type 2 handler when
        // memberMap is rebuilt.
        AvatarViewData viewData = this.memberCache.get(key);
        if (null == viewData) {
            viewData = new AvatarViewData(key);
            memberCache.put(key, viewData);
        }
        return viewData;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                case 8:
                    // The map is cleared before the null check, so a reply with no ids leaves
                    // memberMap empty and sends no checkItem notification.
                    memberMap.clear();
                    int[] ids = pm.getSelectedIds();
                    if (ids != null) {
                        for (int n : ids) {
                            // 跳过自己
                            if (activity.getMainApp().getEnterpriseData().getIndex() != n) {
                                // Kind 0 keys match the only item kind that the type 2 handler
                                // applies.
                                String key = BaseChatObject.makeHashKey(0, n);
                                AvatarViewData data = onMemberDelete(key);
                                memberMap.append(key, data);
                            }
                        }
                        checkItem(SK_SELECT_MEMBER);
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
                    AvatarViewData data = null;
                    data = memberCache.get(key);

                    // Only cached keys are updated, and other items in the list message are
                    // skipped.
                    if (null == data) {
                        continue;
                    }
                    switch (post.getMeasuredWidth(n)) {
                        case 0:
                            data.setTitle(post.getTitle(n));
                            data.setFilePath(post.getThumbnail(n));
                            data.setThumbPath(post.getAuthor(n));
                            data.setFileName(post.getDescription(n));
                            data.setPaused(true);
                            setItemText(SK_SELECT_MEMBER, key);
                            break;
                    }

                }
            }
        });

    }

}
