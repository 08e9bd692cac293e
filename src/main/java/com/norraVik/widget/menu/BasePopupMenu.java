/*
 * Wraps a PopupWindow around an inflated layout and dims the host activity's window while it is
 * up. Each show method builds a new popup through showPopup and dims the window. It then installs
 * a dismiss listener that undims, forwarding to the caller's listener where one is given, and
 * finally places the popup. dismiss undims and drops the popup, so the next show starts from
 * scratch. A Menu or Home key-down, or a tap on the content root, closes the popup; subclasses
 * supply the layout and the items.
 */
package com.norraVik.widget.menu;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;

public class BasePopupMenu {

	protected BaseActivity activity = null;
	protected View contentView = null;

	protected PopupWindow popupWindow = null;

	private boolean dimEnabled = true;

	protected BasePopupMenu(BaseActivity activity, int contentLayoutId) {
		super();

		this.activity = activity;
		this.contentView = this.activity.getLayoutInflater().inflate(contentLayoutId, null);
		this.contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Menu or Home dismisses, and returning false lets every key
				// event carry on to other handlers.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) && event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
				}

				return false;
			}
		});

		// Only taps that reach the content root itself close the menu; a child that handles its
		// own clicks consumes them first.
		this.contentView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected void showPopup(int width, int height, int animStyleId) {
		popupWindow = new PopupWindow(contentView, width, height, true);

		// 0xffffff has a zero alpha byte, so this background is fully transparent while still
		// giving the popup a background drawable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
		popupWindow.setOutsideTouchable(true);

		// Zero means no animation override, so the popup keeps its default animation.
		if (animStyleId != 0) {
			popupWindow.setAnimationStyle(animStyleId);
		}

		popupWindow.update();
	}

	public void showAtLocation(View parent) {
		// Unlike showAtLocationWithGravity, this public variant always takes the screen width,
		// even in landscape.
		int width = ScreenInfo.getScreenWidth();

		showPopup(width, LayoutParams.WRAP_CONTENT, R.style.menu_pop);
		setWindowDim(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowDim(false);
			}
		});

		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		popupWindow.setFocusable(true);
	}

	protected void showAtLocation(View parent, int height) {
		showAtLocationWithGravity(parent, height, null, Gravity.BOTTOM | Gravity.LEFT);
	}

	protected void showAtLocation(View parent, int height, final PopupWindow.OnDismissListener dismissListener) {
		showAtLocationWithGravity(parent, height, dismissListener, Gravity.BOTTOM | Gravity.LEFT);
	}

	private void showAtLocationWithGravity(View parent, int height, final PopupWindow.OnDismissListener dismissListener, int gravity) {
		int width = ScreenInfo.getScreenWidth();

		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = ScreenInfo.getScreenHeight();
		}

		// height arrives in dp and is converted to pixels, except for WRAP_CONTENT, which must
		// reach the PopupWindow unchanged.
		if (height != LayoutParams.WRAP_CONTENT) {
			height = ScreenInfo.dipToPx(height, activity);
		}

		showPopup(width, height, R.style.menu_pop);
		setWindowDim(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowDim(false);

				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});

		popupWindow.showAtLocation(parent, gravity, 0, 0);
		popupWindow.setFocusable(true);
	}

	// 其@params height为dpi
	protected void showAsDropDown(View parent, int height, int nameBoxMenuType) {
		int width = ScreenInfo.getScreenWidth();
		height = ScreenInfo.dipToPx(height, activity);

		// Type 1 uses the filter-menu animation and no vertical offset; any other value uses the
		// expand animation and shifts the popup up by 15 pixels.
		if (nameBoxMenuType == 1) {
			showPopup(width, height, R.style.office_assistant_filter_menu_pop);
		}
		else {
			showPopup(width, height, R.style.expend_menu_pop);
		}
		setWindowDim(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowDim(false);
			}
		});

		if (nameBoxMenuType == 1) {
			popupWindow.showAsDropDown(parent, 0, 0);
		}
		else {
			popupWindow.showAsDropDown(parent, 0, -15);
		}
		popupWindow.setFocusable(true);
	}

	protected void showBelow(View anchor, int height, final PopupWindow.OnDismissListener dismissListener) {
		int width = ScreenInfo.getScreenWidth();
		int yOff = ScreenInfo.dipToPx(height, activity);

		showPopup(width, yOff, R.style.expend_menu_pop);
		setWindowDim(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowDim(false);

				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});

		// The y position is the anchor's top on screen plus its height, so the popup starts at the
		// anchor's bottom edge. For example, an anchor at y 300 with height 48 places it at 348,
		// always at x 0.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
		popupWindow.setFocusable(true);
	}

	public void dismiss() {
		if (popupWindow != null) {
			contentView.invalidate();
			setWindowDim(false);
			popupWindow.dismiss();
			// Clearing the reference makes later dismiss calls no-ops and makes isShowing return
			// false.
			popupWindow = null;
		}

	}

	/**
	 * Returns early before any popup exists. Dimming adds FLAG_DIM_BEHIND and lowers window alpha
	 * to 0.7. Undimming always restores alpha 1.0 but clears the flag only while dimEnabled is
	 * true, so after setDimEnabled(false) the flag stays on.
	 */
	private void setWindowDim(boolean dim) {
		if (popupWindow == null || activity == null) {
			return;
		}

		LayoutParams windowParams = activity.getWindow().getAttributes();

		if (dim) {
			activity.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
			windowParams.alpha = 0.7f;
		} else {
			if (dimEnabled) {
				activity.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
			}
			windowParams.alpha = 1.0f;
		}

		activity.getWindow().setAttributes(windowParams);

	}

	/**
	 * Allows 60 per item and takes back 12 for each item beyond the second. For example, 4 items
	 * give 240 − 24 = 216 and 1 item gives 60; zero or negative counts give 0.
	 */
	int itemHeight(int count) {
		if (count <= 0) {
			return 0;
		} else {
			int res = 60 * count;
			
			if (count > 2) {
				res -= (count - 2) * 12;
			}

			return res;
		}
	}
	
	public boolean isShowing() {
		return popupWindow == null ? false : popupWindow.isShowing();
	}

	void setDimEnabled(boolean enabled) {
		dimEnabled = enabled;
	}
}
