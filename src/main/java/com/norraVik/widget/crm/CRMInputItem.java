/*
 * Puts either a CommonEditView or a CommonViewRL behind one API for hint, visibility and content,
 * and resolveView picks the backing view. The hint resource and the enabled flag are only stored
 * here; nothing in this class applies them to the view.
 */
package com.norraVik.widget.crm;

import android.support.annotation.StringRes;
import android.view.View;

import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;

public class CRMInputItem
{
	private CommonEditView editView;
	private CommonViewRL rowView;
	
	@StringRes
	private int hintRes = -1;
	private boolean enabled;

	public CRMInputItem(CommonEditView view)
	{
		editView = view;
	}

	public CRMInputItem(CommonViewRL view)
	{
		rowView = view;
	}

	/**
	 * The row view wins if both are set, though each constructor sets only one. Returns null when
	 * the constructor was given null.
	 */
	private View resolveView()
	{
		if (rowView != null)
		{
			return rowView;
		}
		if (editView != null)
		{
			return editView;
		}
		return null;
	}

	public void setHintRes(@StringRes int res)
	{
		this.hintRes = res;
	}

	@StringRes
	public int getHintRes() { return hintRes; }

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setHint(String hint)
	{
		if (resolveView() instanceof CommonEditView)
		{
			editView.setHint(hint);
		}
		else if (resolveView() instanceof CommonViewRL)
		{
			rowView.setRightContentHint(hint);
		}
	}

	public void setVisible(boolean visibility)
	{
		// Throws NullPointerException when resolveView returns null, because the item was built
		// with a null view.
		resolveView().setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public int getVisibility()
	{
		return resolveView().getVisibility();
	}


	public String getContent()
	{
		if (resolveView() instanceof CommonEditView)
		{
			return editView.getEditContent();
		}
		else if (resolveView() instanceof CommonViewRL)
		{
			return rowView.getRightContent();
		}
		// Returns an empty string when neither view is present.
		return "";
	}
}
