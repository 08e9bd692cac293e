/*
 * Contact picker screen for creating a normal group. On attach it takes the group-select data
 * manager from the activity's main app, builds a GroupSelectAdapter over it and registers that
 * adapter back with the manager, so both sides hold each other. onCreateView wires the header bar:
 * the back button calls the activity, and button 0 commits the manager's selection. It then hands
 * the adapter to the floating-group expandable list through a wrapper. Each time the page is shown
 * it sends a NormalGroupPM built with code 1 through the activity.
 */
package com.norraVik.view.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CreateNormalGroupSelectActivity;
import com.norraVik.adapter.group.GroupSelectAdapter;
import com.norraVik.objmgr.data.GroupSelectDataManager;
import com.norraVik.processPM.NormalGroupPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.bar.PageHeadBar;
import com.norraVik.widget.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.norraVik.widget.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

/**
 * 选择联系人
 */

public class CreateNormalGroupSelectView extends BaseView {
	/**
	 * Typed reference to the host, set by the cast in attachActivity; any other BaseActivity
	 * subclass makes that cast throw.
	 */
	CreateNormalGroupSelectActivity activity = null;
	private PageHeadBar headBar = null;

	private GroupSelectAdapter groupAdapter;
	private GroupSelectDataManager groupDataManager;
	private FloatingGroupExpandableListView groupListView;

	/**
	 * Static, so every instance passes the same layout resource to the base class in the
	 * constructor.
	 */
	private static int layoutId = R.layout.create_normal_group_select_layout;

	public CreateNormalGroupSelectView() {
		super();
		this.setLayoutResId(layoutId);
	}

	/**
	 * Attaching here builds groupAdapter, which onCreateView needs, so views made through create
	 * are ready to inflate.
	 */
	public static CreateNormalGroupSelectView create(BaseActivity activity) {
		CreateNormalGroupSelectView view = new CreateNormalGroupSelectView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.activity = (CreateNormalGroupSelectActivity) activity;
		// The commit button below reaches the manager by the same path, so the adapter and the
		// commit act on the same manager.
		this.groupDataManager = this.activity.getMainApp().getGroupSelectDataManager();
		this.groupAdapter = new GroupSelectAdapter(this.activity, this.groupDataManager);
		// Registers the adapter with the manager, so the manager holds a reference to the adapter
		// the list will show.
		this.groupDataManager.setAdapter(groupAdapter);
	}

	@Override
	public View getView() {
		// Returns rootView as assigned in onCreateView, so it is null before that has run.
		return this.rootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.headBar = (PageHeadBar) this.rootView.findViewById(R.id.page_head_bar);
		this.groupListView = (FloatingGroupExpandableListView) this.rootView.findViewById(R.id.cogroup_pull_rec);

		this.headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.clickHeadBack();
			}
		});
		// Index 0 picks the header bar's first button; its click commits the selection held by the
		// manager.
		this.headBar.setButtonOnClickListener(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.getMainApp().getGroupSelectDataManager().commitSelection();
			}
		});

		/**
		 * 通讯录 聚类列表
		 */
		groupAdapter.setListView(groupListView, 0);
		// The list is given a WrapperExpandableListAdapter around groupAdapter, not groupAdapter
		// itself.
		WrapperExpandableListAdapter adapter = new WrapperExpandableListAdapter(groupAdapter);
		this.groupListView.setAdapter(adapter);

		return this.rootView;
	}


	@Override
	public void onPageShow() {
		super.onPageShow();
		// The message is built with code 1 and sent after the base onPageShow, once per showing of
		// the page.
		NormalGroupPM msg = NormalGroupPM.create(1);
		activity.sendMessage(msg);

	}

}
