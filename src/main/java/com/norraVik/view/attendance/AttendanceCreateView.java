/*
 * Drives the screen where an attendance rule is filled in and saved, keeping an AttendanceRuleData
 * in step with its widgets. The activity attaches the view, and setRuleData supplies the rule id
 * and data. setRuleData also publishes the data to the attendance manager, so the date, address
 * and member screens this view opens can edit the same object. Each onResume re-renders everything
 * from that data through refreshContent. Saving checks the required fields and sends subcommand
 * 17. The listener for message 44 handles the reply, and the listener for message 2 fills in
 * department names requested by refreshDepartmentText.
 */
package com.norraVik.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.attendance.AttendanceCreateActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.attendance.AttendanceAddressData;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.objects.attendance.WorkTimeData;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.selectDepartment.SelectAttendanceDepartItem;
import com.norraVik.serialization.selectMember.AttendanceAddManagerItem;
import com.norraVik.serialization.selectMember.AttendanceAddMemberItem;
import com.norraVik.view.BaseView;
import com.norraVik.view.row.RowFactory;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.divider.DividerLinearLayout;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.List;
import java.util.Map;

public class AttendanceCreateView extends BaseView implements View.OnClickListener {

	private AttendanceCreateActivity attendanceCreateActivity;
	private RowFactory itemViewFactory;
	/**
	 * Rule id given to setRuleData. It is sent as param15 with the save request, and only a reply
	 * carrying the same param15 is acted on. It is also the key onKeyEvent answers to.
	 */
	private int ruleId;
	private AttendanceRuleData ruleData;
	/**
	 * Counter behind nextWorkTimeId. It starts at 0, so the first work-time row gets id 1, and it
	 * is never reset, so ids stay unique for this view instance.
	 */
	private int workTimeIdSeed = 0;
	/**
	 * Holds the TimeUtil.getElapsedSeconds() value of the last save sent. The value 0 means no
	 * save is waiting, and the save reply resets it to 0.
	 */
	private int lastSubmitMillis = 0;
	/**
	 * Department display data keyed by BaseChatObject.makeHashKey(3, departmentId). getViewData
	 * fills it lazily and the message-2 listener updates entries already in it.
	 */
	private HashList<String, ImageViewData> viewDataCache;
	/**
	 * Picker labels where the index is the minute count: index 0 is the close-reminder text and
	 * index i is i followed by a suffix. createPage and applyAbsenteeismMinutes index it directly
	 * with minutes.
	 */
	private String[] minuteOptions;

	// ui
	private CommonViewRL ruleTitleView;
	private CommonViewRL managerView;
	private CommonViewRL memberView;
	private CommonViewRL departmentView;
	private CommonViewRL attendanceDateView;
	private  LinearLayout  classesContainer;
	private TextView classesText;
	private DividerLinearLayout wifiLayout;
	private TextView wifiText;
	private DividerLinearLayout addressLayout;
	private TextView addressText;
	private CommonViewRL lateView;
	private CommonViewRL absenteeismView;
	private CommonViewRL outingView;
	private CommonViewRL localPhotoView;
	/**
	 * Work-time rows keyed by the id addWorkTimeItem writes into each WorkTimeData.
	 */
	private HashList<Integer, AttendanceClassesView> workTimeItems = null;
	/**
	 * Address rows keyed by the same Integer keys as ruleData.getAddressDataMap().
	 */
	private HashList<Integer, CommonViewRL> addressItems = null;
	private HashList<Integer, Integer> addressIndexMap = null;

	

	/**
	 * Only sets the layout. The view has no activity until attachActivity runs, which create does
	 * right away.
	 */
	public AttendanceCreateView() {
		super();
		setLayoutResId(R.layout.act_attendance_create);
	}

	public static AttendanceCreateView create(BaseActivity activity) {
		AttendanceCreateView ret = new AttendanceCreateView();
		ret.attachActivity(activity);
		return ret;
	}
	
	/**
	 * Claims the key event only when the key equals the current ruleId.
	 */
	@Override
	public boolean onKeyEvent(int key) {
		if (this.ruleId == key) {
			return true;
		}
		return false;
	}

