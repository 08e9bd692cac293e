/*
 * Builds and drives the detail page of one work task. It inflates the layout, fills the title,
 * content, repeat rule, dates, priority, attachment count, state and member grid from the shared
 * RepeatRemindData, and turns taps into edits. setActivity must be called before createView, and
 * createView before refresh, because inflation, string lookups and every update use the activity
 * and the views found at inflation. An edit first changes the local task data and redraws its row;
 * when the task is not in editing mode, it then sends a ChatCommand through the activity. The
 * member grid and its adapter share the WorkTaskMemberList taken from the parent WorkTaskView.
 */
package com.norraVik.view.workCalendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.adapter.work.MemberGridAdapter;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.workcalendar.WorkTaskMemberList;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.serialization.selectMember.WorkTaskAddMemberItem;
import com.norraVik.task.NotifyAdapterTask;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.AdjustHeightGridView;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.DebouncedClickListener;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener, so one onClick serves the title, content and settings rows and
 * the discuss and modify buttons, through a switch on the view id.
 */
class WorkTaskContentView implements View.OnClickListener
{
	private WorkTaskActivity activity = null;
	private WorkTaskView taskView = null;
	private View rootView = null;
	private ImageView stateImage = null;
	private TextView titleText = null;
	private TextView contentText = null;
	private RelativeLayout repeatTypeLayout = null;
	private TextView repeatTypeText = null;
	private RelativeLayout startDateLayout = null;
	private TextView startDateText = null;
	private RelativeLayout endDateLayout = null;
	private TextView endDateText = null;
	private TextView membersSizeText = null;
	private RelativeLayout remindMembersLayout = null;
	private AdjustHeightGridView membersGrid = null;
	private TextView hintText = null;
	private RelativeLayout priorityLayout = null;
	private TextView priorityText = null;
	private RelativeLayout addAnnexLayout = null;
	private TextView addAnnexText = null;
	private RelativeLayout taskRecordLayout = null;
	private LinearLayout footBar = null;
	private TextView discussText = null;
	private TextView modifyText = null;

	private TextView creatorText = null; // 创建者
	
	/**
	 * Member list shared with the parent view; updateMembers rebuilds its selected ids, and both
	 * the grid and remindMembers read them.
	 */
	private WorkTaskMemberList memberData = null;
	private MemberGridAdapter memberAdapter = null;
	private RepeatRemindData taskData = null;
	
	
	public WorkTaskContentView(WorkTaskView taskView, RepeatRemindData taskData)
	{
		this.taskView = taskView;
		this.taskData = taskData;
		memberData = this.taskView.getTaskManager();
		memberAdapter = new MemberGridAdapter(memberData);
		
		// Member-list toggles do not redraw the grid at once; they queue a NotifyAdapterTask on
		// the activity. activity is read when the callback fires, so setActivity must already have
		// run by then.
		memberData.putItem("1/", new JsEventListener()
		{
			@Override
			public void onToggle(boolean singleView)
			{
				activity.addTask(new NotifyAdapterTask("WorkTaskMemberListFG", memberAdapter));
			}
			
			@Override
			public void onEvent(int taskID, int arg1, String arg2)
			{
			}
		});
		
		// Title changes reported by the member list are formatted into the creator line. Before
		// createView, creatorText is still null and the update is skipped.
		memberData.setListener(new WorkTaskMemberList.Listener()
		{
			@Override
			public void onTitleChanged(String memberHashKey)
			{
				if(creatorText != null)
				{
					creatorText.setText(String.format(activity.getStringRes(R.string.creator_name), memberHashKey));
				}
			}
		});
	}
	
	/**
	 * Stores the host activity and passes it to the grid adapter; createView and every refresh
	 * dereference it afterwards.
	 */
	public void setActivity(WorkTaskActivity activity)
	{
		this.activity = activity;
		memberAdapter.setActivity(this.activity);
	}
	
