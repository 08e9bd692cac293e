/*
 * Shows a personal-account landing screen with three buttons and sends each tap to company
 * creation, enterprise search or the main page. Before any of these is opened, the click handler
 * turns off the personal-index flag on the stored history login data and saves it. If that data
 * cannot be read, the handler shows a retry toast and stays on this screen. The view also listens
 * for message 41, and for sub-command 5 it copies a name, code and sort order into the attendance
 * group with the given ID on the app's enterprise data.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PersonalIndexActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.UserViewData;

public class PersonalIndexView extends BaseView implements
		android.view.View.OnClickListener {
	
	private static final String TAG = PersonalIndexView.class.getSimpleName();

	/**
	 * Typed reference to the host, set in attachActivity by casting, so attaching any BaseActivity
	 * that is not a PersonalIndexActivity throws ClassCastException.
	 */
	private PersonalIndexActivity personalIndexActivity;

	private Button createButton = null;
	private Button applyButton = null;
	private Button skipButton = null;

	public PersonalIndexView() {
		super();
		this.setLayoutResId(R.layout.act_personal_account_index);
	}

	public static PersonalIndexView newInstance(BaseActivity baseActivity) {
		PersonalIndexView newAcF = new PersonalIndexView();
		newAcF.attachActivity(baseActivity);
		return newAcF;
	}

	@Override
	public void attachActivity(BaseActivity baseActivity) {
		super.attachActivity(baseActivity);
		this.personalIndexActivity = (PersonalIndexActivity) baseActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.createButton = (Button) this.rootView.findViewById(R.id.btn_create);
		this.applyButton = (Button) this.rootView.findViewById(R.id.btn_apply);
		this.skipButton = (Button) this.rootView.findViewById(R.id.btn_skip);
		// All three buttons share this view's onClick, which tells them apart by view ID.
		this.createButton.setOnClickListener(this);
		this.applyButton.setOnClickListener(this);
		this.skipButton.setOnClickListener(this);
		
		return this.rootView;
	}

	@Override
	public void onClick(View v) {
		
		Logger2.debug("personalAccount", "PersonalIndexView(onClick): forbid guide");
		
		HistoryLoginUser hUserData = super.activity.getMainApp().getHistoryUserData();
		
		// Without history data the flag cannot be cleared, so the save is still called, a toast
		// asks for a retry, and no screen is opened.
		if (hUserData == null) {
			super.activity.getMainApp().saveHistoryLoginUserData();
			this.personalIndexActivity.showToastRes(R.string.not_read_the_data_please_retry_later);
			Logger2.error("personalAccount", "PersonalIndexView:onClick:73: historyUserData == null");
			return;
		}

		// The flag is cleared and saved for every click, including IDs the switch ignores, so this
		// state is stored before any navigation starts.
		hUserData.setPersonalIndex(false);
		super.activity.getMainApp().saveHistoryLoginUserData();
		switch (v.getId()) {
		case R.id.btn_create:
			ActivitySwitcher.openCreateCompany(this.activity);
			break;

		case R.id.btn_apply:
			// Apply opens the enterprise search as entry type 2.
			ActivitySwitcher.openSearchEnterprise(this.activity, 2);
			break;

		case R.id.btn_skip:
			ActivitySwitcher.openMainPage(this.activity, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void registerMessageHandler() {
		// The callback runs for every message with code 41, but it only changes data for
		// sub-command 5 when boolean slot 17 is set.
		this.registerListener(41,
				new ListenerDispatcher.ListenerCallback() {
					@Override
					public void onMessage(Message message) {
						EnterpriseInfoRequest request = EnterpriseInfoRequest
								.fromBundle(message.getData());

						UserViewData mainUser = PersonalIndexView.this.personalIndexActivity
								.getMainApp().getEnterpriseData();

						switch (request.getSubCMD()) {						
						case 5:
							
							if (request.isBoolSlot17()) {
								int attendanceGroupID = request.getIntSlot1();
								// The group detail is fetched by ID, and its name, code from
								// string slot 4 and sort order from int slot 13 are overwritten in
								// place.
								AttendanceGroupData attendanceGroup = mainUser
										.getOrCreateDayItem(attendanceGroupID).getDetail();
								attendanceGroup.setName(request
										.getName());
								attendanceGroup.setCode(request
										.getStringSlot4());
								attendanceGroup.setSortOrder(request
										.getIntSlot13());
							}
							break;

						default:
							break;
						}
					}
				});
	}
}
