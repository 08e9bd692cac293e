/*
 * Configures the picker for a web app that receives people only. Group and friend selection are
 * switched off, and existing members are shown as disabled rather than preselected. The recent and
 * search filters come from the friend filters, and the search filter also gets
 * mCompanyIdForSelect. Both the multi and single confirm paths turn the picks into JSON from
 * toWebSelectJson and reopen the web app with it. Both then close the picker themselves and return
 * false, so the base class does not navigate again.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.serialization.webShowCallback.WebShowSelectMemberWithoutGroup;
import com.norraVik.viewData.EnterpriseMemberViewData;
import com.norraVik.viewData.HierarchyViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.SelectMemberViewData;

import java.util.List;

import org.json.JSONArray;

public class WebSelectMemberWithoutGroupItem extends SelectMemberItemBase
{

    private String mHashKey = null;

    private List<String> mExistMembers;
    private int mEnterpriseId;

    public WebSelectMemberWithoutGroupItem(String hashKey, @Nullable List<String> exist_member_list, int enterpriseId)
    {
        super();
        mHashKey = hashKey;
        this.mExistMembers = exist_member_list;
        this.mEnterpriseId = enterpriseId;
        this.mIsAbleSelectGroup = false;
        this.mIsAbleSelectFriend = false;
    }

    /**
     * The base size and single-select checks come first, then the first item that fails the
     * per-item check ends the loop with false.
     */
    @Override
    public boolean checkDataValid(HashList<String, ImageViewData> selecteds)
    {
        if (super.checkDataValid(selecteds))
        {
            for (ImageViewData item : selecteds.values())
            {
                if (checkDataValid(item) == false)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean checkDataValid(ImageViewData data)
    {
        // The network is checked again for each item, on top of the check in confirm. Types 0 and
        // 99 with an empty digit id are refused with a toast.
        if (mAct.getMainApp().checkNetworkAvailable(true) == false)
        {
            return false;
        }
        switch (data.getType())
        {
            case 0:
            case 99:
                if (TextUtils.isEmpty(((SelectMemberViewData)data).getDigitId()))
                {
                    this.mAct.showToastRes(R.string.data_is_initing);
                    return false;
                }
                break;
            case 1:
                if (((EnterpriseMemberViewData)data).checkEnterpriseNotFrozen(mAct))
                {
                    return false;
                }
                break;
            case 3:
                if (((HierarchyViewData)data).isTargetAllowed(mAct))
                {
                    return false;
                }
                break;
        }

        return true;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG fg)
    {
        super.initSelectMemberFG(fg);
        if (null != this.mExistMembers)
        {
            fg.addDisabledMembers(this.mExistMembers);
        }
    }

    @Override
    protected void initGetMemberFilter()
    {
        super.initGetMemberFilter();
        this.mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        this.mSearchFilter = SearchFilter.getSearchFilterFriend();
        this.mSearchFilter.mIsAcceptUser = this.mIsAbleSelectMySelf;
        this.mSearchFilter.mEnterpriseIdForSearch = this.mCompanyIdForSelect;
    }

    @Override
    public boolean realConfirm(HashList<String, ImageViewData> selecteds)
    {
        JSONArray jsons = new JSONArray();
        for (ImageViewData selected : selecteds.values())
        {
            // Each selected item is cast to SelectMemberViewData, so this relies on the friend
            // filters yielding only that type; the array follows the selection's iteration order.
            jsons.put(((SelectMemberViewData)selected).toWebSelectJson(mEnterpriseId));
        }
        ActivitySwitcher.openWebAppWithCallback(mAct, mEnterpriseId, mHashKey, -1, -1, -1,
            new WebShowSelectMemberWithoutGroup(jsons.toString()));
        mAct.onBackPressed();
        return false;
    }

    @Override
    public boolean realConfirmSingle(ImageViewData selected)
    {
        // Sends a single JSON object rather than an array of one, unlike realConfirm.
        ActivitySwitcher.openWebAppWithCallback(mAct, mEnterpriseId, mHashKey, -1, -1, -1,
                new WebShowSelectMemberWithoutGroup(((SelectMemberViewData) selected).toWebSelectJson(mEnterpriseId).toString()));
        mAct.onBackPressed();
        return false;
    }
}
