/*
 * Screen for picking members from a friend list that is grouped into expandable sections with
 * floating group headers. It takes a SelectMemberState from the application object, uses a list
 * adapter plus a header adapter keyed 6, adds refresh listeners on keys 2 and 6, and registers
 * activity listeners that receive this view. refresh asks the model to load list 2 until the
 * friend list is reported loaded and after that only redraws the adapter; this screen shows no
 * loading dialog.
 */
package com.norraVik.view.SelectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.selectMember.SelectMemberFromFriendSpActivity;
import com.norraVik.objmgr.SelectMemberState;
import com.norraVik.view.BaseView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

public class SelectMemberFromFriendSpView extends BaseView {
	
	SelectMemberFromFriendSpActivity activity = null;
	SelectMemberState model = null;

	com.norraVik.adapter.selectMember.FriendSpAdapter friendAdapter;
	private FloatingGroupExpandableListView listView = null;
	
	com.norraVik.adapter.selectMember.SelectMemberHeaderAdapter headerAdapter = null;
	
	public SelectMemberFromFriendSpView(){
		super();
		setLayoutResId(R.layout.create_disgroup_from_friendsp);
	}
	
	public static SelectMemberFromFriendSpView create(BaseActivity context){
		SelectMemberFromFriendSpView view = new SelectMemberFromFriendSpView();
		view.attachActivity(context);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity c) {
		super.attachActivity(c);

		this.activity = (SelectMemberFromFriendSpActivity)c;
		this.model = this.activity.getMainApp().getSelectMemberState();
		this.model.bindActivity(this.activity);
		
		this.friendAdapter = new com.norraVik.adapter.selectMember.FriendSpAdapter(this.activity);
		
		// Key 6 ties this header adapter to the refresh listener on "6" and to submit(6) on
		// confirm.
		this.headerAdapter = new com.norraVik.adapter.selectMember.SelectMemberHeaderAdapter(this.activity, 6);
		this.model.registerHandlers(this.activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//find ui widget
		this.listView = (FloatingGroupExpandableListView)this.rootView.findViewById(R.id.treeview);
		// Null removes the default arrow indicator drawn beside each group.
		this.listView.setGroupIndicator(null);
		
		// bindAdapter must follow the lookup above, because it sets the adapter on listView.
		this.bindAdapter();
		this.bindListeners();
		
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
		
		// Confirm is enabled whenever at least one member is selected, whatever the load state.
		this.activity.setConfirmEnabled(!this.model.isSelectedEmpty());
		
		if(isViewCreated()){
			// Once the friend list is loaded, refresh only redraws; otherwise it asks the model to
			// load list 2.
			if(this.model.isFriendSpLoaded()){
				this.friendAdapter.notifyDataSetChanged();
			}else{
				this.model.loadItems(this.activity, 2);
			}
		}
	}

	private void bindAdapter(){
		// The floating-group list receives the friend adapter wrapped in
		// WrapperExpandableListAdapter rather than the raw adapter.
		WrapperExpandableListAdapter wrapperWithTopHeaderAdapter = new WrapperExpandableListAdapter(this.friendAdapter);
		this.listView.setAdapter(wrapperWithTopHeaderAdapter);
		// The header adapter is handed to the activity, not set on the list.
		this.activity.setHeaderAdapter(this.headerAdapter);
	}
	
	private void bindListeners() {

		this.listView.setOnChildClickListener(new FriendSpChildClickListener(this));
		
		//for header text click
		this.headerAdapter.setHeaderClickListener(new FriendSpHeaderClickListener(this));
		
		//for refresh header' count text
		this.model.addRefreshListener(String.valueOf(2), new FriendSpCountListener(this));
		this.model.addRefreshListener(String.valueOf(6), new FriendSpHeaderCountListener(this));
		
		//user's action act to model
		this.activity.addActivityListener(new FriendSpActivityCallback(this));
		this.activity.addActivityListener(new FriendSpActivityListener(this));
		this.activity.addActivityListener(new FriendSpActivityObserver(this));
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
			// Submits with key 6, matching this screen's header adapter, before the activity
			// finishes selecting.
			this.model.submit(6);
			this.activity.finishSelect();
			break;
		}
		
		// Any other item still returns true, so every selection is reported as handled.
		return true;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The model and both adapters are released and their references cleared, so none is used
		// after destruction.
		if (this.model != null) {
			this.model.release();
			this.model = null;
		}

		if (this.headerAdapter != null) {
			this.headerAdapter.release();
			this.headerAdapter = null;
		}

		if (this.friendAdapter != null) {
			this.friendAdapter.release();
			this.friendAdapter = null;
		}
		this.activity = null;
		this.listView = null;

	}
}
