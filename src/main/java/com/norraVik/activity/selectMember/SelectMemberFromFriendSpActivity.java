/*
 * Lets the user choose members from the friend space under a selection and search toolbar with a
 * search icon, refreshing the view on every resume. Release on switch-out is on from creation.
 */
package com.norraVik.activity.selectMember;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSelectionAndSearchToolbar;
import com.norraVik.view.SelectMember.SelectMemberFromFriendSpView;

public class SelectMemberFromFriendSpActivity extends BaseActivityWithSelectionAndSearchToolbar{

	private SelectMemberFromFriendSpView friendSpView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(SelectMemberFromFriendSpActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);
		this.friendSpView = SelectMemberFromFriendSpView.newInstance(this);
		this.setToolBarContentView(this.friendSpView);
		
		this.setTitle(R.string.choose_in_friendsp);
	}
	
	@Override
	public void setupRightButton(){
		this.selectionToolBar.setItem(0, true, R.drawable.btn_search);
	}
	
	@Override
	protected void onCreateContent() {
		
	}
	
	@Override
	protected boolean handleBackKey(){
		this.closeActivity();
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		this.friendSpView.refreshView();
	}
	
	public void closeActivity(){
		this.goBack(0);
	}
}
