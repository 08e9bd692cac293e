/*
 * Drives the screen for adding friends or groups. It wires a FriendGroupMgr to a
 * FriendGroupAdapter when an activity is attached, binds the list and buttons after the view is
 * inflated, and requests data on the first show. The state field records which request is in
 * flight. showLoadingDialog reads that field to pick the timeout and the cancel and timeout
 * listeners, so state must be set before the dialog is shown. updateFootBar reflects the adapter's
 * selection mode and the manager's selected count in the foot bar.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AddFriendOrGroupActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.FriendGroupAdapter;
import com.norraVik.objmgr.manager.FriendGroupMgr;
import com.norraVik.widget.LoadingDialog;

public class AddFriendOrGroupView extends BaseView
{
	AddFriendOrGroupActivity activity = null;
	FriendGroupMgr friendGroupMgr = null;
	FriendGroupAdapter adapter = null;
	/**
	 * 0 marks the initial load, 1 a segment request and 2 a submit; -1 means nothing has been
	 * requested, and showLoadingDialog then shows no dialog.
	 */
	int state = -1;// 决定加载框的超时与回调
	boolean loadingShown = false;
	boolean firstLoad = true;
	private ListView listView = null;
	EditText searchEdit = null;
	RelativeLayout hintBar = null;
	RelativeLayout container = null;
	private TextView selectMoreText = null;
	Button addFriendBtn = null;
	Button addGroupBtn = null;
	private RelativeLayout footBar = null;
	private TextView selectAllText = null;
	private TextView addedCountText = null;
	private LoadingDialog loadingDialog = null;

	public AddFriendOrGroupView()
	{
		this.setLayoutResId(R.layout.recommend_friend_layout);
	}

	public static AddFriendOrGroupView create(BaseActivity act)
	{
		AddFriendOrGroupView view = new AddFriendOrGroupView();
		view.attachActivity(act);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act)
	{
		// Re-attaching the same activity returns early, so the manager and adapter are not rebuilt
		// and their loaded data is kept.
		if (this.activity == act)
		{
			return;
		}

		super.attachActivity(act);
		this.activity = (AddFriendOrGroupActivity) act;
		// The adapter needs the manager, and the manager is then told about the adapter, so this
		// order of construction is required before init runs.
		this.friendGroupMgr = new FriendGroupMgr();
		this.adapter = new FriendGroupAdapter(this.activity, this.friendGroupMgr, this);
		this.friendGroupMgr.setAdapter(this.adapter);
		this.friendGroupMgr.init(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.addFriendBtn = (Button) this.rootView.findViewById(R.id.rl_add_friend);
		this.addGroupBtn = (Button) this.rootView.findViewById(R.id.add_group);
		this.searchEdit = (EditText) this.rootView.findViewById(R.id.serach_edittext);
		this.container = (RelativeLayout) this.rootView.findViewById(R.id.rl_container);
		this.hintBar = (RelativeLayout) this.rootView.findViewById(R.id.rl_hint_bar);
		this.selectMoreText = (TextView) this.rootView.findViewById(R.id.select_more);
		this.listView = (ListView) this.rootView.findViewById(R.id.lv);
		// The adapter also needs the ListView itself, which exists only after inflation, so it is
		// handed over here rather than in attachActivity.
		this.listView.setAdapter(this.adapter);
		this.adapter.setListView(this.listView);
		this.footBar = (RelativeLayout) this.rootView.findViewById(R.id.rl_footbar);
		this.selectAllText = (TextView) this.rootView.findViewById(R.id.tv_select_all);
		this.addedCountText = (TextView) this.rootView.findViewById(R.id.tv_added_count);

		this.bindListeners();
		return this.rootView;
	}

	private void bindListeners()
	{
		// One listener instance serves both the add-friend and add-group buttons.
		AddFriendOrGroupButtonClickListener listener = new AddFriendOrGroupButtonClickListener(this);

		this.addFriendBtn.setOnClickListener(listener);
		this.addGroupBtn.setOnClickListener(listener);
		this.selectMoreText.setOnClickListener(new AddFriendOrGroupSelectMoreListener(this));
		this.searchEdit.setOnClickListener(new AddFriendOrGroupSearchClickListener(this));
		this.listView.setOnItemClickListener(new AddFriendOrGroupItemClickListener(this));
		this.listView.setOnScrollListener(new AddFriendOrGroupScrollListener(this));
		this.selectAllText.setOnClickListener(new AddFriendOrGroupSelectAllListener(this));
		this.addedCountText.setOnClickListener(new AddFriendOrGroupAddSelectedListener(this));
	}

	@Override
	public void onShow()
	{
		super.onShow();
		if (this.isFirstShow())
		{
			// Data is requested only on the first show. state is set to 0 after the request is
			// sent.
			this.friendGroupMgr.requestData(this.activity);
			this.state = 0;
		}

	}

	public void sendRequest(int defaultSegID)
	{
		// Set before showLoadingDialog, because the switch there reads state to choose the 5000
		// timeout with the search listeners.
		this.state = 1;
		this.showLoadingDialog(true);
		this.friendGroupMgr.sendSegmentRequest(this.activity, defaultSegID);
		this.onRequestFinished();
	}

	private void showLoadingDialog(boolean show)
	{
		if (show)
		{
			if (this.loadingDialog == null)
			{
				this.loadingDialog = new LoadingDialog(this.activity);
			}

			// An already showing dialog is dismissed first, so it is shown again with the
			// listeners for the current state.
			if (this.loadingDialog.isShowing())
			{
				this.loadingDialog.dismiss();
			}

			// 按当前状态显示不同超时的加载框
			switch (this.state)
			{
			// Only this case passes no timeout value.
			case 0:
				this.loadingDialog.show(this.activity.getStringRes(R.string.please_wait), new AddFriendOrGroupLoadCancelListener(this));
				break;
			case 1:
				this.loadingDialog.show(this.activity.getStringRes(R.string.please_wait), 5000, new AddFriendOrGroupSearchCancelListener(this), new AddFriendOrGroupSearchTimeoutListener(this));
				break;
			case 2:
				this.loadingDialog.show(this.activity.getStringRes(R.string.please_wait), 20000, new AddFriendOrGroupSubmitCancelListener(this), new AddFriendOrGroupSubmitTimeoutListener(this));
				break;
			}
		} else
		{
			if (this.loadingDialog != null)
			{
				if (this.loadingDialog.isShowing())
				{
					this.loadingDialog.dismiss();
				}
			}
		}
	}

	final void onRequestFinished()
	{

	}

	final void updateFootBar()
	{
		// footBar is null until onCreateView runs, so calls before inflation do nothing.
		if (this.footBar != null)
		{
			boolean isSelecting = this.adapter.isSelecting();
			boolean isSelectAll = this.adapter.isSelectAll();
			this.footBar.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
			this.selectAllText.setText(this.activity.getStringRes(isSelectAll ? R.string.unselect_all : R.string.select_all));
			int count = this.friendGroupMgr.getSelectedCount();
			// Example: with 3 selected, the label reads the add string followed by "(3)". With 0
			// it shows the bare string and the button is disabled.
			this.addedCountText.setText(this.activity.getStringRes(R.string.add)
					+ (count == 0 ? "" : "(" + count + ")"));
			this.addedCountText.setEnabled(count > 0 ? true : false);
		}
	}

	@Override
	protected void registerBackgroundHandlers()
	{
		// Handlers for background messages 26, 3 and 15, each given this view.
		this.registerBackgroundHandler(26, new AddFriendOrGroupGroupInfoHandler(this));
		this.registerBackgroundHandler(3, new AddFriendOrGroupFriendInfoHandler(this));
		this.registerBackgroundHandler(15, new AddFriendOrGroupSubmitHandler(this));
	}

}
