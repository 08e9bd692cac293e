/*
 * Serializable base for items with a title, given either as a string or as a string resource. The
 * resource ID stays -1 for string-built items. registerActivity stores the activity in a transient
 * field, then calls registerBackgroundMsgHandler, an empty hook for subclasses.
 */
package com.norraVik.objects.other;

import android.support.annotation.StringRes;

import com.norraVik.activity.BaseActivity;

import java.io.Serializable;

public class BaseItem implements Serializable
{
	private static final long serialVersionUID = 11L;

	/**
	 * Transient, so it is null after deserialization until registerActivity is called again.
	 */
	protected transient BaseActivity mAct = null;

	private String mTitle = "";

	@StringRes
	private int mTitleRes = -1;

	protected BaseItem(int titleRes)
	{
		mTitleRes = titleRes;
	}

	public BaseItem(String title)
	{
		mTitle = title;
	}

	protected void registerBackgroundMsgHandler(BaseActivity act)
	{

	}

	public void registerActivity(BaseActivity act)
	{
		mAct = act;
		registerBackgroundMsgHandler(act);
	}

	public String getTitle()
	{
		return mTitle;
	}

	public int getTitleRes()
	{
		return mTitleRes;
	}
}
