/*
 * Shows one page of the staff-verification list, with its page type fixed in the constructor.
 * attachActivity builds a VerifyListAdapter for that type, and onCreateView binds the adapter to a
 * pull-to-refresh list. refreshView hands the adapter to the shared StaffManager.
 */
package com.norraVik.view.addStaff;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.VerifyStaffActivity;
import com.norraVik.adapter.addStaff.VerifyListAdapter;
import com.norraVik.objmgr.manager.StaffManager;
import com.norraVik.view.BaseView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The class has only a constructor that takes an argument, which lint's ValidFragment check flags.
 * This annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class SubVerifyStaffView extends BaseView {

	private ListView listView;
	VerifyStaffActivity activity;
	private VerifyListAdapter adapter;
	private PullToRefreshListView pullListView;
	int verifyType = -1;
	StaffManager staffMgr;

	public SubVerifyStaffView(int verifyType) {
		setLayoutResId(R.layout.sub_verify_satff_view);

		this.verifyType = verifyType;
	}

	public static SubVerifyStaffView newInstance(BaseActivity activity, int verifyType) {
		SubVerifyStaffView view = new SubVerifyStaffView(verifyType);
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);

		activity = (VerifyStaffActivity) act;
		// verifyType is already set by the constructor at this point. The adapter is created
		// before initAdapter runs and before onCreateView attaches it to the list.
		this.adapter = new VerifyListAdapter(activity, verifyType);
		staffMgr = activity.getMainApp().getStaffManager();
		this.initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.finished_pull_list);
		pullListView.setShowIndicator(false);
		// 设置下拉刷新模式
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.listView = pullListView.getRefreshableView();
		this.listView.setAdapter(adapter);

		// Pull events are passed to a VerifyPullEventListener that receives this page.
		pullListView.setOnPullEventListener(new VerifyPullEventListener(this));
		return rootView;
	}

	@Override
	public void refreshView() {

		// Every refresh gives this page's adapter to the manager. Only type 1 also redraws the
		// list here.
		staffMgr.setVerifyAdapter(this.adapter);
		if (verifyType == 1) {
			adapter.notifyDataSetChanged();

		}
	}

}
