/*
 * Builds an AtView from intent extras and attaches it to the selection base class. The options
 * menu holds a search item and a hidden multiple-choice item.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.view.AtView;

public class AtActivity extends BaseActivityWithSelection {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AtActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		AtView v = AtView.create(this);
		Intent intent = getIntent();
		// Extras: "1/" (string) and "4/" (int, default -1) form the filter, "2/" sets selectable
		// (default true), and "3/" picks the page (default 1).
		v.setFilter(	intent.getStringExtra("1/"),
				intent.getIntExtra("4/", -1));
		v.setSelectable(intent.getBooleanExtra("2/", true));
		
		int cmd = intent.getIntExtra("3/", 1);
		v.createPage(cmd);

		attachView(v);
        // cmd 1 gives the group-member title; any other value gives the select-object title.
        setTitle(cmd == 1 ? R.string.at_cogroup_member : R.string.select_rtv_object);
	}

	@Override
	public void initContent() {
        optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
        optionsMenuHelper.setMenuItem(1, false, R.string.multiple_choose);
        optionsMenuHelper.setItemVisible(1, false);
	}

	@Override
	public void backAndRelease() {
		switchToLastActivity();
	}

	@Override
	protected void initViews() {
		
	}
}
