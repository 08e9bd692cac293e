/*
 * Holds the settings of one member-picker session. Subclasses set flags and limits in their
 * constructors, and the picker reads them through the getters. confirm and confirmSingle run a
 * network check, validation and the subclass's realConfirm before leaving the screen. The activity
 * and the search filters are transient, so after the object is restored registerActivity must run
 * first, then initSelectMemberFG, before confirm, search or getMemberFilter can use them.
 */
package com.norraVik.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.ImageViewData;

import java.io.Serializable;

public abstract class SelectMemberItemBase implements Serializable
{

    protected transient BaseActivity mAct;

    private transient SearchFilter mDisGroupFilter;
    protected transient SearchFilter mRecentFilter;
    protected transient SearchFilter mSearchFilter;

    public int mMaxSelectSize = Integer.MAX_VALUE;
    public int mCompanyIdForSelect = -1;
    public String mMaxCountToast = null;
    @StringRes int mUnableSelectedStringRes = R.string.prefix_selected_items_hint;

    protected String mTitle = null;
    @StringRes protected int mTitleRes = R.string.select_contacts;

    public boolean mIsAbleSelectFullCoGroup = false;
    public boolean mIsAbleSelectGroup = true;
    public boolean mIsAbleSelectCompanyContact = true;
    public boolean mIsAbleSelectFriend = true;

    public boolean mIsAbleSelectDisGroup = true;
    public boolean mIsAbleSelectNorGroup = true;
    public boolean mIsAbleSelectCoGroup = true;
    protected boolean mIsAbleConfirmNone = false; // 不需要至少选择一项

    public boolean mIsSingleSelect = false;
    public boolean mIsAbleSelectMySelf = false;

    /** 确认前是否检测网络连接 */
    protected boolean isNeedCheckNetWork = true;

    /**
     * Stops at the first failure: no network while isNeedCheckNetWork is set, a failed
     * checkDataValid, or a realConfirm returning false. Only a true result reaches
     * switchToNextActivity, so subclasses that navigate themselves return false to skip it.
     */
    public void confirm(@NonNull HashList<String, ImageViewData> selecteds)
    {
        if (isNeedCheckNetWork && (mAct.getMainApp().checkNetworkAvailable(true)) == false)
        {
            return;
        }
        if (checkDataValid(selecteds))
        {
            if (realConfirm(selecteds))
            {
                switchToNextActivity();
            }
        }
    }

    protected abstract boolean realConfirm(HashList<String, ImageViewData> selectedItems);

    public void confirmSingle(ImageViewData selected)
    {
        if (isNeedCheckNetWork && (mAct.getMainApp().checkNetworkAvailable(true)) == false)
        {
            return;
        }
        if (checkDataValid(selected))
        {
            if (realConfirmSingle(selected))
            {
                switchToNextActivity();
            }
        }
    }

    /**
     * Accepts the single pick with no extra work, so confirmSingle simply returns to the previous
     * activity unless a subclass overrides this.
     */
    protected boolean realConfirmSingle(ImageViewData selected)
    {
        return true;
    }

    protected void switchToNextActivity()
    {
        this.mAct.switchToLastActivity();
    }

    protected void registerBackgroundMsgHandler(BaseActivity activity)
    {
    }

    /**
     * Reads a string through mAct, so registerActivity has to be called first; subclasses call
     * this before adding their own preselected or disabled members.
     */
    public void initSelectMemberFG(@NonNull SelectMemberFG fg)
    {
        mMaxCountToast = mAct.getStringRes(R.string.greater_than_max_size);
        initGetMemberFilter();
    }

    protected void initGetMemberFilter()
    {
        mRecentFilter = SearchFilter.getFilterGetAllRecent();
        mDisGroupFilter = SearchFilter.getFilterGetAllDisGroup();
    }

    /**
     * Being final, it guarantees mAct is set before the registerBackgroundMsgHandler hook runs.
     */
    public final void registerActivity(BaseActivity activity)
    {
        mAct = activity;
        registerBackgroundMsgHandler(activity);
    }

    /**
     * Rejects an oversize selection with the max-count toast; otherwise multi-select accepts any
     * count and single-select accepts exactly one. Example: a cap of 5 with 6 items shows the
     * toast, and single-select with 0 or 2 items returns false silently. An empty multi-select
     * passes here, because mIsAbleConfirmNone is not consulted.
     */
    boolean checkDataValid(HashList<String, ImageViewData> selecteds)
    {
        if (selecteds.size() > mMaxSelectSize)
        {
            mAct.showToast(mMaxCountToast);
            return false;
        }
        else if (!mIsSingleSelect || selecteds.size() == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean checkDataValid(ImageViewData data)
    {
        return true;
    }

    /**
     * Does nothing until initGetMemberFilter has set mSearchFilter; the search itself is sent as a
     * message through the activity.
     */
    public void search(String searchString)
    {
        if (null != mSearchFilter)
        {
            SearchRequest searchRequest = SearchRequest.createSearch(mSearchFilter, searchString);
            mAct.sendMessage(searchRequest);
        }
    }

    public void onBackActivity()
    {
        mAct.switchToLastActivity();
    }

    /**
     * A non-empty mTitle wins; otherwise mTitleRes is resolved, and with no activity registered
     * the empty or null mTitle is returned as is.
     */
    public String getSelectMemberTitle()
    {
        if (TextUtils.isEmpty(mTitle))
        {
            return mAct != null ? mAct.getStringRes(mTitleRes) : mTitle;
        }
        return mTitle;
    }

    public boolean isSingleSelect()
    {
        return mIsSingleSelect;
    }

    public boolean isAbleSelectMyself()
    {
        return mIsAbleSelectMySelf;
    }

    public int getMaxSelectSize()
    {
        return mMaxSelectSize;
    }

    public int getCompanyIdForSelect()
    {
        return mCompanyIdForSelect;
    }

    @StringRes
    public int getUnableSelectedStringRes()
    {
        return mUnableSelectedStringRes;
    }

    public boolean isAbleSelectFullGroup()
    {
        return mIsAbleSelectFullCoGroup;
    }

    public boolean isAbleSelectGroup()
    {
        return mIsAbleSelectGroup;
    }

    public boolean isAbleSelectFriend()
    {
        return mIsAbleSelectFriend;
    }

    public boolean isAbleSelectDisGroup()
    {
        return mIsAbleSelectDisGroup;
    }

    public boolean isAbleSelectNorGroup()
    {
        return mIsAbleSelectNorGroup;
    }

    public boolean isAbleSelectCoGroup()
    {
        return mIsAbleSelectCoGroup;
    }

    public boolean isAbleConfirmNone()
    {
        return mIsAbleConfirmNone;
    }

    public boolean isAbleSelectCompanyContact()
    {
        return mIsAbleSelectCompanyContact;
    }

    /**
     * Type 1 gives the recent filter and type 6 the discussion-group filter; any other type, or a
     * filter not yet built, gives null.
     */
    public SearchFilter getMemberFilter(int type)
    {
        switch (type)
        {
            case 1:
                return mRecentFilter;
            case 6:
                return mDisGroupFilter;
            default:
                return null;
        }
    }
}