	public void createView()
	{
		rootView = View.inflate(activity, R.layout.act_work_task_content_view, null);
		
		stateImage = (ImageView) rootView.findViewById(R.id.iv_task_state);
		titleText = (TextView) rootView.findViewById(R.id.tv_task_title);
		contentText = (TextView) rootView.findViewById(R.id.tv_task_content);
		repeatTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_repeat_type);
		repeatTypeText = (TextView) rootView.findViewById(R.id.tv_setting_repeat_type);
		startDateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_start_date);
		startDateText = (TextView) rootView.findViewById(R.id.tv_start_date);
		endDateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_end_date);
		endDateText = (TextView) rootView.findViewById(R.id.tv_end_date);
		membersSizeText = (TextView) rootView.findViewById(R.id.tv_task_members_size);
		remindMembersLayout = (RelativeLayout) rootView.findViewById(R.id.rl_remind_members);
		membersGrid = (AdjustHeightGridView) rootView.findViewById(R.id.gv_task_members);
		hintText = (TextView) rootView.findViewById(R.id.tv_task_hint);
		priorityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_priority);
		priorityText = (TextView) rootView.findViewById(R.id.tv_priority);
		addAnnexLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_annex);
		addAnnexText = (TextView) rootView.findViewById(R.id.tv_add_annex);
		taskRecordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_task_record);
		footBar = (LinearLayout) rootView.findViewById(R.id.page_foot_bar);
		discussText = (TextView) rootView.findViewById(R.id.tv_work_discuss);
		modifyText = (TextView) rootView.findViewById(R.id.tv_work_modify);
		
		creatorText = (TextView) rootView.findViewById(R.id.tvTaskCreator);

		membersGrid.setAdapter(memberAdapter);
		// A fully transparent selector drawable hides the press highlight on grid cells.
		membersGrid.setSelector(new ColorDrawable(0x00000000));
		membersGrid.setFocusable(false);
		
		// Listeners are bound only after every view above has been found, because bindListeners
		// dereferences all of them.
		bindListeners();
	}
	
	/**
	 * Redraws every row, then applies clickability; refreshAll alone leaves the rows' clickable
	 * state as it was.
	 */
	public void refresh()
	{
		refreshAll();
		updateClickable();
	}
	
	/**
	 * The editable rows react to taps only when isCurrentUser is true. The task record row is
	 * hidden while the task is being edited.
	 */
	private void updateClickable()
	{
		boolean clickable = taskView.isCurrentUser();
		titleText.setClickable(clickable);
		contentText.setClickable(clickable);
		repeatTypeLayout.setClickable(clickable);
		startDateLayout.setClickable(clickable);
		endDateLayout.setClickable(clickable);
		priorityLayout.setClickable(clickable);
		
		taskRecordLayout.setVisibility(taskView.isEditing() ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * updateMembers runs before notifyMembersChanged, so the grid redraws after the selected ids
	 * have been rebuilt.
	 */
	public void refreshAll()
	{
		updateTitle();
		updateRepeatType();
		updateDates();
		updatePriority();
		updateAnnex();
		updateState();
		updateMembers();
		notifyMembersChanged();
	}
	
	private void updateTitle()
	{
		titleText.setText(taskData.getTitle());
		contentText.setText(taskData.getContent());
	}
	
	private void updateRepeatType()
	{
		repeatTypeText.setText(taskData.describeRepeat(activity));
	}
	
	private void updateDates()
	{
		int start = taskData.getStartDate();
		// A date of zero or less counts as unset and shows empty text; any other value is
		// formatted as year.month.day.
		startDateText.setText(start > 0 ? TimeUtil.formatTime(start, "yyyy.MM.dd") : "");
		
		int end = taskData.getEndDate();
		endDateText.setText(end > 0 ? TimeUtil.formatTime(end, "yyyy.MM.dd") : "");
	}
	
	public void updateMembers()
	{
		// Returns before touching any view while enterprise data is not loaded, so the hint and
		// the remind row keep their earlier state.
		UserViewData userData = activity.getMainApp().getEnterpriseData();
		if (userData == null)
		{
			return;
		}
		
		// While editing, the hint switches to create_task_hint and the remind row ends up hidden;
		// otherwise the loop below decides.
		boolean remindMember = !taskView.isEditing();
		hintText.setText(remindMember ? R.string.all_member_can_read_this_work : R.string.create_task_hint);
		
		if (remindMember)
		{
			ConcurrentObjectList<Integer> list = taskData.getSelectedItems();
			ConcurrentObjectList<Integer> members = memberData.getSelectedIds();
			// The selected set is cleared and refilled on each call, so members who no longer
			// match do not stay marked.
			members.clear();
			
			int selfKey = userData.getIndex();
			int size = list.size();
			// 只有存在未完成的其他成员时才显示提醒入口
			remindMember = false;
			// Example: members 3 (self), 5 and 7, where only 5 matches the shown date. Member 5 is
			// selected, 7 sets remindMember and 3 is skipped, so the remind row shows. If 5 and 7
			// both match, the row stays hidden.
			for (int i = 0; i < size; i++)
			{
				int id = list.get(i);
				if (taskData.matchesRepeatDay(id, taskView.getDate()))
				{
					members.add(id);
				}
				else if (selfKey != id)
				{
					remindMember = true;
				}
			}
		}
		
		int visibility = remindMember ? View.VISIBLE : View.GONE;
		remindMembersLayout.setVisibility(visibility);
	}
	
	public void notifyMembersChanged()
	{
		memberAdapter.notifyDataSetChanged();
	}
	
	private void updatePriority()
	{
		priorityText.setText(RepeatRemindData.describeImportance(activity, taskData.getRemindCount()));
	}
	
	public void updateAnnex()
	{
		String str = null;
		boolean clickable = false;
		int size = taskData.getItemCount();
		// With attachments, the row shows the count followed by the size string and can always be
		// tapped. With none, it shows no_have and only the current user can tap it.
		if (size > 0)
		{
			str = size + activity.getStringRes(R.string.size);
			clickable = true;
		}
		else
		{
			str = activity.getStringRes(R.string.no_have);
			clickable = taskView.isCurrentUser();
		}
		addAnnexText.setText(str);
		addAnnexLayout.setClickable(clickable);
	}
	
	private void updateState()
	{
		// Outside editing, the state icon shows done or doing depending on whether
		// matchesRepeatDay holds for the self id on the shown date. The footer appears only for
		// the current user, with the modify button offering the opposite action; every other path,
		// including editing, falls through and hides the footer.
		if (!taskView.isEditing())
		{
			boolean done = taskData.matchesRepeatDay(taskView.getTaskManager().getSelfId(), taskView.getDate());
			stateImage.setVisibility(View.VISIBLE);
			stateImage.setImageResource(done ? R.drawable.task_state_done : R.drawable.task_state_doing);
			
			if (taskView.isCurrentUser())
			{
				footBar.setVisibility(View.VISIBLE);
				// Discuss is hidden when the task has fewer than two selected items, the same
				// threshold onDataChanged applies to the member count.
				discussText.setVisibility(taskData.getSelectedItems().size() < 2 ? View.GONE : View.VISIBLE);
				modifyText.setText(done ? R.string.start_the_work : R.string.finish_the_work);
				return;
			}
		}
		else
		{
			stateImage.setVisibility(View.INVISIBLE);
		}
		
		footBar.setVisibility(View.GONE);
	}
	
	public View getView()
	{
		return this.rootView;
	}
	
	private void bindListeners()
	{
		// A long press by the current user enters change mode once, unless a group id is still
		// positive, in which case only a toast shows. Returning true consumes the press, so no
		// item click follows it.
		membersGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (taskView.isCurrentUser())
				{
					if (taskView.getGroupId() > 0)
					{
						activity.showToastRes(R.string.task_member_is_initing);
					}
					else if (!memberData.isChanged())
					{
						memberData.setChanged(true);
						notifyMembersChanged();
					}
				}
				
				return true;
			}
		});

		// Positions below getMemberCount are members. Position size opens member selection and
		// size + 1 toggles change mode. Example with 3 members: taps at 0 to 2 open a profile, 3
		// opens the picker and 4 toggles.
		membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int size = memberData.getMemberCount();
				if (position < size)
				{
					String key = memberData.findMember(position).getKey();
					int hashId = BaseChatObject.parseHashId(key);
					UserViewData userViewData = activity.getMainApp().getEnterpriseData();

					// Tapping one's own cell opens one's own information, and any other member
					// opens that member's detail by key. Nothing opens while enterprise data is
					// not loaded.
					if (null != userViewData)
					{
						if (userViewData.getIndex() == hashId)
						{
							ActivitySwitcher.openMyInformation(activity);
						}
						else
						{
							ActivitySwitcher.openFriendDetailByKey(activity, key);
						}
					}
					
					return;
				}

				// The add and toggle cells are blocked while a group id is positive and while the
				// network state is 0.
				if (taskView.getGroupId() > 0)
				{
					activity.showToastRes(R.string.task_member_is_initing);
					return;
				}

				MainApp app = activity.getMainApp();
				int netState = app.getNetworkState().getState();
				if (netState == 0)
				{
					activity.showToastRes(R.string.net_error_please_check);
					return;
				}

				if (position == size)
				{
					// Opening the picker always leaves change mode first.
					if (memberData.isChanged())
					{
						memberData.setChanged(false);
					}

					// The current member keys go to the picker together with the remind time and
					// the editing flag; the task is also set as the member manager's current
					// remind data.
					int count = memberData.getMemberCount();
					List<String> memberList = new LinkedList<String>();
					for (int i = 0; i < count; i++)
					{
						String chatKey = memberData.findMember(i).getKey();
						memberList.add(chatKey);
					}
					
					activity.getMainApp().getMemberMgr().setCurrentRemindData(taskData);
					ActivitySwitcher.openSelectMember(activity,new WorkTaskAddMemberItem(taskData.getRemindTime(),taskView.isEditing(),memberList));
				}
				else if (position == size + 1)
				{
					memberData.setChanged(!memberData.isChanged());
					notifyMembersChanged();
				}
			}
		});
		
		memberAdapter.setListener(new MemberGridAdapter.OnMemberChangeListener()
		{
			@Override
			public void onDataChanged()
			{
				// Each adapter data change rewrites the member count label and hides discuss below
				// two members.
				int size = memberData.getMemberCount();
				membersSizeText.setText(String.format(activity.getStringRes(R.string.n_size), size));
				discussText.setVisibility(size < 2 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onMemberRemoved()
			{
				// In editing mode, removals stay local. Otherwise the updated task data is sent as
				// a newCmd7FromChat command.
				if (taskView == null || taskView.isEditing())
				{
					return;
				}

				activity.sendMessage(ChatCommand.newCmd7FromChat(taskData));

			}
		});
		
		titleText.setOnClickListener(this);
		contentText.setOnClickListener(this);
		repeatTypeLayout.setOnClickListener(this);
		startDateLayout.setOnClickListener(this);
		endDateLayout.setOnClickListener(this);
		priorityLayout.setOnClickListener(this);
		addAnnexLayout.setOnClickListener(this);
		taskRecordLayout.setOnClickListener(this);
		discussText.setOnClickListener(this);
		modifyText.setOnClickListener(this);
		
		// Remind taps go through a debounced listener, so a rapid repeat only logs and does not
		// send another reminder.
		remindMembersLayout.setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick()
			{
				remindMembers();
			}

			@Override
			public void onRapidClick()
			{
				Logger2.info("debugTest", "WorkTaskContentView,onFastClick, ");
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		// Outside editing, no row reacts when the task does not match the shown date; a toast
		// explains instead.
		if (!taskView.isEditing() && !taskData.matchesDate(taskView.getDate()))
		{
			activity.showToastRes(R.string.the_date_is_unfalid_for_the_work);
			return;
		}

		int id = v.getId();
		boolean handled = true;
		switch (id)
		{
			case R.id.tv_work_discuss:
				discuss();
				break;
			
			default:
				handled = false;
				break;
		}
		
		// Discuss is handled without a network check. Every other id requires a network state
		// other than 0 before it dispatches.
		if (!handled)
		{
			MainApp app = activity.getMainApp();
			int netState = app.getNetworkState().getState();
			if (netState == 0)
			{
				activity.showToastRes(R.string.net_error_please_check);
				return;
			}
			
			switch (id)
			{
				case R.id.tv_task_title:
					taskView.createPage(1);
					break;
				case R.id.tv_task_content:
					taskView.createPage(2);
					break;
				
				case R.id.rl_setting_repeat_type:
					// 切换页面
					ActivitySwitcher.openWorkTaskSelectRepeat(activity);
					break;
				
				case R.id.rl_start_date:
					pickStartDate();
					break;
				
				case R.id.rl_end_date:
					pickEndDate();
					break;
				
				case R.id.rl_priority:
					pickPriority();
					break;
				
				case R.id.rl_add_annex:
					addAnnex();
					break;
				
				case R.id.rl_task_record:
					ActivitySwitcher.openWorkTaskRecord(activity);
					break;
				
				case R.id.tv_work_modify:
					submitModify();
					break;
				
				default:
					break;
			}
		}
	}
	
	/**
	 * Flips the done state given by matchesRepeatDay(curTime, selfHashKey). It builds a newCmd4
	 * command for the task, records one of two statistics events, updates taskData, sets flag27 to
	 * the new state and sends the command. It then updates the member mark and the state row
	 * locally, without waiting for any reply.
	 */
	private void submitModify()
	{
		int selfHashKey = taskView.getDate();

		ChatCommand cmd = ChatCommand.newCmd4(taskData.getRemindTime(), taskData.getSourceId());
		cmd.setRequestType(selfHashKey);
		
		int curTime = taskView.getTaskManager().getSelfId();
		boolean isDone = taskData.matchesRepeatDay(curTime, selfHashKey);
		if (isDone)
		{
			StatisticsHelper.recordEvent(10099, 0);
			
			cmd.setFlag27(false);
			// For repeat type 0, the whole entry list for curTime is cleared with null; other
			// repeat types remove only the entry for selfHashKey.
			if (taskData.getRepeatType() == 0)
			{
				taskData.setDayEntries(curTime, (ConcurrentObjectList<Integer>) null);
			}
			else
			{
				taskData.removeDayEntry(curTime, selfHashKey);
			}
		}
		else
		{
			StatisticsHelper.recordEvent(10100, 0);
			
			cmd.setFlag27(true);
			taskData.addDayEntry(curTime, selfHashKey);
		}
		
		activity.sendMessage(cmd);
		
		// !isDone is the new state, so the grid mark for curTime follows the flip.
		memberData.setSelected(curTime, !isDone);
		notifyMembersChanged();
		updateState();
	}
	
	/**
	 * Zero or one member only shows a toast. Exactly two members opens a direct chat with the
	 * other member. Three or more members builds a group creation request.
	 */
	private void discuss()
	{
		int size = memberData.getMemberCount();
		MainApp app = activity.getMainApp();
		switch (size)
		{
			case 0:
			case 1:
				activity.showToastRes(R.string.task_only_you);
				return;
			
			case 2:
				UserViewData userViewData = app.getEnterpriseData();
				if (userViewData == null)
				{
					activity.showToastRes(R.string.wait_until_data_loaded);
					return;
				}

				// Starts with member 0 and switches to member 1 when member 0 is self, so when
				// self is one of the two, the chat targets the other.
				AttendanceDayMapViewData targetData = memberData.findMember(0);
				int selfHashKey = userViewData.getIndex();
				if (selfHashKey == targetData.getIndex())
				{
					targetData = memberData.findMember(1);
				}

				String key = targetData.getKey();
				int type = targetData.getType();
				ActivitySwitcher.switchToChat(activity, key, targetData.getTitle());
				break;
			
			default:
				
				// Groups are refused above 50 members and while another creation is pending (tryStartSave).
				if (size > 50)
				{
					activity.showToastRes(R.string.task_member_is_more);
					return;
				}

				if (!taskView.tryStartSave())
				{
					activity.showToastRes(R.string.is_creating_disgroup_for_task);
					return;
				}

				// The request carries a title derived from the task data, the task's source id and
				// every member's index in grid order.
				GroupCreateRequest cmd = GroupCreateRequest.ofNameAndKey(10, null);
				cmd.setName(taskData.describeGroupTitle((Context) activity));
				cmd.setTaskId(taskData.getSourceId());
				cmd.setAppId(20);
				cmd.setMemberNum(size);
				for (int i = 0; i < size; i++)
				{
					cmd.setMemberUid(i, memberData.findMember(i).getIndex());
				}
				
				activity.sendMessage(cmd);
				
				break;

		}
	}
	
	/**
	 * Sends one newCmd14 reminder that lists every member in the task data except self and those
	 * marked selected in memberData. index counts the entries written and becomes the list size.
	 * Example: members 3 (self), 5 (selected), 7 and 9 give entries 7 and 9 with size 2. With no
	 * entries left, a toast reports that all other members have finished.
	 */
	private void remindMembers()
	{
		ConcurrentObjectList<Integer> list = taskData.getSelectedItems();
		int size = list.size();
		if (size < 1)
		{
			activity.showToastRes(R.string.have_no_other_member);
			return;
		}
		
		UserViewData userData = activity.getMainApp().getEnterpriseData();
		if (userData == null)
		{
			activity.showToastRes(R.string.wait_until_data_loaded);
			return;
		}

		int selfKey = userData.getIndex();
		ChatCommand command = ChatCommand.newCmd14(taskData.getSourceId());
		command.setValue62(taskData.getRemindTime());
		int index = 0;
		for (int i = 0; i < size; i++)
		{
			int key = list.get(i);
			if (key == selfKey)
			{
				continue;
			}

			if (memberData.isSelected(key))
			{
				continue;
			}
			
			command.setSubItemAt(0, index++, key);
		}

		if (index > 0)
		{
			command.setSizeAt(0, index);
			activity.sendMessage(command);
		}
		else
		{
			activity.showToastRes(R.string.other_member_all_finished);
		}
	}
	
	/**
	 * The picked time is snapped to the start of its day. An unchanged day, no network or a failed
	 * validateRepeat leaves the data untouched.
	 */
	private void pickStartDate()
	{
		DateTimePickerMenu menu = new DateTimePickerMenu(activity);
		menu.setMode(2).setSelectedTime(taskData.getStartDate());
		menu.setCallback(new DateTimePickerMenu.DateSelectCallback()
		{
			@Override
			public boolean accept(int time)
			{
				int newStart = TimeUtil.getStartOfDay(time);
				if (newStart == taskData.getStartDate())
				{
					return true;
				}

				MainApp app = activity.getMainApp();
				int netState = app.getNetworkState().getState();
				if (netState == 0)
				{
					activity.showToastRes(R.string.net_error_please_check);
					return true;
				}
				
				int errorMsgId = 0;
				// Zero means the new range is valid. A negative result maps to
				// start_time_more_than_end_time, and a positive one is shown directly as a string
				// resource id.
				errorMsgId = RepeatRemindData.validateRepeat(newStart, taskData.getEndDate(), taskData.getRepeatType(), taskData.getRepeatDays());
				if (errorMsgId == 0)
				{
					taskData.setStartDate(newStart);
					updateDates();
					
					// The new start date is sent as a newCmd6FromChat command only outside
					// editing; while editing it stays local.
					if (!taskView.isEditing())
					{
						ChatCommand cmd = ChatCommand.newCmd6FromChat(taskData);
						activity.sendMessage(cmd);
					}
				}
				else
				{
					if (errorMsgId < 0)
					{
						errorMsgId = R.string.start_time_more_than_end_time;
					}
					activity.showToastRes(errorMsgId);
				}
				
				return true;
			}
		});
		menu.show();
	}
	
	/**
	 * Mirrors pickStartDate, but snaps to the end of the picked day and maps a negative validation
	 * result to end_time_lower_than_start_time.
	 */
	private void pickEndDate()
	{
		DateTimePickerMenu menu = new DateTimePickerMenu(activity);
		menu.setMode(2).setSelectedTime(taskData.getEndDate());
		menu.setCallback(new DateTimePickerMenu.DateSelectCallback()
		{
			@Override
			public boolean accept(int time)
			{
				int newEnd = TimeUtil.getEndOfDay(time);
				if (newEnd == taskData.getEndDate())
				{
					return true;
				}

				MainApp app = activity.getMainApp();
				int netState = app.getNetworkState().getState();
				if (netState == 0)
				{
					activity.showToastRes(R.string.net_error_please_check);
					return true;
				}
				
				int errorMsgId = 0;
				errorMsgId = RepeatRemindData.validateRepeat(taskData.getStartDate(), newEnd, taskData.getRepeatType(), taskData.getRepeatDays());
				if (errorMsgId == 0)
				{
					taskData.setEndDate(newEnd);
					updateDates();
					
					if (!taskView.isEditing())
					{
						ChatCommand cmd = ChatCommand.newCmd6FromChat(taskData);
						activity.sendMessage(cmd);
					}
				}
				else
				{
					if (errorMsgId < 0)
					{
						errorMsgId = R.string.end_time_lower_than_start_time;
					}

					activity.showToastRes(errorMsgId);
				}
				
				return true;
			}
		});
		menu.show();
	}
	
	/**
	 * The remind count is used as the priority: 0 is normal and 1 is important, offered in a
	 * single-choice dialog preselected with the current value.
	 */
	private void pickPriority()
	{
		int[] selectedId = { taskData.getRemindCount() };
		String[] names = { activity.getStringRes(R.string.normal), activity.getStringRes(R.string.important) };
		CommonDialog.CommonDialogBuilder menu = new CommonDialog.CommonDialogBuilder(activity);
		menu.setGravity(2);
		menu.setSingleChoice(selectedId, names, 1);
		menu.setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener()
		{
			@Override
			public void onMultiChoice(int[] id)
			{
				// A null result or an unchanged choice does nothing. A new level updates the row
				// and, outside editing, is sent as extra 0 of a newCmd5 command.
				if (id != null)
				{
					int newLevel = id[0];
					if (taskData.getRemindCount() != newLevel)
					{
						taskData.setRemindCount(newLevel);
						updatePriority();
						
						if (!taskView.isEditing())
						{
							ChatCommand cmd = ChatCommand.newCmd5(taskData.getRemindTime(), taskData.getSourceId());
							cmd.setExtraAt(0, newLevel);
							activity.sendMessage(cmd);
						}
					}
				}
			}
		});
		menu.show();
	}
	
	/**
	 * Until upload info is available, only a toast shows. After that, existing attachments open
	 * page 3; with none, the web upload opens directly.
	 */
	private void addAnnex()
	{
		if (!taskView.hasUploadInfo())
		{
			activity.showToastRes(R.string.getting_add_info);
		}
		else
		{
			if (taskData.getItemCount() > 0)
			{
				taskView.createPage(3);
			}
			else
			{
				taskView.openWebUpload();
			}
		}
	}
}