	/**
	 * Requires an AttendanceCreateActivity; the cast throws ClassCastException for any other
	 * activity. It also builds the row containers and the minute labels before any view is
	 * created.
	 */
	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		attendanceCreateActivity = (AttendanceCreateActivity) activity;
		itemViewFactory = RowFactory.newInstance(activity);
		this.workTimeItems = new HashList<>();
		this.addressItems = new HashList<>();
		// 121 entries, so minute values 0 to 120 are valid indexes; larger values would overflow
		// the array in createPage.
		this.minuteOptions = new String[121];
		this.minuteOptions[0] = attendanceCreateActivity.getStringRes(R.string.close_remind);
		String itemOption = attendanceCreateActivity.getStringRes(R.string.voip_remain_time1);
		// Starting at 1 keeps index 0 as the off label. For example, i = 5 gives "5" plus the
		// suffix string.
		for (int i = 1; i < this.minuteOptions.length; i++) {
			this.minuteOptions[i] = i + itemOption;
		}
		
		this.viewDataCache = new HashList<>();
		this.addressIndexMap = new HashList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 规则标题
		this.ruleTitleView = (CommonViewRL) this.rootView.findViewById(R.id.cvRuleTitle);

		// 管理成员
		this.managerView = (CommonViewRL) this.rootView.findViewById(R.id.cvManager);

		// 参与成员
		this.memberView = (CommonViewRL) this.rootView.findViewById(R.id.cvPartakeMember);

		// 参与部门
		this.departmentView = (CommonViewRL) this.rootView.findViewById(R.id.cvPartakeDepartment);

		// 考勤日期
		this.attendanceDateView = (CommonViewRL) this.rootView.findViewById(R.id.cvAttendanceDate);

		// 班次
		this.classesContainer = (LinearLayout) this.rootView.findViewById(R.id.ll_create_classes);
		this.classesText=(TextView) this.rootView.findViewById(R.id.tv_create_classes);

		// wifi
		this.wifiLayout = (DividerLinearLayout) this.rootView.findViewById(R.id.dl_create_wifi);
		this.wifiText=(TextView) this.rootView.findViewById(R.id.tv_create_wifi);

		// 允许考勤地点
		this.addressLayout = (DividerLinearLayout) this.rootView.findViewById(R.id.dl_create_address);
		this.addressText=(TextView) this.rootView.findViewById(R.id.tv_create_address);
		
		// 允许迟到
		this.lateView = (CommonViewRL) this.rootView.findViewById(R.id.cvByLate);

		// 允许旷工
		this.absenteeismView = (CommonViewRL) this.rootView.findViewById(R.id.cvNeglectWork);

		// 外出考勤
		this.outingView = (CommonViewRL) this.rootView.findViewById(R.id.cvAllowedOutingAttendance);

		// 现场拍照
		this.localPhotoView = (CommonViewRL) this.rootView.findViewById(R.id.cvAllowedLocalPhoto);

		// Every widget routes to onClick. Address rows added later in refreshContent also pass
		// this as their listener and arrive at its default branch.
		this.ruleTitleView.setOnClickListener(this);
		this.managerView.setOnClickListener(this);
		this.memberView.setOnClickListener(this);
		this.departmentView.setOnClickListener(this);
		this.attendanceDateView.setOnClickListener(this);
		this.classesText.setOnClickListener(this);
		this.wifiText.setOnClickListener(this);
		this.addressText.setOnClickListener(this);
		this.lateView.setOnClickListener(this);
		this.absenteeismView.setOnClickListener(this);
		this.localPhotoView.setOnClickListener(this);
		this.outingView.setOnClickListener(this);

