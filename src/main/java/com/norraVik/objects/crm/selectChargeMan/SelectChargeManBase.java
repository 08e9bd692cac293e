/*
 * Configures a charge-person picker and supplies its completion hook. Settings cover single or
 * multiple selection, whether shared customers are selectable, and the title and hint string
 * resources. Subclasses override done to act on the selection and call super to go back.
 * isInUnableSelectList returns false here, so no staff ID is excluded unless a subclass overrides
 * it.
 */
package com.norraVik.objects.crm.selectChargeMan;

import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

import java.io.Serializable;

public class SelectChargeManBase implements Serializable
{
	public SelectChargeManBase()
	{

	}


	/**
	 * Defaults to single selection, which subclasses such as the customer editor rely on when
	 * reading only the first key.
	 */
	private boolean isSingleSelect = true; //默认单选

	private boolean isAbleCommonCustom = false; // 是否能选择共享客户

	private int mTitleRes = R.string.select_charge_man; // 默认title

	@StringRes
	private int mUnableSelectedStringRes = R.string.prefix_selected_items_hint;

	public boolean isSingleSelect()
	{
		return isSingleSelect;
	}

	public void setSingleSelect(boolean singleSelect)
	{
		isSingleSelect = singleSelect;
	}

	public boolean isAbleCommonCustom()
	{
		return isAbleCommonCustom;
	}

	public void setAbleCommonCustom(boolean ableCommonCustom)
	{
		isAbleCommonCustom = ableCommonCustom;
	}

	/**
	 * 是否位于不可选列表
	 */
	public boolean isInUnableSelectList(int staffID)
	{
		return false;
	}

	/**
	 * 获取已选择的tip文本
	 */
	@StringRes
	public int getUnableSelectedStringRes()
	{
		// No setter exists for this field, so the class always returns the initial resource unless
		// a subclass overrides the getter.
		return mUnableSelectedStringRes;
	}

	/**
	 * 获取选择title的文本
	 */
	public int getTitleRes()
	{
		return mTitleRes;
	}

	public void setTitleRes(int titleRes)
	{
		mTitleRes = titleRes;
	}


	public void done(BaseActivity act, SparseArray<String> selectData)
	{
		// The base completion ignores selectData and only switches back to the last activity.
		act.switchToLastActivity();
	}
}
