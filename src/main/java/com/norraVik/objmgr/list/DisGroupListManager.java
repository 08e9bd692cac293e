/*
 * Holds the ordered list of group headers shown by a member list adapter and keeps it in step with
 * server messages. A full-list message rebuilds every header from scratch, and a single-group
 * message removes one entry; both notify the adapter only when one is attached through setAdapter.
 * createDisGroup decides whether creating a group may start now, must wait for a permission query,
 * or is refused, and records the waiting case in pendingCreate. onMemberDelete maps a hash key
 * back to a list position.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.group.MemberListAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.serialization.selectMember.CreateDisGroupItem;
import com.norraVik.viewData.HeaderItem;
import com.norraVik.widget.ccenum.BooleanExtended;

public class DisGroupListManager extends BaseViewManager {
    private MemberListAdapter adapter = null;
    /**
     * Maps each header's index to its header and keeps insertion order, so getGroup positions
     * follow the order of the last full-list message.
     */
    private HashList<Integer, HeaderItem> groupList = null;
    private boolean pendingCreate = false;

    public DisGroupListManager() {
        this.groupList = new HashList();
    }

    public void setAdapter(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearAdapter() {
        this.adapter = null;
    }

    public int getGroupCount() {
        return this.groupList.size();
    }

    public HeaderItem getGroup(int groupIndex) {
        return this.groupList.getAt(groupIndex);
    }

    /**
     * Only network state 3 lets creation go on; any other state shows the fail_to_connect_net
     * toast. While the realtime state is still UNDEFINE, the permission is queried with
     * sub-command 9 and pendingCreate is set. TRUE opens member selection directly, and any other
     * value shows the has_not_limit_to_create_disgroup toast.
     */
    public void createDisGroup(BaseActivity activity) {
        if (activity.getMainApp().getNetworkState().getState() == (byte) 3) {
            BooleanExtended ret = activity.getMainApp().getRealtimeState();
            if (ret == BooleanExtended.UNDEFINE) {
                activity.sendMessage(GroupCreateRequest.ofSubCmd((byte) 9));
                setPendingCreate(true);
            } else if (ret == BooleanExtended.TRUE) {
                ActivitySwitcher.openSelectMember(activity, new CreateDisGroupItem());
            } else {
                activity.showToast(activity.getString(R.string.has_not_limit_to_create_disgroup));
            }
        } else {
            activity.showToast(activity.getStringRes(R.string.fail_to_connect_net));
        }
    }

    public boolean isPendingCreate() {
        return this.pendingCreate;
    }

    public void setPendingCreate(boolean pendingCreate) {
        this.pendingCreate = pendingCreate;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.addMessageHandler((byte) 4, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoRequest request = GroupInfoRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    // Sub-command 13 replaces the whole list. A zero or negative group count
                    // leaves it empty, and the adapter is still notified below.
                    case 13:
                        DisGroupListManager.this.groupList.clear();
                        int groupNum = request.getGroupSize();
                        if (groupNum > 0) {
                            for (int i = 0; i < groupNum; i++) {
                                int did = request.getGroupId(i);
                                String disgroupname = request.getGroupName(i);
                                int notify = request.getMsgHintFlag(i);
                                HeaderItem header = new HeaderItem(did);
                                // Groups sent without a name get the disgroup_unname title from
                                // resources instead of an empty one.
                                if (TextUtils.isEmpty(disgroupname)) {
                                    header.setTitle(activity.getStringRes(R.string.disgroup_unname));
                                } else {
                                    header.setTitle(disgroupname);
                                }
                                // The message hint flag is stored in the header's rank field.
                                header.setRank(notify);
                                DisGroupListManager.this.groupList.append(Integer.valueOf(header.getIndex()), header);
                                if (DisGroupListManager.this.adapter != null) {
                                    DisGroupListManager.this.adapter.postUpdate(header.getKey());
                                }
                            }
                        }
                        // the list's size changed: the list view takes the new count
                        if (DisGroupListManager.this.adapter != null) {
                            DisGroupListManager.this.adapter.notifyDataSetChanged();
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        activity.addMessageHandler((byte) 13, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupCreateRequest request = GroupCreateRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    // Sub-command 5 carries a group hash key. The id parsed from it is removed
                    // only if it is listed, and the adapter is notified only when something was
                    // removed.
                    case 5:
                        int groupId = BaseChatObject.parseHashId(request.getHashKey());
                        if (DisGroupListManager.this.groupList.containsKey(Integer.valueOf(groupId))) {
                            DisGroupListManager.this.groupList.remove(Integer.valueOf(groupId));
                            if (DisGroupListManager.this.adapter != null) {
                                DisGroupListManager.this.adapter.notifyDataSetChanged();
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        // The list is cleared, not replaced, so a retained adapter sees an empty list; the adapter
        // reference itself survives reset.
        this.groupList.clear();
        this.pendingCreate = false;
    }

    public int onMemberDelete(String hashKey) {
        // Only keys whose first parsed part is 2 are looked up as a group id in groupList; any
        // other key returns -1.
        int[] ids = BaseChatObject.parseHashKey(hashKey);
        if (ids[0] == 2) {
            return this.groupList.indexOfKeyValue(Integer.valueOf(ids[1]));
        }
        return -1;
    }
}
