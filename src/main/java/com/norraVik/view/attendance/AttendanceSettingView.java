/*
 * Shows the attendance settings of one class: a rule list, made visible only for users allowed to
 * edit, and two rows holding the to-work and off-work reminder values. The calls must come in this
 * order: attachActivity (through create), then createPage, then onCreateView. attachActivity
 * builds the manager and adapter that createPage uses, and createPage sets canEdit, which
 * onCreateView reads once. Each onShow asks the background for fresh data with AttendancePM
 * messages, and replies on channel 44 fill the reminder values. Choosing a new reminder updates
 * the row text at once and sends the new pair with sub-command 22.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceSettingActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.attendance.RuleAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objmgr.attendance.AttendanceRuleMgr;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;

public class AttendanceSettingView extends BaseView implements View.OnClickListener {
	private AttendanceSettingActivity settingActivity;

	/**
	 * Sent as param15 in every request, matched against replies, and used by onKeyEvent.
	 */
	private int classId;
	/**
	 * Stays false unless createPage finds user data where isCurrentUser or isSelectable holds for
	 * classId. It only affects visibility when the view is created.
	 */
	private boolean canEdit = false;

	private TextView ruleTitleView;
	private TextView createRuleView;
	private CommonViewRL signToWorkRow;
	private CommonViewRL signOffWorkRow;

	/**
	 * Index into remindOptions; 0 means reminders are off, as updateRemindText shows the close
	 * text for 0.
	 */
	private int toWorkRemind;
	private int offWorkRemind;
	private String[] remindOptions;

	private AttendanceRuleMgr ruleManager;
	private RuleAdapter ruleAdapter;

	public AttendanceSettingView() {
		setLayoutResId(R.layout.act_attendance_setting);
	}

	public static AttendanceSettingView create(BaseActivity activity) {
		AttendanceSettingView view = new AttendanceSettingView();
		view.attachActivity(activity);
		return view;
	}

	/**
	 * 每次显示页面时都刷新一次页面
	 */
	@Override
	public void onShow() {
		super.onShow();

		// Requests go out only while the view is in its visible state.
		if (isVisibleState()) {
			if (canEdit) {
				// The rule request (sub-command 19) is sent only when canEdit is true, matching
				// the rule list's visibility; the reminder request (21) is always sent.
				AttendancePM schedulePM = AttendancePM.createWithSubCmd(19);
				schedulePM.setParam15(classId);
				schedulePM.setParam42(0);
				settingActivity.sendMessage(schedulePM);
			}

			AttendancePM remindPM = AttendancePM.createWithSubCmd(21);
			remindPM.setParam15(classId);
			settingActivity.sendMessage(remindPM);
		}
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		settingActivity = (AttendanceSettingActivity) activity;

		// The adapter reads rule data from this manager, so both are built here before createPage
		// or onCreateView use them.
		ruleManager = new AttendanceRuleMgr();
		ruleManager.registerMsgHandlers(settingActivity);

		ruleAdapter = new RuleAdapter(settingActivity, ruleManager);

		// 0 关闭提醒, 1 到 60 为提醒时间
		remindOptions = new String[61];
		// An entry's index is the value stored as the reminder, so a dialog choice can be saved
		// directly: entry 15 is "15" followed by the voip_remain_time1 text.
		remindOptions[0] = settingActivity.getStringRes(R.string.close_remind);

		for (int i = 1; i <= 60; i++) {
			remindOptions[i] = String.valueOf(i) + settingActivity.getStringRes(R.string.voip_remain_time1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		ruleTitleView = (TextView) rootView.findViewById(R.id.tv_setting_rule_title);
		createRuleView = (TextView) rootView.findViewById(R.id.tv_create_rule);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content);
		LinearLayoutManager layoutManager = new LinearLayoutManager(settingActivity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(ruleAdapter);

		signToWorkRow = (CommonViewRL) rootView.findViewById(R.id.cvSignToWork);
		signOffWorkRow = (CommonViewRL) rootView.findViewById(R.id.cvSignOffWork);

		// Only editors get the rule title, create button and list made visible; for other users
		// these keep the visibility set in the layout.
		if (canEdit) {
			ruleTitleView.setVisibility(View.VISIBLE);
			createRuleView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
		}

		bindListeners();

		return rootView;
	}

	private void bindListeners() {
		createRuleView.setOnClickListener(this);
		signToWorkRow.setOnClickListener(this);
		signOffWorkRow.setOnClickListener(this);
		// The listener registered under "1/" refreshes the whole rule list when a toggle is
		// reported; its event callback does nothing.
		ruleManager.putItem("1/", new JsEventListener() {
			@Override
			public void onToggle(boolean isCheck) {
				ruleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onEvent(int eventId, int eventParam, String eventDescription) {
			}
		});
		ruleAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				AttendanceRuleData rule = ruleManager.getRuleData(position);
				// A position without rule data is ignored.
				if (rule == null) {
					return;
				}

				UserViewData userData = settingActivity.getMainApp().getEnterpriseData();
				// Edit rights are checked again at tap time from the current user data instead of
				// reading canEdit.
				if (userData != null && (userData.isCurrentUser(classId) || userData.isSelectable(classId))) {
					ActivitySwitcher.openAttendanceCreate(settingActivity, classId, rule);
				}
			}

			@Override
			public void onItemLongClick(View v, int position) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_create_rule:
				// A new rule opens the same create screen used for editing, with an
				// AttendanceRuleData built from 0.
				ActivitySwitcher.openAttendanceCreate(settingActivity, classId, new AttendanceRuleData(0));
				break;
			case R.id.cvSignToWork:
				new CommonDialogBuilder(settingActivity).setGravity(2)
				        .setSingleChoice(new int[] { toWorkRemind }, remindOptions, 0)
				        .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
					        @Override
					        public void onMultiChoice(int[] id) {
						        StatisticsHelper.recordEvent(10103, 0);
						        toWorkRemind = id[0];
						        saveAndRefresh();
					        }
		        })
				        .show();
				break;
			case R.id.cvSignOffWork:
				new CommonDialogBuilder(settingActivity).setGravity(2)
				        .setSingleChoice(new int[] { offWorkRemind }, remindOptions, 0)
				        .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
					        @Override
					        public void onMultiChoice(int[] id) {
						        StatisticsHelper.recordEvent(10102, 0);
						        offWorkRemind = id[0];
						        saveAndRefresh();
					        }
		        })
				        .show();
				break;
		}
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(44, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				AttendancePM pm = AttendancePM.fromBundle(msg.getData());
				int result = pm.getResultCode();
				// A non-zero result is only logged; the reply is still handled below.
				if (result != 0) {
					Logger2.error("attendance~", "AttendanceSettingView(onBackGroundMsg) : result is failed result = "
					        + result);
				}
				switch (pm.getSubCMD()) {
					case 21:
						// Replies for another class are dropped, so only this class's values are
						// applied.
						if (pm.getParam15() != classId) {
							break;
						}
						toWorkRemind = pm.getParam46();
						offWorkRemind = pm.getParam47();
						updateRemindText();
						break;
				}
			}
		});
	}

	/**
	 * Must follow attachActivity, since ruleAdapter is created there. canEdit is left unchanged
	 * when there is no user data.
	 */
	public void createPage(int classId) {
		this.classId = classId;
		ruleAdapter.setOwnerId(this.classId);

		UserViewData user = settingActivity.getMainApp().getEnterpriseData();
		if (user != null) {
			canEdit = user.isCurrentUser(classId) || user.isSelectable(classId);
		}

	}

	@Override
	public boolean onKeyEvent(int keyType) {
		// The view claims a key event only when the key equals its classId.
		return this.classId == keyType;
	}

	/**
	 * The text is updated before sending, so the rows show the choice without waiting for a reply.
	 */
	private void saveAndRefresh() {
		updateRemindText();
		sendRemindSettings();
	}

	private void sendRemindSettings() {
		AttendancePM pm = AttendancePM.createWithSubCmd(22);
		pm.setParam15(classId);
		pm.setParam46(toWorkRemind);
		pm.setParam47(offWorkRemind);
		settingActivity.sendMessage(pm);
	}

	private void updateRemindText() {
		// Zero shows the close-remind text; any other value is formatted into the matching
		// template, so 10 fills the notify_time_to_work placeholder with 10.
		String toWorkText = toWorkRemind == 0 ? settingActivity.getStringRes(R.string.close_remind) : String.format(
		        settingActivity.getStringRes(R.string.notify_time_to_work), toWorkRemind);
		String offWorkText = offWorkRemind == 0 ? settingActivity.getStringRes(R.string.close_remind) : String.format(
		        settingActivity.getStringRes(R.string.notify_time_off_work), offWorkRemind);

		signToWorkRow.setRightContentText(toWorkText);
		signOffWorkRow.setRightContentText(offWorkText);
	}

}
