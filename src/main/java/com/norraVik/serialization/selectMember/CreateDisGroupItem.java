/*
 * Picks members for a new discussion group and creates it on the server. The constructors seed the
 * members that start selected and set the selection cap. `checkDataValid` rejects fewer than
 * `MIN_SELECT_SIZE` picks. `realConfirm` sends one creation request per pending reply. The handler
 * for message 13 waits for the sub-command 7 reply, then opens the new chat and closes the picker.
 */
package com.norraVik.serialization.selectMember;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.viewData.ImageViewData;

import java.util.LinkedList;
import java.util.List;

public class CreateDisGroupItem extends SelectMemberItemBase {

    /**
     * Counts selected people only; with the user added, two picks make three members.
     */
    private static final int MIN_SELECT_SIZE = 2;

    private List<String> mSelectedMembers;

    /**
     * Set when a create request is sent and cleared only when the sub-command 7 reply arrives. Any
     * confirm in between sends nothing.
     */
    private boolean mWaitForReply = false;

    public CreateDisGroupItem(String selectedMemberHashKey) {

        // A null or empty key leaves `mSelectedMembers` null, so no member starts selected.
        if (!TextUtils.isEmpty(selectedMemberHashKey)) {
            mSelectedMembers = new LinkedList<>();
            mSelectedMembers.add(selectedMemberHashKey);
        }

        mMaxSelectSize = 49;

        mIsAbleSelectGroup = false;
    }

    public CreateDisGroupItem(@Nullable List<String> selectedMembers) {

        mSelectedMembers = selectedMembers;

        mMaxSelectSize = 49;

        mIsAbleSelectGroup = false;
    }

    public CreateDisGroupItem() {
        // Delegates with an empty list, so the picker starts with nothing selected.
        this(new LinkedList<String>());
    }


    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG memberFG) {
        super.initSelectMemberFG(memberFG);
        // Set after the base initialisation. The toast text is read through `mAct`, and `memberFG`
        // is passed into the base first.
        mMaxCountToast = mAct.getStringRes(R.string.create_group_members_greater_than_max);
        memberFG.addSelectedMembers(mSelectedMembers);
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean checkDataValid(HashList<String, ImageViewData> selectedList) {
        super.checkDataValid(selectedList);

        // Example: one pick gives a size of 1, which is below 2, so the code shows a toast and
        // returns false.
        if (selectedList.size() < MIN_SELECT_SIZE) {
            // 必须有至少2个选人对象 至少 3 个人才能创建群聊。
            mAct.showToastRes(R.string.metion_member_not_enough);

            return false;
        }

        return true;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selectedList) {
        if (!mWaitForReply) {
            GroupCreateRequest pm = GroupCreateRequest.ofSubCmd(7);

            int size = selectedList.size();
            pm.setMemberNum(size);
            for (int i = 0; i < size; i++) {
                // Each selected hash key is reduced to its numeric id before it is put into the
                // request.
                pm.setMemberUid(i, BaseChatObject.parseHashId(selectedList.keyAt(i)));
            }

            mAct.sendMessage(pm);
            mWaitForReply = true;
        }

        // Returns false on every call. The screen is left by the reply handler, not by the
        // confirm.
        return false;
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        activity.addMessageHandler(13, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                GroupCreateRequest pm = GroupCreateRequest.fromBundle(data);

                switch (pm.getSubCMD()) {
                    case 7:
                        // Clearing the flag here allows a new request if the picker is used again.
                        mWaitForReply = false;
                        String hashKey = pm.getHashKey();
                        String groupName = pm.getName();
                        ActivitySwitcher.switchToChat(mAct, hashKey, groupName);
                        // Finishes the activity whose class name matches this one, then also calls
                        // back-press on the activity that received the reply. This leaves the
                        // newly opened chat on top.
                        mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());
                        activity.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