		return this.rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-rendering here shows edits made to the shared ruleData by screens opened from this
		// one.
		refreshContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			attendanceCreateActivity.backAndRelease();
			break;
		}
		case R.id.item_first: { // 保存
			// A network state of 0 is treated as offline, and nothing is sent.
			if (attendanceCreateActivity.getMainApp().getNetworkState().getState() == 0) {
				attendanceCreateActivity.showToast(attendanceCreateActivity.getStringRes(R.string.net_error_please_retry_later));
			} else if (TextUtils.isEmpty(this.ruleData.getRuleTitle())) { // 规则标题不为空
				attendanceCreateActivity.showToastRes(R.string.attendance_title_not_null);
			} else if (this.ruleData.getManagerSize() < 1) { // 管理人员不为空
				attendanceCreateActivity.showToastRes(R.string.attendance_manager_not_null);
			} else if (this.ruleData.getMemberList().isEmpty() && this.ruleData.getDepartmentList().isEmpty()) { // 参与人员不为空
				attendanceCreateActivity.showToastRes(R.string.attendance_member_not_null);
			} else if (this.ruleData.getWorkTimeList().isEmpty()) { // 上班时间不为空
				attendanceCreateActivity.showToastRes(R.string.attendance_time_not_null);
			} else if (lastSubmitMillis != 0 && TimeUtil.getElapsedSeconds() - lastSubmitMillis <= 10) { // 防多点
				// do nothing
			} else {
				lastSubmitMillis = TimeUtil.getElapsedSeconds();
				// Subcommand 17 pairs with case 17 in the message-44 listener.
				AttendancePM pm = AttendancePM.createWithSubCmd(17);
				pm.setRuleData(ruleData);
				// param15 carries ruleId so the reply can be matched to this rule.
				pm.setParam15(ruleId);
				attendanceCreateActivity.sendMessage(pm);
			}
			break;
		}
		}

		return true;
	}

	private void refreshContent() {
		// With no rule data, nothing is rendered; setRuleData has to run before onResume.
		if (ruleData == null) {
			Logger2.error("attendance~", "mAttendanceRuleDate is null");
		} else {
			this.ruleTitleView.setRightContentText(this.ruleData.getRuleTitle());

			int managerSize = this.ruleData.getManagerSize();
			// With no managers, null is passed, which leaves the row's right text unset.
			String manager = managerSize > 0 ? String.format(this.attendanceCreateActivity.getStringRes(R.string.n_person), managerSize) : null;
			this.managerView.setRightContentText(manager);

			String member = this.ruleData.getMemberList().isEmpty() ? null : String.format(this.attendanceCreateActivity.getStringRes(R.string.n_person), this.ruleData.getMemberList().size());
			this.memberView.setRightContentText(member);

			this.refreshDepartmentText();

			// Day names are joined in key order with a full-width comma after the per-week prefix;
			// an empty map shows a hint instead.
			if (this.ruleData.getDateMap().size() > 0) {
				StringBuilder strBuilder = new StringBuilder(this.attendanceCreateActivity.getStringRes(R.string.per_week_prefix));
				boolean firstOne = true;
				for (Integer date : this.ruleData.getDateMap().keySet()) {
					if (firstOne) {
						firstOne = false;
					} else {
						strBuilder.append("\uff0c");
					}
					strBuilder.append(this.ruleData.getDateMap().get(date));
				}
				this.attendanceDateView.setRightContentText(strBuilder.toString());
			} else {
				this.attendanceDateView.setRightContentText(R.string.attendance_data_hint);
			}

			// 允许考勤地点
			if (this.addressItems.size() > this.ruleData.getAddressDataMap().size()) {
				for (Integer index : this.addressItems.keys()) {
					if (!this.ruleData.getAddressDataMap().containsKey(index)) {
						this.addressLayout.removeView(this.addressItems.get(index));
						this.addressItems.remove(index);
					}
				}
			} else {
				for (Map.Entry<Integer, AttendanceAddressData> item : this.ruleData.getAddressDataMap().entrySet()) {
					AttendanceAddressData addressData = item.getValue();
					if (this.addressItems.containsKey(item.getKey())) {
						CommonViewRL commonViewRL = this.addressItems.get(item.getKey());
						if (addressData.getAddressData() != null) {
							commonViewRL.setSubTitleText(addressData.getAddressData().getDetailAddress());
						}
						commonViewRL.setRightContentText(String.format(this.attendanceCreateActivity.getStringRes(R.string.n_meter), addressData.getAddressRank()));
						commonViewRL.setTitleText(addressData.getAddressName());
					} else {
						// A new entry takes its map key as its index, matching the key used for
						// the row and its tag.
						addressData.setIndex(item.getKey());
						String address = "";
						if (addressData.getAddressData() != null) {
							address = addressData.getAddressData().getDetailAddress();
						}
						// The tag key (type 3 with the map key) is what onClick's default branch
						// parses to find the entry to edit.
						this.addressItems.append(item.getKey(), this.itemViewFactory.addCommonRow(BaseChatObject.makeHashKey(3, item.getKey()), this.addressLayout,
												addressData.getAddressName(), address,
												String.format(this.attendanceCreateActivity.getStringRes(R.string.n_meter), addressData.getAddressRank()), this));
					}

				}
			}

			// 上班时间
			List<WorkTimeData> list = this.ruleData.getWorkTimeList();
			// An empty list gets a blank WorkTimeData, which writes it into ruleData, so the form
			// always shows at least one work-time row.
			if (list.isEmpty()) {
				list.add(new WorkTimeData());
			}
			// Rows are only added, and only when the list has more entries than there are rows.
			// Each entry whose id is not already a row key gets a row and a new id.
			if (list.size() > this.workTimeItems.size()) {
				for (WorkTimeData workTimeData : list) {
					if (!this.workTimeItems.containsKey(workTimeData.getId())) {
						addWorkTimeItem(workTimeData);
					}
				}
				this.refreshWorkTimeDelete();
			}

			// The values are gated by their flags so that a disabled option re-renders as 0 (off)
			// even if an old minute count is still stored.
			this.createPage(this.ruleData.getIsALlowLate() ? this.ruleData.getLateTime() : 0);

			this.applyAbsenteeismMinutes(this.ruleData.getIsAllowAbsenteeism() ? this.ruleData.getAbsenteeismTime() : 0);

			this.outingView.setIsChecked(this.ruleData.isAllowOuting());

			this.localPhotoView.setIsChecked(this.ruleData.isAllowImage());
		}
	}

	/**
	 * Pre-increment, so the first call returns 1.
	 */
	private int nextWorkTimeId() {
		return ++this.workTimeIdSeed;
	}

	@Override
	public void onClick(final View view) {
		Logger2.wtf("debugTest","YGD AttendanceCreateView(onClick) : ");
		switch (view.getId()) {
		case R.id.cvRuleTitle: { // 规则标题
			// The input is capped at 15 characters by LengthFilter, and the callback checks again.
			// The callback returns true only for a non-empty title of at most 15 characters.
			new CommonDialog.CommonDialogBuilder(this.attendanceCreateActivity).setGravity(2).setMessageRes(R.string.attendance_rule_name).setInputRes(R.string.attendance_rule_name_hint).setInput(R.string.attendance_rule_name_hint, this.ruleData.getRuleTitle(),
							new InputFilter[] { new InputFilter.LengthFilter(15) }, null).setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(CommonDialog dialog) {
							boolean isOk = false;
							String title = dialog.getInputText();
							if (TextUtils.isEmpty(title)) {
								AttendanceCreateView.this.attendanceCreateActivity.showToastRes(R.string.empty_input);
							} else if (title.length() > 15) {
								AttendanceCreateView.this.attendanceCreateActivity.showToastRes(R.string.attendance_rule_name_tip);
							} else {
								((CommonViewRL) view).setRightContentText(title);
								AttendanceCreateView.this.ruleData.setRuleName(title);
								isOk = true;
							}
							return isOk;
						}
					}).setCancelTextRes(R.string.cancel).show();
			break;
		}
		case R.id.cvManager: { // 管理成员
			// Does nothing unless back settings are enabled. With no managers the member picker
			// opens directly; otherwise the manager list opens.
			if (this.attendanceCreateActivity.isBackSettingEnabled()) {
				if (this.ruleData.getManagerSize() == 0) {
					ActivitySwitcher.openSelectMember(this.attendanceCreateActivity, new AttendanceAddManagerItem(this.ruleId, null));
				} else {
					ActivitySwitcher.openAttendanceManagerList(this.attendanceCreateActivity, this.ruleId);
				}
			}
			break;
		}
		case R.id.cvPartakeDepartment: { // 参与部门
			// The picker gets both this view's ruleId and the rule's own getRuleId(), plus the
			// current department list.
			SelectAttendanceDepartItem item = new SelectAttendanceDepartItem(this.ruleId, this.ruleData.getDepartmentList());
			item.setRuleId(this.ruleData.getRuleId());
			ActivitySwitcher.openSelectDepartment(this.attendanceCreateActivity, item);
			break;
		}
		case R.id.cvPartakeMember: { // 参与成员
			if (this.attendanceCreateActivity.isBackSettingEnabled()) {
				if (this.ruleData.getMemberList().isEmpty()) {
					ActivitySwitcher.openSelectMember(this.attendanceCreateActivity, new AttendanceAddMemberItem(this.ruleId, this.ruleData.getRuleId(), null));
				} else {
					ActivitySwitcher.openAttendanceAddMember(this.attendanceCreateActivity, this.ruleId);
				}
			}

			break;
		}
		case R.id.cvAttendanceDate: { // 考勤日期
			ActivitySwitcher.openAttendanceDate(this.attendanceCreateActivity);
			break;
		}
		case R.id.tv_create_classes: { // 班次
			// The new work time goes into ruleData and gets a row at once. Delete buttons are then
			// rechecked because the row count changed.
			WorkTimeData workTimeData = new WorkTimeData();
			this.ruleData.getWorkTimeList().add(workTimeData);
			addWorkTimeItem(workTimeData);
			this.refreshWorkTimeDelete();
			break;
		}
		case R.id.tv_create_wifi: { // wifi 暂无操作
			break;
		}
		case R.id.tv_create_address: { // 允许考勤地点
			AttendanceAddressData attendanceAddressData = new AttendanceAddressData();
			// The new address index is the current map size. For example, with keys 0 and 1
			// present the new entry gets 2. Mode 0 opens the address screen for a new entry, while
			// the edit path passes 1.
			attendanceAddressData.setIndex(this.ruleData.getAddressDataMap().size());
			this.attendanceCreateActivity.getMainApp().getAttendanceMgr().setAddressData(attendanceAddressData);
			ActivitySwitcher.openAttendanceCreateAddress(this.attendanceCreateActivity, 0);
			break;
		}
		case R.id.cvByLate: { // 允许迟到
			// The preselected index is the current late minutes, or 0 when late is off, since
			// option index equals minutes.
			new CommonDialog.CommonDialogBuilder(this.attendanceCreateActivity).setGravity(2).setSingleChoice(new int[] { this.ruleData.getIsALlowLate() ? this.ruleData.getLateTime() : 0 }, this.minuteOptions, 0).setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
						@Override
						public void onMultiChoice(int[] indexes) {
							int time = indexes[0];
							// When absenteeism is on, a nonzero late time must be below it. For
							// example, with absenteeism at 30, picking 30 or 45 is refused and 29
							// is accepted; 0 always passes and turns late off.
							if (AttendanceCreateView.this.ruleData.getIsAllowAbsenteeism() && time != 0 && time >= AttendanceCreateView.this.ruleData.getAbsenteeismTime()) {
								AttendanceCreateView.this.attendanceCreateActivity.showToastRes(R.string.flexible_late_smaller_absenteeism);
							} else {
								AttendanceCreateView.this.createPage(time);
							}
						}
					}).show();
			break;
		}
		case R.id.cvNeglectWork: { // 允许旷工
			new CommonDialog.CommonDialogBuilder(this.attendanceCreateActivity).setGravity(2).setSingleChoice(new int[] { this.ruleData.getIsAllowAbsenteeism() ? this.ruleData.getAbsenteeismTime() : 0 }, this.minuteOptions, 0).setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
				@Override
				public void onMultiChoice(int[] indexes) {
					int time = indexes[0];
					// Mirror of the late rule: a nonzero absenteeism time must exceed the late
					// time. With late at 10, picking 10 is refused and 11 is accepted.
					if (AttendanceCreateView.this.ruleData.getIsALlowLate() && time != 0 && time <= AttendanceCreateView.this.ruleData.getLateTime()) {
						AttendanceCreateView.this.attendanceCreateActivity.showToastRes(R.string.flexible_absenteeism_bigger_late);
					} else {
						AttendanceCreateView.this.applyAbsenteeismMinutes(time);
					}
				}
			}).show();
			break;
		}
		case R.id.cvAllowedOutingAttendance: { // 外出考勤
			// Stores the state returned by toggleCheckBox, so the rule and the checkbox change
			// together.
			this.ruleData.setAllowOuting(this.outingView.toggleCheckBox());
			break;
		}
		case R.id.cvAllowedLocalPhoto: { // 本地拍照
			this.ruleData.setAllowImage(this.localPhotoView.toggleCheckBox());
			break;
		}
		// Rows built by the row factory carry a hash-key tag. parseHashKey returns [type, key],
		// and type 3 is an address row.
		default: {
			int[] tmp = BaseChatObject.parseHashKey((String)view.getTag());
			Logger2.wtf("debugTest","YGD AttendanceCreateView(onClick) : tmp = " + tmp[0] + tmp[1]);
			switch (tmp[0]) {
				case 3: // 编辑考勤地点
					// The address screen is handed the result of copy() on the entry, not the map
					// value itself.
					this.attendanceCreateActivity.getMainApp().getAttendanceMgr().setAddressData(this.ruleData.getAddressDataMap().get(tmp[1]).copy());
					ActivitySwitcher.openAttendanceCreateAddress(this.attendanceCreateActivity, 1);
					break;
			}
		}
		}
	}

	/**
	 * 0 turns late off and keeps the stored late time unchanged; any other value is stored as
	 * minutes. For example, 15 shows the late hint filled with minuteOptions[15].
	 */
	private void createPage(int lateTime) {

		this.ruleData.setIsALlowLate(lateTime != 0);
		String content;
		if (this.ruleData.getIsALlowLate()) {
			this.ruleData.setLateTime(lateTime);
			content = String.format(this.attendanceCreateActivity.getStringRes(R.string.attendance_late_hint), this.minuteOptions[lateTime]);
		} else {
			content = this.minuteOptions[0];
		}
		this.lateView.setRightContentText(content);
	}

	/**
	 * Same scheme as createPage, applied to the absenteeism flag, minutes and row.
	 */
	private void applyAbsenteeismMinutes(int absenteeismTime) {
		this.ruleData.setIsAllowAbsenteeism(absenteeismTime != 0);
		String content;
		if (this.ruleData.getIsAllowAbsenteeism()) {
			this.ruleData.setAbsenteeismTime(absenteeismTime);

			content = String.format(this.attendanceCreateActivity.getStringRes(R.string.attendance_absenteeism_hint), this.minuteOptions[absenteeismTime]);
		} else {
			content = this.minuteOptions[0];
		}
		this.absenteeismView.setRightContentText(content);
	}

	private void addWorkTimeItem(final WorkTimeData workTimeData) {
		// Overwrites any id the data already had, so row keys and data ids stay matched.
		final int id = nextWorkTimeId();
		workTimeData.setId(id);
		// The delete callback captures this id and this data object. It removes the row, the map
		// entry and the list entry, with the list entry removed by List.remove(Object).
		this.workTimeItems.append(id, this.itemViewFactory.addWorkTimeRow(this.classesContainer, workTimeData, new AttendanceClassesView.DeleteListener() {

			@Override
			public void onDelete() {
				AttendanceClassesView attendanceClassesView = AttendanceCreateView.this.workTimeItems.get(id);
				AttendanceCreateView.this.classesContainer.removeView(attendanceClassesView);
				AttendanceCreateView.this.workTimeItems.remove(id);
				AttendanceCreateView.this.ruleData.getWorkTimeList().remove(workTimeData);

				AttendanceCreateView.this.refreshWorkTimeDelete();
			}
		}));
	}

	/**
	 * A lone row hides its delete button, so the form cannot drop to zero rows through deletion;
	 * with two or more rows, all show it.
	 */
	private void refreshWorkTimeDelete() {
		if (this.workTimeItems.size() == 1) {
			this.workTimeItems.first().setDeleteVisibility(false);
		} else {
			for (AttendanceClassesView workTimeView : this.workTimeItems.values()) {
				workTimeView.setDeleteVisibility(true);
			}
		}
	}

	/**
	 * Creates and caches one entry per key, so its loading and paused state persists across
	 * refreshes.
	 */
	private ImageViewData getViewData(String key) {
		ImageViewData ret = this.viewDataCache.get(key);
		if (ret == null) {
			ret = new ImageViewData(key);
			this.viewDataCache.append(key, ret);
		}
		return ret;
	}

	@Override
	protected void registerMessageHandler() {
		this.registerListener(44, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				AttendancePM pm = AttendancePM.fromBundle(data);
				switch (pm.getSubCMD()) {
				case 17: {
					// The wait is cleared on any subcommand-17 reply, including one for a
					// different rule.
					AttendanceCreateView.this.lastSubmitMillis = 0;
					int errCode = pm.getResultCode();
					int ruleId = pm.getParam15();
					if (AttendanceCreateView.this.ruleId == ruleId) {
						// Result code 0 means success: the server hint is shown if present and the
						// screen closes. Otherwise the hint is shown, or a default save-failed
						// text when the hint is empty.
						if (errCode == 0) {
							String mes = pm.getResultHint();
							if (!TextUtils.isEmpty(mes)) {
								AttendanceCreateView.this.attendanceCreateActivity.showToast(mes);
							}
							AttendanceCreateView.this.attendanceCreateActivity.backAndRelease();
						} else {
							String mes = pm.getResultHint();
							if (TextUtils.isEmpty(mes)) {
								mes = AttendanceCreateView.this.attendanceCreateActivity.getStringRes(R.string.save_failed_please_try_again);
							}
							AttendanceCreateView.this.attendanceCreateActivity.showToast(mes);
						}
					}
					break;
				}
				}
			}
		});

		this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				ItemListMessage pm = ItemListMessage.fromBundle(data);
				int subCMD = pm.getSubCMD();
				switch (subCMD) {
				// Each reply item is matched by its text key against the cache, and keys not in
				// the cache are ignored. Measure width 3 fills the name and paths. Every matched
				// entry is then marked paused, so it is not requested again.
				case 3: {
					int size = pm.getCount();
					String key;
					boolean hasUpdate = false;
					for (int i = 0; i < size; i++) {
						key = pm.getText(i);
						ImageViewData imageViewData = AttendanceCreateView.this.viewDataCache.get(key);
						if (imageViewData != null) {
							switch (pm.getMeasureWidth(i)) {
							case 3: {
								imageViewData.setTitle(pm.getTitle(i));
								imageViewData.setFilePath(pm.getThumbnail(i));
								imageViewData.setThumbPath(pm.getAuthor(i));
								imageViewData.setFileName(pm.getDescription(i));
								break;
							}
							}

							imageViewData.setPaused(true);
							hasUpdate = true;
						}
					}

					// The department row is re-rendered only if at least one cached entry matched.
					if (size > 0) {
						if (hasUpdate) {
							AttendanceCreateView.this.refreshDepartmentText();
						}
					}

					break;
				}
				}
			}
		});
	}

	private void refreshDepartmentText() {
		if (this.ruleData != null) {
			StringBuilder strBuilder = new StringBuilder();
			boolean firstOne = true;

			for (int tmp : this.ruleData.getDepartmentList()) {
				ImageViewData imageViewData = this.getViewData(BaseChatObject.makeHashKey(3, tmp));

				// 部门名称未加载时先请求数据
				if (TextUtils.isEmpty(imageViewData.getTitle()) && !imageViewData.isLoading() && !imageViewData.isPaused()) {
					imageViewData.startLoading();
					this.attendanceCreateActivity.sendMessage(ItemListMessage.createWithText(0, imageViewData.getKey()));
				} else {
					if (firstOne) {
						firstOne = false;
					} else {
						strBuilder.append(",");
					}

					strBuilder.append(imageViewData.getTitle());
				}
			}

			this.departmentView.setRightContentText(strBuilder.toString());
		}
	}
	
	/**
	 * Publishes the data as the manager's current rule, which AttendanceDateView reads when it is
	 * attached, so this must run before the date screen opens.
	 */
	public void setRuleData(int ruleId,AttendanceRuleData ruleData){
		this.ruleId = ruleId;
		this.ruleData = ruleData;
		attendanceCreateActivity.getMainApp().getAttendanceMgr().setCurrentRuleData(ruleData);
	}
}
