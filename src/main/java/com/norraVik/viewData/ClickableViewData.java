/*
 * Adds a clickable flag and optional custom text to the image view data; non-empty custom text
 * replaces the title getDisplayTitle would otherwise inherit.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

public class ClickableViewData extends ImageViewData
{
	private boolean clickable = false;
	private String customText = null;


	ClickableViewData(int index, int type)
	{
		super(index, type);
	}

	ClickableViewData(String key)
	{
		super(key);
	}


	public void setClickable(boolean clickable)
	{
		this.clickable = clickable;
	}

	public boolean isClickable()
	{
		return this.clickable;
	}

	public void setCustomText(String customText)
	{
		this.customText = customText;
	}

	public String getCustomText()
	{
		return this.customText;
	}

	@Override
	public String getDisplayTitle()
	{
		// Null and empty custom text both fall through to the superclass title.
		final String customText = this.customText;
		if (TextUtils.isEmpty(customText))
		{
			return super.getDisplayTitle();
		} else
		{
			return customText;
		}
	}
}
