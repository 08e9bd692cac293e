/*
 * Shows the sign records of one person for a single day, with day-step and date-picker controls. A
 * SignUserRecordManager holds the sign id, the filter passed through setUserFilter, the date and
 * the loaded records, and a SignUserRecordAdapter draws them. The sign type, filter and date are
 * meant to be set before onCreateView, which draws the header from the stored date, and onShow
 * then loads or redraws. Manager events either redraw the whole list or pass a number to the
 * adapter's sendRefresh, and a message handler closes the loading dialog when the reply for the
 * current sign id arrives.
 */
package com.norraVik.view.sign;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignReadUserRecordActivity;
import com.norraVik.adapter.sign.SignUserRecordAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.SignUserRecordManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.view.BaseView;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;

public class SignReadUserRecordView extends BaseView
{
	private SignReadUserRecordActivity activity = null;
	private RelativeLayout noDataLayout;

	private SignUserRecordManager userRecordData = null;
	private SignUserRecordAdapter listAdapter = null;
	private LoadingDialog loadingDialog = null;

	private RelativeLayout lastDayLayout = null;
	private RelativeLayout todayLayout = null;
	private RelativeLayout nextDayLayout = null;
	private TextView weekdayText = null;
	private TextView dateText = null;
	private ListView listView = null;

	public SignReadUserRecordView()
	{
		this.setLayoutResId(R.layout.sign_read_user_record);

		this.userRecordData = new SignUserRecordManager();
		this.listAdapter = new SignUserRecordAdapter(this.userRecordData);
		// onToggle redraws the list; onEvent parses its message with Integer.valueOf, so a
		// non-numeric message throws NumberFormatException.
		this.userRecordData.putItem("1/", new JsEventListener()
		{
			@Override
			public void onToggle(boolean pToggle)
			{
				refreshList();
			}

			@Override
			public void onEvent(int pEventId, int pTaskId, String pMsg)
			{
				listAdapter.sendRefresh(Integer.valueOf(pMsg));
			}
		});
	}

