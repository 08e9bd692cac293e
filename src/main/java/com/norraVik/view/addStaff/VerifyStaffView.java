/*
 * Hosts the two-tab verification screen, with a ViewPager of pages typed 0 and 1 and two tab
 * headers that highlight the selected one. Tapping a header updates the highlight and moves the
 * pager. Page swipes go to a PageChangeListener. When the StaffManager has no data yet, it
 * requests data and shows a loading dialog. An empty-state hint appears whenever the manager
 * reports zero unhandled requests at creation time.
 */
package com.norraVik.view.addStaff;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.VerifyStaffActivity;
import com.norraVik.adapter.addStaff.VerifyStaffPagerAdapter;
import com.norraVik.objmgr.manager.StaffManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class VerifyStaffView extends BaseView implements View.OnClickListener {

	private ViewPager viewPager;
	private VerifyStaffPagerAdapter pagerAdapter;
	private RelativeLayout noDataLayout;
	private TextView hintText;
	private TextView waitText, doneText;
	private RelativeLayout waitLine, doneLine;
	/**
	 * Tracks the selected page: 0 for the waiting tab and 1 for the done tab. It is -1 until
	 * onCreateView sets it.
	 */
	int currentTab = -1;// 当前呈现
	VerifyStaffActivity activity;
	StaffManager staffMgr;
	private LoadingDialog loadingDialog;

	public VerifyStaffView() {
		setLayoutResId(R.layout.verify_staff);

	}

	public static VerifyStaffView newInstance(BaseActivity activity) {
		VerifyStaffView view = new VerifyStaffView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		activity = (VerifyStaffActivity) act;
		staffMgr = activity.getMainApp().getStaffManager();
		staffMgr.setActivity(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// 切换tab
		viewPager = (ViewPager) rootView.findViewById(R.id.vpager);
		this.noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);
		this.hintText = (TextView) rootView.findViewById(R.id.tv_hint);
		this.waitText = (TextView) rootView.findViewById(R.id.tv_wait);
		this.doneText = (TextView) rootView.findViewById(R.id.tv_done);
		this.waitLine = (RelativeLayout) rootView.findViewById(R.id.selected_line1);
		this.doneLine = (RelativeLayout) rootView.findViewById(R.id.selected_line2);

		// The double-brace initializer builds the list [0, 1], one type per pager page, in the
		// same order as the tab indices.
		List<Integer> topicTypes = new ArrayList<Integer>() {
			{
				add(0);
				add(1);
			}
		};

		this.pagerAdapter = new VerifyStaffPagerAdapter(activity, topicTypes);
		viewPager.setAdapter(pagerAdapter);
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);

		// tab标记为默认选中第一个
		rootView.findViewById(R.id.rl_wait).setOnClickListener(this);
		rootView.findViewById(R.id.rl_done).setOnClickListener(this);

		// This is registered after the initial setCurrentItem, so that first selection does not
		// reach the listener.
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		if(!staffMgr.isDataLoaded()) {
			// The request uses the current tab, which is always 0 at this point. The wait dialog
			// is shown only when a request is actually made.
			staffMgr.requestData(activity, currentTab);
			showWaitHint();
		}


		// Matches the header highlight to the default tab 0.
		this.updateTabs(true);

		// The hint reflects the manager's count only at creation time. Later changes do not update
		// it from here.
		if (staffMgr.getVerifyData().getUnhandledCount() == 0) {
			showHint(true, activity.getStringRes(R.string.temp_no_apply));
		} else {
			showHint(false, "");
		}

		return rootView;
	}

	@Override
	public void refreshView() {
		super.refreshView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wait:
			// Each case sets the highlight before moving the pager, and both keep currentTab in
			// step with the page shown.
			this.updateTabs(true);
			currentTab = 0;
			viewPager.setCurrentItem(currentTab);

			break;
		case R.id.rl_done:
			this.updateTabs(false);
			currentTab = 1;
			viewPager.setCurrentItem(currentTab);

			break;
		default:
			break;
		}
	}

	/**
	 * A flag of true highlights the waiting tab, with blue text and a visible underline, and greys
	 * out the done tab. A flag of false does the opposite.
	 */
	private void updateTabs(boolean flag) {

		int blue = activity.getColorRes(R.color.click_blue);
		int gray = activity.getColorRes(R.color.gray);

		this.waitText.setTextColor(flag ? blue : gray);
		this.doneText.setTextColor(flag ? gray : blue);
		this.waitLine.setVisibility(flag ? View.VISIBLE : View.GONE);
		this.doneLine.setVisibility(flag ? View.GONE : View.VISIBLE);

	}

	public void showWaitHint() {
		showLoadingDialog(R.string.wait_until_data_loaded);
	}

	public void showLoadingDialog(int hintId) {
		// 取消等待框
		dismissLoadingDialog();

		loadingDialog = new LoadingDialog(activity);
		// Passes 5000 and a ToastDismissListener bound to this view along with the resolved hint
		// text.
		loadingDialog.showDialog(activity.getString(hintId), 5000, new ToastDismissListener(this));
	}

	public void dismissLoadingDialog() {
		// 取消等待框
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}

	// 展示空数据提示
	public void showHint(boolean flag, String hint) {
		// 空视图
		if (flag) {
			noDataLayout.setVisibility(View.VISIBLE);
			this.hintText.setText(hint);
		} else {
			noDataLayout.setVisibility(View.GONE);

		}
	}

}
