/*
 * Screen for creating or editing one reminder: its text, an optional time with a repeat rule, a
 * member grid and a delete action. setRemind picks the working RemindItemData (a draft that
 * saveState stored in the ItemManager, a default one, or a copy), and onCreateView binds the
 * widgets so that each edit writes straight into that object. Saving or deleting sends a request
 * to the ItemManager and starts a PendingOp wait dialog; the message handler registered for
 * listener 16 matches the replies by reminder id, ends the pending operation and leaves the
 * screen. When the screen is hidden, saveState keeps the unsaved draft only while autoSave is
 * still true.
 */
package com.norraVik.view.remind;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.remind.RemindDetailActivity;
import com.norraVik.adapter.RemindMemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ItemManager;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.serialization.selectMember.RemindSelectItem;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.RemindItemData;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.list.JsEventListener;
import com.norraVik.widget.menu.ConfirmMenu;
import com.norraVik.widget.menu.RemindRepeatMenu;
import com.norraVik.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class RemindDetailView extends BaseView
{
	/**
	 * Set by attachActivity; the cast there means only a RemindDetailActivity can host this view.
	 */
	private RemindDetailActivity activity = null;
	private ItemManager remindManager = null;

	// ------------------
	// 中间状态变量
	// ------------------

	private int mode = 0;
	private int remindId = -1;
	private RemindItemData remind = null;
	/**
	 * Decides whether saveState stores the working copy back in the manager as a draft or clears
	 * that slot; every path that leaves after a finished save, delete or confirmed discard sets it
	 * to false first.
	 */
	private boolean autoSave = true;

	// ------------------
	// UI 控件
	// ------------------

	private EditText contentEdit = null;
	private TextView wordCountText = null;
	private ItemSelectedImageCheckBox enableToggle = null;
	private TextView timeText = null;
	private TextView repeatText = null;
	private RelativeLayout timeLayout = null;
	private RelativeLayout repeatLayout = null;
	private RelativeLayout enableTimeLayout = null;
	private ScrollView scrollView = null;
	private TextView timeHint=null;
	private TextView repeatHint=null;
	private Button deleteButton=null;
	
	/**
	 * Tracks the one server request in flight; while it is not NONE_OP, server updates are not
	 * offered as overwrites and the keyboard is not opened.
	 */
	private PendingOp pendingOp = null;
	private GridView memberGrid = null;
	private RemindMemberAdapter memberAdapter = null;

	public RemindDetailView()
	{
		super();
		this.setLayoutResId(R.layout.remind_detail);
	}

	/**
	 * Factory used instead of the constructor so that the activity, manager and PendingOp are
	 * wired before the view is shown.
	 */
	public static RemindDetailView create(BaseActivity activity)
	{
		RemindDetailView view = new RemindDetailView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);

		this.activity = (RemindDetailActivity) activity;
		this.remindManager = this.activity.getMainApp().getItemManager();
		this.pendingOp = new PendingOp();
	}

	/**
	 * 设置当前闹钟
	 * 
	 * @param mode 模式：创建 OR 编辑
	 * @param remindId 闹钟ID
	 */
	public void setRemind(int mode, int remindId)
	{
		// Resets autoSave so that a reused view caches drafts again until a save, delete or
		// discard turns it off.
		this.mode = mode;
		this.remindId = remindId;
		this.autoSave = true;

		// 恢复状态
		this.remind = this.remindManager.getItemById(this.remindId);
		if (this.remind == null)
		{
			// 创建模式：新建默认闹钟
			if (this.mode == 0)
			{
				this.remind = RemindItemData.createDefault();
			}
			// 编辑模式：复制并编辑实体
			else
			{
				this.remind = this.remindManager.getOrCreateItem(this.remindId).copy();
			}
		}
		// The draft slot is emptied once read, so a stale draft is not picked up again; saveState
		// refills it if needed.
		this.remindManager.setItemById(this.remindId, null);
		// memberAdapter is null when this runs before onCreateView, which then builds the adapter
		// from this.remind itself.
		if (this.memberAdapter != null)
		{
			memberAdapter.setData(this.remind);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// 捕获控件
		this.scrollView = (ScrollView) this.rootView.findViewById(R.id.setting_pull1);
		this.contentEdit = (EditText) this.rootView.findViewById(R.id.remind_edittext);
		this.wordCountText = (TextView) this.rootView.findViewById(R.id.tv_remind_text_hint);
		this.enableTimeLayout = (RelativeLayout) this.rootView.findViewById(R.id.enable_time);
		this.enableToggle = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.toggle_enable_time);
		this.timeLayout = (RelativeLayout) this.rootView.findViewById(R.id.time);
		this.timeHint = (TextView) this.rootView.findViewById(R.id.remind_time_hint);
		this.timeText = (TextView) this.rootView.findViewById(R.id.remind_time);
		this.repeatLayout = (RelativeLayout) this.rootView.findViewById(R.id.repeat);
		this.repeatHint = (TextView) this.rootView.findViewById(R.id.remind_repeat_hint);
		this.repeatText = (TextView) this.rootView.findViewById(R.id.remind_repeat);
		this.deleteButton = (Button) this.rootView.findViewById(R.id.btn_delete);
		this.memberGrid = (GridView) this.rootView.findViewById(R.id.remindMemberGv);

		// 初始化数据
		this.memberAdapter = new RemindMemberAdapter(this.activity, this.remind);
		this.memberGrid.setAdapter(this.memberAdapter);
		this.memberGrid.setSelector(new ColorDrawable(0));
		this.memberGrid.setFocusable(false);

		// 绑定事件
		this.bindListeners();

		// 刷新UI
		this.refreshAll();

		return this.rootView;
	}

	private void bindListeners()
	{
		// ---------------------
		// 内容编辑控件
		// ---------------------

		// 绑定最长限制
		contentEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(2000) });

		// 绑定内容改变事件
		this.contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// 不处理
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (remind != null)
				{
					remind.setText(s.toString());
					updateSaveMenu();
					// Passes false so that only the word count is updated; true would call setText
					// on the field and trigger this watcher again.
					refreshContent(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// 不处理
			}
		});

		// ---------------------
		// 启用定时控件
		// ---------------------

		// 绑定启用定时点击事件
		View.OnClickListener toggleListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Turning the time on sets it one minute past what getStartOfMinute returns for
				// the current elapsed seconds; turning it off stores 0. The picker is then opened
				// at once, so the user can pick the real time.
				remind.setEnabled(!remind.isEnabled());
				int time = remind.isEnabled() ? TimeUtil.getStartOfMinute(TimeUtil.getElapsedSeconds()) + 60 : 0;
				remind.setTimeAndLoop(time);
				refreshEnableToggle();
				refreshTimeView();
				refreshRepeatView();

				if (remind.isEnabled()) {
					timeLayout.performClick();
				}
			}
		};
		this.enableTimeLayout.setOnClickListener(toggleListener);
		this.enableToggle.setOnClickListener(toggleListener);

		// ---------------------
		// 定时时间控件
		// ---------------------
		this.timeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (remind != null)
				{
					activity.closeSoftInput(contentEdit);
					// The picker is stored in optionsMenu so that toggleSoftInput and
					// onRemindChanged can see whether it is still showing or dismiss it.
					optionsMenu = new DateTimePickerMenu(activity).setMode(1)
						.setMinTime(0, activity.getStringRes(R.string.date_pick_of_less_time))
						.setSelectedTime(remind.getTime())
						.setCallback(new DateTimePickerMenu.DateSelectCallback()
						{
							@Override
							public boolean accept(int time)
							{
								// Returning true accepts the chosen time; the repeat text is not
								// refreshed here.
								remind.setTimeAndLoop(time);
								refreshTimeView();
								return true;
							}
						})
						.show();
				}
			}
		});

		// ---------------------
		// 定时周期控件
		// ---------------------
		this.repeatLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (remind != null)
				{
					activity.closeSoftInput(contentEdit);
					// RemindRepeatMenu gets this view and the reminder, so it can change the loop
					// type and call the public refreshRepeatView.
					optionsMenu = new RemindRepeatMenu(activity);
					((RemindRepeatMenu) optionsMenu).show(RemindDetailView.this, remind);
				}
			}
		});

		// ---------------------
		// 删除控件
		// ---------------------
		this.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				activity.closeSoftInput(contentEdit);
				ConfirmMenu confirmMenu = new ConfirmMenu(activity, activity.getString(R.string.remind_menu_delete),
					activity.getString(R.string.remind_menu_cancel), true);
				optionsMenu = confirmMenu;

				confirmMenu.setYesTextColor(activity.getColorRes(R.color.red));
				confirmMenu.setYesDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						// The check runs after the user confirms; when getState() is 0 only a
						// toast appears, nothing is sent, and the screen stays open.
						if (activity.getMainApp().getNetworkState().getState() == 0)
						{
							activity.showToast(activity.getString(R.string.net_error_please_check));
							return;
						}
						
						if (remind != null)
						{
							// The screen closes only when the server reply (sub-command 2) or the
							// wait dialog's timeout arrives, not here.
							remindManager.requestRemove(activity, remind.getId());
							pendingOp.startOp(PendingOp.DELETE_REMIND);
						}
					}
				});
				confirmMenu.display();
			}
		});

		// -----------
		// 成员列表
		// -----------
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Only one cell opens member selection: the position one past the hotkey count,
				// e.g. position 4 when there are 3 hotkeys.
				if (position == remind.getHotkeys().size() + 1)
				{
					ActivitySwitcher.openSelectMember(activity, new RemindSelectItem(remindId, remind.getHotkeys().toList()));
				}
			}
		});
		
		// The listener is stored under the key "2/" so that toggle events refresh the member grid;
		// onDestroyState touches the same key.
		this.remindManager.putItem("2/", new JsEventListener()
		{
			@Override
			public void onToggle(boolean isOpen)
			{
				memberAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onEvent(int arg0, int arg1, String arg2){}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both the home button and the first head-menu item are consumed; any other id is also
		// reported as handled.
		switch (item.getItemId())
		{
		case android.R.id.home:
			confirmExit();
			break;
		case R.id.item_first:
			saveRemind();
			break;
		}
		return true;
	}

	/**
	 * 保存闹钟
	 */
	private void saveRemind()
	{
		// Empty or blank text does nothing, which matches updateSaveMenu keeping the save item
		// disabled.
		if (remind != null && !TextUtils.isEmpty(remind.getText().trim()))
		{
			autoSave = false;
			// 闹钟未修改：直接退出
			if (mode == 1 && remind.equals(remindManager.getOrCreateItem(remindId)))
			{
				autoSave = false;
				activity.backAndRelease();
			}
			// 闹钟已过期
			else if (remind.isOverdue())
			{
				// autoSave stays true so that the overdue draft survives if the user leaves and
				// returns to fix the time.
				autoSave = true;
				activity.showToast(activity.getStringRes(R.string.the_send_time_is_out_of_date));
			}
			// 闹钟正常：保存闹钟
			else
			{
				autoSave = false;
				activity.closeSoftInput(this.rootView);
				
				if (mode == 0)
				{
					this.remindManager.requestCreate(activity, remind);
					// The screen stays open; message sub-command 1 or the wait dialog timeout ends
					// the operation.
					pendingOp.startOp(PendingOp.ADD_REMIND);
				}
				else
				{
					// The dirty flag is cleared before the modify request, so the sent reminder is
					// not marked done.
					remind.setDirty(false);
					this.remindManager.requestModify(activity, remind);
					pendingOp.startOp(PendingOp.MODIFY_REMIND);
				}
			}
		}
	}

	// --------
	// 刷新UI
	// --------

	/**
	 * 刷新所有UI
	 */
	private void refreshAll()
	{
		this.updateSaveMenu();
		this.refreshContent(true);
		this.refreshEnableToggle();
		this.refreshTimeView();
		this.refreshRepeatView();
		this.refreshDeleteButton();
	}

	/**
	 * 刷新菜单
	 */
	public void updateSaveMenu()
	{
		if (remind != null)
		{
			HeadMenuHelper saveMenu = activity.getHeadMenu();
			if (saveMenu != null)
			{
				// 有内容时才可存储
				saveMenu.setItemEnabled(0, !TextUtils.isEmpty(this.remind.getText().trim()));
			}
		}
	}

	/**
	 * 刷新闹钟内容
	 * 
	 * @param forceRefresh 是否强制刷新
	 */
	private void refreshContent(boolean forceRefresh)
	{
		if (remind != null && contentEdit != null)
		{
			// 强制刷新：设置内容并定位光标至最末端
			if (forceRefresh)
			{
				String content = remind.getText();
				// Text longer than the 2000 limit is cut to 2000 characters in remind as well, so
				// the saved text matches what the field shows.
				if (content.length() > 2000)
				{
					content = content.substring(0, 2000);
					remind.setText(content);
				}
				contentEdit.setText(content);

				if (!TextUtils.isEmpty(content))
				{
					contentEdit.setSelection(content.length());
				}
			}

			// 更新字数提示
			int wordCount = 2000 - remind.getText().length();
			wordCount = (wordCount < 0) ? 0 : wordCount;

			String wordCountHint = activity.getStringRes(R.string.can_input) + wordCount + activity.getStringRes(R.string.max_word);
			wordCountText.setText(wordCountHint);
		}
	}

	/**
	 * 刷新定时启用
	 */
	private void refreshEnableToggle()
	{
		if (this.remind != null && this.enableTimeLayout != null)
		{
			this.enableToggle.setChecked(this.remind.isEnabled());
		}
	}

	/**
	 * 刷新定时时间
	 */
	private void refreshTimeView()
	{
		if (this.remind != null && this.timeLayout != null)
		{
			boolean enabled = this.remind.isEnabled();
			// Disabling the layout blocks the picker while no time is set; the hidden time text is
			// still formatted from the stored value.
			this.timeLayout.setEnabled(enabled);
			this.timeHint.setTextColor(activity.getColorRes(enabled ? R.color.black : R.color.gray));
			this.timeText.setVisibility(enabled ? View.VISIBLE : View.GONE);
			this.timeText.setText(TimeUtil.formatTime(this.remind.getTime(), "yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * 刷新定时周期
	 */
	public void refreshRepeatView()
	{
		if (this.remind != null && this.repeatLayout != null)
		{
			boolean enabled = this.remind.isEnabled();
			this.repeatLayout.setEnabled(enabled);
			this.repeatHint.setTextColor(activity.getColorRes(enabled ? R.color.black : R.color.gray));
			this.repeatText.setText(this.remind.getLoopTypeText(activity));
		}
	}

	/**
	 * 刷新删除按钮
	 */
	private void refreshDeleteButton()
	{
		if (this.remind != null && this.deleteButton != null)
		{
			// Only edit mode shows delete; a reminder being created has nothing on the server to
			// remove.
			int visibility = (this.mode == 1) ? View.VISIBLE : View.GONE;
			this.deleteButton.setVisibility(visibility);
		}
	}

	public void confirmExit()
	{
		activity.closeSoftInput(contentEdit);

		// With no reminder or no views yet there is nothing to protect, so it leaves at once,
		// leaving autoSave unchanged.
		if (this.remind == null || this.contentEdit == null)
		{
			activity.backAndRelease();
			return;
		}

		// Blank text or an unchanged edit leaves without asking and without caching a draft.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
			|| ((mode == 1) && remindManager.getOrCreateItem(remindId).equals(remind)))
		{
			this.autoSave = false;
			activity.backAndRelease();
			return;
		}

		// 提示弹窗
		new CommonDialog.CommonDialogBuilder(this.activity).setMessageRes(R.string.you_not_save_and_sure_back)
			.setConfirmButton(new CommonDialog.OnButtonClickListener()
			{
				@Override
				public boolean onButtonClick(CommonDialog dialog)
				{
					autoSave = false;
					activity.backAndRelease();
					return true;
				}
			})
			.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener()
			{
				@Override
				public boolean onButtonClick(CommonDialog dialog)
				{
					return true;
				}
			})
			.show();
	}

	public void scrollToTop()
	{
		if (this.scrollView != null)
		{
			this.scrollView.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * 打开/关闭键盘
	 * 
	 * @param open true-打开，false-关闭
	 */
	private void toggleSoftInput(boolean open)
	{
		if (this.contentEdit != null)
		{
			// 打开键盘
			if (open)
			{
				// 检查菜单与等待状态
				if ((this.optionsMenu != null && this.optionsMenu.isShowing()) ||
					pendingOp.getOpType() != PendingOp.NONE_OP)
				{
					return;
				}
				activity.showSoftInput(this.contentEdit);
			}
			// 关闭键盘
			else
			{
				activity.closeSoftInput(this.contentEdit);
				this.contentEdit.clearFocus();
				// 将焦点转移给字数提示控件
				this.wordCountText.setFocusable(true);
				this.wordCountText.setFocusableInTouchMode(true);
				this.wordCountText.requestFocus();
			}
		}
	}

	/**
	 * 闹钟变更
	 * 
	 * @param remindNews 变更后的最新数据
	 */
	private void onRemindChanged(final RemindItemData remindNews)
	{
		// Updates for another reminder, or with nothing to compare, are ignored.
		if (this.remind == null || remindNews == null || this.remind.getId() != remindNews.getId())
		{
			return;
		}

		// 无内容变更
		if (this.remind.equals(remindNews))
		{
			// 标记状态变化
			if (this.remind.isDirty() != remindNews.isDirty())
			{
				this.remind.setDirty(remindNews.isDirty());

				// 已办
				if (remindNews.isDirty())
				{
					this.activity.showToast(activity.getString(R.string.remind_opt_move_to_done));
				}
				// 取消已办
				else
				{
					this.activity.showToast(activity.getString(R.string.remind_opt_move_to_undone));
				}

			}
		}
		// 有内容变更：重新刷新视图
		else
		{
			// 弹出提示
			if (this.optionsMenu != null)
			{
				this.optionsMenu.dismiss();
			}
			this.optionsMenu = ConfirmMenu.show(activity, activity.getString(R.string.remind_modify_cover),
				activity.getString(R.string.remind_menu_cancel), new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						remind = remindNews;
						memberAdapter.setData(remind);
						refreshAll();
						activity.showToast(activity.getString(R.string.remind_opt_cover_success));
					}
				}, null);
		}
	}


	// ----------
	// 会话状态
	// ----------

	@Override
	public void onShow()
	{
		// The existence check runs only when the view was not already visible: an edit-mode
		// reminder the refreshed manager no longer holds closes the screen, and an unrefreshed
		// manager is asked to subscribe.
		if (!this.isVisibleState())
		{
			if (this.mode == 1)
			{
				// 已经初始化：检测闹钟合法性
				if (this.remindManager.isRefreshed())
				{
					// 闹钟不存在: 关闭页面
					if (!this.remindManager.containsItem(this.remindId))
					{
						this.autoSave = false;
						this.activity.backAndRelease();
						return;
					}
				}
				else
				{
					// 未成功初始化，发起初始化
					this.remindManager.requestSubscribe(activity, this.remindId);
				}
			}
		}

		// 标记新查看
		if (this.mode == 1)
		{
			this.remindManager.requestUnsubscribe(activity, this.remindId);
		}

		this.refreshAll();
		// The keyboard opens only in create mode, where typing the text is the first step.
		this.toggleSoftInput(this.mode == 0);
	}

	public void saveState()
	{
		// 缓存闹钟
		if (this.autoSave)
		{
			if (this.remind != null)
			{
				// The working copy is stored under the reminder id, where setRemind looks first,
				// so unsaved edits return when the screen is reopened.
				this.remindManager.setItemById(this.remindId, this.remind);
			}
		}
		else
		{
			this.remindManager.setItemById(this.remindId, null);
		}

		// 标记已读
		if (this.mode == 1)
		{
			this.remindManager.requestMute(activity, this.remindId);
		}

		this.toggleSoftInput(false);
	}

	// -----------
	// 消息响应
	// -----------

	@Override
	protected void registerMessageHandler()
	{
		// 监听逻辑通知
		this.registerListener(16, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Nothing is handled until setRemind has provided a reminder.
				if (remind == null)
				{
					return;
				}

				NotifyRemindPM pm = NotifyRemindPM.fromBundle(msg.getData());
				switch (pm.getSubCMD())
				{
				// Sub-command 0 carries a list of reminders; the loop finds the one with this id,
				// or leaves index at -1.
				case 0:
					// 查找当前闹钟ID
					int index = -1;
					for (int i = 0; i < pm.getSize(); i++)
					{
						if (pm.getId(i) == remindId)
						{
							index = i;
							break;
						}
					}

					// 编辑模式下闹钟消失: 关闭页面
					if (mode == 1 && index == -1)
					{
						autoSave = false;
						activity.backAndRelease();
					}
					// 否则：检查内容变更
					else
					{
						// Content is compared only when no request of ours is pending, so replies
						// to our own save do not prompt an overwrite.
						if (index != -1 && pendingOp.getOpType() == PendingOp.NONE_OP)
						{
							RemindItemData remindNews = new RemindItemData(remindId);
							remindNews.loadFrom(index, pm);
							onRemindChanged(remindNews);
						}
					}
					break;

				case 1:
					// A create reply is matched by the temporary id, which is the remindId this
					// screen was opened with, and only while an add is pending.
					if (pendingOp.getOpType() == PendingOp.ADD_REMIND && pm.getTmpId(0) == remindId)
					{
						pendingOp.cancelOp();
						activity.showToast(activity.getStringRes(pm.getResult(0) == 0 ?
							R.string.remind_opt_add_success : R.string.remind_opt_add_fail));
						autoSave = false;
						activity.backAndRelease();
					}
					break;

				case 2:
					// A delete of this id closes the screen in any case; the result toast appears
					// only when the delete was ours.
					if (pm.getId(0) == remindId)
					{
						if (pendingOp.getOpType() == PendingOp.DELETE_REMIND)
						{
							pendingOp.cancelOp();
							activity.showToast(activity.getStringRes(pm.getResult(0) == 0 ?
								R.string.remind_opt_delete_success : R.string.remind_opt_delete_fail));
						}
						autoSave = false;
						activity.backAndRelease();
					}
					break;

				case 3:
					if (pm.getId(0) == remindId)
					{
						// A successful modify with no request of ours pending came from elsewhere
						// and goes through onRemindChanged; our own modify instead ends the
						// operation and leaves.
						if (pendingOp.getOpType() == PendingOp.NONE_OP && pm.getResult(0) == 0)
						{
							RemindItemData remindNews = new RemindItemData(remindId);
							remindNews.loadFrom(0, pm);
							onRemindChanged(remindNews);
						}
						if (pendingOp.getOpType() == PendingOp.MODIFY_REMIND)
						{
							pendingOp.cancelOp();
							activity.showToast(activity.getStringRes(pm.getResult(0) == 0 ?
									R.string.modify_success : R.string.modify_fail));
									autoSave = false;
							activity.backAndRelease();
						}
					}
					break;

				// 闹钟详情：载入并刷新
				case 10:
					if (pm.getId(0) == remindId)
					{
						// Detail data is loaded straight into the working copy with no overwrite
						// prompt, unlike sub-commands 0 and 3.
						remind.loadFrom(0, pm);
						refreshAll();
					}
					break;
				}
			}
		});
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		// Clears the manager's contacts and drops both references so later calls find nothing to
		// act on.
		if (this.remindManager != null)
		{
	        this.remindManager.clearContacts();
	        this.remindManager.getItemByKey("2/");
	        this.remindManager = null;
	    }
		
		// Release happens once; the adapter is nulled so setRemind skips it afterwards.
		if (this.memberAdapter != null)
		{
			this.memberAdapter.release();
			this.memberAdapter = null;
		}
	}

	// -----------------
	// 中间状态管理类
	// -----------------

	private class PendingOp
	{
		public final static int NONE_OP = -1;
		public final static int ADD_REMIND = 0;
		public final static int MODIFY_REMIND = 1;
		public final static int DELETE_REMIND = 2;


		private int opType = NONE_OP;
		private WaitDialog dialog = null;

		PendingOp()
		{}

		int getOpType()
		{
			return this.opType;
		}

		void resetOp()
		{
			this.opType = NONE_OP;
		}

		/**
		 * Resets the type first, so checks made while the dialog dismisses already see NONE_OP.
		 */
		void cancelOp()
		{
			this.resetOp();

			if (this.dialog != null && this.dialog.isShowing())
			{
				this.dialog.dismiss();
			}
		}

		void startOp(int opType)
		{
			this.cancelOp();
			this.opType = opType;

			// 创建等待框
			if (this.dialog == null)
			{
				this.dialog = new WaitDialog(activity);
			}

			// Each operation type has its own timing dialog; a type outside the three constants
			// only resets state and shows nothing.
			switch (opType)
			{
			case ADD_REMIND:
				this.showSavingDialog();
				break;

			case MODIFY_REMIND:
				this.showModifyingDialog();
				break;

			case DELETE_REMIND:
				this.showDeletingDialog();
				break;
			}
		}

		private void showSavingDialog()
		{
			// On timeout autoSave is turned off; without network only a toast appears and the user
			// stays to retry, otherwise the screen closes as unanswered.
			this.dialog.showTiming(activity.getString(R.string.remind_opt_saving), 5000, new WaitDialog.TimeoutCheck()
			{
				@Override
				public boolean shouldDismiss()
				{
					autoSave = false;
					if (activity.getMainApp().getNetworkState().getState() == 0)
					{
						activity.showToast(activity.getStringRes(R.string.net_error_please_check));
					}

					else
					{
						activity.showToast(activity.getString(R.string.remind_opt_unrespond));
						activity.backAndRelease();
					}
					return true;
				}
			});
		}

		private void showModifyingDialog()
		{
			// Unlike saving, a modify timeout always leaves the screen, showing either the network
			// error or the no-response toast first.
			this.dialog.showTiming(activity.getString(R.string.remind_opt_saving), 5000, new WaitDialog.TimeoutCheck()
			{
				@Override
				public boolean shouldDismiss()
				{
					if (activity.getMainApp().getNetworkState().getState() == 0)
					{
						activity.showToast(activity.getStringRes(R.string.net_error_please_check));
					}

					else
					{
						activity.showToast(activity.getString(R.string.remind_opt_unrespond));
					}

					autoSave = false;
					activity.backAndRelease();
					return true;
				}
			});
		}

		private void showDeletingDialog()
		{
			// A delete timeout leaves without a toast and without keeping a draft, since the
			// reminder may already be gone.
			this.dialog.showTiming(activity.getString(R.string.remind_opt_deleting), 5000, new WaitDialog.TimeoutCheck()
			{
				@Override
				public boolean shouldDismiss()
				{
					autoSave = false;
					activity.backAndRelease();
					return true;
				}
			});
		}
	}
}
