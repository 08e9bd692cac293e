/*
 * Adds members to a normal group. When the fragment is set up, it asks the server for the group's
 * current members. A handler for message 11, sub-command 8, reads the reply. It disables those
 * members, lowers the selection cap by the reply's id count, and refreshes the confirm state.
 * Confirm sends one request with the group id and the selected hash keys, and returns true.
 */
package com.norraVik.serialization.selectMember;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;

import java.util.LinkedList;
import java.util.List;

public class NormalGroupAddMemberItem extends SelectMemberItemBase {
    private String mNormalGroupHashKey;
    /**
     * Marked transient, so it is not kept through Java serialization. It must be set again by
     * `initSelectMemberFG` before any reply arrives, or the handler has no fragment to update.
     */
    private transient SelectMemberFG mSelectMemberFG;

    public NormalGroupAddMemberItem(String groupHashKey) {
        mTitleRes = R.string.group_manager_add_member;

        mNormalGroupHashKey = groupHashKey;

        mMaxSelectSize = 100000;
        mIsAbleSelectGroup = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);

        mSelectMemberFG = memberFG;

        // The fragment is stored before the request is sent, so the reply handler can always reach
        // it.
        ContactSortPM pm = ContactSortPM.createType1(7);
        pm.setOption(BaseChatObject.parseHashId(mNormalGroupHashKey));
        pm.setHidden(false);
        mAct.sendMessage(pm);
    }

    @Override
    protected void initGetMemberFilter() {
        // Runs the base filter setup first, then replaces the filters and sets the limit toast.
        // That toast is read through `mAct`, which must already be set.
        super.initGetMemberFilter();

        mMaxCountToast = mAct.getStringRes(R.string.create_norgroup_members_greater_than_max);
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        GroupApplyPM pm = GroupApplyPM.ofSubCmd(5);
        pm.setId(BaseChatObject.parseHashId(mNormalGroupHashKey));

        int size = selectedList.size();
        pm.setAddAlreadyGroupSize(size);
        for (int i = 0; i < size; i++) {
            pm.setAddAlreadyGroupHashKey(i, selectedList.keyAt(i));
        }

        mAct.sendMessage(pm);

        // 可以返回安卓返回
        return true;
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        activity.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                ContactSortPM pm = ContactSortPM.fromBundle(data);
                switch (pm.getSubCMD()) {
                    case 8:
                        int groupId = pm.getOption();
                        // Replies for other groups, or a reply arriving when no group key is set,
                        // are skipped.
                        if (!TextUtils.isEmpty(mNormalGroupHashKey) && BaseChatObject.parseHashId(mNormalGroupHashKey) == groupId) {
                            int[] selectedIds = pm.getSelectedIds();
                            if (selectedIds != null) {
                                // Stays -1 when there is no enterprise data, so no id is skipped
                                // as the user.
                                int selfUid = -1;
                                UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                                if (userViewData != null) {
                                    selfUid = userViewData.getIndex();
                                }

                                List<String> normalGroupMemberIds = new LinkedList<>();
                                for (int uid : selectedIds) {
                                    if (uid == selfUid) {
                                        continue;
                                    }

                                    // Keys are rebuilt with type 0 so they match the fragment's
                                    // keys for individual members.
                                    normalGroupMemberIds.add(BaseChatObject.makeHashKey(0, uid));
                                }

                                // 设置普通群里已有的人不能编辑
                                mSelectMemberFG.addDisabledMembers(normalGroupMemberIds);
                                // 减少选择人数
                                mMaxSelectSize -= selectedIds.length;
                                // 重新刷新确认按钮
                                mSelectMemberFG.refreshGroupState();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
