/*
 * A popup holding a single menu item. The Builder collects the text and the click and dismiss
 * listeners, then createAndShow builds the popup on the one_menu_expand layout and shows it at
 * once. showAtLocation fills the item inside the iFirst include and places the popup below the
 * anchor view. Tapping the item runs the click listener and then dismisses the popup.
 */
package com.norraVik.widget.crm;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.menu.BasePopupMenu;

/**
 * 单项弹出菜单
 */
public class CRMPopupMenu extends BasePopupMenu
{
	private boolean showIcon;
	@DrawableRes
	private int iconRes;
	@StringRes
	private int textRes;
	private boolean showRedHint;
	private View.OnClickListener clickListener;
	private PopupWindow.OnDismissListener dismissListener;

	/**
	 * Private, so instances come only from Builder.createAndShow, which shows each menu as soon as
	 * it is built.
	 */
	private CRMPopupMenu(BaseActivity context, boolean showIcon, int iconRes, @StringRes int textRes, boolean showRedHint, View.OnClickListener clickListener, PopupWindow.OnDismissListener dismissListener)
	{
		super(context, R.layout.one_menu_expand);
		this.showIcon = showIcon;
		this.iconRes = iconRes;
		this.textRes = textRes;
		this.showRedHint = showRedHint;
		this.clickListener = clickListener;
		this.dismissListener = dismissListener;
	}

	@Override
	public void showAtLocation(View anchor)
	{
		bindItem(contentView.findViewById(R.id.iFirst));
		showBelow(anchor, Gravity.BOTTOM, dismissListener);
	}

	private RelativeLayout bindItem(final View layoutRes)
	{
		RelativeLayout rlMenuItem = (RelativeLayout) layoutRes.findViewById(R.id.rlMenuItem);
		ImageView ivMenuItem = (ImageView) rlMenuItem.findViewById(R.id.ivMenuItem);
		TextView tvMenuItem = (TextView) rlMenuItem.findViewById(R.id.tvMenuItem);
		ImageView ivMenuItemRedHint = (ImageView) rlMenuItem.findViewById(R.id.ivMenuItemRedHint);

		// The Builder has no setter for showIcon or iconRes, so menus it creates keep whatever
		// icon the layout defines.
		if(showIcon) ivMenuItem.setImageResource(iconRes);
		tvMenuItem.setText(textRes);
		ivMenuItemRedHint.setVisibility(showRedHint ? View.VISIBLE : View.GONE);

		// With no click listener the row gets no handler, so tapping it leaves the popup open.
		if(clickListener != null)
		{
			rlMenuItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The caller's listener runs first, while the popup is still showing; the
					// popup is dismissed after it returns.
					clickListener.onClick(v);
					dismiss();
				}
			});
		}
		rlMenuItem.setBackgroundResource(R.drawable.menu_click); //点击变换

		return rlMenuItem;
	}

	/**
	 * Fields start with no icon, no red dot, no listeners and resource ids of -1. Only the text
	 * and the two listeners have setters.
	 */
	public static class Builder
	{
		private boolean showIcon = false;
		@DrawableRes
		private int iconRes = -1;
		@StringRes
		private int textRes = -1;
		private boolean showRedHint = false;
		private View.OnClickListener clickListener = null;
		private PopupWindow.OnDismissListener dismissListener = null;

		public CRMPopupMenu createAndShow(BaseActivity context, View anchor)
		{
			CRMPopupMenu popupMenu = new CRMPopupMenu(context, showIcon, iconRes, textRes, showRedHint, clickListener, dismissListener);
			popupMenu.showAtLocation(anchor);
			return popupMenu;
		}

		public Builder setTextRes(@StringRes int res)
		{
			textRes = res;
			return this;
		}

		public Builder setClickListener(View.OnClickListener clickListener)
		{
			this.clickListener = clickListener;
			return this;
		}

		public Builder setDismissListener(PopupWindow.OnDismissListener listener)
		{
			dismissListener = listener;
			return this;
		}
	}
}
