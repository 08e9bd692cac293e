/*
 * Renders one office-assistant chat message into a reusable card and turns taps on that card into
 * navigation. bind() reads the message's custom app span data, picks a branch by app type (vote,
 * notice, approval, work calendar, memo, timer, netdisk or custom), and fills the header, up to
 * seven content rows, the time and a state label. The appData and sendTime fields are written by
 * bind() and read later by the root click listener, so clicks before a successful bind are
 * ignored. Row helpers set text and dp-based margins, and the label is decided last by any
 * configured style for the app type.
 */
package com.norraVik.widget.msgitem;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.CustomAppSpanData;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.OADefineStyle;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.OAStateLabel;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Several generic getters of CustomAppSpanData carry unrelated values here, such as
 * getLeftMargin() for the app type and getRightMargin() for the state. Each branch below shows
 * which getter feeds which row.
 */
public class OfficeAssistantMsgItemLayout extends MsgItemBase {
	private RelativeLayout root = null;
	private ImageView titleIcon = null;
	private TextView titleText = null;
	private TextView timeText = null;
	private TextView content1Text = null;
	private TextView content2Text = null;
	private LinearLayout content3Layout = null;
	private TextView content3Text1 = null;
	private TextView content3Text2 = null;
	private TextView content3Text3 = null;
	private LinearLayout content4Layout = null;
	private TextView content4Text1 = null;
	private TextView content4Text2 = null;
	private TextView content4Text3 = null;
	private LinearLayout content5Layout = null;
	private TextView content5Text1 = null;
	private TextView content5Text2 = null;
	private TextView content5Text3 = null;
	private LinearLayout content6Layout = null;
	private TextView content6Text1 = null;
	private TextView content6Text3 = null;
	private LinearLayout content7Layout = null;
	private TextView content7Text1 = null;
	private TextView content7Text2 = null;
	private TextView content7Text3 = null;
	private TextView content7Text4 = null;
	/**
	 * Its visibility is set per branch, but bind() always overwrites it at the end from the
	 * define-style lookup.
	 */
	private OAStateLabel stateLabel = null;
	private View virtualButton = null;
	private TextView enterpriseNameText = null;

	private BaseActivity activity = null;
	/**
	 * This is the span data from the last bind() that found one, or null. The click listener reads
	 * it to choose a destination.
	 */
	private CustomAppSpanData appData = null;

	/**
	 * This is the message time from the last bind(). The work-calendar click uses it to pick the
	 * day shown when no task id is present.
	 */
	private int sendTime = 0;

	public OfficeAssistantMsgItemLayout(final BaseActivity activity, View itemView) {
		// The activity is stored again in a local field so the click handlers and string lookups
		// can reach its getMainApp() and resource helpers.
		super(activity, itemView, 6);
		this.activity = activity;
		initViews();
		setListeners();
	}

	/**
	 * Caches every child view once, so bind() can be called repeatedly without further lookups. It
	 * relies on the inflated layout containing each listed id with the cast type.
	 */
	private void initViews() {
		root = (RelativeLayout) itemView;
		titleIcon = (ImageView) itemView.findViewById(R.id.iv_title);
		titleText = (TextView) itemView.findViewById(R.id.tv_title);
		content1Text = (TextView) itemView.findViewById(R.id.tv_content1);
		content2Text = (TextView) itemView.findViewById(R.id.tv_content2);
		content3Layout = (LinearLayout) itemView.findViewById(R.id.ll_content3);
		content3Text1 = (TextView) itemView.findViewById(R.id.tv_content3_1);
		content3Text2 = (TextView) itemView.findViewById(R.id.tv_content3_2);
		content3Text3 = (TextView) itemView.findViewById(R.id.tv_content3_3);
		content4Layout = (LinearLayout) itemView.findViewById(R.id.ll_content4);
		content4Text1 = (TextView) itemView.findViewById(R.id.tv_content4_1);
		content4Text2 = (TextView) itemView.findViewById(R.id.tv_content4_2);
		content4Text3 = (TextView) itemView.findViewById(R.id.tv_content4_3);
		content5Layout = (LinearLayout) itemView.findViewById(R.id.ll_content5);
		content5Text1 = (TextView) itemView.findViewById(R.id.tv_content5_1);
		content5Text2 = (TextView) itemView.findViewById(R.id.tv_content5_2);
		content5Text3 = (TextView) itemView.findViewById(R.id.tv_content5_3);
		content6Layout = (LinearLayout) itemView.findViewById(R.id.ll_content6);
		content6Text1 = (TextView) itemView.findViewById(R.id.tv_content6_1);
		content6Text3 = (TextView) itemView.findViewById(R.id.tv_content6_3);
		content7Layout = (LinearLayout) itemView.findViewById(R.id.ll_content7);
		content7Text1 = (TextView) itemView.findViewById(R.id.tv_content7_1);
		content7Text2 = (TextView) itemView.findViewById(R.id.tv_content7_2);
		content7Text3 = (TextView) itemView.findViewById(R.id.tv_content7_3);
		content7Text4 = (TextView) itemView.findViewById(R.id.tv_content7_4);
		timeText = (TextView) itemView.findViewById(R.id.tv_time);
		stateLabel = (OAStateLabel) itemView.findViewById(R.id.label);
		virtualButton = itemView.findViewById(R.id.rl_virtual_btn);
		enterpriseNameText = (TextView) itemView.findViewById(R.id.tvEnterpriseName);

		// The header-less background is applied once here. No bind branch changes it afterwards.
		root.setBackgroundResource(R.drawable.office_assistant_msg_item_bg_no_header);
	}

