/*
 * Span for a phone number. On click it hides the soft keyboard and opens the phone option menu for
 * the number on the top activity, logging details of each click. On one group material editing
 * screen the menu opens only on every second click counted in this span. With no top activity it
 * shows an error toast instead.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.toast.CustomToast;
import com.norraVik.widget.menu.optionmenu.PhoneOptionMenu;

public class NumberSpan extends BaseClickSpan {
	
	private String number = null;

	public NumberSpan(MainApp app, String number, boolean isNotStr) {
		super(app);
		this.number = number;
		setListener(new OnSpanClickListener() {
			@Override
			public void onSpanClick(View widget) {
				BaseActivity act = app.getActivityTracker().getTopActivity();
				String logTxt = "CCNumberSpan, number= " + number;
				if (act != null) {
					logTxt += ", className= " + act.getActivityClassName();
					logTxt += ", focusView= " + act.getCurrentFocus();
					
					if (act.getCurrentFocus() != null) {
						act.closeSoftInput(act.getCurrentFocus());
					}
					// The screen is matched by full class name; the count resets to 0 after the
					// menu opens, so clicks 2, 4 and 6 open it.
					if (act.getActivityClassName().equals("com.norraVik.activity.ModifyCoGroupMaterialActivity")) {
						clickCount++;
						logTxt += ", num= " + clickCount;
						if (clickCount == 2) {
							PhoneOptionMenu.show(act, number, "", 1);
							clickCount = 0;
						}
					} else {
						PhoneOptionMenu.show(act, number, "", 1);
					}
				} else {
					logTxt += ", act is null";
					CustomToast.showMessageById(app, R.string.act_exception_please_try_letter);
				}
				Logger2.info(logTxt);
			}
		});
	}

	/**
	 * Instance field so the anonymous listener above can update it across clicks; it is not reset
	 * when the user leaves the screen.
	 */
	private int clickCount = 0;
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(app.getResources().getColor(R.color.background_head_bar));
		// Any shadow layer is removed; super is not called, so the default link underline is not
		// applied.
		ds.clearShadowLayer();
	}

	@Override
	public void onClick(View widget) {
		if (number != null) {
			super.onClick(widget);
			// This runs after super.onClick has zeroed the highlight, so the number still shows a
			// visible pressed color.
			if (widget instanceof TextView) {
				((TextView) widget).setHighlightColor(app.getResources().getColor(R.color.background_number));
			}
		}
	}
}
