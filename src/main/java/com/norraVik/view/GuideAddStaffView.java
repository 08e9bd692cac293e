/*
 * Shows a guide screen with an add-staff button and a letter text that share one click listener.
 * onDestroy detaches the listeners and drops the activity and view references.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GuideAddStaffActivity;

public class GuideAddStaffView extends BaseView
{

	GuideAddStaffActivity activity = null;
	Button addStaffBtn = null;
	TextView letterText = null;

	public GuideAddStaffView()
	{
		this.setLayoutResId(R.layout.act_guide_add_staff);
	}

	public static GuideAddStaffView create(BaseActivity act)
	{
		GuideAddStaffView view = new GuideAddStaffView();
		view.attachActivity(act);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act)
	{
		// The activity is stored before the base attach, with no same-activity check, so every
		// call re-runs super.attachActivity.
		this.activity = (GuideAddStaffActivity) act;
		super.attachActivity(act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.addStaffBtn = (Button) this.rootView.findViewById(R.id.btn_add_staff);
		this.letterText = (TextView) this.rootView.findViewById(R.id.tv_letter);

		this.bindListeners();
		return this.rootView;
	}

	private void bindListeners()
	{
		GuideAddStaffClickListener listener = new GuideAddStaffClickListener(this);
		this.addStaffBtn.setOnClickListener(listener);
		this.letterText.setOnClickListener(listener);
	}

	@Override
	public void onDestroy()
	{
		// Runs the base teardown first and then clears the listeners and references. The views
		// must have been created by onCreateView, or the calls on them would fail.
		super.onDestroy();
		this.activity = null;
		this.addStaffBtn.setOnClickListener(null);
		this.letterText.setOnClickListener(null);
		this.addStaffBtn = null;
		this.letterText = null;
	}
}
