/*
 * A settings screen for a normal group: entry approval, profile visibility, auto-added members,
 * host transfer, name, who may speak, private chat, remark hiding and quitting. The owner sets
 * `groupId`, name, type and role before `refreshData`, which sends `ContactSortPM`,
 * `ItemListMessage` and `GroupInfoRequest` requests through the activity. Replies arrive on the
 * listeners registered in `registerMessageHandler` (ids 2, 11 and 4); these write into the fields
 * and widgets. Each click handler builds a `ContactSortPM` with a sub-command, puts `groupId` in
 * `setOption`, and sends it. `enterPermission`, `searchPermission`, `groupName` and
 * `selectedMemberIds` hold the latest reply values, and the dialogs use them as their defaults.
 */
package com.norraVik.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.NormalGroupManagerActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextFilters;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.selectDepartment.SelectNormalGroupMemberAutoItem;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.bubble.BubblePopup;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class NormalGroupManagerView extends BaseView
{
	private NormalGroupManagerActivity activity = null;

	private CommonViewRL enterGroupCheckView = null;    // 入群审核
	private CommonViewRL openGroupInfoView = null;      // 公开群资料
	private TextView openGroupHintText = null;          // 资料公开提示文本
	private CommonViewRL autoAddMemberView = null;      // 将符合条件的成员优化加入
	private TextView autoAddMemberHintText = null;      // 自动添加成员提示
	private CommonViewRL transferHostView = null;       // 群主管理权转让
	private CommonViewRL modifyNameView = null;         // 群名称
	private CommonViewRL onlyHostCanSpeakView = null;   // 只允许群主和管理员发言
	private CommonViewRL privateChatView = null;        // 禁止群内私聊
	private CommonViewRL remarkInGroupView = null;      // 群内成员备注隐藏
	private TextView quitDisbandText = null;            // 群主解散 成员退出

	private int groupId = 0;
	private String groupName = "";
	private int groupType = 2;
	private int userRole = 0;         // 用户在群中的角色

	private int enterPermission = 0;        // 0-所有人可入，1-需要审核，2-无人可入
	private int searchPermission = 1;       // 1-组内可见，2-未开启，3-所有人可见
	/**
	 * Null until a sub-command 16 reply brings at least one member; the count label treats null as
	 * 0.
	 */
	private ArrayList<Integer> selectedMemberIds;   // 已经选择 自动添加的成员ID

	public static NormalGroupManagerView create(NormalGroupManagerActivity activity)
	{
		NormalGroupManagerView view = new NormalGroupManagerView();
		view.attachActivity(activity);
		return view;
	}

	public NormalGroupManagerView()
	{
		setLayoutResId(R.layout.act_normal_group_manager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, viewGroup, savedInstanceState);

		enterGroupCheckView = (CommonViewRL)rootView.findViewById(R.id.cvEnterGroupCheck);
		openGroupInfoView = (CommonViewRL)rootView.findViewById(R.id.cvOpenGroupInfo);
		openGroupHintText = (TextView)rootView.findViewById(R.id.tv_open_group_hint);
		autoAddMemberView = (CommonViewRL)rootView.findViewById(R.id.cvAutoAddGroupMember);
		autoAddMemberHintText = (TextView)rootView.findViewById(R.id.tv_auto_add_group_member_hint);
		transferHostView = (CommonViewRL)rootView.findViewById(R.id.cvTransferHost);
		modifyNameView = (CommonViewRL)rootView.findViewById(R.id.cvModifyName);
		// Shows whatever `groupName` held before inflation; later it changes only through the
		// sub-command 20 reply.
		modifyNameView.setRightContentText(groupName);
		quitDisbandText = (TextView)rootView.findViewById(R.id.tv_quit_and_disband);
		remarkInGroupView = (CommonViewRL)rootView.findViewById(R.id.cvRemarkInGroup);
		privateChatView = (CommonViewRL)rootView.findViewById(R.id.cvPrivateChat);
		onlyHostCanSpeakView = (CommonViewRL)rootView.findViewById(R.id.cvOnlyHostOrMangerCanSpeak);

		bindClickListeners();

		return rootView;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Attaching the same activity again is a no-op, so base setup runs only once per activity.
		if(this.activity != activity)
		{
			super.attachActivity(activity);
			this.activity = (NormalGroupManagerActivity)activity;
		}
	}

	private void showGuideTip()
	{
		// The guide key "guide_ban_chat0" is marked shown before the bubble appears, so it shows
		// at most once while the account manager keeps that flag.
		if(activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_ban_chat0"))
		{
			// Shown after a 50 ms delay and only if the activity is still non-null; the bubble is
			// anchored on `privateChatView`.
			rootView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(null != activity)
					{
						activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_ban_chat0");
						BubblePopup.createFromResource(activity, R.string.normal_group_ban_chat, privateChatView, new BubblePopup.PositionCallback()
						{
							@Override
							public void fillArrowPoint(Rect relatedViewRect, Point arrowPoint)
							{
								// Arrow tip sits 80 dp right of the anchor's left edge, on its
								// bottom edge; at density 2 that is 160 px in.
								arrowPoint.x = relatedViewRect.left + ScreenInfo.dipToPx(80.0F, activity);
								arrowPoint.y = relatedViewRect.bottom;
							}
						}).show();
					}
				}
			}, 50L);
		}
	}

	private void bindClickListeners()
	{
		enterGroupCheckView.setOnClickListener(new View.OnClickListener()   // 入群审核
		{
			@Override
			public void onClick(View v)
			{
				StatisticsHelper.recordEvent(10169, 0);
				// Dialog item order matches the stored values 0, 1, 2, so `enterPermission` serves
				// directly as the preselected index.
				int[] tempInitialFlag = new int[]{enterPermission};
				String[] tempItems = new String[]{activity.getStringRes(R.string.allow_anyone), activity.getStringRes(R.string.need_id_verify_to_enter), activity.getStringRes(R.string.not_allow_anyone)};
				new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setMessageRes(R.string.apply_norgroup_type).setSingleChoice(tempInitialFlag, tempItems, 0).setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener()
				{
					@Override
					public void onMultiChoice(int[] flags)
					{
						// The chosen index goes out as the height of sub-command 21. The label is
						// not changed here; `updateEnterPermission` runs only on a sub-command 20
						// reply.
						int tempNewFlag = flags[0];
						ContactSortPM tempMsg = ContactSortPM.createType1(21);
						tempMsg.setOption(groupId);
						tempMsg.setHeight(tempNewFlag);
						activity.sendMessage(tempMsg);
					}
				}).show();
			}
		});
		openGroupInfoView.setOnClickListener(new View.OnClickListener()    // 公开群资料
		{
			@Override
			public void onClick(View v)
			{
				StatisticsHelper.recordEvent(10170, 0);
				int tempInitialFlag = 0;
				// The dialog lists outside, inner, not open, so stored 3, 1, 2 map to indexes 0,
				// 1, 2; any other value preselects index 0.
				switch(searchPermission)
				{
					case 1:
						tempInitialFlag = 1;
						break;
					case 2:
						tempInitialFlag = 2;
						break;
					case 3:
						tempInitialFlag = 0;
						break;
				}
				int[] tempFlags = new int[]{tempInitialFlag};
				String[] tempItems = new String[]{activity.getStringRes(R.string.open_for_outside), activity.getStringRes(R.string.open_for_inner), activity.getStringRes(R.string.not_open)};
				new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setMessageRes(R.string.open_group_info).setSingleChoice(tempFlags, tempItems, 0).setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener()
				{
					@Override
					public void onMultiChoice(int[] choices)
					{
						int tempNewFlag = 0;
						// Reverse of the mapping above: picking index 0 (open for outside) sends
						// width 3 with sub-command 22.
						switch(choices[0])
						{
							case 0:
								tempNewFlag = 3;
								break;
							case 1:
								tempNewFlag = 1;
								break;
							case 2:
								tempNewFlag = 2;
								break;
						}
						ContactSortPM tempMsg = ContactSortPM.createType1(22);
						tempMsg.setOption(groupId);
						tempMsg.setWidth(tempNewFlag);
						activity.sendMessage(tempMsg);
					}
				}).show();
			}
		});
		autoAddMemberView.setOnClickListener(new View.OnClickListener()   // 自动加入群员
		{
			@Override
			public void onClick(View v)
			{
				StatisticsHelper.recordEvent(10172, 0);
				// The current `selectedMemberIds` go in as the preselection, and
				// `setAllowSelectNone(true)` lets the picker finish with none chosen.
				SelectNormalGroupMemberAutoItem selectItem = new SelectNormalGroupMemberAutoItem(groupType, selectedMemberIds);
				selectItem.setNorGroupId(groupId);
				selectItem.setMaxSelectMode(-1);
				selectItem.setAllowSelectNone(true);
				ActivitySwitcher.openSelectDepartment(activity, selectItem);
			}
		});
		transferHostView.setOnClickListener(new View.OnClickListener()   // 群主管理权转让
		{
			@Override
			public void onClick(View v)
			{
				StatisticsHelper.recordEvent(10171, 0);
				// Same key form as `getGroupIdentity`, built with `makeHashKey(1, groupId)`.
				String tempNorGroupId = BaseChatObject.makeHashKey(1, groupId);
				ActivitySwitcher.openGroupMember(activity, tempNorGroupId, true);
			}
		});
		modifyNameView.setOnClickListener(new View.OnClickListener()   // 群名称
		{
			@Override
			public void onClick(View v)
			{
				StatisticsHelper.recordEvent(10173, 0);
				showModifyNameDialog();
			}
		});

		onlyHostCanSpeakView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Does nothing while `isBackSettingEnabled` is false. Otherwise the checkbox flips
				// before the request goes out, and only a sub-command 20 reply sets it from server
				// data.
				if(!activity.isBackSettingEnabled())
				{
					return;
				}
				StatisticsHelper.recordEvent(10168, 0);
				boolean tempNewFlag = !onlyHostCanSpeakView.isCheckBoxChecked();
				onlyHostCanSpeakView.setIsChecked(tempNewFlag);
				sendOnlyHostSpeak(groupId, tempNewFlag);
			}
		});
		privateChatView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!activity.isBackSettingEnabled())
				{
					return;
				}
				StatisticsHelper.recordEvent(10167, 0);
				boolean tempNewFlag = !privateChatView.isCheckBoxChecked();
				privateChatView.setIsChecked(tempNewFlag);
				// The checkbox and the sent flag are inverse: `sendPrivateChat` sends
				// `!privateChat` as dirty, and `setPrivateChat` checks `!value`. A checked box
				// sends dirty=false.
				sendPrivateChat(groupId, tempNewFlag);
			}
		});
		quitDisbandText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The group name sits inside an HTML font tag coloured with `background_head_bar`,
				// between the two string resources.
				String tempTitle = activity.getStringRes(R.string.you_will_exit_normal_group) + "<font color='" + ContextCompat.getColor(activity, R.color.background_head_bar) + "'> " + groupName + " </font>" + activity.getStringRes(R.string.dismiss_normal_group_delete_chat_record);
				new CommonDialog.CommonDialogBuilder(activity).setGravity(1).setMessage(tempTitle).setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener()
				{
					@Override
					public boolean onButtonClick(CommonDialog dialog)
					{
						// Confirm sends the quit only when settings are enabled, but returns true
						// either way, like cancel.
						if(activity.isBackSettingEnabled())
						{
							sendQuitGroup(groupId);
						}
						return true;
					}
				}).setCancelButton(new CommonDialog.OnButtonClickListener()
				{
					@Override
					public boolean onButtonClick(CommonDialog dialog)
					{
						return true;
					}
				}).show();
			}
		});
		remarkInGroupView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!activity.isBackSettingEnabled())
				{
					return;
				}
				StatisticsHelper.recordEvent(10166, 0);
				boolean tempNewFlag = !remarkInGroupView.isCheckBoxChecked();
				remarkInGroupView.setIsChecked(tempNewFlag);
				ContactSortPM tempMsg = ContactSortPM.createType1(45);
				tempMsg.setOption(groupId);              // 群ID
				// Inverse again: checked sends synced=false, and `setRemarkInGroup` checks
				// `!value`.
				tempMsg.setSynced(!tempNewFlag);
				activity.sendMessage(tempMsg);
			}
		});
	}

	private void showModifyNameDialog()
	{
		// Prefilled with the current name and limited to 15 characters. The callback returns false
		// for empty input or disabled settings, and true for an unchanged name without sending
		// anything.
		new CommonDialog.CommonDialogBuilder(activity).setGravity(0).setMessageRes(R.string.modify_group_name).setInput(R.string.please_input_group_name, groupName, TextFilters.maxLengthFilter(15), null).setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener()
		{
			@Override
			public boolean onButtonClick(CommonDialog dialog)
			{
				String tempName = dialog.getInputText();
				if(TextUtils.isEmpty(tempName))     // 空
				{
					activity.showToastRes(R.string.empty_input);
					return false;
				}

				if(!activity.isBackSettingEnabled())
				{
					return false;
				}

				if(tempName.equals(groupName))        // 未修改
				{
					return true;
				}

				ContactSortPM tempMsg = ContactSortPM.createType1(39);        // 修改群名称
				tempMsg.setOption(groupId);
				tempMsg.setSuffix(tempName);
				activity.sendMessage(tempMsg);
				return true;
			}
		}).setCancelTextRes(R.string.cancel).show();
	}

	public void setGroupId(int value)
	{
		this.groupId = value;
	}

	public String getGroupIdentity()
	{
		return BaseChatObject.makeHashKey(1, groupId);
	}

	public void setGroupName(String value)
	{
		this.groupName = value;
	}

	public void setUserRole(int value)
	{
		this.userRole = value;
	}

	public void setGroupType(int value)
	{
		this.groupType = value;
	}

	@Override
	public void refreshData()
	{
		// With `groupId` 0 no settings or item-list request is made and no guide appears, but the
		// visibility updates below still run.
		if(groupId != 0)
		{
			ContactSortPM tempMsg = ContactSortPM.createType1(20);
			tempMsg.setOption(groupId);
			activity.sendMessage(tempMsg);

			ItemListMessage plm = ItemListMessage.createWithText(0, BaseChatObject.makeHashKey(1, groupId));
			activity.sendMessage(plm);
			showGuideTip();
		}
		// `groupType` 2 counts as an enterprise group; only other types fetch the auto-add member
		// list and show that row.
		if(groupType != 2)
		{
			GroupInfoRequest gpr = GroupInfoRequest.ofSubCmd(16);
			gpr.setGroupId(0, groupId);
			activity.sendMessage(gpr);
		}
		// Touches widgets, so `onCreateView` must have run first; host transfer shows only for
		// role 4.
		transferHostView.setVisibility(userRole == 4 ? View.VISIBLE : View.GONE);
		boolean tempIsEnterpriseGroup = (groupType == 2);
		autoAddMemberHintText.setVisibility(tempIsEnterpriseGroup ? View.GONE : View.VISIBLE);
		autoAddMemberView.setVisibility(tempIsEnterpriseGroup ? View.GONE : View.VISIBLE);


		// Shows the count held now, before any sub-command 16 reply arrives.
		updateSelectedMemberCount();
	}

	private void updateEnterPermission(int permission)
	{
		// Negative values are ignored. Any other value outside 0–2 sets an empty label but is
		// still stored and later preselected in the dialog.
		if(permission < 0)
			return;

		String show = "";
		switch(permission)
		{
			case 0:
				show = activity.getStringRes(R.string.allow_anyone);
				break;

			case 1:
				show = activity.getStringRes(R.string.need_id_verify_to_enter);
				break;

			case 2:
				show = activity.getStringRes(R.string.not_allow_anyone);
				break;
		}
		enterGroupCheckView.setRightContentText(show);
		enterPermission = permission;
	}

	/**
	 * Permission 3 shows "open for outside" with its hint; values outside 1–3 blank both texts but
	 * are still stored.
	 */
	private void updateSearchPermission(int permission)
	{
		if(permission < 0)
			return;

		String show = "";
		String hint = "";
		switch(permission)
		{
			case 1:
				show = activity.getStringRes(R.string.open_for_inner);
				hint = activity.getStringRes(R.string.allow_inner_staff_to_search);
				break;
			case 2:
				show = activity.getStringRes(R.string.not_open);
				hint = activity.getStringRes(R.string.nobody_can_search);
				break;
			case 3:
				show = activity.getStringRes(R.string.open_for_outside);
				hint = activity.getStringRes(R.string.allow_other_staff_to_search);
				break;
		}
		openGroupInfoView.setRightContentText(show);
		openGroupHintText.setText(hint);
		searchPermission = permission;
	}

	private void updateSelectedMemberCount()
	{
		// Three stored ids fill `already_selected_n` with 3.
		String show = String.format(activity.getStringRes(R.string.already_selected_n), (selectedMemberIds == null ? 0 : selectedMemberIds.size()));
		autoAddMemberView.setRightContentText(show);
	}

	private void setOnlyHostCanSpeak(boolean value)
	{
		onlyHostCanSpeakView.setIsChecked(value);
	}

	private void setPrivateChat(boolean value)
	{
		privateChatView.setIsChecked(!value);
	}

	private void setRemarkInGroup(boolean value)
	{
		remarkInGroupView.setIsChecked(!value);
	}

	private void updateQuitButton(int userRole)
	{
		// Uses the role passed in; only role 4 makes the quit/disband text visible.
		quitDisbandText.setVisibility(userRole == 4 ? View.VISIBLE : View.GONE);
	}

	private void sendOnlyHostSpeak(int groupId, boolean onlyHostSpeak)
	{
		ContactSortPM tempMsg = ContactSortPM.createType1(23);
		tempMsg.setOption(groupId);
		tempMsg.setPinned(onlyHostSpeak);
		activity.sendMessage(tempMsg);
	}

	private void sendPrivateChat(int groupId, boolean privateChat)
	{
		ContactSortPM tempMsg = ContactSortPM.createType1(38);
		tempMsg.setOption(groupId);
		tempMsg.setDirty(!privateChat);
		activity.sendMessage(tempMsg);
	}

	private void sendQuitGroup(int groupId)
	{
		ContactSortPM tempMsg = ContactSortPM.createType1(24);
		tempMsg.setOption(groupId);
		activity.sendMessage(tempMsg);
	}

	@Override
	protected void registerMessageHandler()
	{
		registerListener(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ItemListMessage plm = ItemListMessage.fromBundle(msg.getData());
				int tempCount = plm.getCount();
				if(tempCount <= 0)
				{
					return;
				}
				// Stops at the first entry whose `getMeasureHeight` equals `groupId`; only
				// sub-command 3 acts on it.
				for(int i = 0; i < tempCount; i++)
				{
					if(groupId != plm.getMeasureHeight(i))
					{
						continue;
					}
					switch(plm.getSubCMD())
					{
						case 3:
							updateQuitButton(userRole);
							break;
					}
					break;
				}
			}
		});
		registerListener(11, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ContactSortPM tempMsg = ContactSortPM.fromBundle(msg.getData());
				switch(tempMsg.getSubCMD())
				{
					case 20:
						// `getSortable` marks a usable reply; otherwise the reply's tag is shown
						// as a toast and nothing is updated.
						if(tempMsg.getSortable())
						{
							int tempEnterPermission = tempMsg.getHeight();              // 入群权限
							int tempGroupSearchPermission = tempMsg.getWidth();         // 搜索可见性
							boolean tempOnlyHostSpeak = tempMsg.getPinned();            // 是否只允许群主和管理员发言
							groupName = tempMsg.getSuffix();
							modifyNameView.setRightContentText(groupName);
							updateEnterPermission(tempEnterPermission);
							updateSearchPermission(tempGroupSearchPermission);
							setOnlyHostCanSpeak(tempOnlyHostSpeak);
							setPrivateChat(tempMsg.getDirty());
							setRemarkInGroup(tempMsg.getSynced());
						}
						else
						{
							activity.showToast(tempMsg.getTag());
						}
						break;

					case 27:
						if(!tempMsg.isSuccess())
						{
							String tempPrompt = tempMsg.getTag();
							// An empty tag falls back to the generic `modify_fail` text.
							tempPrompt = TextUtils.isEmpty(tempPrompt) ? activity.getStringRes(R.string.modify_fail) : tempPrompt;
							activity.showToast(tempPrompt);
						}
						break;
				}
			}
		});
		registerListener(4, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				GroupInfoRequest gpr = GroupInfoRequest.fromBundle(msg.getData());
				switch(gpr.getSubCMD())
				{
					case 16:
					{
						// The list is created only when the count is positive and is cleared on
						// every reply. A reply with 0 members empties an existing list, or leaves
						// a null list null.
						int tempCount = gpr.getGroupSize();
						if(tempCount > 0)
						{
							if(selectedMemberIds == null)
							{
								selectedMemberIds = new ArrayList<>();
							}
						}
						if(selectedMemberIds != null)
						{
							selectedMemberIds.clear();
						}
						for(int index = 0; index < tempCount; index++)
						{
							selectedMemberIds.add(gpr.getMemberUid(index));
						}
						updateSelectedMemberCount();
					}
					break;
				}
			}
		});
	}
}
