/*
 * Base class for the member-picking screens; each subclass sets limits, flags, filters and what
 * confirming does. registerActivity must run first, because it sets mAct, which confirm, search,
 * onBackActivity and initSelectMemberFG use, and it attaches the subclass's message handlers.
 * initSelectMemberFG then sets the default over-limit text and builds the filters. confirm and
 * confirmSingle check the network, validate, run the subclass action, and finish with result 0
 * only when both steps return true. The activity and filters are transient, so they must be
 * rebuilt after the object is restored.
 */
package com.norraVik.objects.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.PmSearchRequest;
import com.norraVik.viewData.MemberItem;

import java.io.Serializable;

public abstract class SelectMemberItemBase implements Serializable
{

	/**
	 * Transient, so this field is null after deserialization until registerActivity sets it again.
	 */
	public transient BaseActivity mAct;
	/**
	 * Integer.MAX_VALUE leaves the selection uncapped until a subclass lowers it.
	 */
	public int mMaxSelectSize = Integer.MAX_VALUE;
	public int mCompanyIdForSelect = -1;
	public String mMaxCountToast = null;
	@StringRes
	int mUnableSelectedStringRes = R.string.prefix_selected_items_hint;

	// 标题
	protected String mTitle = null;
	@StringRes
	protected int mTitleRes = R.string.select_contacts;
	public boolean mIsAbleSelectFullCoGroup = false;
	public boolean mIsAbleSelectGroup = true;
	public boolean mIsAbleSelectCompanyContact = true;
	public boolean mIsAbleSelectFriend = true;
	public boolean mIsAbleSelectDisGroup = true;
	public boolean mIsAbleSelectNorGroup = true;
	public boolean mIsAbleSelectCoGroup = true;
	protected boolean mIsAbleConfirmNone = false;
	public boolean mIsSingleSelect = false;
	public boolean mIsAbleSelectMySelf = false; // 是否能选中自己

	transient protected SearchFilter mRecentFilter;
	transient protected SearchFilter mDisGroupFilter;
	transient protected SearchFilter mSearchFilter;
	/**
	 * 某些情况下不需要提示网络不可用
	 */
	protected boolean isNeedCheckNetWork = true;

	public void confirm(@NonNull HashList<String, MemberItem> selectedList)
	{
		if (isNeedCheckNetWork)
		{
			if (!mAct.isNetworkAvailable())
			{
				// With the network down nothing happens: no validation runs and no subclass action
				// is taken.
				return;
			}
		}

		// 检查数据合法性
		boolean res = checkDataValid(selectedList);
		// 子类额外的操作
		res = res && realConfirm(selectedList);
		// realConfirm runs only when validation passed, because of the short-circuit. Subclasses
		// return false either to keep the screen open or to navigate on their own.
		if (res)
		{
			switchToNextActivity();
		}
	}

	/**
	 * 单选时用
	 */
	public boolean realConfirmSingle(MemberItem selectedItem)
	{
		return true;
	}

	/**
	 * 用于单选的模式
	 *
	 * @param item 选中的元素
	 */
	public void confirmSingle(MemberItem item)
	{
		if (isNeedCheckNetWork)
		{
			if (!mAct.isNetworkAvailable())
			{
				return;
			}
		}

		// 检查数据合法性
		boolean res = checkDataValid(item);
		// 子类额外的操作
		res = res && realConfirmSingle(item);
		if (res)
		{
			switchToNextActivity();
		}
	}

	public void switchToNextActivity()
	{
		mAct.finishWithResult(0);
	}

	protected void registerBackgroundMsgHandler(BaseActivity act)
	{

	}

	public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
	{
		this.mMaxCountToast = mAct.getStringRes(R.string.greater_than_max_size);
		// The toast text is set before initGetMemberFilter runs, so a subclass can replace it
		// there.
		this.initGetMemberFilter();
	}

	protected void initGetMemberFilter()
	{
		mRecentFilter = SearchFilter.getFilterGetAllRecent();
		mDisGroupFilter = SearchFilter.getFilterGetAllDisGroup();
	}

	public final void registerActivity(BaseActivity act)
	{
		this.mAct = act;
		// mAct is assigned before registerBackgroundMsgHandler runs, so overrides can rely on it.
		this.registerBackgroundMsgHandler(act);
	}

	/**
	 * 真正的业务实现
	 */
	public abstract boolean realConfirm(HashList<String, MemberItem> selectedList);

	public boolean checkDataValid(HashList<String, MemberItem> selectedList)
	{
		boolean res = false;
		int selectSize = selectedList.size();

		// Example: with mMaxSelectSize at 8, nine picks show mMaxCountToast and return false. In
		// single-select mode, zero or two picks return false with no message.
		if (selectSize > mMaxSelectSize)
		{
			mAct.showToast(mMaxCountToast);
		}
		else if (mIsSingleSelect && selectSize != 1)
		{
			// 单选模式下，如果没选中一个成员，不让退出
		}
		else
		{
			res = true;
		}
		return res;
	}

	public boolean checkDataValid(MemberItem memberItem)
	{
		return true;
	}

	public void search(String searchString)
	{
		// The base class never sets mSearchFilter, so without a subclass filter, search sends
		// nothing.
		if (mSearchFilter != null)
		{
			PmSearchRequest msg = PmSearchRequest.create(mSearchFilter, searchString);
			mAct.sendMsg(msg);
		}
	}

	public void onBackActivity()
	{
		this.mAct.finishWithResult(0);
	}

	public String getSelectMemberTitle()
	{
		// An explicit title always wins. With no activity, mTitle is returned as-is, even when
		// empty or null, because the resource cannot be resolved.
		if (!TextUtils.isEmpty(mTitle) || this.mAct == null)
		{
			return mTitle;
		}

		return this.mAct.getStringRes(mTitleRes);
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

	@StringRes public int getUnableSelectedStringRes()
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

	public SearchFilter getMemberFilter(int getMemberType)
	{
		SearchFilter memberFilter = null;

		// Only types 1 and 6 map to filters, and other types get null. Type 6 also gets null when
		// a subclass override skips super and leaves mDisGroupFilter unset.
		switch(getMemberType)
		{
		case 1:
			memberFilter = this.mRecentFilter;
			break;
		case 6:
			memberFilter = this.mDisGroupFilter;
			break;
		}
		return memberFilter;
	}
}
