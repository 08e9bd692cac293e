/*
 * Screen for picking members from the company contact list, using a SelectMemberState taken from
 * the application object. refresh drives loading: while the contacts are not loaded it asks the
 * model to load list 3 and shows a loading dialog, and once they are loaded it switches between
 * the list and an empty hint, redraws the adapter and notifies the activity. Message handlers
 * registered in bindModel and refresh listeners added in bindListeners receive this view so that
 * updates reach it. onDestroy dismisses the dialog and releases the model and both adapters.
 */
package com.norraVik.view.SelectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.selectMember.SelectMemberFromCompanyContactActivity;
import com.norraVik.objmgr.SelectMemberState;
import com.norraVik.view.BaseView;
import com.norraVik.widget.bar.SideBar;
import com.norraVik.widget.LoadingDialog;

public class SelectMemberFromCompanyContactView extends BaseView {
	
	SelectMemberFromCompanyContactActivity activity;
	SelectMemberState model = null;

	ListView listView = null;
	com.norraVik.adapter.selectMember.CompanyContactAdapter contactAdapter;
	
	private SideBar sideBar;
	private TextView sideBarHint;
	private View fragmentView = null;
	private RelativeLayout nullHintLayout = null;
	
	LinearLayout topLayout;
	TextView topChar;
	
	boolean loaded = false;
	
	int pendingIndex = -1;
	
	com.norraVik.adapter.selectMember.SelectMemberHeaderAdapter headerAdapter = null;
	// 人数限制提示文本
	private TextView limitText = null;
	// 加载框，在加载公司通讯录的时候回相应显示
	private LoadingDialog loadingDialog = null;
	
	
	public SelectMemberFromCompanyContactView(){
		super();
		setLayoutResId(R.layout.create_disgroup_from_company_contacts);
	}
	
	public static SelectMemberFromCompanyContactView create(BaseActivity context){
		SelectMemberFromCompanyContactView view = new SelectMemberFromCompanyContactView();
		view.attachActivity(context);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity c) {
		super.attachActivity(c);

		this.activity = (SelectMemberFromCompanyContactActivity)c;
		// The selection state comes from the application object rather than being created here,
		// and it is then bound to this activity.
		this.model = this.activity.getMainApp().getSelectMemberState();
		this.model.bindActivity(this.activity);
		
		this.contactAdapter = new com.norraVik.adapter.selectMember.CompanyContactAdapter(this.activity);
		
		// The header adapter is built with key 5, the same key used for its refresh listener and
		// for submit on confirm.
		this.headerAdapter = new com.norraVik.adapter.selectMember.SelectMemberHeaderAdapter(this.activity, 5);
		this.model.registerHandlers(this.activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//find ui widget
		this.listView = (ListView)this.rootView.findViewById(R.id.lv_company_contacts);
		this.sideBar = (SideBar)this.rootView.findViewById(R.id.sidrbar);
		this.sideBarHint = (TextView)this.rootView.findViewById(R.id.dialog);
		this.fragmentView = this.rootView.findViewById(R.id.fragment);
		this.topLayout = (LinearLayout)this.rootView.findViewById(R.id.top_layout);
		this.topChar = (TextView)this.rootView.findViewById(R.id.top_char);
		this.limitText = (TextView) this.rootView.findViewById(R.id.tv_limit_of_some);
		
		// The limit hint is shown only when the current session's type is 0; this assumes a
		// current session exists, because its type is read directly.
		this.limitText.setVisibility(this.activity.getMainApp().getCurrentSession().getType() == 0 ? View.VISIBLE : View.GONE);
		
		// The side bar shows the touched letter in this hint view; it stays INVISIBLE until
		// setContentVisible(true) reveals it.
		this.sideBar.setTextView(this.sideBarHint);
		this.sideBar.setVisibility(View.INVISIBLE);
		this.nullHintLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_hint_of_null);
		
		// The header adapter is handed to the activity instead of being attached to the list here.
		this.activity.setHeaderAdapter(this.headerAdapter);
		this.listView.setAdapter(this.contactAdapter);
		this.contactAdapter.bindListView(this.listView);
		
		this.bindListeners();
        return this.rootView;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Every time the screen is shown, the activity's selection display is updated from the
		// model's current selected members.
		this.activity.updateSelected(this.model.getSelectedMembers());
	}
	