	public static SignReadUserRecordView createView(BaseActivity pActivity)
	{
		SignReadUserRecordView view = new SignReadUserRecordView();
		view.attachActivity(pActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity pActivity)
	{
		// The activity must be a SignReadUserRecordActivity, or this cast throws
		// ClassCastException.
		this.activity = (SignReadUserRecordActivity) pActivity;

		this.listAdapter.init(this.activity);
		this.userRecordData.registerListeners(this.activity);
		super.attachActivity(pActivity);
	}

	public void setUserFilter(String pUserFilter)
	{
		// Hands the filter string to the manager through onMemberDelete.
		this.userRecordData.onMemberDelete(pUserFilter);
	}

	public void setDateTime(int pTimestamp)
	{
		// Any timestamp is rounded down to the start of its day before it is stored, so the
		// 86400-second steps stay on day boundaries.
		this.userRecordData.setDate(TimeUtil.getStartOfDay(pTimestamp));
	}

	public void setSignType(int pSignType)
	{
		// Stored as the manager's sign id, which matchesEnterprise and the reply handler compare
		// against.
		this.userRecordData.setSignId(pSignType);
	}

	@Override
	public boolean matchesEnterprise(int pCompanyId)
	{
		return (this.userRecordData.getSignId() == pCompanyId);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);

		this.lastDayLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_last_day);
		this.todayLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_today);
		this.nextDayLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_next_day);
		this.weekdayText = (TextView) this.rootView.findViewById(R.id.tv_weekday);
		this.dateText = (TextView) this.rootView.findViewById(R.id.tv_date);
		this.listView = (ListView) this.rootView.findViewById(R.id.lv_sign_list);
		this.noDataLayout = (RelativeLayout) this.rootView.findViewById(R.id.signNoDataRl);

		// Unlike the department screen, these controls check no admin rights, only that the
		// network state is not zero.
		setClickListeners();

		// 更新日期区域的显示
		this.updateDateText();

		// The adapter is attached after the header is drawn; loading waits for onShow.
		this.listView.setAdapter(this.listAdapter);
		this.listAdapter.setListView(this.listView);

		return this.rootView;
	}

	// ============================================================================

	private void setClickListeners()
	{
		// 选择上一天
		this.lastDayLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (activity.getMainApp().getNetworkState().getState() == 0)
				{
					activity.showToast(activity.getStringRes(R.string.net_error_please_check));
					return;
				}

				changeDate(true);
			}
		});

		// 点击后跳出日期选择框
		this.todayLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (activity.getMainApp().getNetworkState().getState() == 0)
				{
					activity.showToast(activity.getStringRes(R.string.net_error_please_check));
					return;
				}

				DateTimePickerMenu menu = new DateTimePickerMenu(activity);
				menu.setMode(2).setMaxTime(0, activity.getStringRes(R.string.date_pick_of_heigher_time)).setSelectedTime(userRecordData.getDate()).setCallback(new DateTimePickerMenu.DateSelectCallback()
				{
					@Override
					public boolean accept(int time)
					{
						// The network is checked again on accept because it can drop while the
						// picker is open.
						if (activity.getMainApp().getNetworkState().getState() == 0)
						{
							activity.showToast(activity.getStringRes(R.string.net_error_please_check));
						}
						else
						{
							// The picked time is stored as given; unlike setDateTime it is not
							// passed through getStartOfDay.
							userRecordData.setDate(time);
							updateDateText();
							refreshOrLoad();
						}
						return true;
					}
				}).show();
			}
		});

		// 选择下一天
		this.nextDayLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (activity.getMainApp().getNetworkState().getState() == 0)
				{
					activity.showToast(activity.getStringRes(R.string.net_error_please_check));
					return;
				}

				changeDate(false);

			}
		});
	}

	// ============================================================================

	@Override
	public void onShow()
	{
		super.onShow();

		if (this.isVisibleState())
		{
			this.refreshOrLoad();
		}
	}

	@Override
	public void onDestroyState()
	{
		// The dialog is dismissed while activity is still set, and the manager is reset before its
		// reference is dropped; the parent teardown runs last.
		this.showLoading(false);
		this.activity = null;
		this.userRecordData.reset();

		this.listAdapter = null;
		this.userRecordData = null;
		this.loadingDialog = null;

		this.lastDayLayout = null;
		this.todayLayout = null;
		this.nextDayLayout = null;
		this.weekdayText = null;
		this.dateText = null;
		this.listView = null;

		super.onDestroyState();
	}

	// ============================================================================

	private void changeDate(boolean pIsLastDay)
	{
		int date = this.userRecordData.getDate();

		if (pIsLastDay)
		{
			// 向前翻一天的时候需要检查
			date = date - 86400;
			// Going back clamps at 0 instead of refusing: e.g. 40000 minus 86400 is -46400, which
			// becomes 0.
			if (date < 0)
			{
				date = 0;
			}
		}
		else
		{
			// 向后翻一天的时候需要检查
			date = date + 86400;
			// Forward is refused with a toast once the new date passes the current
			// TimeUtil.getElapsedSeconds value.
			if (date > TimeUtil.getElapsedSeconds())
			{
				this.activity.showToast(this.activity.getStringRes(R.string.is_latest_day));
				return;
			}
		}

		// No list switch is needed here, because refreshOrLoad asks the manager for the records of
		// the new date directly.
		this.userRecordData.setDate(date);
		this.updateDateText();
		this.refreshOrLoad();
	}

	private void updateDateText()
	{
		this.weekdayText.setText(TimeUtil.getWeekDayName(this.activity, this.userRecordData.getDate(), true));
		this.dateText.setText(TimeUtil.formatTime(this.userRecordData.getDate(), "yyyy-MM-dd"));
	}

	private void refreshOrLoad()
	{
		// Records already held for the current date are redrawn; otherwise the empty panel is
		// hidden and a request starts behind the loading dialog.
		if (this.userRecordData.getSignsForDate() != null)
		{
			this.refreshList();
		}
		else
		{
			this.noDataLayout.setVisibility(View.GONE);
			this.showLoading(true);
			this.userRecordData.requestSigns(this.activity);
		}
	}

	private void refreshList()
	{
		if (this.listAdapter != null)
		{
			this.listAdapter.notifyDataSetChanged();
			// The empty-state panel shows only when the adapter reports zero rows.
			this.noDataLayout.setVisibility(this.listAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	// ============================================================================

	@Override
	protected void registerMessageHandler()
	{
		// 监听个人签到列表的返回
		this.registerListener(29, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message pMsg)
			{
				ChatGroupCmd cmd = ChatGroupCmd.fromBundle(pMsg.getData());

				switch (cmd.getSubCMD())
				{
					case 1:
					{
						// Only sub-command 1 whose type equals the current sign id closes the
						// dialog; other replies are ignored without logging.
						if (cmd.getType() == SignReadUserRecordView.this.userRecordData.getSignId())
						{
							showLoading(false);
						}
					}
					break;
					default:
						break;
				}
			}
		});
	}

	private void showLoading(boolean pIsShow)
	{
		if (pIsShow)
		{
			if (this.loadingDialog == null)
			{
				this.loadingDialog = new LoadingDialog(this.activity);
			}

			if (!this.loadingDialog.isShowing())
			{
				// Shown with a limit of 30 * 1000 = 30000, half the limit the department screen
				// uses.
				this.loadingDialog.show(this.activity.getStringRes(R.string.company_contacts_loading), 30 * 1000, new LoadingDialog.LoadingDialogCallback()
				{
					@Override
					public boolean onTimeout()
					{
						return true;
					}
				});
			}
		}
		else
		{
			if (this.loadingDialog != null && this.loadingDialog.isShowing())
			{
				this.loadingDialog.dismiss();
			}
		}
	}
}
