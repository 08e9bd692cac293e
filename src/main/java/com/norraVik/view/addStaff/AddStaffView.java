/*
 * Shows the add-staff menu: five clickable rows that share one AddStaffClickListener, plus a badge
 * with the number of unhandled requests. The activity must be attached before the view is shown,
 * as newInstance does, because attachActivity sets the StaffManager used by onResume. On each
 * resume it asks the manager for data if none is loaded yet, then refreshes the badge from the
 * manager's verify data.
 */
package com.norraVik.view.addStaff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.AddStaffActivity;
import com.norraVik.objmgr.manager.StaffManager;
import com.norraVik.view.BaseView;

public class AddStaffView extends BaseView {

	// 各选项和未处理人数
	private RelativeLayout contactsLayout = null;// 通讯录智能匹配
	private RelativeLayout inputLayout = null;// 手动输入
	private RelativeLayout noActivateLayout = null;// 未激活好友
	private RelativeLayout inviteLayout = null;// 邀请
	private RelativeLayout verifyLayout = null;// 好友申请
	private TextView unhandledNumText = null;// 未处理人数
	
	/**
	 * Holds the same object as the BaseActivity given to attachActivity, narrowed to
	 * AddStaffActivity; it stays null until that call.
	 */
	AddStaffActivity activity = null;
	private StaffManager staffMgr;
	
	public AddStaffView() {
		setLayoutResId(R.layout.add_staff);

	}

	public static AddStaffView newInstance(BaseActivity activity) {
		AddStaffView view = new AddStaffView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity act) {
		super.attachActivity(act);
		// Any activity other than AddStaffActivity makes this cast throw ClassCastException. The
		// manager is then pointed at this activity as well.
		activity = (AddStaffActivity) act;
		staffMgr = activity.getMainApp().getStaffManager();
		staffMgr.setActivity(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		this.contactsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_staff_by_contacts);
		this.inputLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_staff_by_input);
		this.noActivateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_staff_for_no_activate);
		this.inviteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_staff_for_invite);
		this.verifyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_staff_for_verify);
		this.unhandledNumText = (TextView) rootView.findViewById(R.id.not_handle_num);
		
		// Must run after the lookups above, since it sets listeners on those layout fields.
		initClickListeners();

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Data is requested only when the manager reports none loaded, passing tab index 0. The
		// badge is then set from the count the manager holds right now.
		if(!staffMgr.isDataLoaded()) {
			staffMgr.requestData(activity, 0);
		}
		
		setUnhandledNum(staffMgr.getVerifyData().getUnhandledCount());
	}

	private void initClickListeners() {
		AddStaffClickListener listener = new AddStaffClickListener(this);
		
		this.contactsLayout.setOnClickListener(listener);
		this.inputLayout.setOnClickListener(listener);
		this.noActivateLayout.setOnClickListener(listener);
		this.inviteLayout.setOnClickListener(listener);
		this.verifyLayout.setOnClickListener(listener);
	}
	
	/**
	 * A count of 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
	 */
	public void setUnhandledNum(int unHandledNum) {
		if (unHandledNum > 0) {
			this.unhandledNumText.setVisibility(View.VISIBLE);
			if (unHandledNum > 99) {
				this.unhandledNumText.setText("99+");
			} else {
				this.unhandledNumText.setText(String.valueOf(unHandledNum));
			}
		} else {
			this.unhandledNumText.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
	}

}
