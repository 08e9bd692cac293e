/*
 * Shows, for one sign id and one day, the list of people who have not signed or have signed, with
 * a tab for each and controls to step a day back or forward or pick a date. A SignDeRecordManager
 * holds the mode, date, sign id and current list, and the SignDeAdapter draws from it. Each tab or
 * date change follows the same order: update the manager, redraw the header or tabs, call
 * switchCurrentSigns, then refreshOrLoad, which either redraws a list the manager already has or
 * shows a loading dialog and starts a request. A message handler closes the dialog when a reply
 * for the current sign id arrives. Tapping a row opens that person's record for the same sign id
 * and date.
 */
package com.norraVik.view.sign;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.sign.SignReadDeRecordActivity;
import com.norraVik.adapter.sign.SignDeAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.SignDeRecordManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.list.JsEventListener;

public class SignReadDeRecordView extends BaseView
{
	private SignReadDeRecordActivity activity = null;

	/**
	 * Shared state for the whole screen (mode, date, sign id, current list); built in the
	 * constructor so the adapter and the listener below can bind to it before any activity is
	 * attached.
	 */
	private SignDeRecordManager deRecordData = null;
	private SignDeAdapter listAdapter = null;
	private LoadingDialog loadingDialog = null;

	private RelativeLayout leftLayout = null;
	private TextView notSignText = null;
	private TextView signedText = null;
	private RelativeLayout lastDayLayout = null;
	private RelativeLayout todayLayout = null;
	private RelativeLayout nextDayLayout = null;
	private TextView weekdayText = null;
	private TextView dateText = null;
	private ListView listView = null;
	private RelativeLayout noDataLayout;
	private TextView noDataText;

	/**
	 * Set true by onScroll only while the last row is visible, so a fling that ends at the bottom
	 * counts as not scrolling in onScrollStateChanged.
	 */
	private boolean scrollLocked = false;

	public SignReadDeRecordView()
	{
		this.setLayoutResId(R.layout.sign_read_de_record);

		this.deRecordData = new SignDeRecordManager();
		this.listAdapter = new SignDeAdapter(this.deRecordData);
		// The manager calls back through this listener: onToggle redraws the list and the
		// empty-state panel, and events are ignored on this screen.
		this.deRecordData.putItem("1/", new JsEventListener()
		{
			@Override
			public void onToggle(boolean pToggle)
			{
				refreshList();
			}

			@Override
			public void onEvent(int pEventId, int pTaskId, String pMsg)
			{
			}
		});
	}

