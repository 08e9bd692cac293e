/*
 * Tracks the members of one group for a detail screen: memberMap caches one view-data object per
 * member hash key, and memberList holds the displayed order. setMembers rebuilds the order from a
 * list of keys, and a profile message fills in names and pictures for any key it mentions.
 * removeMember drops a member locally, then asks the server to remove them. Adapter refreshes
 * happen directly after local edits and through a queued NotifyAdapterTask after profile messages.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.widget.BaseAdapter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.DisGroupDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.NotifyAdapterTask;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.SettingItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class DisGroupMemberManager extends BaseViewManager {
    private BaseAdapter adapter;
    private DisGroupDetailActivity activity;
    private boolean loaded;
    private ConcurrentObjectList<AvatarViewData> memberList;
    private Hashtable<String, AvatarViewData> memberMap;

    public DisGroupMemberManager() {
        this.memberMap = null;
        this.memberList = null;
        this.adapter = null;
        this.loaded = false;
        this.activity = null;
        this.memberMap = new Hashtable();
        this.memberList = new ConcurrentObjectList();
    }

    public void setActivity(DisGroupDetailActivity act) {
        this.activity = act;
    }

    /**
     * Every lookup sets paused to false, including for entries that already exist, and the profile
     * handler sets it back to true after filling the fields.
     */
    private AvatarViewData getOrCreateMember(String hashKey) {
        AvatarViewData vd = this.memberMap.get(hashKey);
        if (vd == null) {
            vd = new SettingItem(hashKey);
            this.memberMap.put(hashKey, vd);
        }
        vd.setPaused(false);
        return vd;
    }

    /**
     * Order follows the given list. Cached entries are reused, so profile data already received
     * stays attached.
     */
    public void setMembers(ArrayList<String> members) {
        this.memberList.clear();
        int num = members.size();
        for (int i = 0; i < num; i++) {
            this.memberList.add(getOrCreateMember(members.get(i)));
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void removeMemberAt(int index) {
        this.memberList.removeAt(index);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the member for fuid to the end of the list, creating its cache entry if needed, and
     * refreshes the adapter.
     */
    public void onMemberDelete(String fuid) {
        this.memberList.add(getOrCreateMember(fuid));
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public int getMemberCount() {
        return this.memberList.size();
    }

    public AvatarViewData getMember(int index) {
        // Indices at or past the size return null; smaller ones go straight to the list.
        if (index >= this.memberList.size()) {
            return null;
        }
        return this.memberList.get(index);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Keys come out in the current display order.
     */
    public List<String> getMemberIds() {
        List<String> memberIds = new LinkedList();
        for (int i = 0; i < this.memberList.size(); i++) {
            memberIds.add(this.memberList.get(i).getKey());
        }
        return memberIds;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler((byte) 2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Sub-command 3 fills profile fields. Because getOrCreateMember is used, a key not
                // yet cached gets a new entry in memberMap without joining memberList.
                ItemListMessage message = ItemListMessage.fromBundle(msg.getData());
                switch (message.getSubCMD()) {
                    case 3:
                        int num = message.getCount();
                        for (int i = 0; i < num; i++) {
                            SettingItem avd = (SettingItem) DisGroupMemberManager.this.getOrCreateMember(message.getText(i));
                            avd.setDisplayName(message.getTitle(i));
                            avd.setNickname(message.getNickname(i));
                            avd.setThumbPath(message.getThumbnail(i));
                            avd.setAuthor(message.getAuthor(i));
                            avd.setDescription(message.getDescription(i));
                            avd.setPaused(true);
                        }
                        break;
                }
                // The refresh task is queued for every message on this channel, whatever its
                // sub-command, whenever an adapter is set.
                if (DisGroupMemberManager.this.adapter != null) {
                    activity.addTask(new NotifyAdapterTask("DisGroupMemberListFG", DisGroupMemberManager.this.adapter));
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        this.memberMap.clear();
        this.memberList.clear();
        // Both collections are cleared in place and loaded is lowered; the adapter and activity
        // references are kept.
        this.loaded = false;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * The member leaves the list, the cache and the detail view, and the adapter is refreshed.
     * Only then does the sub-command 4 request go out, with the group's hash key and the removed
     * member's key. activity and adapter must already be set, as both are used without null
     * checks.
     */
    public void removeMember(AvatarViewData memberVD) {
        this.memberList.remove(memberVD);
        this.memberMap.remove(memberVD.getKey());
        this.activity.getDetailView().removeMember(memberVD.getKey());
        this.adapter.notifyDataSetChanged();
        GroupCreateRequest request = GroupCreateRequest.ofSubCmd((byte) 4);
        request.setHashKey(this.activity.getHashKey());
        request.setSingleHashKey(memberVD.getKey());
        this.activity.sendMessage(request);
    }
}
