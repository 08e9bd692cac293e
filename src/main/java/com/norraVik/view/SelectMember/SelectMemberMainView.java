/*
 * Entry screen for picking members: it lists recent contacts beneath a header row and offers rows
 * that open the company contact and friend pickers through ActivityNavigator. It takes the
 * SelectMemberState from the application object, registers its handlers and sets the action bar
 * title from it, using key 1 for the recent list and key 4 for the header adapter, the header
 * refresh listener and submit. The company row depends on the current session, and the header view
 * is given the same choice. Once the view exists, refresh reloads list 1 every time, with no
 * loaded check.
 */
package com.norraVik.view.SelectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.selectMember.SelectMemberMainActivity;
import com.norraVik.objmgr.SelectMemberState;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ChatSessionData;

public class SelectMemberMainView extends BaseView implements View.OnClickListener{
	
	SelectMemberMainActivity activity;
	SelectMemberState model = null;
	private RecentHeaderView headerView = null;

	com.norraVik.adapter.selectMember.SelectMemberMainAdapter mainAdapter = null;
	com.norraVik.adapter.selectMember.SelectMemberHeaderAdapter headerAdapter = null;
	
	ListView recentList = null;
	View  recentNullView = null;
	private View  companyContactRow = null;
	private View friendSpRow = null;
	
	
	
	public SelectMemberMainView(){
		super();
		setLayoutResId(R.layout.disgroup_create_or_add_memeber_page_for_disgroup);
	} 
	
	public static SelectMemberMainView create(BaseActivity c){
		SelectMemberMainView selectMemberMainView = new SelectMemberMainView();
		selectMemberMainView.attachActivity(c);
		return selectMemberMainView;
	}
	
	@Override
	public void attachActivity(BaseActivity c) {
		super.attachActivity(c);
		this.activity = (SelectMemberMainActivity)c;
		// The selection state comes from the application object and is bound to this activity,
		// with its handlers registered, before the adapters are built.
		this.model = this.activity.getMainApp().getSelectMemberState();
		this.model.bindActivity(this.activity);
		this.model.registerHandlers(this.activity);
		
		this.mainAdapter = new com.norraVik.adapter.selectMember.SelectMemberMainAdapter(this.activity);
		this.headerAdapter = new com.norraVik.adapter.selectMember.SelectMemberHeaderAdapter(this.activity, 4);
		// This relies on super.attachActivity, called first, having set actionBar.
		this.actionBar.setTitle(this.model.getTitle());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The header view is built first so that addHeaderView runs before setAdapter further
		// down; older ListView versions require header views to be added before the adapter is
		// set.
		this.headerView = new RecentHeaderView(this, inflater);
		
		//find ui widget
		this.recentList = (ListView)this.rootView.findViewById(R.id.lv_recently);
		this.recentList.addHeaderView(this.headerView.getView());
		
		this.recentNullView = this.rootView.findViewById(R.id.ll_recently_null);
		this.companyContactRow = this.rootView.findViewById(R.id.rl_company_contact);
		this.friendSpRow = this.rootView.findViewById(R.id.rl_friend_sp);
		
		//show company contact row unless there is no session or its type is 2
		boolean showCompany = false;
		ChatSessionData session = this.activity.getMainApp().getCurrentSession();
		if(session != null && (session.getType() != 2)){
			showCompany = true;
		}
		else{
			showCompany = false;
		}
		this.companyContactRow.setVisibility(showCompany ? View.VISIBLE : View.GONE);
		// The header view receives the same flag so that it matches the company row's visibility.
		this.headerView.setCompanyVisible(showCompany);
		
		this.bindListeners();
		
		// The adapter is set only after the header view has been added above.
		this.recentList.setAdapter(this.mainAdapter);
		this.activity.setHeaderAdapter(this.headerAdapter);
		
        return this.rootView;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		this.activity.updateSelected(this.model.getSelectedMembers());
	}

	@Override
	public void refresh() {
		
		super.refresh();
		
		if(this.isViewCreated()){
			// List 1 is reloaded on every refresh once the widgets exist, with no check on whether
			// it is already loaded.
			this.model.loadItems(this.activity, 1);
		}
		// Confirm is enabled whenever at least one member is selected, whether or not the view
		// exists yet.
		this.activity.setConfirmEnabled(!this.model.isSelectedEmpty());
	}

	@Override
	public void onClick(View v) {
		
		// Only the company and friend rows are registered with this listener, so other ids fall
		// through with no action.
		int viewId = v.getId();
		switch (viewId) {
			
		//company contact
		case R.id.rl_company_contact:
			ActivityNavigator.toSelectMemberFromCompanyContact(this.activity);
			break;
			
		case R.id.rl_friend_sp:
			ActivityNavigator.toSelectMemberFromFriendSp(this.activity);
			break;
		}
	}
	
	private void bindListeners() {
		
		//for company contact and friend rows click
		this.friendSpRow.setOnClickListener(this);
		this.companyContactRow.setOnClickListener(this);
		
		//for recent list item click
		this.recentList.setOnItemClickListener(new RecentItemClickListener(this));
		
		//for header text click
		this.headerAdapter.setHeaderClickListener(new MainHeaderClickListener(this));
		
		//for refresh header' count text
		this.model.addRefreshListener(String.valueOf(1), new RecentCountListener(this));
		// Keys as strings: 1 matches the list loaded in refresh, 4 matches the header adapter and
		// submit.
		this.model.addRefreshListener(String.valueOf(4), new MainHeaderCountListener(this));
		
		//user's action act to model
		this.activity.addActivityListener(new MainActivityCallback(this));
		this.activity.addActivityListener(new MainActivityListener(this));
		this.activity.addActivityListener(new MainActivityObserver(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemID = item.getItemId();
		
		switch(itemID){

			//back
			case android.R.id.home:
				this.activity.backAndRelease();
				break;
				
			case R.id.item_first:
				// Submits with key 4, matching this screen's header adapter, before the activity
				// finishes selecting.
				this.model.submit(4);
				this.activity.finishSelect();
				break;
		}
		
		// Any other item still returns true, so every selection is reported as handled.
		return true;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// activity is cleared first; nothing after this line uses it.
		this.activity = null;
		
		if(this.model != null){
			this.model.release();
			this.model = null;
		}
		
		if(this.headerAdapter != null){
			this.headerAdapter.release();
			this.headerAdapter = null;
		}
		
		if(this.mainAdapter != null){
			this.mainAdapter.release();
			this.mainAdapter = null;
		}
		
		// Widget references are cleared so that the destroyed view no longer refers to its layout.
		this.headerView = null;
		this.recentList = null;
		this.recentNullView = null;
		this.companyContactRow = null;
		this.friendSpRow = null;
	}
}
