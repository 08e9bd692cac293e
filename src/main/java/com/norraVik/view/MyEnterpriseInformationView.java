/*
 * Shows the user's profile inside one enterprise: name in enterprise, departments, job, work phone
 * and work mail. It also opens editors for most of these rows. The data arrives asynchronously: a
 * listener on channel 8 takes sub-command 34 replies whose first enterprise id equals targetId,
 * fills the rows and sets loaded. Clicks do nothing until loaded is true. After that, the name,
 * phone and mail rows open a string editor seeded with the text shown and the target enterprise
 * id, and the department row opens a department review with the stored array.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.serialization.modifyStringData.ModifyEmail;
import com.norraVik.serialization.modifyStringData.ModifyNameInEnterprise;
import com.norraVik.serialization.modifyStringData.ModifyPhone;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.ccenum.BooleanExtended;

public class MyEnterpriseInformationView extends BaseView implements View.OnClickListener {

	private CommonViewRL staffNameView;
	private CommonViewRL departmentView;
	private CommonViewRL jobView;
	private CommonViewRL workingPhoneView;
	private CommonViewRL workingMailView;
	/**
	 * Departments from the last matching reply; null until then or when the reply has none, which
	 * also makes the department row ignore clicks.
	 */
	private String[] departments;
	/**
	 * Enterprise id that replies are matched against and that every editor receives; it keeps 2
	 * until setTargetId changes it.
	 */
	private int targetId = 2;
	/**
	 * Set only after the rows are filled, so click handlers read loaded text rather than layout
	 * placeholders.
	 */
	private boolean loaded = false;
	
	public MyEnterpriseInformationView() {
		super();
		this.setLayoutResId(R.layout.my_enterprise_information_view);
	}
	
	public static MyEnterpriseInformationView create(BaseActivity activity) {
		MyEnterpriseInformationView view = new MyEnterpriseInformationView();
		view.attachActivity(activity);
		
		return view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.staffNameView = (CommonViewRL)this.rootView.findViewById(R.id.cvStaffName);
		this.departmentView = (CommonViewRL)this.rootView.findViewById(R.id.cvDepartment);
		this.jobView = (CommonViewRL)this.rootView.findViewById(R.id.cvJob);
		this.workingPhoneView = (CommonViewRL)this.rootView.findViewById(R.id.cvWorkingPhone);
		this.workingMailView = (CommonViewRL)this.rootView.findViewById(R.id.cvWorkingMail);

		this.staffNameView.setOnClickListener(this);
		this.departmentView.setOnClickListener(this);
		// The job row gets no listener and is display-only here.
		this.workingPhoneView.setOnClickListener(this);
		this.workingMailView.setOnClickListener(this);
		
		return this.rootView;
	}
	
	@Override
	public void onShow() {
		super.onShow();
	}
	@Override
	protected void registerMessageHandler() {
		this.registerListener(8, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				UserInfoMessage um = UserInfoMessage.fromBundle(msg.getData());
				switch(um.getSubCMD()) {
				
				case 34:
					//得到企业信息三个字段
					if(um.getEnterpriseId(0) == MyEnterpriseInformationView.this.targetId) {
						// Only enterprise index 0 of the reply is compared, so replies about
						// another enterprise leave this screen untouched.
						String job = um.getExtraText2(0);
						String userWorkTel = um.getExtraText9();
						String workEmail = um.getComEmail();
						String nameInEnterprise = um.getNameInEnterprise();
						departments =  um.getDepartments();
						//设置三个字段的控件内容
						if(!TextUtils.isEmpty(nameInEnterprise)) {
							MyEnterpriseInformationView.this.staffNameView.setRightContentText(nameInEnterprise);
						}
						// Departments are joined with " | ", so {"Sales", "East"} shows "Sales |
						// East" and null shows an empty string. An empty job shows "--". Empty
						// name, phone or mail values leave the row's previous text.
						MyEnterpriseInformationView.this.departmentView.setRightContentText(departments == null?"":TextUtils.join(" | ", departments));
						MyEnterpriseInformationView.this.jobView.setRightContentText(TextUtils.isEmpty(job)?"--":job);
						if(!TextUtils.isEmpty(userWorkTel)) {
							MyEnterpriseInformationView.this.workingPhoneView.setRightContentText(userWorkTel);
						}
						if(!TextUtils.isEmpty(workEmail)) {
							MyEnterpriseInformationView.this.workingMailView.setRightContentText(workEmail);
						}
						loaded = true;
					}
					break;
					
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.cvStaffName: //点击员工
			// Until the first matching reply arrives, a click returns before any statistic is
			// recorded.
			if(!loaded) {
				return;
			}
			StatisticsHelper.recordEvent(10028, 0);
			// Only BooleanExtended.TRUE from getAbleSetting for targetId opens the name editor;
			// null enterprise data or any other result shows the no-permission toast.
			UserViewData userData = this.activity.getMainApp().getEnterpriseData();
			//当前用户是否有权限操作修改名字
			if(userData != null && userData.getAbleSetting(this.activity, this.targetId) == BooleanExtended.TRUE) {
				String currentName = MyEnterpriseInformationView.this.staffNameView.getRightContent();
				ModifyNameInEnterprise data = new ModifyNameInEnterprise(this.targetId, currentName);
				ActivitySwitcher.openModifyStringData(this.activity, data);
			} else {
				this.activity.showToastRes(R.string.has_no_limit_to_mod_nickname);
			}
			break;
			
		// Phone and mail open their editors without the permission check the name row needs.
		case R.id.cvWorkingPhone: //点击手机
			if(!loaded) {
				return;
			}
			StatisticsHelper.recordEvent(10027, 0);
			String currentPhone = this.workingPhoneView.getRightContent();
			ModifyPhone data = new ModifyPhone(this.targetId, currentPhone);
			ActivitySwitcher.openModifyStringData(this.activity, data);
			break;

		case R.id.cvDepartment: //点击部门
			// Opening the department review records no statistics event, unlike the other rows.
			if(!loaded || departments == null) {
				return;
			} else {
				//跳转到查看部门
				ActivitySwitcher.openReviewDepartment(this.activity, this.departments);
			}
			break;

		case R.id.cvWorkingMail: //点击邮箱
			if(!loaded) {
				return;
			}
			StatisticsHelper.recordEvent(10026, 0);
			String currentMail = this.workingMailView.getRightContent();
			ModifyEmail mailData = new ModifyEmail(this.targetId, currentMail);
			ActivitySwitcher.openModifyStringData(this.activity, mailData);
			break;

		}
	}

	/**
	 * Should be set before the sub-command 34 reply arrives, or that reply is compared against the
	 * old id and ignored.
	 */
	public void setTargetId(int enterpriseId) {
		this.targetId = enterpriseId;
	}

}