	@Override
	public void refresh() {
		
		super.refresh();
		
		// Confirm is enabled whenever at least one member is selected, whatever the load state.
		this.activity.setConfirmEnabled(!this.model.isSelectedEmpty());
		
		// Widgets exist only after onCreateView, so loading and visibility changes wait until
		// then.
		if(isViewCreated()){
			if(this.model.isCompanyContactLoaded()){						
				// When list 3 has zero items, the empty hint replaces the list area, side bar and
				// top row.
				this.setContentVisible(this.model.getItemCount(3) <= 0 ? false : true);
				this.contactAdapter.notifyDataSetChanged();
				this.activity.onContactsLoaded();
			}
			else{
				// The dialog shown here is dismissed by setContentVisible once a later refresh
				// finds the contacts loaded.
				this.model.loadItems(this.activity, 3);
				showLoading(true);
			}
		}
	}

	private void bindListeners() {

		this.listView.setOnItemClickListener(new CompanyContactItemClickListener(this));
		
		this.headerAdapter.setHeaderClickListener(new CompanyContactHeaderClickListener(this));
		
		//for refresh header' count text
		this.model.addRefreshListener(String.valueOf(3), new CompanyContactCountListener(this));
		this.model.addRefreshListener(String.valueOf(5), new CompanyContactHeaderCountListener(this));
		
		//user's action act to model
		this.activity.addActivityListener(new CompanyContactActivityCallback(this));
		this.activity.addActivityListener(new CompanyContactActivityListener(this));
		this.activity.addActivityListener(new CompanyContactActivityObserver(this));
		
		//user's action act to view
		this.sideBar.setOnTouchingLetterChangedListener(new CompanyContactLetterChangedListener(this));
		
		this.listView.setOnScrollListener(new CompanyContactScrollListener(this));
	}
	
	//show loading which waiting for process
	public void showLoading(boolean show){
		
		// The dialog is created lazily and reused; show is skipped while it is already showing, so
		// repeated refreshes never stack dialogs.
		if(show){
			if(this.loadingDialog == null){
				this.loadingDialog = new LoadingDialog(this.activity);
			}
				
			if(!this.loadingDialog.isShowing()){
				this.loadingDialog.show(this.activity.getStringRes(R.string.company_contacts_loading), 60000, new CompanyContactLoadingTimeoutListener(this));
			}
		}
		else{
			if(this.loadingDialog != null && this.loadingDialog.isShowing()){
				this.loadingDialog.dismiss();
			}
		}
	}
	
	private void setContentVisible(boolean visible){
		// Any loading dialog is dismissed first, whether the list turned out empty or not.
		showLoading(false);
		if(visible){
			this.fragmentView.setVisibility(View.VISIBLE);
			this.nullHintLayout.setVisibility(View.GONE);
			this.sideBar.setVisibility(View.VISIBLE);
			this.topLayout.setVisibility(View.VISIBLE);
		}else{
			// The list area becomes GONE, while the side bar and top row become INVISIBLE and keep
			// their space.
			this.fragmentView.setVisibility(View.GONE);
			this.nullHintLayout.setVisibility(View.VISIBLE);
			this.sideBar.setVisibility( View.INVISIBLE);
			this.topLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void bindModel() {
		
		this.registerMessageHandler(3, new CompanyContactLoadHandler(this));
		this.registerMessageHandler(11, new CompanyContactUpdateHandler(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemID = item.getItemId();
		
		// Any other item still falls through to return true, so every selection is reported as
		// handled.
		switch(itemID){

		case android.R.id.home:
			this.activity.backAndRelease();
			break;
			
		case R.id.item_first:
			// Submits with key 5, matching this screen's header adapter, before the activity
			// finishes selecting.
			this.model.submit(5);
			this.activity.finishSelect();
			break;
		}
		
		return true;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The dialog is dismissed before its reference is dropped, so a dialog that is still
		// showing is closed along with the screen.
		showLoading(false);
		this.loadingDialog = null;
		
		if (this.model != null) {
			// release is called on the state obtained from the application, after which this view
			// keeps no reference to it.
			this.model.release();
			this.model = null;
		}

		if (this.contactAdapter != null) {
			this.contactAdapter.release();
			this.contactAdapter = null;
		}

		if (this.headerAdapter != null) {
			this.headerAdapter.release();
			this.headerAdapter = null;
		}
		this.headerAdapter = null;
		this.headerAdapter = null;
		this.activity = null;
	}
}
