/*
 * Shows the enterprise contact list with a letter side bar. The view owns a
 * BussinessContactsManager whose contact and section lists feed the adapter built in
 * attachActivity. When this view is on top, onRefresh shows a loading dialog and has the manager
 * request contacts, and results come back through the handler registered for event code 11. The
 * side bar and the floating letter header start hidden, and listener objects holding this view
 * handle taps, scrolls and letter changes.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.BussinessContactsActivity;
import com.norraVik.adapter.BussinessContactsAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.manager.BussinessContactsManager;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.bar.PageHeadBar;
import com.norraVik.widget.bar.SideBar;

public class BussinessContactsView extends BaseView {
	BussinessContactsActivity activity = null;
	private PageHeadBar headBar = null;
    int selectedIndex=-1;
    boolean needRefresh=false;
    
    BussinessContactsAdapter adapter;
	private WaitDialog loadingDialog = null;
    BussinessContactsManager contactsManager = null;

    ListView contactsList;
    
    SideBar sideBar;
    private TextView dialogText;
	LinearLayout topLayout;
	TextView topCharText;
	
	public BussinessContactsView() {
		setLayoutResId(R.layout.bussiness_contacts);
		// Created in the constructor so that attachActivity can read its lists and bind it;
		// attachActivity must therefore come after construction, as create does.
		contactsManager = new BussinessContactsManager();
	}
	
	public static BussinessContactsView create(BaseActivity activity) {
		BussinessContactsView view = new BussinessContactsView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.activity = (BussinessContactsActivity) activity;
		
        // The adapter is built here, not in onCreateView, so bindListeners depends on
        // attachActivity having run first, otherwise adapter is still null there.
        adapter = new BussinessContactsAdapter(this.activity, contactsManager.getContactList(),
				contactsManager.getSectionList());
        
		contactsManager.setAdapter(adapter);
		contactsManager.bindActivity(this.activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		initViews();
		bindListeners();
				
		return rootView;
	}

	@Override
	protected void initEvents() {
		registerHandler(11, new BussinessContactsResultHandler(this));
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		
		// 在最外层有刷新操作
		if (isTopView()) {
			Logger2.debug("jdoe:", "请求刷新企业通讯录");
			
			this.showLoading(true);
			// The adapter is notified straight after the request is sent, so the list redraws at
			// once from the manager's current lists.
			contactsManager.requestContacts(this.activity);
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initViews() {
		headBar = (PageHeadBar) rootView.findViewById(R.id.page_head_bar);
		
		topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
		topCharText = (TextView) rootView.findViewById(R.id.top_char);

		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialogText = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		
		contactsList = (ListView) rootView.findViewById(R.id.country_lvcountry);
		
		// 隐藏sideBar和topLayout
		sideBar.setVisibility(View.INVISIBLE);
		topLayout.setVisibility(View.INVISIBLE);
	}
	
	private void bindListeners() {
		headBar.setLeftBtnOnClickListener(new BussinessContactsBackListener(this));
		
		headBar.setButtonOnClickListener(0, new BussinessContactsHeadBtnListener(this));
		
		// sideBar
		sideBar.setOnTouchingLetterChangedListener(new BussinessContactsLetterListener(this));
        // 点击联系人列表
        contactsList.setOnItemClickListener(new BussinessContactsItemClickListener(this));
        // 滚动联系人列表
        contactsList.setOnScrollListener(new BussinessContactsScrollListener(this));
        
        contactsList.setAdapter(adapter);
        // The adapter also gets the list view, so after this step the two refer to each other.
        adapter.setListView(contactsList);
	}
	
	/**
	 * Shows or hides one reused WaitDialog. A show while it is already visible does nothing, and
	 * so does a hide while it is hidden or was never created. A shown dialog times out after 60000
	 * ms, or 60 seconds, and then calls BussinessContactsLoadingTimeoutListener.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			if (this.loadingDialog == null) {
				loadingDialog = new WaitDialog(activity);
			}
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.showTiming(activity.getStringRes(R.string.bussiness_contacts_loading),
						60000,
						new BussinessContactsLoadingTimeoutListener(this));
			}
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
}