	/**
	 * The activity must be a SignReadDeRecordActivity, since attachActivity casts it and would
	 * throw ClassCastException otherwise.
	 */
	public static SignReadDeRecordView createView(BaseActivity pActivity)
	{
		SignReadDeRecordView view = new SignReadDeRecordView();
		view.attachActivity(pActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity pActivity)
	{
		this.activity = (SignReadDeRecordActivity) pActivity;

		// The adapter and the manager listeners are bound to the activity before the parent attach
		// runs.
		this.listAdapter.init(this.activity);
		this.deRecordData.registerListeners(this.activity);

		super.attachActivity(pActivity);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		// The parent call has to come first because it sets rootView, which every lookup below
		// reads.
		super.onCreateView(pInflater, pContainer, pSavedInstanceState);

		this.leftLayout = (RelativeLayout) this.rootView.findViewById(R.id.left_layout);
		this.notSignText = (TextView) this.rootView.findViewById(R.id.tv_not_sign);
		this.signedText = (TextView) this.rootView.findViewById(R.id.tv_signed);
		this.lastDayLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_last_day);
		this.todayLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_today);
		this.nextDayLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_next_day);
		this.weekdayText = (TextView) this.rootView.findViewById(R.id.tv_weekday);
		this.dateText = (TextView) this.rootView.findViewById(R.id.tv_date);
		this.listView = (ListView) this.rootView.findViewById(R.id.lv_sign_list);
		this.noDataLayout = (RelativeLayout) this.rootView.findViewById(R.id.signNoDataRl);
		this.noDataText = (TextView) this.rootView.findViewById(R.id.signNoDataTv);

		// Listeners are wired before the start-up steps below, which open in the not-signed tab on
		// the start of the current day and pick the matching list.
		setClickListeners();

		// 默认为未签到的模式
		this.setSignedState(false);

		// 初始化日期为当天
		this.deRecordData.setDate(TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds()));
		// 切换签到/未签到时，当前列表将要变为对应类型的列表数据
		this.deRecordData.switchCurrentSigns();
		// 更新控件的显示样式
		this.updateTabStyle();
		// 更新日期区域的显示
		this.updateDateText();

		// The adapter is attached only after the manager's list is chosen; no load starts here,
		// since that waits for onShow.
		this.listView.setAdapter(this.listAdapter);
		this.listAdapter.setListView(this.listView);

		return this.rootView;
	}

	/**
	 * Stores the given value as the manager's sign id, which hasReadPermission, matchesEnterprise,
	 * the reply handler and the row tap all read back.
	 */
	public void setTimestamp(int pTimestamp)
	{
		this.deRecordData.setSignId(pTimestamp);
	}

	@Override
	public boolean matchesEnterprise(int pCompanyId)
	{
		return (this.deRecordData.getSignId() == pCompanyId);
	}

	// ============================================================================

	private void setClickListeners()
	{
		// 左上角返回按钮
		this.leftLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				activity.backAndRelease();
			}
		});

		// 选择 未签到
		this.notSignText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				// Each tab and day control first checks the admin index for the sign id and, if it
				// is not above zero, only shows a toast.
				if (!hasReadPermission())
				{
					activity.showToast(activity.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				switchSignedTab(false);
			}
		});

		// 选择 签到
		this.signedText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (!hasReadPermission())
				{
					activity.showToast(activity.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				switchSignedTab(true);
			}
		});

		// 选择上一天
		this.lastDayLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				if (!hasReadPermission())
				{
					activity.showToast(activity.getStringRes(R.string.not_have_limit_to_read_derecord));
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
				if (!hasReadPermission())
				{
					activity.showToast(activity.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}

				// The picker opens only when the network state is not zero; the state is checked
				// again on accept because it can change while the picker is open.
				if (activity.getMainApp().getNetworkState().getState() == 0)
				{
					activity.showToast(activity.getStringRes(R.string.net_error_please_check));
					return;
				}

				DateTimePickerMenu menu = new DateTimePickerMenu(activity);
				// The picker starts on the current date; on accept it sets the date, redraws the
				// header, reselects the list and loads, the same order changeDate uses.
				menu.setMode(2).setMaxTime(0, activity.getStringRes(R.string.date_pick_of_heigher_time)).setSelectedTime(deRecordData.getDate()).setCallback(new DateTimePickerMenu.DateSelectCallback()
				{
					@Override
					public boolean accept(int time)
					{
						if (activity.getMainApp().getNetworkState().getState() == 0)
						{
							activity.showToast(activity.getStringRes(R.string.net_error_please_check));
						}
						else
						{
							deRecordData.setDate(time);
							updateDateText();
							deRecordData.switchCurrentSigns();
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
				if (!hasReadPermission())
				{
					activity.showToast(activity.getStringRes(R.string.not_have_limit_to_read_derecord));
					return;
				}
				changeDate(false);

			}
		});

		// 列表的滚动监听 (在列表滚动的过程中不刷新)
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount)
			{
				// Reaching the bottom, e.g. first visible 10 plus 5 visible equals 15 total, makes
				// the adapter writable and sets the lock; an empty list (total 0) never sets it.
				if (pTotalItemCount != 0 && pFirstVisibleItem + pVisibleItemCount == pTotalItemCount)
				{
					listAdapter.setReadOnly(false);
					scrollLocked = true;
				}
				else
				{
					scrollLocked = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView pView, int pScrollState)
			{
				if (listAdapter == null)
				{
					return;
				}

				// Not scrolling means idle, or a fling after the bottom was reached; any other
				// state, such as touch scrolling or a fling with scrollLocked false, keeps the
				// adapter read-only and skips the redraw.
				boolean isLvScrolling = ((pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && scrollLocked) || (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) ? false: true;
				listAdapter.setReadOnly(isLvScrolling);
				Logger2.info("刷新测试, scrollState=" + pScrollState + ", locked=" + scrollLocked + ",isLvScrolling" + isLvScrolling);
				if (!isLvScrolling)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		// 点击列表中的项目，查看个人签到记录
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pIndex, long pId)
			{
				// While no list has been chosen for the current mode and date, taps are ignored.
				if (deRecordData.getCurrentSigns() == null)
				{
					return;
				}

				// The row position indexes straight into the current list; a null entry is logged
				// and the tap is dropped.
				AvatarViewData avatar = (AvatarViewData) deRecordData.getCurrentSigns().getAt(pIndex);

				if(avatar == null) {
					Logger2.error("SignReadDeRecordView, , index="+pIndex);
					return;
				}

				// The person's record opens with this row's key plus the same sign id and selected
				// date.
				ActivitySwitcher.openSignReadUserRecord(activity, avatar.getKey(), deRecordData.getSignId(), deRecordData.getDate());
			}
		});
	}

	// ============================================================================

	@Override
	public void onShow()
	{
		super.onShow();

		// Loads or redraws each time the view is shown while visible.
		if (this.isVisibleState())
		{
			refreshOrLoad();
		}
	}

	// ============================================================================

	private void setSignedState(boolean pIsSigned)
	{
		// The manager's mode flag drives updateTabStyle and the list switchCurrentSigns picks; the
		// empty-state text follows the same flag.
		this.deRecordData.setDeMode(pIsSigned);
		this.noDataText.setText(pIsSigned ? R.string.no_signed_staff : R.string.no_not_signed_staff);
	}

	private void switchSignedTab(boolean pIsSigned)
	{
		// Order matters: the mode is set first so the tab style and switchCurrentSigns read the
		// new mode, and refreshOrLoad then sees the list that was picked.
		this.setSignedState(pIsSigned);
		this.updateTabStyle();
		this.deRecordData.switchCurrentSigns();
		this.refreshOrLoad();
	}

	private void changeDate(boolean pIsLastDay)
	{
		// Steps by 86400 seconds, one day. E.g. from 172800 back gives 86400, then 0, then -86400,
		// which is refused with a toast and leaves the date unchanged.
		int date = this.deRecordData.getDate();

		if (pIsLastDay)
		{
			// 向前翻一天的时候需要检查
			date = date - 86400;
			if (date < 0)
			{
				this.activity.showToast(this.activity.getStringRes(R.string.time_is_too_early));
				return;
			}
		}
		else
		{
			// 向后翻一天的时候需要检查
			date = date + 86400;
			// Forward is refused once the new date passes the current TimeUtil.getElapsedSeconds
			// value, so the day containing that value is the last one reachable.
			if (date > TimeUtil.getElapsedSeconds())
			{
				this.activity.showToast(this.activity.getStringRes(R.string.is_latest_day));
				return;
			}
		}

		// Only reached when the step was accepted; same order as the picker: date, header, list
		// selection, then load.
		this.deRecordData.setDate(date);
		this.updateDateText();
		this.deRecordData.switchCurrentSigns();
		this.refreshOrLoad();
	}

	private void updateTabStyle()
	{
		// Mode true is the signed tab: the not-signed tab gets the white unchecked style and the
		// signed tab the checked style; mode false reverses them.
		if (this.deRecordData.isDeMode())
		{
			this.notSignText.setTextColor(this.activity.getColorRes(R.color.pure_white));
			this.notSignText.setBackgroundResource(R.drawable.tag_style_left_not_check);
			this.signedText.setTextColor(this.activity.getColorRes(R.color.background_head_bar));
			this.signedText.setBackgroundResource(R.drawable.tag_style_right_check);
		}
		else
		{
			this.signedText.setTextColor(this.activity.getColorRes(R.color.pure_white));
			this.signedText.setBackgroundResource(R.drawable.tag_style_right_not_check);
			this.notSignText.setTextColor(this.activity.getColorRes(R.color.background_head_bar));
			this.notSignText.setBackgroundResource(R.drawable.tag_style_left_check);
		}
	}

	private void updateDateText()
	{
		// Both header texts are derived from the manager's date, so this must run after every
		// setDate.
		this.weekdayText.setText(TimeUtil.getWeekDayName(this.activity, this.deRecordData.getDate(), true));
		this.dateText.setText(TimeUtil.formatTime(this.deRecordData.getDate(), "yyyy-MM-dd"));
	}
	private void refreshOrLoad()
	{
		// A non-null current list counts as already loaded; null means nothing is held for this
		// mode and date, so the empty panel is hidden and a request starts behind the loading
		// dialog.
		if (this.deRecordData.getCurrentSigns() != null)
		{
			this.refreshList();
		}
		else
		{
			this.noDataLayout.setVisibility(View.GONE);
			this.showLoading(true);
			this.deRecordData.requestUnreadSigns(this.activity);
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

	private boolean hasReadPermission()
	{
		// Read access needs an admin index above zero for the sign id; SignRecordView treats -1 as
		// not loaded yet and 0 as no right.
		return this.activity.getMainApp().getGroupListManager().getAdminIndex(this.deRecordData.getSignId()) > 0;
	}
	// =============================================================================

	@Override
	protected void registerMessageHandler()
	{
		// 监听签到列表的返回
		this.registerListener(29, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message pMsg)
			{
				// Only sub-command 0 whose type equals the current sign id closes the dialog; a
				// reply for another id is just logged, so it cannot close a newer load.
				ChatGroupCmd cmd = ChatGroupCmd.fromBundle(pMsg.getData());

				switch (cmd.getSubCMD())
				{
					case 0:
					{
						if (cmd.getType() == SignReadDeRecordView.this.deRecordData.getSignId())
						{
							showLoading(false);
						}
						else
						{
							Logger2.debug("sign~", "SignReadDeRecordView(SUB_GET_DE_SIGN_LIST) : company id change");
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
			// The dialog is made on first use and reused; if it is already showing nothing
			// happens, so repeated loads do not stack dialogs.
			if (this.loadingDialog == null)
			{
				this.loadingDialog = new LoadingDialog(this.activity);
			}

			if (!this.loadingDialog.isShowing())
			{
				// Shown with a limit of 60 * 1000 = 60000, twice the limit the user record screen
				// uses.
				this.loadingDialog.show(this.activity.getStringRes(R.string.company_contacts_loading), 60 * 1000, new LoadingDialog.LoadingDialogCallback()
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
			// Hiding does nothing when no dialog was made or it is already closed.
			if (this.loadingDialog != null && this.loadingDialog.isShowing())
			{
				this.loadingDialog.dismiss();
			}
		}
	}
}
