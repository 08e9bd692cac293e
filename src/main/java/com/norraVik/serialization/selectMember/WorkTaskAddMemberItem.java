/*
 * Configures the picker for adding people to a work task, with existing members shown as disabled.
 * On confirm, the current repeat-remind data is cleared. deselect is then called with the parsed
 * hash id of every disabled key and every newly picked key. When mCreatingWorkTask is false, the
 * updated data is also sent as a chat command.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RepeatRemindData;

import java.util.List;

public class WorkTaskAddMemberItem extends SelectMemberItemBase
{

    private transient SelectMemberFG mSelectMemberFG;
    private boolean mCreatingWorkTask = true;
    private List<String> mExistMembers;

    public WorkTaskAddMemberItem(int companyIdForSelect, boolean creatingWorkTask, @Nullable List<String> exist_member_list)
    {
        super();
        this.mCompanyIdForSelect = companyIdForSelect;
        this.mCreatingWorkTask = creatingWorkTask;
        this.mExistMembers = exist_member_list;
        // The cap shrinks by the number of existing members: with 3 already present, at most 99997
        // can be picked.
        this.mMaxSelectSize = 100000 - (null == exist_member_list? 0 : exist_member_list.size());
        this.mIsAbleSelectGroup = false;
        this.mIsAbleSelectMySelf = true;
        this.mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg)
    {
        super.initSelectMemberFG(fg);
        this.mSelectMemberFG = fg;
        fg.addDisabledMembers(mExistMembers);
    }

    /**
     * Does not call super, so mDisGroupFilter stays null and getMemberFilter(6) returns null for
     * this item.
     */
    @Override
    protected void initGetMemberFilter()
    {
        this.mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        this.mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selecteds)
    {
        RepeatRemindData repeatRemindData = this.mAct.getMainApp().getMemberMgr().getCurrentRemindData();
        repeatRemindData.clearSelected();
        HashList<String, ImageViewData> disabledMembers = mSelectMemberFG.getDisabledMembers();

        // Disabled keys are applied before the new picks, and both go through
        // BaseChatObject.parseHashId on the stored key.
        for (int i = 0; i < disabledMembers.size(); ++i)
        {
            repeatRemindData.deselect(BaseChatObject.parseHashId(disabledMembers.keyAt(i)));
        }
        for (int i = 0; i < selecteds.size(); ++i)
        {
            repeatRemindData.deselect(BaseChatObject.parseHashId(selecteds.keyAt(i)));
        }

        if (false == mCreatingWorkTask)
        {
            ChatCommand chatCommand = ChatCommand.newCmd7FromChat(repeatRemindData);
            this.mAct.sendMessage(chatCommand);
        }

        return true;
    }
}
