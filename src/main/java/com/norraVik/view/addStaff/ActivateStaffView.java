/*
 * Shows a staff list held by ActivateStaffManager and sends staff-list requests through the
 * activity. attachActivity creates the manager and adapter, links them both ways and registers the
 * manager for the activity's messages. onCreateView binds the list and a resend button whose click
 * sends sub-command 4 with every selectable staff user ID. Each onShow sends sub-command 3 when
 * the activity's feature check returns false. Both requests open a loading dialog with a 30-second
 * timeout, and onDestroyState clears the staff data and drops every reference.
 */
package com.norraVik.view.addStaff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.ActivateStaffActivity;
import com.norraVik.adapter.staff.ActivateStaffAdapter;
import com.norraVik.objects.GroupMemberEntry;
import com.norraVik.objmgr.list.ActivateStaffManager;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;

import java.util.ArrayList;

public class ActivateStaffView extends BaseView {

    private ListView listView;
	private ActivateStaffAdapter adapter = null;
    private ActivateStaffActivity staffActivity = null;
    private LoadingDialog loadingDialog;
    
    /**
     * Owns the staff data; the adapter reads from it and the manager pushes changes back to the
     * adapter.
     */
    private ActivateStaffManager staffManager = null;
    private Button resendButton;

    public ActivateStaffView() {
        setLayoutResId(R.layout.activate_staff);
    }

    public static ActivateStaffView newInstance(BaseActivity activity) {
        ActivateStaffView view = new ActivateStaffView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast requires an ActivateStaffActivity even though newInstance accepts any
        // BaseActivity; another type throws ClassCastException here.
        staffActivity = (ActivateStaffActivity) activity;
		staffManager = new ActivateStaffManager();
		adapter = new ActivateStaffAdapter(staffActivity);
		adapter.setStaffList(staffManager);
		staffManager.setAdapter(adapter);
		staffManager.registerMessageListener(staffActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        listView = (ListView) rootView.findViewById(R.id.lv_staff);
        resendButton = (Button) rootView.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				// The dialog opens before the request is sent; dismissLoading is public so it can
				// be closed when the reply arrives.
				showLoading(staffActivity.getString(R.string.activating));
				StaffListMessage msg = StaffListMessage.createWithSubCmd(4);
				msg.setCompanyId(staffActivity.getEnterpriseId(), 0);
				ArrayList<GroupMemberEntry> staffs = staffManager.getSelectableStaffs();
				// The count goes in first, then each user ID at its own index; an empty selection
				// sends size 0 and no IDs.
				int staffNum = staffs.size();
				msg.setStaffSize(staffNum);
				for (int i = 0; i < staffNum; i++) {
					msg.setStaffUid(staffs.get(i).getUserId(), i);
				}
				staffActivity.sendMessage(msg);
			}
        });
        listView.setAdapter(adapter);
        return rootView;
    }

	@SuppressWarnings("synthetic-access")
	@Override
    public void onShow() {
        super.onShow();
        // 刷新员工信息
        requestStaffListIfNeeded();
    }

    private void requestStaffListIfNeeded() {
    	// Sub-command 3 is requested only while the enterprise is not frozen.
    	if(!activity.isFeatureEnabled(staffActivity.getEnterpriseId())) {
    		// The loading dialog opens only when the request is actually sent.
    		showLoading(staffActivity.getString(R.string.msg_loading_please_hold_on));
	    	StaffListMessage m = StaffListMessage.createWithSubCmd(3);
	    	m.setCompanyId(staffActivity.getEnterpriseId(), 0);
	    	staffActivity.sendMessage(m);
    	}
    }
    
    public void showLoading(String tips) {
		// Any earlier dialog is closed first, so at most one dialog is held at a time.
		dismissLoading();
		loadingDialog = new LoadingDialog(staffActivity);
		// Dismisses with a toast when the network is unavailable
		final LoadingDialog.LoadingDialogCallback callback = new LoadingDialog.LoadingDialogCallback() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public boolean onTimeout() {
				// State 0 is the only case that shows the toast and returns true; any other state
				// returns false.
				if (staffActivity.getMainApp().getNetworkState().getState() == 0) {
					staffActivity.showToast(staffActivity.getStringRes(R.string.net_error_please_check));
					return true;
				}
				return false;
			}
		};
		final LoadingDialog.DismissCondition dismissCondition = new LoadingDialog.DismissCondition() {		
			@Override
			public boolean onCancel() {
				return true;
			}
		};
		// The 30000 ms timeout is when onTimeout is called.
		loadingDialog.show(tips, 30000, dismissCondition, callback);
	}

	public void dismissLoading() {
        // The field is not cleared, so calling this again dismisses the same dialog again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
	
	/**
	 * Needs onCreateView to have run, since resendButton is assigned there; disabling also
	 * switches the background to the pressed green.
	 */
	public void setResendEnabled(boolean enabled){
		resendButton.setClickable(enabled);
		resendButton.setBackgroundColor(staffActivity.getColorRes(enabled ? R.color.activate_green_normal : R.color.activate_green_press));
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
		// Staff data is cleared and the dialog dismissed before their references are set to null.
		staffManager.clearStaffs();
		dismissLoading();
		staffManager = null;
		staffActivity = null;
		adapter = null;
		listView = null;
		resendButton = null;
		loadingDialog = null;
	}
}
