/*
 * Hosts a SelectGroupMemberView for the group in the "hashKey" extra, with the search icon hidden
 * and the done item disabled at first. loadIntentExtras configures the view from the activity
 * type, the selection cap and the key. Type 0 also passes the "is_input_at" flag, and type 1
 * changes the title. Confirm, also reached through back, saves the selection and returns to the
 * chat for the key.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.SelectGroupMemberView;

public class SelectGroupMemeberActivity extends BaseActivityWithSearchToolbar {
	private SelectGroupMemberView memberView = null;
	private String hashKey = "";

	@Override
	protected void onPrepare() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(SelectGroupMemeberActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		// 选择群成员
		memberView = SelectGroupMemberView.newInstance(this);
		attachView(memberView);
		setTitle(R.string.at_cogroup_member);
		
		loadIntentExtras();
	}

	@Override
	public void setupToolbarMenu() {
		toolbarMenu.setItemIcon(0, true, R.drawable.btn_search);
		toolbarMenu.setItemText(1, getString(R.string.done));
		toolbarMenu.setItemVisible(0, false);
		toolbarMenu.setItemEnabled(1, false);
	}
	
	private void loadIntentExtras() {
		Intent intent = getIntent();
		// With no intent or no extras, nothing is configured: hashKey stays empty and
		// memberView.init is never called.
		if(intent == null || intent.getExtras() == null) return;
	
		int activityType = getIntent().getIntExtra("activityType", 0);
	
		hashKey = getIntent().getStringExtra("hashKey");
		
		// A missing cap falls back to Integer.MAX_VALUE, which leaves selection unbounded, and it
		// is set before init runs.
		memberView.setMaxSelectedCount(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		memberView.init(activityType, hashKey);
		switch (activityType) {
			case 0: {
				memberView.setInputAt(getIntent().getBooleanExtra("is_input_at", false));
				break;	
			}
				
			case 1: {
				titleBar.setTitle(getString(R.string.select_rtv_object));
				break;
			}
			
			default: break;
		}
	}

	@Override
	protected boolean handleBackKey() {
		onConfirm();
		return true;
	}

	@Override
	public void onResume(){
		super.onResume();

		if(memberView != null) {
			memberView.onResume();
		}
	}
	
	@Override
	public void onConfirm(){
	
		setReleaseOnSwitchOut(true);
		memberView.saveSelection();
		ActivityNavigator.toChatActivity(this, hashKey, "");

		onBackPressed();
	}
	
	@Override
	protected boolean isSearchActivity() {
		return true;
	}
}
