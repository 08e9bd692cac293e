/*
 * Shows a screen with three tabs, each backed by its own list manager from the main app, whose
 * expandable list lets the user open the message receive settings of a group entry. When attached,
 * the view borrows those managers and a shared settings object manager, builds an adapter on it
 * and registers the adapter back into the manager, so attachActivity must run before onCreateView.
 * Tab clicks, the retry layout and onShow all follow one order: showLoading, setSelectedTab, then
 * loadGroupData. loadGroupData sends a group info request and reveals the list at once when the
 * tab holds no items. Otherwise the list stays hidden until showList is called or the loading
 * dialog times out.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GroupsMsgSettingActivity;
import com.norraVik.adapter.GroupsMsgSettingAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.DisGroupListManager;
import com.norraVik.objmgr.list.GroupListManager;
import com.norraVik.objmgr.list.GroupsMsgSettingObjMgr;
import com.norraVik.objmgr.list.NormalGroupManager;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.viewData.ListItemData2;
import com.norraVik.viewData.UnreadGroupList;
import com.norraVik.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GroupsMsgSettingView extends BaseView
{
	/**
	 * Set in attachActivity and dereferenced by nearly every other method, so the view is only
	 * usable once attached.
	 */
	private GroupsMsgSettingActivity activity = null;

	private RelativeLayout normalGroupTab = null;
	private TextView normalGroupText = null;
	private ImageView normalGroupLine = null;
	private NormalGroupManager normalGroupList = null;

	private RelativeLayout discussGroupTab = null;
	private TextView discussGroupText = null;
	private ImageView discussGroupLine = null;
	private DisGroupListManager discussGroupList = null;

	private RelativeLayout departmentTab = null;
	private TextView departmentText = null;
	private ImageView departmentLine = null;
	private GroupListManager coGroupList = null;

	/**
	 * Tab index last passed to setSelectedTab; starts at -1, becomes 1 in onCreateView, and the
	 * retry layout and onShow reload whatever it holds.
	 */
	private int currentTab = -1;

	private PullToRefreshExpandableListView pullRefreshList = null;
	private ExpandableListView memberListView = null;
	private GroupsMsgSettingObjMgr groupManager = null;
	private GroupsMsgSettingAdapter memberAdapter = null;

	private RelativeLayout loadFailLayout = null;

	/**
	 * Created lazily by showLoading and reused afterwards; loadGroupData and showList change list
	 * visibility only while it exists.
	 */
	private LoadingDialog loadingDialog = null;

	public GroupsMsgSettingView()
	{
		super();
		setLayoutResId(R.layout.groups_msg_setting);
	}

	public static GroupsMsgSettingView create(BaseActivity pActivity)
	{
		GroupsMsgSettingView view = new GroupsMsgSettingView();
		view.attachActivity(pActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity pActivity)
	{
		// Reattaching the same activity does nothing, so the adapter and its links into the shared
		// manager are built once per activity.
		if (this.activity != pActivity)
		{
			super.attachActivity(pActivity);
			this.activity = (GroupsMsgSettingActivity) pActivity;
			this.normalGroupList = this.activity.getMainApp().getNormalGroupManager();
			this.discussGroupList = this.activity.getMainApp().getDisGroupListManager();
			this.coGroupList = this.activity.getMainApp().getGroupListManager();
			this.groupManager = this.activity.getMainApp().getGroupsMsgSettingFG();
			// The shared settings manager is pointed at this activity and then at a fresh adapter
			// built on it, replacing any adapter from an earlier activity.
			this.groupManager.setSettingActivity(this.activity);
			this.memberAdapter = new GroupsMsgSettingAdapter(this.activity, this.groupManager);
			this.groupManager.setAdapter(this.memberAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.normalGroupTab = ((RelativeLayout) this.rootView.findViewById(R.id.rl_normal_group));
		this.normalGroupText = ((TextView) this.rootView.findViewById(R.id.tv_normal_group));
		this.normalGroupLine = ((ImageView) this.rootView.findViewById(R.id.iv_normal_group_line));
		this.discussGroupTab = ((RelativeLayout) this.rootView.findViewById(R.id.rl_discuss_group));
		this.discussGroupText = ((TextView) this.rootView.findViewById(R.id.tv_discuss_group));
		this.discussGroupLine = ((ImageView) this.rootView.findViewById(R.id.iv_discuss_group_line));
		this.departmentTab = ((RelativeLayout) this.rootView.findViewById(R.id.rl_department));
		this.departmentText = ((TextView) this.rootView.findViewById(R.id.tv_department));
		this.departmentLine = ((ImageView) this.rootView.findViewById(R.id.iv_department_line));

		this.pullRefreshList = ((PullToRefreshExpandableListView) this.rootView.findViewById(R.id.groups_msg_setting_member));
		// Hides both the pull-to-refresh indicator and the expandable group arrow; the adapter is
		// handed the list view before being set on it.
		this.pullRefreshList.setShowIndicator(false);
		this.memberListView = this.pullRefreshList.getRefreshableView();
		this.memberListView.setGroupIndicator(null);
		this.memberAdapter.setListView(this.memberListView);
		this.memberListView.setAdapter(this.memberAdapter);

		this.loadFailLayout = ((RelativeLayout) this.rootView.findViewById(R.id.rl_loading_fail));

		// Only marks tab 1 as selected; no data is requested here, that happens in onShow.
		setSelectedTab(1);
		setListeners();
		return this.rootView;
	}

	private void setSelectedTab(int pIndex)
	{
		// Highlights the chosen tab with the head-bar color and a visible underline and grays the
		// other two. Any index other than 2 or 3 gets the tab 1 look, yet currentTab still stores
		// the raw value: setSelectedTab(-1) shows tab 1 highlighted while currentTab becomes -1.
		switch (pIndex)
		{
			case 1:
				this.normalGroupText.setTextColor(this.activity.getColorRes(R.color.background_head_bar));
				this.normalGroupLine.setVisibility(View.VISIBLE);
				this.discussGroupText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.discussGroupLine.setVisibility(View.GONE);
				this.departmentText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.departmentLine.setVisibility(View.GONE);
				break;
			case 2:
				this.normalGroupText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.normalGroupLine.setVisibility(View.GONE);
				this.discussGroupText.setTextColor(this.activity.getColorRes(R.color.background_head_bar));
				this.discussGroupLine.setVisibility(View.VISIBLE);
				this.departmentText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.departmentLine.setVisibility(View.GONE);
				break;
			case 3:
				this.normalGroupText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.normalGroupLine.setVisibility(View.GONE);
				this.discussGroupText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.discussGroupLine.setVisibility(View.GONE);
				this.departmentText.setTextColor(this.activity.getColorRes(R.color.background_head_bar));
				this.departmentLine.setVisibility(View.VISIBLE);
				break;
			default:
				this.normalGroupText.setTextColor(this.activity.getColorRes(R.color.background_head_bar));
				this.normalGroupLine.setVisibility(View.VISIBLE);
				this.discussGroupText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.discussGroupLine.setVisibility(View.GONE);
				this.departmentText.setTextColor(this.activity.getColorRes(R.color.light_gray));
				this.departmentLine.setVisibility(View.GONE);
				break;
		}
		this.currentTab = pIndex;
	}

	private void setListeners()
	{
		this.normalGroupTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// showLoading must come first: loadGroupData dismisses the dialog and reveals the
				// list only when the dialog already exists, so on first use the reverse order
				// would leave the list hidden.
				GroupsMsgSettingView.this.showLoading();
				GroupsMsgSettingView.this.setSelectedTab(1);
				GroupsMsgSettingView.this.loadGroupData(1);
			}
		});
		this.discussGroupTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GroupsMsgSettingView.this.showLoading();
				GroupsMsgSettingView.this.setSelectedTab(2);
				GroupsMsgSettingView.this.loadGroupData(2);
			}
		});
		this.departmentTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GroupsMsgSettingView.this.showLoading();
				GroupsMsgSettingView.this.setSelectedTab(3);
				GroupsMsgSettingView.this.loadGroupData(3);
			}
		});
		this.memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning true consumes the tap, so group headers never collapse or expand from
				// a click.
				return true;
			}
		});
		this.memberListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// A network state of 0 is treated as offline: the tap only shows a toast and
				// nothing opens.
				int k = GroupsMsgSettingView.this.activity.getMainApp().getNetworkState().getState();
				if (k == 0)
				{
					GroupsMsgSettingView.this.activity.showToast(GroupsMsgSettingView.this.activity.getStringRes(R.string.net_error_please_check));
				}
				else
				{
					ListItemData2 item = (ListItemData2) GroupsMsgSettingView.this.memberAdapter.getChild(groupPosition, childPosition);
					// Rows with a null item or no receive mode (the placeholders) do nothing when tapped.
					if ((item != null) && (item.getRank() != -1))
					{
						ActivitySwitcher.openMsgReceiveSetting(GroupsMsgSettingView.this.activity, item.getKey(), item.getRank());
					}
				}
				return true;
			}
		});
		this.memberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
		this.loadFailLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retries with the tab that was showing when loading failed.
				GroupsMsgSettingView.this.showLoading();
				GroupsMsgSettingView.this.setSelectedTab(GroupsMsgSettingView.this.currentTab);
				GroupsMsgSettingView.this.loadGroupData(GroupsMsgSettingView.this.currentTab);
			}
		});
	}

	/**
	 * This view registers no message listeners; the list is revealed through showList or removed
	 * by the dialog timeout.
	 */
	@Override
	protected void registerMessageHandler() {}

	/**
	 * Sets the manager's group id to the tab index, hides the list, counts the items the tab
	 * already holds and sends one group info request for that tab. With a nonzero count the list
	 * stays hidden while the dialog waits; with zero, including a null manager or an index outside
	 * 1 to 3, the dialog is dismissed and the list shown at once.
	 */
	private void loadGroupData(int pCurrentTab)
	{
		int i = 0;
		this.groupManager.setGroupId(pCurrentTab);
		// 4 is View.INVISIBLE, which keeps the list's space in the layout while data loads.
		this.pullRefreshList.setVisibility(4);
		ArrayList<Integer> departmentIds;
		switch (pCurrentTab)
		{
			case 1:
				if (this.normalGroupList != null)
				{
					i = this.normalGroupList.countMembers(1);
					GroupInfoRequest request = GroupInfoRequest.ofSubCmd(12);
					this.activity.sendMessage(request);
				}
				else
				{
					Logger2.error("msgSetting, GroupsMsgSettingView, norGroupListFG is null.");
				}
				break;

			case 2:

				if (this.discussGroupList != null)
				{
					i = this.discussGroupList.getGroupCount();
					GroupInfoRequest request = GroupInfoRequest.ofSubCmd(13);
					this.activity.sendMessage(request);
				}
				else
				{
					Logger2.error("msgSetting, GroupsMsgSettingView, disgroupListFG is null.");
				}
				break;

			case 3:

				if (this.coGroupList != null)
				{
					// The department ids (each entry's index, as in its key) of every department
					// entry go into a single request.
					departmentIds = new ArrayList<>();
					// Example: two department views holding 2 and 3 items give i = 5 and five ids
					// in one request.
					for (int i1 = 0; i1 < this.coGroupList.getViewCount(); i1++)
					{
						UnreadGroupList groupList = (UnreadGroupList) this.coGroupList.peekView(i1);
						int j = groupList.getItemCount();
						i += j;
						for (int m = 0; m < j; m++)
						{
							departmentIds.add(Integer.valueOf(groupList.getItemAt(m).getIndex()));
						}
					}
					GroupInfoRequest request = GroupInfoRequest.ofSubCmd(3);
					request.setDepartmentIds(departmentIds);
					this.activity.sendMessage(request);
				}
				else
				{
					Logger2.error("msgSetting, GroupsMsgSettingView, coGroupListFG is null.");
				}
				break;

			default:
				break;
		}

		if (i > 0)
		{
			// Both branches refresh the manager; they differ only in whether the list is revealed
			// now.
			this.groupManager.refreshAllItems();
		}
		else
		{
			this.groupManager.refreshAllItems();
			// The reveal is skipped when no dialog has ever been created.
			if (this.loadingDialog != null)
			{
				this.loadingDialog.dismiss();
				// 0 is View.VISIBLE and 8 is View.GONE.
				this.pullRefreshList.setVisibility(0);
				this.loadFailLayout.setVisibility(8);
			}
		}
	}

	private void showLoading()
	{
		if (this.loadingDialog == null)
		{
			this.loadingDialog = new LoadingDialog(this.activity);
		}
		// An already showing dialog is dismissed before show, so each call starts a new wait.
		if (this.loadingDialog.isShowing())
		{
			this.loadingDialog.dismiss();
		}
		this.loadingDialog.show(this.activity.getStringRes(R.string.loading_data), 10000, new LoadingDialog.DismissCondition()
		{
			@Override
			public boolean onCancel()
			{
				return true;
			}
		}, new LoadingDialog.LoadingDialogCallback()
		{
			@Override
			public boolean onTimeout()
			{
				// On timeout the list is removed and the retry layout shown; tapping that layout
				// reloads currentTab.
				GroupsMsgSettingView.this.pullRefreshList.setVisibility(View.GONE);
				GroupsMsgSettingView.this.loadFailLayout.setVisibility(0);
				return true;
			}
		});
	}

	/**
	 * Public entry that ends the loading state: reveals the list and hides the retry layout, but
	 * does nothing if showLoading was never called.
	 */
	public void showList()
	{
		if (this.loadingDialog != null)
		{
			this.pullRefreshList.setVisibility(0);
			this.loadFailLayout.setVisibility(View.GONE);
			this.loadingDialog.dismiss();
		}
	}

	@Override
	public void onShow()
	{
		super.onShow();
		// Every time the view becomes visible it shows the dialog and reloads the current tab.
		if (isVisibleState())
		{
			showLoading();
			loadGroupData(this.currentTab);
		}
	}
}
