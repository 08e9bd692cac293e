/*
 * Lets the user choose members from the company contacts under a selection and search toolbar
 * whose first item is a search icon. Release on switch-out is on from creation, so backAndRelease
 * only goes back.
 */
package com.norraVik.activity.selectMember;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSelectionAndSearchToolbar;
import com.norraVik.view.SelectMember.SelectMemberFromCompanyContactView;

public class SelectMemberFromCompanyContactActivity extends BaseActivityWithSelectionAndSearchToolbar{

	private SelectMemberFromCompanyContactView contactView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(SelectMemberFromCompanyContactActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);
		
		this.contactView = SelectMemberFromCompanyContactView.newInstance(this);
		this.setToolBarContentView(this.contactView);
		
		this.setTitle(R.string.choose_in_company_contacts);
	}
	
	@Override
	public void setupRightButton(){
		this.selectionToolBar.setItem(0, true, R.drawable.btn_search);
	}
	
	@Override
	public void backAndRelease(){
		this.goBack(0);
	}
	
	@Override
	protected void onCreateContent() {
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.contactView = null;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The view is refreshed on every resume, including the first one after onCreate; onDestroy
		// clears the field only after the base teardown.
		this.contactView.refreshView();
	}
}