	private void setListeners() {
		virtualButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the virtual button are forwarded to the root, so both areas share one
				// handler.
				root.performClick();
			}
		});

		// Routes a tap by app type. Timer, memo and netdisk open their own screens, the work
		// calendar opens a task or a day, and approval and unknown types fall through to the web
		// app.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// appData is null before the first bind() and after a bind whose message had no
				// span data. Taps are dropped in that case.
				if (appData == null) {
					return;
				}
				boolean boolTemp = false;
				// The key combines the fixed kind 4 with the app type. It is only passed to the
				// web-app branch.
				String key = BaseChatObject.makeHashKey(4, appData.getLeftMargin());
				AppViewDataManager appViewDataManager = activity.getMainApp()
						.getMemberMgr();

				switch (appData.getLeftMargin()) {
				// getTopMargin() holds the timer id. If the item manager no longer has it, a toast
				// is shown instead of opening a missing detail.
				case OA_TYPE_TIMER:
					if(activity.getMainApp().getItemManager()
							.containsItem(appData.getTopMargin())) {
						ActivitySwitcher.openRemindDetail(activity, appData.getTopMargin());
					} else {
						activity.showToast(activity.getStringRes(R.string.the_timer_has_deleted));
					}
					break;
				// The memo screen is not opened directly. Instead a memo-exists request for the id
				// in getTopMargin() is sent, and the response handling decides what follows.
				case OA_TYPE_MEMMO:
					activity.sendMessage(MemorandumPM.genPMRequestCheckMemoExist(appData.getTopMargin()));
					break;
				// Opens the netdisk with a fixed two-entry stack, whatever the message content.
				case OA_TYPE_NETDISK:
					String[] mTree1 = new String[2];
					mTree1[0] = "-2&-200&0";
					mTree1[1] = "-2&-202&0";

					ActivitySwitcher.openNetdiskWithStacks(activity, 0, mTree1);
					break;
				// getTopMargin() carries the task id, and a value of 0 or less means the message
				// refers to a day rather than a task.
				case OA_TYPE_WORK_CALENDAR:
					int taskID = appData.getTopMargin();
					// boolTemp is reused as the "has a specific task" flag for the rest of this
					// case.
					boolTemp = (taskID > 0);
					if (boolTemp && activity.getMainApp().getChatMsgMgr()
							.isOAMsgHeld(taskID)) {
						activity.showToast(
								activity.getStringRes(R.string.this_task_is_deleted));
						break;
					}

					UserViewData currentUser = activity.getMainApp().getEnterpriseData();
					if (currentUser == null) {
						activity.showToast(activity.getString(R.string.wait_until_data_loaded));
						break;
					}

					// The source must be set before either setViewMode call. Without enterprise
					// data the case has already stopped with a toast.
					appViewDataManager.setSource(currentUser.getIndex(), "");
					// Without a task, the calendar opens at the start of the day the message was
					// sent. getRichType() is passed as the open argument.
					if (!boolTemp) {
						appViewDataManager.setViewMode(
								TimeUtil.getStartOfDay(sendTime));
						ActivitySwitcher.openWorkCalendarMain(
								activity, appData.getRichType());
						break;
					}

					// For a task, getMode() holds the remind time. For example, a remind time of
					// 15:30 on a given day yields that day's start in `day`, which becomes the
					// view mode.
					int remindTime = appData.getMode();
					int day = TimeUtil.getStartOfDay(remindTime);
					Logger2.wtf("workCalendar~",
							"MsgItemOfficeAssistantLayout(onClick, work detail) : "
									+ TimeUtil.formatTime(day, "yyyy-MM-dd") + " , "
									+ remindTime + " , " + day);

					// The remind data carries priority from getStatus() and a remind time from
					// getRichType(), and it must be stored in the manager before openWorkTask
					// reads it.
					RepeatRemindData boardData = new RepeatRemindData(taskID);
					boardData.setPriority(appData.getStatus());
					boardData.setRemindTime(appData.getRichType());
					appViewDataManager.setCurrentRemindData(boardData);
					appViewDataManager.setViewMode(day);
					ActivitySwitcher.openWorkTask(activity, false);
					break;
				// Approval shares the default path. getRichType(), the key, getTopMargin() and
				// getBgColor() are forwarded to the web app with callback kind 3.
				case OA_TYPE_APPROVAL:
				default:
					Logger2.wtf("multipleEnterprise", "MsgItemOfficeAssistantLayout(onClick) : " + appData.getRichType());
					ActivitySwitcher.openWebAppWithCallback(activity, appData.getRichType(), key, 3,
																									appData.getTopMargin(),
																									appData.getBgColor(), null);
				}
			}
		});
	}

	/**
	 * GONE removes the card from layout entirely rather than leaving blank space.
	 */
	public void setLayoutVisible(boolean isVisible) {
		root.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the card for one message. A null message returns at once and leaves the fields from
	 * the previous bind. A message without span data clears appData, so later taps do nothing.
	 * Every branch sets its own header and rows, because the views keep the previous message's
	 * state.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void bind(ChatMsgViewData msgViewData) {
		int appType;
		if (msgViewData == null) {
			Logger2.info("officeAssistant", "MsgItemOfficeAssistantLayout, CCMsgViewData is null.");
			return;
		}

		// Both fields are stored before the null check, so sendTime is current even when appData
		// turns out to be null.
		appData = msgViewData.findCustomAppSpanData();
		sendTime = msgViewData.getTime();
		if (appData == null) {
			Logger2.info("officeAssistant", "MsgItemOfficeAssistantLayout, OfficeAssistantSpanData is null.");
			return;
		}

		// 设置企业名称
		enterpriseNameText.setText(StringUtils.ellipsize(appData.getRichValue(), 20));
		// A non -1 ack state on the message replaces the span's state. For example, span state 1
		// with ack state -2 gives -2, which shows the deleted label.
		appType = appData.getLeftMargin();
		int state = appData.getRightMargin();
		if (msgViewData.getAckStateValue() != -1) {
			// 消息自身的确认状态优先于应用数据中的状态
			state = msgViewData.getAckStateValue();
		}
		// This is reset on every bind because the custom branch raises it to 4 and the same view
		// may be bound again for another type.
		content1Text.setMaxLines(1);

		Logger2.verbose("officeAssistant, msgItemOfficeAssistantLayout, appType= "
												+ appType +", appTitle= " + appData.getTitle()
												+ ", state1= " + msgViewData.getAckStateValue()
												+ ", state2= " + appData.getRightMargin());


		// 投票
		if (appType == OA_TYPE_VOTE) {
			setHeader(R.drawable.office_assistant_vote, R.string.receive_a_new_vote);
			updateRowVisibility(appType, false);
			setContentRow(null, content1Text, null, null, 15, 0, MARGING_UNIT_DP, appData.getTitle(), "");
			setContentRow(null, content3Text1, content3Text2, content3Text3, 16, 0, MARGING_UNIT_DP, R.string.sponsor, appData.getIconUrl());
			// An icon size of 0 means no deadline. Any other value is formatted as a "yyyy-MM-dd
			// HH:mm" time.
			if (appData.getIconSize() == 0) {
				setContentRow(null, content4Text1, content4Text2, content4Text3, 9, 15, MARGING_UNIT_DP, R.string.deadline, R.string.no_time_limit);
			} else {
				setContentRow(null, content4Text1, content4Text2, content4Text3, 9, 15, MARGING_UNIT_DP, R.string.deadline, TimeUtil.formatTime(appData.getIconSize(), "yyyy-MM-dd HH:mm"));
			}
			updateStateLabel(appType, state, Integer.MAX_VALUE);

		// 公告
		} else if (appType == OA_TYPE_NOTICE) {
			setHeader(R.drawable.office_assistant_announcement, R.string.receive_a_new_announcement);
			updateRowVisibility(appType, false);
			setContentRow(null, content1Text, null, null, 15, 0, MARGING_UNIT_DP, appData.getTitle(), "");
			setContentRow(null, content2Text, null, null, 7, 15, MARGING_UNIT_DP, appData.getImagePath(), "");
			updateStateLabel(appType, state, Integer.MAX_VALUE);

		// 审批
		} else if (appType == OA_TYPE_APPROVAL) {
			// getBgColor() holds the approval mode (1 approval, 2 approved, 3 copy), not a color.
			// It drives both the title text and the label rules.
			int stateBg = appData.getBgColor();
			setHeader(R.drawable.office_assistant_approval, buildApprovalTitle(appData.getTitle(), stateBg));
			content1Text.setVisibility(View.GONE);
			content2Text.setVisibility(View.GONE);
			content7Layout.setVisibility(View.GONE);
			// getTextSize() selects the approval form. Rows 3 to 6 are shown or hidden per form
			// here, because updateRowVisibility is not called for approvals.
			int approvalType = appData.getTextSize();
			if (approvalType == APPROVAL_TYPE_EXPENSE) {
				setContentRow(content3Layout, content3Text1, content3Text2, content3Text3, 15, 0, MARGING_UNIT_DP, R.string.approval_content, appData.getButtonText());
				setContentRow(content4Layout, content4Text1, content4Text2, content4Text3, 9, 18, MARGING_UNIT_DP, R.string.approval_details, appData.getButtonUrl());
				content5Layout.setVisibility(View.GONE);
				content6Layout.setVisibility(View.GONE);
			} else if (approvalType == APPROVAL_TYPE_LEAVE) {
				setContentRow(content3Layout, content3Text1, content3Text2, content3Text3, 15, 0, MARGING_UNIT_DP, R.string.leave_type, getHolidayTypeName(appData.getCornerRadius()));
				// The start and end times come from getBorderWidth() and getBorderColor(), each
				// formatted as a date and joined with " 至 ".
				setContentRow(content4Layout, content4Text1, content4Text2, content4Text3, 9, 0, MARGING_UNIT_DP, R.string.leave_time, TimeUtil.formatTime(appData.getBorderWidth(), "yyyy-MM-dd") + " 至 " + TimeUtil.formatTime(appData.getBorderColor(), "yyyy-MM-dd"));
				setContentRow(content5Layout, content5Text1, content5Text2, content5Text3, 9, 0, MARGING_UNIT_DP, R.string.leave_days, appData.getShadowLevel() + activity.getResources().getString(R.string.office_assistant_day));
				setContentRow(content6Layout, content6Text1, null, content6Text3, 9, 18, MARGING_UNIT_DP, activity.getStringRes(R.string.leave_reasons) + "：", appData.getImageUrl());
			} else if (approvalType == APPROVAL_TYPE_ACCOUNT) {
				setContentRow(content3Layout, content3Text1, content3Text2, content3Text3, 15, 0, MARGING_UNIT_DP, R.string.reimbursement_amount, appData.getImagePath());
				setContentRow(content4Layout, content4Text1, content4Text2, content4Text3, 9, 0, MARGING_UNIT_DP, R.string.reimbursement_category, appData.getLinkUrl());
				// With no charge details, row 4 becomes the last row, so its margins are reapplied
				// with an 18dp bottom. The null description and value leave its text as set above.
				if (appData.getLinkText().isEmpty()) {
					setContentRow(null, content4Text1, content4Text2, content4Text3, 9, 18, MARGING_UNIT_DP, null, null);
					content5Layout.setVisibility(View.GONE);
				} else {
					setContentRow(content5Layout, content5Text1, content5Text2, content5Text3, 9, 18, MARGING_UNIT_DP, R.string.details_of_charges, appData.getLinkText());
				}

				content6Layout.setVisibility(View.GONE);
			} else if (approvalType == APPROVAL_TYPE_BUSINESS) {
				if (!appData.getLinkTitle().isEmpty()) {
					setContentRow(content3Layout, content3Text1, content3Text2, content3Text3, 15, 0, MARGING_UNIT_DP, R.string.business_trip_plcae, appData.getLinkTitle());
				} else {
					setContentRow(content3Layout, content3Text1, content3Text2, content3Text3, 15, 0, MARGING_UNIT_DP, R.string.business_trip_plcae, "");
				}

				setContentRow(content4Layout, content4Text1, null, content4Text3, 9, 0, MARGING_UNIT_DP, R.string.business_trip_time, appData.getContentDesc());
				// A gravity of -1 means no day count. Row 5 is then hidden and row 4's margins are
				// reset to a 0 bottom.
				if (appData.getGravity() == -1) {
					content5Layout.setVisibility(View.GONE);
					setContentRow(null, content4Text1, content4Text2, content4Text3, 9, 0, MARGING_UNIT_DP, null, null);
				} else {
					setContentRow(content5Layout, content5Text1, null, content5Text3, 9, 0, MARGING_UNIT_DP, R.string.business_trip_days, appData.getGravity() + activity.getResources().getString(R.string.office_assistant_day));
				}

				// With no trip reason, row 6 is hidden and row 5 gets the 18dp bottom margin. This
				// only shows when row 5 is visible.
				if (appData.getActionName().isEmpty()) {
					setContentRow(null, content5Text1, content5Text2, content5Text3, 9, 18, MARGING_UNIT_DP, null, null);
					content6Layout.setVisibility(View.GONE);
				} else {
					setContentRow(content6Layout, content6Text1, null, content6Text3, 9, 18, MARGING_UNIT_DP, activity.getStringRes(R.string.business_trip_reasons) + "：", appData.getActionName());
				}

				// When both days and reason are absent, row 4 is the last visible row and gets the
				// bottom spacing.
				if (appData.getGravity() == -1 && appData.getActionName().isEmpty()) {
					setContentRow(null, content4Text1, content4Text2, content4Text3, 9, 18, MARGING_UNIT_DP, null, null);
				}
			} else if (approvalType == APPROVAL_TYPE_OUT) {
				// getActionType() and getActionCode() are start and end times, getActionFlag() is
				// a count of hours and getExtraData() is the detail text.
				setContentRow(content3Layout, content3Text1, content3Text2, content3Text3, 15, 0, MARGING_UNIT_DP, R.string.out_time, TimeUtil.formatTime(appData.getActionType(), "yyyy-MM-dd HH:mm") + " 至 " + TimeUtil.formatTime(appData.getActionCode(), "yyyy-MM-dd HH:mm"));
				setContentRow(content4Layout, content4Text1, content4Text2, content4Text3, 9, 0, MARGING_UNIT_DP, R.string. out_hour, appData.getActionFlag() + activity.getResources().getString(R.string.office_assistant_hour));
				setContentRow(content5Layout, content5Text1, content5Text2, content5Text3, 9, 18, MARGING_UNIT_DP, R.string.out_detail, appData.getExtraData());
				content6Layout.setVisibility(View.GONE);
			}
			// stateBg is passed as the mode so the label rules match the approval mode.
			updateStateLabel(appType, state, stateBg);

		// 工作日历
		} else if (appType == OA_TYPE_WORK_CALENDAR) {
			setHeader(R.drawable.office_assistant_work_calendar, appData.getTitle());

			TextView v1 = null;
			TextView v2= null;
			// getTagName() holds a JSON array of task strings. Row 7 is shown only if at least one
			// string parses.
			String[] tasks = parseWorkCalendarTasks(appData.getTagName());
			setMargins(content7Text1, 15, 0, MARGING_UNIT_DP);
			boolean b1 = tasks.length >= 1;
			updateRowVisibility(appType, b1);
			if (b1) {
				v1 = v2 = content7Text1;
				content7Text1.setText(tasks.length == 1 ? tasks[0] : ("1." + tasks[0]));
			}

			boolean b2 = tasks.length >= 2;
			content7Text2.setVisibility(b2 ? View.VISIBLE : View.GONE);
			if (b2) {
				v2 = content7Text2;
				content7Text2.setText(String.format("2.%s", tasks[1]));
			}

			boolean b3 = tasks.length >= 3;
			content7Text3.setVisibility(b3 ? View.VISIBLE : View.GONE);
			if (b3) {
				v2 = content7Text3;
				content7Text3.setText(String.format("3.%s", tasks[2]));
			}

			boolean b4 = tasks.length >= 4;
			content7Text4.setVisibility(b4 ? View.VISIBLE : View.GONE);
			if (b4) {
				v2 = content7Text4;
				// A fourth or later task is not shown by name. One "..." line stands for all of
				// them.
				content7Text4.setText("...");
			}

			if (v1 == v2) {
				setMargins(v1, 18, 18, MARGING_UNIT_DP);
			} else {
				setMargins(v1, 18, 0, MARGING_UNIT_DP);
				setMargins(v2, 5, 18, MARGING_UNIT_DP);
			}

			stateLabel.setVisibility(View.GONE);

		} else if (appType == OA_TYPE_MEMMO) {
			setHeader(R.drawable.office_assistant_memmor, R.string.memorandum_reminder);
			updateRowVisibility(appType, false);
			setContentRow(null, content1Text, null, null, 15, 15, MARGING_UNIT_DP, appData.getTitle(), "");
			stateLabel.setVisibility(View.GONE);

		} else if (appType == OA_TYPE_TIMER) {
			setHeader(R.drawable.office_assistant_timer, R.string.reminder_has_sended);
			updateRowVisibility(appType, false);
			setContentRow(null, content1Text, null, null, 15, 0, MARGING_UNIT_DP, appData.getTitle(), "");
			// getPreviewUrl() holds the JSON list of remind targets, which is turned into a
			// ";"-joined name list.
			setContentRow(null, content3Text1, content3Text2, content3Text3, 15, 15, MARGING_UNIT_DP, R.string.remind_objects, getApprovalTimerTargets(appData.getPreviewUrl()));
			stateLabel.setVisibility(View.GONE);

		} else if (appType == OA_TYPE_NETDISK) {
			setHeader(R.drawable.office_assistant_netdisk, appData.getTitle());
			updateRowVisibility(appType, false);
			setContentRow(null, content2Text, null, null, 15, 15, MARGING_UNIT_DP, appData.getDownloadUrl(), "");
			stateLabel.setVisibility(View.GONE);

		} else {
			// -1 is only logged, and it still renders as a custom card.
			if (appType == -1) {
				Logger2.info("officeAssistant", "MsgItemOfficeAssistantLayout, appType is -1");
			}

			setHeader(R.drawable.office_assistant_custom_head, appData.getTitle());
			// Integer.MAX_VALUE matches no known type, so only content row 1 stays visible.
			updateRowVisibility(Integer.MAX_VALUE, false);
			setContentRow(null, content1Text, null, null, 15, 15, MARGING_UNIT_DP, appData.getCustomAppName(), "");
			// Custom app names may wrap over up to four lines, unlike the single line used by
			// other types.
			content1Text.setSingleLine(false);
			content1Text.setMaxLines(4);
		}

		timeText.setText(TimeUtil.formatTime(sendTime, "yyyy-MM-dd HH:mm:ss"));

		// A style registered for this app type decides whether the label shows. With no style
		// registered the label is hidden, whatever updateStateLabel did earlier.
		boolean showLabel = false;
		HashList<Integer, OADefineStyle> defineStyles = activity.getMainApp()
				.getMemberMgr().getDefineStyles();
		if (defineStyles != null && defineStyles.containsKey(appType)) {
			showLabel = defineStyles.get(appType).setStyle(activity,
					stateLabel, appData, false);
		}
		stateLabel.setVisibility(showLabel ? View.VISIBLE : View.GONE);
	}

	/* 解析定时提醒对象，返回以分号连接的名称 */
	private String getApprovalTimerTargets(String targetsData) {
		// Builds the names as the enterprise title followed by ";name" per target. For example,
		// title "A" with targets named "B" and "C" gives "A;B;C". Without enterprise data the
		// result starts at the first ";".
		UserViewData currentUser = activity.getMainApp().getEnterpriseData();
		StringBuilder ret = new StringBuilder();
		if (currentUser != null) {
			ret = new StringBuilder(currentUser.getTitle());
		}

		try {
			// Any exception, including a bad JSON string or a lookup that returns null, stops the
			// loop and returns the names collected so far.
			JSONArray jsonArray = new JSONArray(targetsData);
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONArray node = jsonArray.optJSONArray(index);
				// Only two-element [type, id] pairs of Integers count. Other entries are skipped
				// silently.
				if (node == null || node.length() != 2
						|| !(node.get(0) instanceof Integer)
						|| !(node.get(1) instanceof Integer)) {
					continue;
				}

				int type = node.getInt(0);
				ImageViewData takeData;
				int id = node.getInt(1);

				if (type == 0) {
					takeData = activity.getMainApp().getViewDataMgr().getObject(BaseChatObject.makeHashKey(0, id));
				} else {
					// Target type 1 maps to key kind 3, type 2 maps to kind 1, and any other
					// non-zero type is used unchanged. For example, [1, 42] looks up
					// makeHashKey(3, 42).
					type = (type == 1) ? 3 :
							(type == 2) ? 1 : type;
					takeData = activity.getMainApp().getViewDataMgr().getObject(BaseChatObject.makeHashKey(type, id));
				}

				String title = takeData.getTitle();
				// A missing name triggers a single load request, guarded by the paused and loading
				// flags. The name is left out this time and appears only on a later bind.
				if (TextUtils.isEmpty(title) &&
						!takeData.isPaused() && !takeData.isLoading()) {
					takeData.startLoading();
					activity.sendMessage(ItemListMessage
							.createWithTextFlag(5, takeData.getKey(), true));
				}

				if (!TextUtils.isEmpty(title)) {
					ret.append(";").append(title);
				}
			}
		} catch (Exception e) {
			Logger2.info("officeAssistant", "MsgItemOfficeAssistantLayout, parseTimerTargets exception.");
		}

		return ret.toString();
	}

	/**
	 * Returns only the string entries of the JSON array, in order. Other entries are dropped, and
	 * a JSONException returns whatever was added before it.
	 */
	private String[] parseWorkCalendarTasks(String json) {
		List<String> result = new LinkedList<String>();

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				if (array.get(i) instanceof String) {
					result.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			Logger2.info("officeAssistant", "MsgItemOfficeAssistantLayout, parserWorkCalendarTasks exception.");
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Converts the margins to pixels and applies them to the view's LinearLayout params. The
	 * view's parent must therefore be a LinearLayout, and a null view is ignored.
	 */
	private void setMargins(TextView textView, int topMarginDp, int bottomMarginDp, int unit) {
		if (textView == null) {
			return;
		}

		int top = 0;
		int bottom = 0;
		// A unit other than px or dp leaves both margins at 0.
		if (unit == MARGING_UNIT_PX) {
			top = topMarginDp;
			bottom = bottomMarginDp;
		} else if (unit == MARGING_UNIT_DP) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			float dip = metrics.density;
			// Adding 0.5 rounds to the nearest pixel. For example, 5dp at density 1.5 gives 7.5 +
			// 0.5 = 8px, and 18dp at density 3 gives 54px.
			top = (int) (topMarginDp * dip  + 0.5f);
			bottom = (int) (bottomMarginDp * dip + 0.5f);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
		params.topMargin = top;
		params.bottomMargin = bottom;
		textView.setLayoutParams(params);
	}

	/**
	 * Maps the leave-type code to its label, and any unlisted code yields an empty string.
	 */
	private String getHolidayTypeName(int type) {
		String ret = "";
		switch (type) {
		case HOLIDAY_TYPE_BUSINESS:
			ret = activity.getStringRes(R.string.holiday_type_business); //事假
			break;
		case HOLIDAY_TYPE_SICK:
			ret = activity.getStringRes(R.string.holiday_type_sick); //病假
			break;
		case HOLIDAY_TYPE_YEAR:
			ret = activity.getStringRes(R.string.holiday_type_year); //年假
			break;
		case HOLIDAY_TYPE_REST:
			ret = activity.getStringRes(R.string.holiday_type_rest); //调休
			break;
		case HOLIDAY_TYPE_MARRY:
			ret = activity.getStringRes(R.string.holiday_type_marry); //婚假
			break;
		case HOLIDAY_TYPE_OTHERS:
			ret = activity.getStringRes(R.string.holiday_type_others); //其它
			break;
		case HOLIDAY_TYPE_BIRTH:
			ret = activity.getStringRes(R.string.holiday_type_birth); //产假（生育假）
			break;
		case HOLIDAY_TYPE_COMPANY_BIRTH:
			ret = activity.getStringRes(R.string.holiday_type_company_birth); //陪产假
			break;
		case HOLIDAY_TYPE_TRIP:
			ret = activity.getStringRes(R.string.holiday_type_trip); //外出
			break;
		}
		return ret;
	}

	/**
	 * Rewrites the approval title by mode. An empty title or an unknown mode gives "", and a mode
	 * whose split finds no second part keeps the title unchanged.
	 */
	private String buildApprovalTitle(String title, int mode) {
		String newTitle = "";

		if (TextUtils.isEmpty(title)) {
			Logger2.info("officeAssistant", "MsgItemOfficeAssistantLayout, approvalTitle is empty.");
		} else {
			newTitle = title;
			if (mode == MODE_APPROVAL) {
				newTitle = title + activity.getStringRes(R.string.please_note);
			} else if (mode == MODE_APPROVALED) {
				// split() takes the resource text as a regular expression. result[1] is the text
				// between the first and second match, so "Xsep Y" with separator "sep " gives "Y"
				// followed by the need-your-approval text.
				String[] result = title.split(activity.getStringRes(R.string.receive_approval_request));
				if (result.length > 1) {
					newTitle = result[1] + activity.getStringRes(R.string.need_your_approval);
				}
			} else if (mode == MODE_APPROVAL_COPY) {
				// The bracketed copy marker is removed by joining the parts before and after its
				// first match, and the copy text is appended.
				String[] result = title.split(activity.getStringRes(R.string.approval_copy_with_bracket));
				if (result.length > 1) {
					newTitle = result[0] + result[1] + activity.getStringRes(R.string.approval_copy);
				}
			} else {
				newTitle = "";
			}
		}

		return newTitle;
	}


	/**
	 * An Integer title is treated as a string resource id and a String as literal text. Any other
	 * value, including null, leaves the previous title in place.
	 */
	private void setHeader(int iconId, Object titleValue) {
		// 设置图标
		titleIcon.setImageResource(iconId);
		//设置标题
		if (titleValue instanceof Integer) {
			titleText.setText((Integer)titleValue);

		} else if (titleValue instanceof String) {
			titleText.setText((String)titleValue);
		}
	}

	/**
	 * Sets the base visibility of rows 1 to 4 by app type. Rows 5 and 6 are always hidden here,
	 * and row 7 shows only when the caller asks. For example, a vote shows rows 1, 3 and 4, and a
	 * netdisk card shows row 2 only.
	 */
	private void updateRowVisibility(int appType, boolean isShowRow4) {
		boolean isCotent1Visible = (appType != OA_TYPE_WORK_CALENDAR && appType != OA_TYPE_NETDISK);
		boolean isCotent2Visible = (appType == OA_TYPE_NOTICE || appType == OA_TYPE_NETDISK);
		boolean isCotent3Visible = (appType == OA_TYPE_VOTE || appType == OA_TYPE_TIMER);
		boolean isCotent4Visible = (appType == OA_TYPE_VOTE);

		content1Text.setVisibility(isCotent1Visible ? View.VISIBLE : View.GONE);
		content2Text.setVisibility(isCotent2Visible ? View.VISIBLE : View.GONE);
		content3Layout.setVisibility(isCotent3Visible ? View.VISIBLE : View.GONE);
		content4Layout.setVisibility(isCotent4Visible ? View.VISIBLE : View.GONE);
		content5Layout.setVisibility(View.GONE);
		content6Layout.setVisibility(View.GONE);
		content7Layout.setVisibility(isShowRow4 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills one label/value row. A non-null layout is made visible, null text arguments leave the
	 * existing text untouched, and margins are always applied to tv1.
	 */
	private void setContentRow(LinearLayout layout, TextView tv1, TextView tv2, TextView tv3, int topMarginDp, int bottomMarginDp, int unit,
							   Object rowDesc, //如：发起人、截止时间、投票结果 等等
							   Object rowValue) { //如：发起人姓名、日期 等等

		// A null layout means visibility was already set by updateRowVisibility, so it is left
		// unchanged.
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}

		//设置文本之间的间距
		setMargins(tv1, topMarginDp, bottomMarginDp, unit);

		//设置第一列文本， 比如：发起人、截止时间、关联文档
		if(rowDesc != null) {
			// Like the header title, an Integer is a string resource id and a String is literal
			// text.
			if (rowDesc instanceof Integer) {
				tv1.setText((Integer) rowDesc);

			} else if (rowDesc instanceof String) {
				tv1.setText((String)rowDesc);
			}
		}

		// Single-text rows stop here, so the value passed for them, often "", is ignored.
		if (tv2 == null && tv3 == null) {
			return;
		}

		//设置文本之间的间距
		if (tv2 != null) {
			setMargins(tv2, topMarginDp, bottomMarginDp, unit);
		}
		// tv3 receives the value. Callers pass a null tv2 where the row has no middle view, and
		// tv3 is always given when tv2 is.
		setMargins(tv3, topMarginDp, bottomMarginDp, unit);

		//设置第二个文本， 比如：日报内容， 投票选项
		if (rowValue != null) {
			if (rowValue instanceof Integer) {
				tv3.setText((Integer)rowValue);

			} else if (rowValue instanceof String) {
				tv3.setText((String)rowValue);
			}
		}
	}

	/**
	 * Decides whether a state label applies. The same ack number means different things per type
	 * and mode, so the checks are grouped that way. Only vote, notice and approval can show a
	 * label, and everything else hides it.
	 */
	private void updateStateLabel(int appType, int ackState, int bgColor) {
		boolean showLabel = false;

		if (appType == OA_TYPE_VOTE) {
			showLabel = (ackState == ACK_VOTE_OK ||
						 ackState == ACK_VOTE_CLOSE ||
						 ackState == ACK_DELETE);
		} else if (appType == OA_TYPE_NOTICE) {
			showLabel = (ackState == ACK_QUERY_OK || ackState == ACK_DELETE);
		} else if (appType == OA_TYPE_APPROVAL) {
			// For approvals, bgColor is the mode. For example, state 3 is accepted as revoked in
			// mode 1 and as transmitted in mode 2.
			if (bgColor == MODE_APPROVAL) {
				showLabel = (ackState == ACK_APPROVAL_AGREE ||
							 ackState == ACK_APPROVAL_REFUSE ||
							 ackState == ACK_APPROVAL_REVOKE  ||
							 ackState == ACK_DELETE);
			} else if (bgColor == MODE_APPROVALED) {
				showLabel = (ackState == ACK_APPROVALED_AGREE ||
							 ackState == ACK_APPROVALED_REFUSE ||
							 ackState == ACK_APPROVALED_REVOKE ||
							 ackState == ACK_APPROVALED_TRANSMIT  ||
							 ackState == ACK_DELETE);
			} else if (bgColor == MODE_APPROVAL_COPY) {
				showLabel = (ackState == ACK_APPROVAL_COPY_QUERY ||
							 ackState == ACK_DELETE);
			}
		}

		// This visibility is provisional, because bind() sets the label's final visibility from
		// the define styles afterwards.
		if (showLabel) {
			showStateLabel(appType, ackState, bgColor);
		} else {
			stateLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks a color and text for the state and passes them to the label. If no case matches, the
	 * label is left as it was.
	 */
	private void showStateLabel(int appType, int ackState, int bgColor) {
		// 0xffffffff means no color has been chosen. The label is set only when both a color and a
		// text have been picked.
		int color = 0xffffffff;
		String text = null;
		if (appType == OA_TYPE_VOTE) {
			if (ackState == ACK_VOTE_OK) {
				color = Color.parseColor("#88547042");
				text = activity.getStringRes(R.string.already_voted);
			} else if (ackState == ACK_VOTE_CLOSE) {
				color = Color.parseColor("#88ff4c4c");
				text = activity.getStringRes(R.string.has_closed);
			} else if (ackState == ACK_DELETE) {
				color = Color.parseColor("#88ff4c4c");
				text = activity.getStringRes(R.string.already_delete);
			}

		} else if (appType == OA_TYPE_NOTICE) {
			if (ackState == ACK_QUERY_OK) {
				color = Color.parseColor("#882088f9");
				text = activity.getStringRes(R.string.already_query);
			} else if (ackState == ACK_DELETE) {
				color = Color.parseColor("#88ff4c4c");
				text = activity.getStringRes(R.string.already_delete);
			}

		} else if (appType == OA_TYPE_APPROVAL) {
			// ACK_APPROVALED_AGREE and ACK_APPROVAL_AGREE are both 1, so state 1 shows "approve"
			// in modes 1 and 2. The same holds for refuse, with value 2.
			if ((bgColor == MODE_APPROVAL ||
				 bgColor == MODE_APPROVALED) && ackState == ACK_APPROVALED_AGREE) {
				color = Color.parseColor("#8854c042");
				text = activity.getStringRes(R.string.approve);
			} else if ((bgColor == MODE_APPROVAL ||
						bgColor == MODE_APPROVALED) && ackState == ACK_APPROVALED_REFUSE) {
				color = Color.parseColor("#88ff4c4c");
				text = activity.getStringRes(R.string.rejected);
			} else if ((bgColor == MODE_APPROVAL ||
						bgColor == MODE_APPROVALED ||
						bgColor == MODE_APPROVAL_COPY) && ackState == ACK_DELETE) {
				color = Color.parseColor("#88ff4c4c");
				text = activity.getStringRes(R.string.already_delete);
			} else if ((bgColor == MODE_APPROVAL && ackState == ACK_APPROVAL_REVOKE)
					|| (bgColor == MODE_APPROVALED && ackState == ACK_APPROVALED_REVOKE)) {
				color = Color.parseColor("#88888888");
				text = activity.getStringRes(R.string.revoked);
			} else if (bgColor == MODE_APPROVALED && ackState == ACK_APPROVALED_TRANSMIT) {
				color = Color.parseColor("#882088f9");
				text = activity.getStringRes(R.string.has_transmitted);
			} else if ((bgColor == MODE_APPROVAL_COPY) && ackState == ACK_APPROVAL_COPY_QUERY) {
				color = Color.parseColor("#882088f9");
				text = activity.getStringRes(R.string.already_query);
			}
		}

		if (color != 0xffffffff && text != null) {
			stateLabel.setLabel(color, text);
		}
	}

	// 办公助手应用类型
	private static final int OA_TYPE_VOTE = 1;
	/**
	 * These are the values compared against getLeftMargin() in bind() and in the click listener.
	 * Any other value renders as a custom card and opens through the web-app path.
	 */
	private static final int OA_TYPE_NOTICE = 2;
	private static final int OA_TYPE_MEMMO = 11;
	private static final int OA_TYPE_TIMER = 12;
	private static final int OA_TYPE_APPROVAL = 14;
	private static final int OA_TYPE_NETDISK = 16;
	private static final int OA_TYPE_WORK_CALENDAR = 20;

	// 边距单位
	private static final int MARGING_UNIT_PX = 1;
	/**
	 * This selects how setMargins reads its arguments. Every caller in this code uses the dp unit.
	 */
	private static final int MARGING_UNIT_DP = 2;

	// 请假类型
	private static final int HOLIDAY_TYPE_BUSINESS = 1;
	/**
	 * These are the codes read from getCornerRadius() on leave approvals, and getHolidayTypeName
	 * turns them into labels.
	 */
	private static final int HOLIDAY_TYPE_SICK = 2;
	private static final int HOLIDAY_TYPE_YEAR = 3;
	private static final int HOLIDAY_TYPE_REST = 4;
	private static final int HOLIDAY_TYPE_MARRY = 5;
	private static final int HOLIDAY_TYPE_OTHERS = 6;
	private static final int HOLIDAY_TYPE_BIRTH = 7;
	private static final int HOLIDAY_TYPE_COMPANY_BIRTH = 8;
	private static final int HOLIDAY_TYPE_TRIP = 9;

	// 审批类型
	private static final int APPROVAL_TYPE_EXPENSE = 0;
	/**
	 * These are the form codes read from getTextSize() on approval messages. An unlisted code
	 * leaves rows 3 to 6 as they were.
	 */
	private static final int APPROVAL_TYPE_LEAVE = 1;
	private static final int APPROVAL_TYPE_ACCOUNT = 2;
	private static final int APPROVAL_TYPE_BUSINESS = 3;
	private static final int APPROVAL_TYPE_OUT = 4;

	// 审批通知有3种状态
	private final int MODE_APPROVAL = 1;
	/**
	 * These are the modes read from getBgColor() on approval messages. They are instance
	 * constants, unlike the rest.
	 */
	private final int MODE_APPROVALED = 2;
	private final int MODE_APPROVAL_COPY = 3;

	// 已删除的确认结果
	private static final int ACK_DELETE = -2;

	// 投票和公告的确认结果
	private static final int ACK_VOTE_OK = 1;
	/**
	 * Vote and notice share the value 1, and which meaning applies depends on the app type.
	 */
	private static final int ACK_VOTE_CLOSE = 2;
	private static final int ACK_QUERY_OK = 1;

	// 審核通知的確認結果报文
	private static final int ACK_APPROVAL_AGREE = 1;
	private static final int ACK_APPROVAL_REFUSE = 2;
	private static final int ACK_APPROVAL_REVOKE = 3;

	// 被审核通知的確認結果报文
	private static final int ACK_APPROVALED_AGREE = 1;
	private static final int ACK_APPROVALED_REFUSE = 2;
	/**
	 * In this mode transmit is 3 and revoke is 4, which is the reverse of the plain approval mode,
	 * where revoke is 3.
	 */
	private static final int ACK_APPROVALED_REVOKE = 4;
	private static final int ACK_APPROVALED_TRANSMIT = 3;

	// 抄送通知的確認結果报文
	private static final int ACK_APPROVAL_COPY_QUERY = 1;
}
