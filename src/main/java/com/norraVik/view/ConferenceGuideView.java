/*
 * Shows a one-screen guide whose button marks the first guide as done in AppInfoPrefs and opens
 * the main page with a zoom transition.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.prefs.AppInfoPrefs;

public class ConferenceGuideView extends BaseView implements View.OnClickListener {

	private Button knownButton = null;
	
	public ConferenceGuideView() {
		setLayoutResId(R.layout.act_start_guide);
	}

	public static ConferenceGuideView newInstance(BaseActivity parentActivity){
		ConferenceGuideView instance = new ConferenceGuideView();		
		instance.attachActivity(parentActivity);
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup uselessContainer, Bundle savedInstanceState) {
		super.onCreateView(inflater, uselessContainer, savedInstanceState);
		knownButton = (Button) rootView.findViewById(R.id.btn_known);
		knownButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_known:
			// The flag is saved before navigating; page 0 is opened and the zoom animations
			// replace the default transition, and the current activity is not finished here.
			AppInfoPrefs.create(activity).setFirstGuideDone();
			ActivitySwitcher.openMainPage(activity, 0);
			activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;

		default:
			break;
		}
	}
}
