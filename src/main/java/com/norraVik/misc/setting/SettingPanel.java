/*
 * Wraps a SettingViewBuilder for one activity. populate adds the built widgets to a container,
 * save writes the widget values into the config fields, and applyPending runs the queued
 * postActions. populate must come before save, because save reads the views that populate built.
 */
package com.norraVik.misc.setting;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.form.HintTitleItem;

import java.util.List;

public class SettingPanel {
	private BaseActivity activity = null;
	private SettingViewBuilder builder = null;

	public SettingPanel(@NonNull BaseActivity activity, boolean isOfflineSetting, SettingHost host) {
		this.activity = activity;
		builder = new SettingViewBuilder(isOfflineSetting, host);
	}

	public void populate(@NonNull LinearLayout container) {
		List<View> views = builder.buildViews(activity);
		for(View view : views) {
			container.addView(view);
			if (view instanceof HintTitleItem){
				// Section titles get a 16dp top gap so groups stand apart; other rows keep the
				// container's default layout.
				int margin = ScreenInfo.dipToPx(16.0F, activity);
				LinearLayout.LayoutParams
						lp = (LinearLayout.LayoutParams) view.getLayoutParams();
				// Builds params only when the view has none, so the margin always has an object to
				// go on.
				if(lp == null) {
					lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				lp.setMargins(0, margin, 0, 0);
				view.setLayoutParams(lp);
			}
		}
	}

	public void save() {
		builder.saveValues(null);
	}

	public void applyPending() {
		builder.runPendingActions();
	}

	public void release() {
		this.activity = null;
	}
}
