/*
 * Shows a two-button confirmation pop-up, with the second button optional, and runs a listener for
 * whichever button is tapped. build creates the menu, clears the result flag, stores the yes and
 * no listeners, and shows it at an offset that itemHeight computes from the visible button count.
 * Each button handler records which button was pressed, calls its listener, clears that listener
 * and dismisses the pop-up.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class ConfirmMenu extends BasePopupMenu
{
	private Button yesBtn = null;
	private Button noBtn = null;
	private boolean yesPressed = false;
	private PopupWindow.OnDismissListener yesDismissListener = null;
	private PopupWindow.OnDismissListener noDismissListener = null;
	/**
	 * Also drives getPosition: itemHeight(1) when false, itemHeight(2) when true.
	 */
	private boolean showNoButton = true;

	public ConfirmMenu(BaseActivity activity, String yesText, String noText, boolean showNoButton)
	{
		super(activity, R.layout.two_option_menu);

		this.yesBtn = (Button) this.contentView.findViewById(R.id.btn_yes);
		this.noBtn = (Button) this.contentView.findViewById(R.id.btn_no);

		this.yesBtn.setText(yesText);
		this.noBtn.setText(noText);

		this.showNoButton = showNoButton;
		if (!this.showNoButton)
		{
			this.noBtn.setVisibility(View.GONE);
		}

		this.yesBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is called straight from the click and nulled afterwards, so a
				// stored listener runs at most once; set it again before redisplaying the menu if
				// it should fire again.
				ConfirmMenu.this.yesPressed = true;
				if (ConfirmMenu.this.yesDismissListener != null)
				{
					ConfirmMenu.this.yesDismissListener.onDismiss();
				}
				ConfirmMenu.this.yesDismissListener = null;
				ConfirmMenu.this.dismiss();
			}
		});

		this.noBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConfirmMenu.this.yesPressed = false;
				if (ConfirmMenu.this.noDismissListener != null)
				{
					ConfirmMenu.this.noDismissListener.onDismiss();
				}
				ConfirmMenu.this.noDismissListener = null;
				ConfirmMenu.this.dismiss();
			}
		});
	}

	public static ConfirmMenu show(BaseActivity activity, String yesText, String noText, final PopupWindow.OnDismissListener yesListener, final PopupWindow.OnDismissListener noListener)
	{
		// show always keeps the no button visible; only the public constructor builds a menu
		// without it.
		return ConfirmMenu.build(activity, yesText, noText, true, yesListener, noListener);
	}

	private static ConfirmMenu build(BaseActivity activity, String yesText, String noText, boolean showNoButton, final PopupWindow.OnDismissListener yesListener, final PopupWindow.OnDismissListener noListener)
	{
		ConfirmMenu menu = new ConfirmMenu(activity, yesText, noText, showNoButton);
		menu.resetResult();

		menu.setYesDismissListener(yesListener);
		menu.setNoDismissListener(noListener);

		menu.showAtLocation(activity.getCurrentView().getView(), menu.getPosition());
		return menu;
	}

	private void resetResult()
	{
		this.yesPressed = false;
	}

	public void setYesDismissListener(PopupWindow.OnDismissListener listener)
	{
		this.yesDismissListener = listener;
	}

	private void setNoDismissListener(PopupWindow.OnDismissListener listener)
	{
		this.noDismissListener = listener;
	}

	public void setYesTextColor(int color)
	{
		this.yesBtn.setTextColor(color);
	}

	/**
	 * Re-shows the pop-up at the same computed offset, for a menu built with the public
	 * constructor or shown before.
	 */
	public void display()
	{
		this.showAtLocation(this.activity.getCurrentView().getView(), this.getPosition());
	}

	private int getPosition()
	{
		int buttonCount = 1;
		if (this.showNoButton)
		{
			buttonCount++;
		}
		return this.itemHeight(buttonCount);
	}
}
