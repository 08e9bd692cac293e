/*
 * Shows one repeat-remind task on a screen with three panels: task content, a member/title editor,
 * and attachments. The mode field picks which panel is visible and what the confirm menu item
 * does: create the task, submit the editor, open a file upload, or modify or delete the task.
 * Requests go out through the activity's sendMessage, and replies come back through the three
 * listeners registered at the end. Those listeners reset the status field, update the task and
 * refresh the panels. Upload credentials, pending attachments and the upload batch counters are
 * kept in fields and shared between the confirm path and the file-message listener.
 */
package com.norraVik.view.workCalendar;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.WebBrowserManager;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.objmgr.workcalendar.WorkTaskMemberList;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.FileViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskView extends BaseView  {
	/**
	 * Set by attachActivity through a cast, so this view only works with a WorkTaskActivity host.
	 */
	private WorkTaskActivity workTaskActivity = null;

	private RelativeLayout taskInfoLayout = null;
	private RelativeLayout taskMemberLayout = null;
	private RelativeLayout taskAttachmentLayout = null;
	private LoadingDialog loadingDialog = null;

	private WorkTaskContentView taskInfoView = null;
	private WorkTaskEditView taskMemberView = null;
	private WorkTaskAttachView taskAttachmentView = null;

	private WorkTaskMemberList taskManager = null;

	/**
	 * 0 shows the content panel, 1 and 2 show the member editor (title mode when 1), and 3 shows
	 * the attachment panel; createPage changes it, and onShow and onConfirmClicked branch on it.
	 */
	private int mode = 0;
	/**
	 * When true, confirm goes to submitNewTask and onShow fetches member info; switching it off
	 * sends a command built from the task.
	 */
	private boolean editing = false;
	
	/**
	 * Read only by isFirstToggle, which keeps it at 0 or 1 so the onShow work runs on every other
	 * call.
	 */
	private int toggleCount = 0;
	
	private RepeatRemindData task = null;
	/**
	 * A time in seconds taken from the member manager's view mode; the repeat checks step one day
	 * (86400) on each side of it.
	 */
	private int date = 0;
	/**
	 * Compared with the logged-in user's index in isCurrentUser.
	 */
	private int uid = 0;

	/**
	 * Allows one pending create, modify or save at a time; replies and the loading timeout set it
	 * back to STATUS_IDLE.
	 */
	private int status = STATUS_IDLE;

	private static final int STATUS_IDLE = 0;
	private static final int STATUS_CREATING_TASK = 1;
	private static final int STATUS_MODIFING_TASK = 2;
	private static final int STATUS_SAVING_ROUTE = 3;
	
	/**
	 * Taken from the manager's tab index on attach; while it is above 0, submitNewTask refuses to
	 * create, and the group-member reply resets it to 0.
	 */
	private int groupId = 0;

	/**
	 * The key, token and URL list arrive together in the sub-command 19 reply and are passed as a
	 * set to the upload page.
	 */
	private String uploadKey = null;
	private String uploadToken = null;
	private String[] uploadUrls = null;
	/**
	 * Files reported as uploaded, keyed by kind, waiting for uploadAttachments to merge them into
	 * the task; it is created lazily and cleared after a merge.
	 */
	private HashList<Integer, FileViewData> attachments = null;
	private CommonDialog uploadDialog = null;
	/**
	 * Holds the current upload batch: extraList is the paths being sent and extraCount is how many
	 * failed.
	 */
	private WebBrowserManager uploadData = null;

	public WorkTaskView() {
		setLayoutResId(R.layout.act_work_task);
	}

	/**
	 * task must be assigned before attachActivity, because attachActivity builds the member list,
	 * the sub-views and the first requests from it.
	 */
	public static WorkTaskView create(BaseActivity activity, @NonNull RepeatRemindData task) {
		WorkTaskView view = new WorkTaskView();
		view.task = task;
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		this.workTaskActivity = (WorkTaskActivity) activity;
		AppViewDataManager appData = this.workTaskActivity.getMainApp().getMemberMgr();
		int selfUid = this.workTaskActivity.getMainApp().getEnterpriseData().getIndex();
		this.uid = appData.getSourceType();
		this.date = appData.getViewMode();
		Logger2.wtf("workCalendar~", "WorkTaskView(setActivity) : uidOfWorkHandle: " + this.uid
				+ " , theDateOfTheWork: " + this.date + " , " + TimeUtil.formatTime(this.date, "yyyy-MM-dd HH:mm"));
		// The tab index is read and then reset to 0, so the next reader does not get this group id
		// again.
		this.groupId = appData.getTabIndex();
		appData.setTabIndex(0);
		// loadTaskData below reads from this member list, so it has to exist first.
		this.taskManager = new WorkTaskMemberList(selfUid, this.task);
		this.taskManager.registerHandlers(this.workTaskActivity);

		loadTaskData();

		this.taskInfoView = new WorkTaskContentView(this, this.task);
		this.taskMemberView = new WorkTaskEditView(this, this.task);
		this.taskAttachmentView = new WorkTaskAttachView(this, this.task);

		// Asks for the upload credentials for this task; the case 19 reply is accepted only if it
		// carries this same remind time.
		this.workTaskActivity.sendMessage(ChatCommand.newCmd19(this.task.getRemindTime()));

		this.taskInfoView.setActivity(this.workTaskActivity);
		this.taskMemberView.setActivity(this.workTaskActivity);
		this.taskAttachmentView.setActivity(this.workTaskActivity);
		super.attachActivity(activity);
		
		// The file-message listener writes batch state into this object, so it has to be set
		// before any upload reply can arrive.
		uploadData = activity.getMainApp().getWebBrowserManager();
	}

	private void loadTaskData() {
		// The day-map entry is looked up by the task's priority value.
		AttendanceDayMapViewData dayMapData = this.taskManager.getMember(this.task.getPriority());
		// startLoading runs before the request is queued, so repeated calls while a request is
		// pending send nothing more.
		if (!dayMapData.isInitialized() && !dayMapData.isLoading()) {
			dayMapData.startLoading();

			this.workTaskActivity.sendMessage(ItemListMessage.createWithTextFlag(0, dayMapData.getKey(), true));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.taskInfoView.createView();
		this.taskMemberView.createView();
		this.taskAttachmentView.createView();

		this.taskInfoLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root1);
		this.taskMemberLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root2);
		this.taskAttachmentLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_main_root3);

		// All three panel views are added to their containers; createPage later decides which
		// containers are visible.
		taskInfoLayout.addView(this.taskInfoView.getView());
		taskMemberLayout.addView(this.taskMemberView.getView());
		taskAttachmentLayout.addView(this.taskAttachmentView.getView());
		return this.rootView;
	}

	@Override
	public boolean onKeyEvent(int eventid) {
		// A key event counts as handled only when its id equals this task's remind time.
		return this.task.getRemindTime() == eventid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unknown ones, so no menu selection falls through.
		switch (item.getItemId()) {
			case android.R.id.home :
				this.workTaskActivity.backAndRelease();
				break;

			case R.id.item_first :
				onConfirmClicked();
				break;
			default :
				break;
		}
		return true;
	}

	/**
	 * Mode 3 opens the upload page whether or not back setting is enabled. Otherwise, with back
	 * setting enabled: modes 1 and 2 submit the editor, editing mode creates the task, and a
	 * viewed task goes to deletion.
	 */
	private void onConfirmClicked() {
		if (this.mode == 3) {
			openWebUpload();
		} else if (this.workTaskActivity.isBackSettingEnabled()) {
			if (ValueUtil.contains(this.mode, new int[] { 1, 2 })) {
				this.taskMemberView.hideKeyboard();
				this.taskMemberView.submit();
			} else if (this.editing) {
				submitNewTask();
			} else if (this.task != null) {
				// While a modify request is pending, a second confirm only shows a toast.
				if (this.status == STATUS_MODIFING_TASK) {
					this.workTaskActivity.showToastRes(R.string.is_deleting_task);
				} else if (this.task.getRepeatType() == 0) {
					showDeleteConfirm();
				} else {
					// 86400: one day in seconds
					boolean hasPrevious = RepeatRemindData.validateRepeat(this.task.getStartDate(), this.date - 86400, this.task.getRepeatType(), this.task.getRepeatDays()) == 0;
					boolean hasNext = RepeatRemindData.validateRepeat(this.date + 86400, this.task.getEndDate(), this.task.getRepeatType(), this.task.getRepeatDays()) == 0;
					// With no occurrence on either side, the repeating task is treated like a
					// single one.
					if (!hasPrevious && !hasNext) {
						showDeleteConfirm();
					} else {
						new CommonDialog.CommonDialogBuilder(this.activity).setGravity(2)
								.setItemLabels(buildChoiceItems(true, hasPrevious, hasNext))
								.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
									@Override
									public void onIndexChanged(int arg0) {
										// The chosen index is passed on as the option, together
										// with the two neighbour flags.
										sendModifyTask(arg0, hasPrevious, hasNext);
									}
								})
								.show();
					}
				}
			}
		}
	}

	/**
	 * Key 0 (this day only) is present when either neighbour exists, key 1 (this day and later)
	 * only when both exist, and key 2 (all) always. For example, hasPrevious=true and
	 * hasNext=false gives keys 0 and 2. isDelete picks the delete or edit labels.
	 */
	public HashList<Integer, String> buildChoiceItems(boolean isDelete, boolean hasPrevious, boolean hasNext) {
		HashList<Integer, String> items = new HashList<>();
		if (hasPrevious || hasNext)
			items.append(0, this.workTaskActivity.getStringRes(isDelete ? R.string.delete_only_today_task : R.string.edit_only_today_task));
		if (hasPrevious && hasNext)
			items.append(1, this.workTaskActivity.getStringRes(isDelete ? R.string.delete_today_and_later : R.string.edit_today_and_later));
		items.append(2, this.workTaskActivity.getStringRes(isDelete ? R.string.delete_all_repeat_type_task : R.string.edit_all));
		return items;
	}
	
	@Override
	public void onShow() {
		super.onShow();

		this.workTaskActivity.setupHeadMenuButtons();

		// The refresh and member requests run only on alternate onShow calls; see isFirstToggle.
		if (isFirstToggle()) {
			switch (this.mode) {
			case 0 :
				this.taskInfoView.refresh();
				this.taskMemberView.hideKeyboard();
				break;
			case 1 :
			case 2 :
				this.taskMemberView.onResume();
				break;
			case 3 :
				this.taskAttachmentView.onResume();
				this.taskMemberView.hideKeyboard();
				break;
			default:
				break;
			}
			if (this.editing) {
				ConcurrentObjectList<Integer> selectedIds = this.task.getSelectedItems();
				int selfId = this.taskManager.getSelfId();
				for (Integer memberId : selectedIds.toList()) {
					// The user's own id is skipped, so only other selected members are requested.
					if (memberId != selfId)
						this.taskManager.requestMemberInfo(this.workTaskActivity, memberId);
				}
				// A pending group id asks for that group's members; listener 13 case 1 handles the
				// reply and then clears groupId.
				if (this.groupId > 0) {
					GroupCreateRequest groupReq = GroupCreateRequest.ofNameAndKey(6, BaseChatObject.makeHashKey(2, this.groupId));
					this.workTaskActivity.sendMessage(groupReq);
				}
			}
		}
	}

	public int getDate() {
		return this.date;
	}

	public boolean isEditing() {
		return this.editing;
	}

	/**
	 * 设置是否为编辑模式
	 */
	public void setEditing(boolean bEditing) {
		this.editing = bEditing;
		// Leaving edit mode sends a command with the remind time, uid, source id and priority.
		if (!this.editing) {
			ChatCommand cmd = ChatCommand.newCmd13(this.task.getRemindTime(), this.uid, this.task.getSourceId(), this.task.getPriority());
			this.workTaskActivity.sendMessage(cmd);
		}
	}

	/**
	 * Returns false if a save is already pending. Otherwise it marks saving and shows the loading
	 * dialog, which listener 13 case 7 or the dialog timeout later clears.
	 */
	public boolean tryStartSave() {
		boolean canStart = true;
		if (this.status == STATUS_SAVING_ROUTE) {
			canStart = false;
		} else {
			this.status = STATUS_SAVING_ROUTE;
			showLoading(true);
		}
		return canStart;
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * 切换当前显示的子视图（任务内容、成员或附件）
	 * 
	 * @param mode
	 */
	public void createPage(int mode) {
		// mode is stored before setupHeadMenuButtons, so getMode already returns the new value
		// during that call.
		int oldMode = this.mode;
		this.mode = mode;
		this.workTaskActivity.setupHeadMenuButtons();

		switch (this.mode) {
			case 0 :
				// The keyboard is hidden only when coming back from the member editor.
				if (oldMode == 2 || oldMode == 1)
					this.taskMemberView.hideKeyboard();
				this.taskInfoLayout.setVisibility(View.VISIBLE);
				this.taskMemberLayout.setVisibility(View.GONE);
				this.taskAttachmentLayout.setVisibility(View.GONE);
				this.taskInfoView.refreshAll();
				break;
			case 1 :
			case 2 :
				this.taskInfoLayout.setVisibility(View.GONE);
				this.taskMemberLayout.setVisibility(View.VISIBLE);
				this.taskMemberView.setTitleMode(this.mode == 1);
				this.taskMemberView.showEditor();
				break;
			case 3 :
				this.taskInfoLayout.setVisibility(View.GONE);
				this.taskAttachmentLayout.setVisibility(View.VISIBLE);
				this.taskAttachmentView.notifyDataChanged();
				break;
				default:
					break;
		}
	}

	public boolean isCurrentUser() {
		UserViewData userData = this.workTaskActivity.getMainApp().getEnterpriseData();
		// Returns false when no enterprise user data is present.
		return userData != null && this.uid == userData.getIndex();
	}

	public int getUid() {
		return this.uid;
	}

	public boolean hasUploadInfo() {
		// Upload is possible only when all three parts of the sub-command 19 reply have arrived.
		return !TextUtils.isEmpty(uploadKey)
				&& !TextUtils.isEmpty(uploadToken)
				&& uploadUrls != null;
	}

	public String getUploadToken() {
		return uploadToken;
	}

	public String getUploadKey() {
		return uploadKey;
	}

	public String[] getUploadUrls() {
		return uploadUrls;
	}

	public int getGroupId() {
		return this.groupId;
	}

	public void openWebUpload() {
		uploadData = this.workTaskActivity.getMainApp().getWebBrowserManager();
		// The holder carries the task's item count and the upload credentials, and then the local
		// file picker is opened with type 4.
		uploadData.setDataHolder(WebDataHolder.getUploadDataHolder(this.task.getItemCount(), uploadKey, uploadToken, uploadUrls));

		ActivitySwitcher.openLocalFile(this.workTaskActivity, 4);
	}

	private void uploadAttachments(boolean cancel) {
		// With cancel true the merge and refresh run even when nothing was uploaded. With cancel
		// false and no files, only the failure toast is shown. For example, cancelling before any
		// file finished gives count 0, so the task is left unchanged but the panels still refresh.
		int count = attachments == null ? 0 : attachments.size();
		if (cancel || count > 0) {
			for (int i = 0; i < count; ++i) {
				FileViewData attachment = attachments.getAt(i);
				this.task.addItem(attachment.getKind(), attachment);
			}
			

			if (count > 0) {
				// For an existing task the new files are also sent as sub-command 10, one slot per
				// file; in editing mode they are only added to the local task.
				if (!editing) {
					ChatCommand uploadCmd = ChatCommand.newWithSubCmd(10);
					uploadCmd.setValue62(this.task.getRemindTime());
					uploadCmd.setIntAt58(0, count);
					uploadCmd.setUserIdAt(0, this.task.getSourceId());

					for (int i = 0; i < count; ++i) {
						FileViewData attachment = attachments.getAt(i);
						uploadCmd.setIntAt51(0, i, attachment.getKind());
						uploadCmd.setIntAt52(0, i, attachment.getProgress());
						uploadCmd.setStringAt54(0, i, attachment.getEncodedPathValue());
						uploadCmd.setIntAt56(0, i, attachment.getState());
						uploadCmd.setIntAt57(0, i, attachment.getLevel());
						uploadCmd.setIntAt55(0, i, attachment.getSourceId());
						uploadCmd.setStringAt59(0, i, attachment.getEncodedPath());
						uploadCmd.setStringAt53(0, i, attachment.getName());
					}

					this.workTaskActivity.sendMessage(uploadCmd);
				}

				// Cleared after merging so the next batch does not add these files again.
				attachments.clear();
			}

			this.taskManager.notifyChanged();
			this.taskInfoView.updateAnnex();
		} else {
			this.workTaskActivity.showToastRes(R.string.upload_fail);
		}
	}

	private void showDeleteConfirm() {
		new CommonDialog.CommonDialogBuilder(this.workTaskActivity).setGravity(2).setMessageRes(R.string.confirm_delete_the_work)
				.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
					@Override
					public boolean onButtonClick(CommonDialog dialog) {
						// The single-task delete always uses option 2, so the date and neighbour
						// flags are not sent.
						sendModifyTask(2, false, false);
						return true;
					}
				}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(CommonDialog dialog) {
				return true;
			}
		}).show();
	}

	/**
	 * Options 0 and 1 also send the day and the neighbour flags, while option 2 sends only the
	 * option. Status becomes STATUS_MODIFING_TASK until listener 34 case 3 or the loading timeout
	 * resets it.
	 */
	public void sendModifyTask(int optionIndex, boolean hasPrevious, boolean hasNext) {
		StatisticsHelper.recordEvent(10098, 0);
		ChatCommand cmd = ChatCommand.newCmd3(this.task.getRemindTime(), this.task.getSourceId());
		cmd.setCount29(optionIndex);
		if (optionIndex != 2) {				
			cmd.setRequestType(this.date);
			cmd.setFlag30(hasPrevious);
			cmd.setFlag31(hasNext);
		}
		this.workTaskActivity.sendMessage(cmd);
		this.status = STATUS_MODIFING_TASK;
		showLoading(true);
	}

	private void submitNewTask() {
		if (this.task != null) {
			// Checks run in a fixed order and the first failure shows its toast: network state 0,
			// empty title, start date not above 0, an invalid repeat rule (the nonzero result is
			// itself a string resource), no selected member, a create already pending, and group
			// members still loading.
			if (this.workTaskActivity.getMainApp().getNetworkState().getState() == 0)
				this.workTaskActivity.showToastRes(R.string.net_error_please_check);
			else if (TextUtils.isEmpty(this.task.getTitle()))
				this.workTaskActivity.showToastRes(R.string.title_should_edit);
			else if (this.task.getStartDate() <= 0)
				this.workTaskActivity.showToastRes(R.string.edit_start_date_please);
			else {
				int repeatError = RepeatRemindData.validateRepeat(this.task.getStartDate(), this.task.getEndDate(), this.task.getRepeatType(), this.task.getRepeatDays());
				if (repeatError > 0)
					this.workTaskActivity.showToastRes(repeatError);
				else if (this.task.getSelectedCount() < 1)
					this.workTaskActivity.showToastRes(R.string.select_task_member_please);
				else if (this.status == STATUS_CREATING_TASK)
					this.workTaskActivity.showToastRes(R.string.is_creating_work_task_please_wait);
				else if (this.groupId > 0) 
					this.workTaskActivity.showToastRes(R.string.task_member_is_initing);
				else {
					// Set before sending, so a second confirm while waiting hits the
					// STATUS_CREATING_TASK toast.
					this.status = STATUS_CREATING_TASK;
					showLoading(true);
					ChatCommand cmd = ChatCommand.fromChatData(this.task);
					this.workTaskActivity.sendMessage(cmd);
				}
			}
		}
	}

	public WorkTaskMemberList getTaskManager() {
		return this.taskManager;
	}

	private boolean isFirstToggle() {
		// The modulo keeps the counter at 0 or 1, so the sequence of calls gives true, false, true
		// and so on. For example, from 0 it returns true and becomes 1; on the next call 1%2=1
		// returns false and it becomes 2; then 2%2=0 returns true again.
		this.toggleCount %= 2;
		if (this.toggleCount++ == 0) {
			return true;
		} else {
			return false;
		}
	}

	private void showLoading(boolean value) {
		if (value) {
			// The dialog is created once and reused, and it is not shown twice if already visible.
			if (this.loadingDialog == null) {
				this.loadingDialog = new LoadingDialog(this.workTaskActivity);
			}
			if (!this.loadingDialog.isShowing()) {
				this.loadingDialog.show(this.workTaskActivity.getStringRes(R.string.company_contacts_loading), 15000, new LoadingDialog.LoadingDialogCallback() {
					@Override
					public boolean onTimeout() {
						// On timeout the status is reset so the user can retry, even though no
						// reply came.
						WorkTaskView.this.status = STATUS_IDLE;
						if (WorkTaskView.this.workTaskActivity.getMainApp().getNetworkState().getState() == 0)
							WorkTaskView.this.workTaskActivity.showToastRes(R.string.net_error_please_check);
						return true;
					}
				});
			}
		} else {
			if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
				this.loadingDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void registerMessageHandler() {

		// Replies to task commands, told apart by sub-command.
		registerListener(34, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				ChatCommand cmd = ChatCommand.fromBundle(data);
				int subcmd = cmd.getSubCMD();
				switch (subcmd) {
				case 0: {
					showLoading(false);
					status = STATUS_IDLE;
					// Page index 0 means success; create success closes the screen, and failure
					// keeps it open with a toast.
					if (cmd.getPageIndex() == 0) {
						StatisticsHelper.recordEvent(10101, 0);
						workTaskActivity.backAndRelease();
						workTaskActivity.showToastRes(R.string.create_work_task_success);
					} else {
						workTaskActivity.showToastRes(R.string.create_work_task_fail);
					}
				}
					break;
				case 3: {
					showLoading(false);
					status = STATUS_IDLE;
					// Reply to sendModifyTask; it clears the pending state, and on page index 0
					// closes the screen.
					if (cmd.getPageIndex() == 0) {
						workTaskActivity.backAndRelease();
						workTaskActivity.showToastRes(R.string.remind_opt_delete_success);
					} else {
						workTaskActivity.showToastRes(R.string.remind_opt_delete_fail);
					}
				}
					break;
				case 14: {
					int flag = cmd.isRemindSuccess() ? R.string.remind_success
							: R.string.remind_fail;
					// The toast is shown only for replies about this task's source id.
					if (cmd.getUserIdAt(0) == task.getSourceId())
						workTaskActivity.showToastRes(flag);
				}
					break;
				case 11:
					workTaskActivity.showToast(cmd.getNameAt(0));
					break;
				case 21:
					if (cmd.getUserIdAt(0) == task.getSourceId()) {
						workTaskActivity.showToast(cmd.getNameAt(0));
						// Message handlers are registered again on the activity only for this
						// task's source id.
						workTaskActivity.registerMessageHandlers();
					}
					break;
				case 19:
					// Credentials for another task's remind time are ignored.
					if (task.getRemindTime() == cmd.getValue62()) {
						uploadKey = cmd.getTitle();
						uploadToken = cmd.getText60();
						uploadUrls = cmd.getStringArray50();
						Logger2.wtf("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_WANGPAN_KEY_URLS) : size: " + uploadUrls.length);
					}
					break;
				case 2: {
					// The message carries a list of task entries; only the entry whose source id
					// matches this task is applied. Its selection and items are cleared before
					// being filled again, so nothing old remains.
					int contentCountInList = cmd.getMsgType();
					for (int index = 0; index < contentCountInList; ++index) {
						if (cmd.getUserIdAt(index) == task.getSourceId()) {
							task.clearSelected();
							task.clearItems();
							task.setTitle(cmd.getTextAt(index));
							task.setContent(cmd.getNameAt(index));
							task.setPriority(cmd.getCountAt(index));
							task.setRepeatInterval(cmd.getStatusAt(index));
							task.setStartDate(cmd.getSourceAt(index));
							task.setEndDate(cmd.getTargetAt(index));
							task.setTag(cmd.getRankAt(index));
							task.setRemindCount(cmd.getExtraAt(index));

							int days = cmd.getTotalAt(index);
							// Stays null when there are no repeat days, and is passed to
							// setRepeatType as null in that case.
							ConcurrentObjectList<Integer> dayNumbers = null;
							if (days > 0) {
								dayNumbers = new ConcurrentObjectList<>();
								for (int i = 0; i < days; ++i)
									dayNumbers.add(cmd.getItemAt(index, i));
							}
							task.setRepeatType(cmd.getLevelAt(index), dayNumbers);

							int nesteds = cmd.getTotalCountAt(index);
							// The existing day map is always emptied; a new map is created only if
							// the reply has nested entries, and weeks with zero days are not
							// added.
							HashList<Integer, ConcurrentObjectList<Integer>> childDays = task.getDayMap();
							if (childDays != null)
								childDays.clear();
							if (nesteds > 0) {
								if (childDays == null) {
									childDays = new HashList<>();
									task.setDayMap(childDays);
								}
								for (int i = 0; i < nesteds; ++i) {
									int weekOfMonth = cmd.getNestedAt(index, i);
									int dayCount = cmd.getNestedCountAt(index, i);
									if (dayCount > 0) {
										dayNumbers = new ConcurrentObjectList<>();
										childDays.append(weekOfMonth, dayNumbers);
										for (int j = 0; j < dayCount; ++j) {
											dayNumbers.add(cmd.getDeepAt(index, i, j));
										}
									}
								}
							}

							int memberCount = cmd.getSizeAt(index);
							for (int i = 0; i < memberCount; ++i) {
								int member = cmd.getSubItemAt(index, i);
								task.deselect(member);
							}

							// Attachments are rebuilt from parallel fields indexed by entry and
							// attachment position.
							int attachCount = cmd.getIntAt58(index);
							for (int j = 0; j < attachCount; ++j) {
								int kind = cmd.getIntAt51(index, j);
								FileViewData attachment = new FileViewData(kind);
								attachment.setLocalPath(cmd.getStringAt59(index, j));
								attachment.setName(cmd.getStringAt53(index, j));
								Logger2.wtf("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_UPDATE_WORK_TASK_ITEM) : " + attachment.getName());
								attachment.setEncodedPath(cmd.getStringAt54(index, j));
								attachment.setSourceId(cmd.getIntAt55(index, j));
								attachment.setState(cmd.getIntAt56(index, j));
								attachment.setLevel(cmd.getIntAt57(index, j));
								attachment.setProgress(cmd.getIntAt52(index, j));
								task.addItem(kind, attachment);
							}
							task.setActive(true);
						}
					}
					// The content panel refreshes once after the loop, even if no entry matched.
					taskInfoView.refreshAll();
				}
				}
			}
		});

		// Replies to group requests.
		registerListener(13, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				GroupCreateRequest groupReq = GroupCreateRequest.fromBundle(data);
				switch (groupReq.getSubCMD()) {
				case 1: {
					String hashKey = groupReq.getHashKey();
					// Only the reply for the group requested in onShow is used.
					if (groupId == BaseChatObject.parseHashId(hashKey)) {
						int memberNum = groupReq.getMemberNum();
						Logger2.wtf("workCalendar~",
								"WorkTaskView(onBackGroundMsg, SUB_ALL_MEMBERS) : disGroup member num" + memberNum);
						UserViewData userData = workTaskActivity.getMainApp().getEnterpriseData();
						// -1 when there is no user data, so no member is marked as self.
						int selfUid = -1;
						if (userData != null)
							selfUid = userData.getIndex();
						task.clearSelected();
						taskManager.clearPending();
						for (int index = 0; index < memberNum; ++index) {
							int memberId = BaseChatObject
									.parseHashId(groupReq.getMemberName(index));
							task.updateSelected(memberId, memberId == selfUid);
							taskManager.requestMemberInfo(workTaskActivity, memberId);
						}
						// Clearing the id lets submitNewTask proceed and stops onShow from asking
						// for the group again.
						groupId = 0;
						taskInfoView.updateMembers();
					}
				}
					break;
				case 7: {
					// Acted on only while a save started by tryStartSave is pending, and then the
					// matching chat is opened.
					if (status == STATUS_SAVING_ROUTE) {
						status = STATUS_IDLE;
						showLoading(false);
						String hashKey = groupReq.getHashKey();
						String name = groupReq.getName();
						ActivitySwitcher.switchToChat(workTaskActivity, hashKey, name);
					}
				}
					break;
					default:
						break;
				}
			}
		});

		// Messages about the web file upload batch.
		registerListener(37, new ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				Bundle data = msg.getData();
				WebFileMessage fileMsg = WebFileMessage.fromBundle(data);
				switch (fileMsg.getSubCMD()) {
				case 4:
					uploadData.extraList = fileMsg.getPathList();
					// A new non-empty batch replaces any earlier dialog; the footer starts at file
					// 1 of the batch size.
					if (uploadData.extraList != null && uploadData.extraList.size() != 0) {
						if (uploadDialog != null)
							uploadDialog.dismiss();
						uploadDialog = new CommonDialog.CommonDialogBuilder(workTaskActivity).setGravity(0).setCancelable()
								.setFooterText(String.format(workTaskActivity.getStringRes(R.string.web_attach_upload_count_hint), uploadData.extraList.size(), 1))
								.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
									@Override
									public boolean onButtonClick(CommonDialog dialog) {
										// Cancel sends sub-command 2, merges whatever finished
										// uploading, and resets the failure count.
										WebFileMessage cancelMsg = WebFileMessage.createWithSubCmd(2);
										workTaskActivity.sendMessage(cancelMsg);
										uploadAttachments(true);
										uploadData.extraCount = 0;
										return true;
									}
								}).show();
						Logger2.wtf("workCalendar~",
								"WorkTaskView(onBackGroundMsg, SUB_UPLOAD_HINT) : paths="
								+ StringUtils.listToString(uploadData.extraList));
					}
					break;
				case 5:
					uploadData.putAttachPath(fileMsg.getId(), fileMsg.getAttachment().getFilePath());
					break;
				case 6:
					uploadData.putAttachPaths(fileMsg.getFileIdMap());
					break;
				case 8: {
					int index = fileMsg.getCurIndex();
					int progress = fileMsg.getProgress();
					if (uploadDialog != null) {
						// curIndex is zero-based, so the displayed position is index + 1.
						uploadDialog.showProgress(String.format(workTaskActivity.getStringRes(R.string.web_attach_upload_count_hint),
								uploadData.extraList.size(), index + 1), progress);
					}
				}
					break;
				case 0:
					int ret = fileMsg.getRet();
					// On ret 0 each JSON object in the pack string becomes a FileViewData keyed by
					// its affixId, with progress 10000 and the current user's index and display
					// name stored on it.
					if (ret == 0) {
						try {
							WebDataHolder holder = fileMsg.getWebData();
							JSONArray array = new JSONArray(holder.m_packStr);
							int length = array.length();
							UserViewData userData = workTaskActivity.getMainApp().getEnterpriseData();
							for (int index = 0; index < length; ++index) {
								JSONObject jsonObject = array.getJSONObject(index);
								FileViewData file = new FileViewData(jsonObject.optInt("affixId", 0));
								file.setEncodedPath(jsonObject.optString("fileName", ""));
								file.setProgress(10000);
								file.setName(jsonObject.optString("fileId", ""));
								file.setSourceId(jsonObject.optInt("fileSize", 0));
								file.setState(jsonObject.optInt("createTime", 0));
								file.setLevel(userData.getIndex());
								file.setLocalPath(userData.getDisplayName());
								if (attachments == null)
									attachments = new HashList<>();
								attachments.append(file.getKind(), file);
							}
							
						} catch (JSONException e) {
							// Objects parsed before a JSON error stay in attachments.
							e.printStackTrace();
						}
					}
					// Results are counted only while the batch dialog is open. For example, with 3
					// paths, the reply with curIndex 2 gives 3 >= 3, which ends the batch: the
					// dialog closes, any failure count is shown, and the files are merged.
					if (uploadDialog != null && uploadDialog.isShowing()) {
						if (ret != 0) {
							++uploadData.extraCount;
						}
						if (fileMsg.getCurIndex() + 1 >= uploadData.extraList.size()) {
							uploadDialog.dismiss();
							if (uploadData.extraCount > 0)
								workTaskActivity.showToast(String.format(workTaskActivity.getStringRes(R.string.some_files_fail_to_upload), uploadData.extraCount));
							uploadData.extraCount = 0;
							uploadAttachments(false);
						}
					}
					break;
					default:
						break;
				}
			}
		});
	}
}
