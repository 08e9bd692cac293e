/*
 * Configures the member picker for choosing the people attached to one reminder. The constructor
 * fixes the reminder id and the keys to preselect. initSelectMemberFG pushes those keys into the
 * picker. On confirm, realConfirm writes the chosen keys back onto the reminder item as its
 * hotkeys. Per-item checks reject enterprise members and hierarchy entries according to their own
 * status checks, and the recent and search filters are narrowed after the base class builds them.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.viewData.EnterpriseMemberViewData;
import com.norraVik.viewData.HierarchyViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RemindItemData;

import java.util.List;

public class RemindSelectItem extends SelectMemberItemBase
{

    private int mRemindId;

    private List<String> mSelectedHashKeys;

    public RemindSelectItem(int remindId, List<String> selectedHashKeys)
    {
        super();
        mTitleRes = R.string.select_reminder;
        mRemindId = remindId;
        mSelectedHashKeys = selectedHashKeys;
        // Discussion groups cannot be picked, and an empty selection may be confirmed, in which
        // case realConfirm stores an empty hotkey list.
        mIsAbleSelectDisGroup = false;
        mIsAbleConfirmNone = true;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg)
    {
        super.initSelectMemberFG(fg);
        fg.addSelectedMembers(this.mSelectedHashKeys);
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selecteds)
    {
        ConcurrentObjectList<String> reminderHotKeyList = new ConcurrentObjectList<>();
        // Walks the selection from last to first, so the hotkey list comes out reversed: keys a,
        // b, c are stored as c, b, a.
        for (int i = selecteds.size() - 1; i >= 0; i--)
        {
            reminderHotKeyList.add(selecteds.keyAt(i));
        }
        // When no item has this id the selection is dropped, yet true is still returned, so the
        // base confirm still switches back to the previous activity.
        RemindItemData remindItemData = this.mAct.getMainApp().getItemManager().getItemById(mRemindId);

        if (null != remindItemData)
        {
            remindItemData.setHotkeys(reminderHotKeyList);
        }
        return true;
    }

    @Override
    public boolean checkDataValid(ImageViewData data)
    {
        boolean result = true;
        switch (data.getType())
        {
            case 1:
                EnterpriseMemberViewData enterpriseMemberViewData = (EnterpriseMemberViewData)data;
                // Short-circuit or: the enterprise check runs only when the group check returns
                // false, and a true from either rejects the item; types other than 1 and 3 always
                // pass.
                if (enterpriseMemberViewData.checkNorGroupNotFrozen(this.mAct)
                    || enterpriseMemberViewData.checkEnterpriseNotFrozen(this.mAct))
                {
                    return false;
                }
                break;
            case 3:
                HierarchyViewData hierarchyViewData = (HierarchyViewData)data;
                if (hierarchyViewData.notifyIfFrozen(this.mAct) || hierarchyViewData.isTargetAllowed(this.mAct))
                {
                    return false;
                }
                break;
        }
        return result;
    }

    @Override
    protected void initGetMemberFilter()
    {
        super.initGetMemberFilter();
        this.mRecentFilter.mIsAcceptDisGroup = false;
        this.mRecentFilter.mIsAcceptMyDevice = false;
        this.mSearchFilter = SearchFilter.getSearchFilterRemind();
    }
}
