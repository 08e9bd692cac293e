/*
 * Builds a RecyclerView list of CRM contacts that can be picked as name cards, backed by a list
 * shared with the owning GetNameCardView. create calls setup, which takes the parent's selection
 * manager, builds the adapter and registers a toggle listener under "5/" that redraws the list.
 * attachActivity then hands the activity to the adapter. createTreeView inflates the list and
 * turns item clicks into activity.toggleItem calls. The call order matters: attachActivity needs
 * the adapter from setup, and createTreeView needs the activity.
 */
package com.norraVik.view;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GetNameCardActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.NameCardPickerAdapter;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.DividerItemDecoration;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.viewData.ContactItem;
import com.norraVik.widget.list.JsEventListener;

public class NameCardCRMSelectTreeView extends BaseView {
	// widget
	private NameCardPickerAdapter adapter = null;
	private android.support.v7.widget.RecyclerView recyclerView = null;
	
	// data
	private GetNameCardActivity activity = null;
	private GetNameCardView view = null;
	private CrmContactManager dataManager = null;
	/**
	 * The click handler looks items up here by adapter position, so this list must stay in the
	 * same order as the adapter's rows.
	 */
	private ConcurrentObjectList<ContactItem> treeData = null;
	
	// interface

	public static NameCardCRMSelectTreeView create(GetNameCardView view, ConcurrentObjectList<ContactItem> treeData) {
		NameCardCRMSelectTreeView self = new NameCardCRMSelectTreeView();
		self.setup(view, treeData);
		
		return self;
	}
	
	public NameCardCRMSelectTreeView() {
		super();
		this.setLayoutResId(R.layout.namecardcrm_select);
	}

	private void setup(GetNameCardView view, ConcurrentObjectList<ContactItem> treeData) {
		this.view = view;
		this.dataManager = view.getSelectionManager();
		this.treeData = treeData;
		
		this.adapter = new NameCardPickerAdapter(this.dataManager);
		// Any toggle redraws the whole list; onEvent is left empty.
		this.dataManager.putItem("5/", new JsEventListener() {
			@Override
			public void onToggle(boolean isActive) {
				NameCardCRMSelectTreeView.this.adapter.notifyDataSetChanged();
			}
			@Override
			public void onEvent(int eventId, int subEventId, String userData) {
			}
		});
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		
		this.activity = (GetNameCardActivity) activity;
		this.adapter.setActivity(activity);
	}
	
	@Override
	public void onShow() {
		// Shows a toast that client name cards cannot be sent in snap-chat mode; otherwise it does
		// nothing.
		if (this.isVisibleState() && this.activity.getMainApp().getChatMsgMgr().isSnapChatMode()) {
			this.activity.showToastRes(R.string.snap_chat_cannot_send_client_name_card);
		}
	}
	
	//--------------------graphical-----------------
	public View createTreeView() {
		// Inflates its own root here and replaces rootView, using the activity given to
		// attachActivity.
		this.rootView = View.inflate(this.activity, R.layout.namecardcrm_select, null);
		
		this.recyclerView = (android.support.v7.widget.RecyclerView) this.rootView.findViewById(R.id.rv_crm);
		this.recyclerView.addItemDecoration(new DividerItemDecoration(activity,
				1,
				R.drawable.cc_linearlayout_sep_vertical));
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		this.recyclerView.setAdapter(this.adapter);
		
		//设置条目点击监听
		this.adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				ContactItem item = NameCardCRMSelectTreeView.this.treeData.get(position);
				NameCardCRMSelectTreeView.this.activity.toggleItem(item);
			}
			
			@Override
			public void onItemLongClick(View v, int position) {
			}
		});
		return this.rootView;
	}

}
