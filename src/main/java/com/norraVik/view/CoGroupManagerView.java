/*
 * Group management screen for one group id. refreshView requests the group's settings (subcommand
 * 20) and member data only for a host or manager, requests the auto-add selection count unless
 * autoAddType is 2, and sets row visibility by groupType and autoAddType. Channel 11 replies fill
 * the entry check, open type, only-host-speak and private-chat controls and the name; channel 4
 * fills the selected count; channel 2 toggles the quit row. Row taps open dialogs, navigate, or
 * send commands 21, 22, 23, 38 and 24; enterType and openType change only when a settings reply
 * arrives. The id, name, type and auto-add setters must run before onCreateView and refreshView,
 * which read them.
 */
package com.norraVik.view;

import com.norraVik.objects.BaseChatObject;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CoGroupManagerActivity;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.ScreenUtil;
import com.norraVik.objects.GroupKeyUtil;
import com.norraVik.objects.other.modifyPersonInfo.ModifyNorGroupName;
import com.norraVik.processPM.GroupInfoMsg;
import com.norraVik.processPM.GroupMemberMsg;
import com.norraVik.processPM.GroupProtocolMsg;
import com.norraVik.widget.bubble.GuideBubble;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.newDialog.CommonDialog;

public class CoGroupManagerView extends BaseView {
	
	/**
	 * Set by attachActivity; the delayed guide task checks it for null before use.
	 */
	private CoGroupManagerActivity activity = null;

    // 修改进群验证
    private RelativeLayout enterGroupCheckRow = null;
    private TextView enterGroupCheckHint = null;

    // 修改是否可搜索
    private RelativeLayout openGroupInfoRow = null;
    private TextView openForInnerHint = null;
    private TextView openGroupHint = null;

    private RelativeLayout autoAddMemberRow = null;
    private TextView alreadySelectedText = null;
    private TextView autoAddMemberHint = null;
    private View splitLine;
    private RelativeLayout transferHostRow = null;
    private RelativeLayout line2Row = null;
    private RelativeLayout onlyHostSpeakRow = null;
    private ItemSelectedImageCheckBox onlyHostSpeakCheck = null;
    private RelativeLayout privateChatRow = null;
    private ItemSelectedImageCheckBox privateChatCheck = null;
    private RelativeLayout modifyNameRow = null;
    private TextView nameText = null;
    private TextView quitAndDisbandText = null;
	
	/**
	 * Sent in every request and compared to member ids in channel 2 replies; 0 until setGroupId is
	 * called.
	 */
	private int groupId = 0;
	/**
	 * Replaced by the name from each successful settings reply, so later rename and disband
	 * dialogs use the server's name.
	 */
	private String groupName = "";
	/**
	 * The default 2 hides the auto-add row and skips the selected-count request.
	 */
	private int autoAddType = 2;
    /**
     * Type 4 shows the transfer-host row, line2 and, on a matching member reply, the
     * quit-and-disband text.
     */
    private int groupType = 0;
	/**
	 * Cached so that refreshView can redraw the count before a new channel 4 reply; shows 0 until
	 * the first one.
	 */
	private int selectedCount = 0;

    // 进群验证方式
    private int enterType = 0;
    // 开放群信息
    private int openType = 1;

    public CoGroupManagerView() {
        setLayout(R.layout.cogroup_manager);
	}

    public static CoGroupManagerView create(CoGroupManagerActivity activity) {
        CoGroupManagerView view = new CoGroupManagerView();

        view.attachActivity(activity);

        return view;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept so that bindListeners and the guide task can look up views and post to
		// it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);

        enterGroupCheckRow = (RelativeLayout) rootView.findViewById(R.id.rl_enter_group_check);
        enterGroupCheckHint = (TextView) rootView.findViewById(R.id.tv_enter_group_check_hint);

        openGroupInfoRow = (RelativeLayout) rootView.findViewById(R.id.rl_open_group_info);
        openForInnerHint = (TextView) rootView.findViewById(R.id.tv_open_for_inner_hint);
        openGroupHint = (TextView) rootView.findViewById(R.id.tv_open_group_hint);

        autoAddMemberRow = (RelativeLayout) rootView.findViewById(R.id.rl_auto_add_group_member);
        alreadySelectedText = (TextView) rootView.findViewById(R.id.tv_already_selected);
        autoAddMemberHint = (TextView) rootView.findViewById(R.id.tv_auto_add_group_member_hint);
        splitLine = rootView.findViewById(R.id.splitV);
        transferHostRow = (RelativeLayout) rootView.findViewById(R.id.rl_transfer_host);

        modifyNameRow = (RelativeLayout) rootView.findViewById(R.id.modifyNameRl);
        nameText = (TextView) rootView.findViewById(R.id.nameTv);
        // Shows the name given by setGroupName until a settings reply replaces it.
        nameText.setText(groupName);

        line2Row = (RelativeLayout) rootView.findViewById(R.id.rl_line2);

        onlyHostSpeakRow = (RelativeLayout) rootView.findViewById(R.id.rl_only_host_or_manger_can_speak);
        onlyHostSpeakCheck = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.ib_only_host_or_manger_can_speak);

        privateChatRow = (RelativeLayout) rootView.findViewById(R.id.privateChatRl);
        privateChatCheck = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.privateChatCb);

        quitAndDisbandText = (TextView) rootView.findViewById(R.id.tv_quit_and_disband);

        bindListeners();
		
		return rootView;
	}

    @Override
    public void attachActivity(BaseActivity act) {
        // Re-attaching the same activity is a no-op, so super.attachActivity runs once per
        // activity.
        if (this.activity != act) {
            super.attachActivity(act);

            activity = (CoGroupManagerActivity) act;
        }
    }


    private void showGroupGuide() {
        // The guide is shown at most once per account flag; the flag is set inside the task, just
        // before the bubble is built.
        if (activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_ban_chat0")) {
            // Posted 50 ms later on rootView; the task bails out if activity has been cleared by
            // then.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }

                    activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_ban_chat0");

                    GuideBubble guideBubble = GuideBubble.create(activity, R.string.normal_group_ban_chat,
                            privateChatRow, new GuideBubble.PositionCallback() {
                                @Override
                                public void calcPosition(Rect rect, Point point) {
                                    // Anchors the bubble 80 dp right of the private-chat row's
                                    // left edge, level with its bottom edge.
                                    point.x = rect.left + ScreenUtil.dipToPx(80.0F, activity);
                                    point.y = rect.bottom;
                                }
                            });

                    guideBubble.show();
                }
            }, 50);
        }
    }

	private void bindListeners() {

        enterGroupCheckRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current enterType is preselected, and the chosen index is sent unchanged
                // because the dialog order matches the protocol values.
                int[] selections = new int[] {enterType};
                String[] itemStrings = new String[] {
                        activity.getStringRes(R.string.allow_anyone),
                        activity.getStringRes(R.string.need_id_verify_to_enter),
                        activity.getStringRes(R.string.not_allow_anyone)};

                CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
                builder.setGravity(2)
                        .setMessageRes(R.string.apply_norgroup_type)
                        .setSingleChoice(selections, itemStrings, 0)
                        .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                            @Override
                            public void onMultiChoice(int[] selections) {
                                int value = selections[0];

                                GroupProtocolMsg msg = GroupProtocolMsg.obtain(21);
                                msg.setGroupId(groupId);
                                msg.setEnterType(value);

                                activity.sendProtocolMsg(msg);
                            }
                        })
                        .show();
            }
        });

        openGroupInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // maps the open type to its position in the choice list
                int openSelection = 0;
                switch (openType) {
                    case 1:
                        openSelection = 1;
                        break;
                    case 2:
                        openSelection = 2;
                        break;
                    case 3:
                        openSelection = 0;
                        break;
                }

                int[] selections = new int[] {openSelection};
                String[] itemStrings = new String[] {
                        activity.getStringRes(R.string.open_for_outside),
                        activity.getStringRes(R.string.open_for_inner),
                        activity.getStringRes(R.string.not_open)};


                CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
                builder.setGravity(2)
                        .setMessageRes(R.string.open_group_info)
                        .setSingleChoice(selections, itemStrings, 0)
                        .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {
                            @Override
                            public void onMultiChoice(int[] selections) {
                                // Inverse of the mapping above: position 0 sends 3, 1 sends 1, 2
                                // sends 2, so choosing "not open" sends 2.
                                int openSelection = 0;
                                switch (selections[0]) {
                                    case 0:
                                        openSelection = 3;
                                        break;
                                    case 1:
                                        openSelection = 1;
                                        break;
                                    case 2:
                                        openSelection = 2;
                                        break;
                                }

                                GroupProtocolMsg msg = GroupProtocolMsg.obtain(22);
                                msg.setGroupId(groupId);
                                msg.setOpenType(openSelection);

                                activity.sendProtocolMsg(msg);
                            }
                        })
                        .show();
            }
        });

        autoAddMemberRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current group type, name and auto-add type, with navigation code 2.
                ActivityNavigator.navigate(activity, groupId, groupType, groupName, autoAddType, 2);
            }
        });

        transferHostRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same key getSessionKey builds: hash type 1 with the group id.
                String sessionKey = BaseChatObject.makeHashKey(1, groupId);
                ActivityNavigator.navigate(activity, sessionKey, 5, 1);
            }
        });

        modifyNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.navigate(activity, new ModifyNorGroupName(groupId, groupName));
            }
        });

        onlyHostSpeakRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A network state of 0 means offline here: the toast is shown and the box is left
                // as it was.
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                } else {
                    // The row tap flips the box locally first and then sends the new value,
                    // without waiting for a reply.
                    boolean isChecked = onlyHostSpeakCheck.isChecked() ? false : true;
                    onlyHostSpeakCheck.setChecked(isChecked);

                    sendSpeakPermission(groupId, isChecked);
                }
            }
        });

		onlyHostSpeakCheck.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean checked) {
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToast(activity.getStringRes(R.string.net_error_please_check));
                    onlyHostSpeakCheck.setChecked(!checked);
                } else {
                    // When offline, this toasts and resets the box. When online, the new state is sent.
                    if (checked){
                        onlyHostSpeakCheck.setChecked(true);
                    }

                    sendSpeakPermission(groupId, checked);
                }
			}
		});

        privateChatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToastRes(R.string.net_error_please_check);
                } else {
                    boolean isChecked = privateChatCheck.isChecked() ? false : true;
                    privateChatCheck.setChecked(isChecked);

                    sendPrivateChat(groupId, isChecked);
                }
            }
        });

        privateChatCheck.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox checkBox, boolean checked) {
                // Unlike the speak box, this checks isOnline and reverts silently when offline,
                // with no toast.
                if (activity.getMainApp().isOnline()) {
                    sendPrivateChat(groupId, checked);
                } else {
                    privateChatCheck.setChecked(!checked);
                }
            }
        });

        quitAndDisbandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group name is wrapped in a font tag whose colour is the integer value of
                // background_head_bar, placed between the two warning strings.
                String warning = activity.getStringRes(R.string.you_will_exit_normal_group)
                        + "<font color='" + activity.getResources().getColor(R.color.background_head_bar) + "'> " + groupName + " </font>"
                        + activity.getStringRes(R.string.dismiss_normal_group_delete_chat_record);

                CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
                builder.setGravity(1)
                        .setMessage(warning)
                        .setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                // When offline, confirming sends nothing and gives no feedback.
                                if (activity.getMainApp().isOnline()) {
                                    sendQuitAndDisband(groupId);
                                }

                                return true;
                            }
                        })
                        .setCancelButton(new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();
            }
        });

	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	/**
	 * Builds the group's session key from hash type 1 and the group id.
	 */
	public String getSessionKey() {
		return BaseChatObject.makeHashKey(1, groupId);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setAutoAddType(int autoAddType) {
		this.autoAddType = autoAddType;
	}

	@Override
	public void refreshView() {
		// Members who are not host or manager get no settings request, no member request and no
		// guide, so their controls keep their defaults.
		if(isHostOrManager()) {
            GroupProtocolMsg msg = GroupProtocolMsg.obtain(20);
            msg.setGroupId(groupId);
            activity.sendProtocolMsg(msg);

            GroupMemberMsg gMsg = GroupMemberMsg.obtain(0, BaseChatObject.makeHashKey(1, groupId));
            activity.sendProtocolMsg(gMsg);

            showGroupGuide();
        }

		// The selected count is requested only when auto-add is not off; the reply arrives on
		// channel 4.
		if(autoAddType != 2) {
            GroupInfoMsg m = GroupInfoMsg.obtain(16);
            m.setValues(0, groupId);
            activity.sendProtocolMsg(m);
		}

        // Both rows depend only on groupType: type 4 shows them, any other type hides them.
        transferHostRow.setVisibility(groupType != 4 ? View.GONE : View.VISIBLE);
        line2Row.setVisibility(groupType == 4 ? View.VISIBLE : View.GONE);

        // visible is true when auto-add is off (type 2); then the hint and row are hidden and the
        // split line is shown.
        boolean visible = autoAddType == 2;
		autoAddMemberHint.setVisibility(visible ? View.GONE : View.VISIBLE);
		autoAddMemberRow.setVisibility(visible ? View.GONE : View.VISIBLE);
		splitLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		// Redraws the cached count; it stays stale until the channel 4 reply arrives.
		refreshSelectedCount();
	}
	
	private void refreshSelectedCount() {
		updateSelectedCount(selectedCount);
	}

    /*
    * 更新验证方式
    * */
    private void updateEnterType(int type) {
        // Negative types are ignored. An unknown non-negative type clears the hint but is still
        // stored as enterType.
        if (type >= 0) {
            String verifyWayString = "";
            switch (type) {
                case 0:
                    verifyWayString = activity.getStringRes(R.string.allow_anyone);
                    break;
                case 1:
                    verifyWayString = activity.getStringRes(R.string.need_id_verify_to_enter);
                    break;
                case 2:
                    verifyWayString = activity.getStringRes(R.string.not_allow_anyone);
                    break;
            }

            enterGroupCheckHint.setText(verifyWayString);

            enterType = type;
        }
    }

    private void updateOpenType(int type) {
        // Example: type 5 clears both texts and stores openType 5, and the next dialog then
        // preselects position 0 because no case matches.
        if (type >= 0) {
            String openInfoString = "";
            String openDescString = "";
            switch (type) {
                case 3:
                    openInfoString = activity.getStringRes(R.string.open_for_outside);
                    openDescString = activity.getStringRes(R.string.allow_other_staff_to_search);
                    break;
                case 1:
                    openInfoString = activity.getStringRes(R.string.open_for_inner);
                    openDescString = activity.getStringRes(R.string.allow_inner_staff_to_search);
                    break;
                case 2:
                    openInfoString = activity.getStringRes(R.string.not_open);
                    openDescString = activity.getStringRes(R.string.nobody_can_search);
                    break;
            }
            openForInnerHint.setText(openInfoString);
            openGroupHint.setText(openDescString);

            openType = type;
        }
    }

	private void updateSelectedCount(int count) {
		// Example: count 3 shows the already_selected text followed by " 3".
		alreadySelectedText.setText(activity.getStringRes(R.string.already_selected) + " " + count);
	}

    private void updateOnlyHostSpeak(boolean isOnlyHostSpeak) {
        onlyHostSpeakCheck.setChecked(isOnlyHostSpeak);
    }

    private void updatePrivateChat(int privateChatFlag) {
        // Any nonzero flag counts as private chat being on.
        privateChatCheck.setChecked(privateChatFlag != 0);
    }

    /*
    * 解散群按钮是不是要显示还是要隐藏
    * */
    private void updateQuitVisibility(int groupType) {
        // Only type 4 shows the quit-and-disband text; channel 2 replies call this with the stored
        // groupType.
        if (groupType == 4) {
            quitAndDisbandText.setVisibility(View.VISIBLE);
        } else {
            quitAndDisbandText.setVisibility(View.GONE);
        }

    }

	private void sendSpeakPermission(int groupId, boolean isOnlyHostSpeak) {
        GroupProtocolMsg msg = GroupProtocolMsg.obtain(23);
        msg.setGroupId(groupId);
        msg.setOnlyHostSpeak(isOnlyHostSpeak);

        activity.sendProtocolMsg(msg);
    }

    private void sendPrivateChat(int groupId, boolean privateChat) {
        GroupProtocolMsg msg = GroupProtocolMsg.obtain(38);
        msg.setGroupId(groupId);
        // The flag is sent as 1 for on and 0 for off, matching how updatePrivateChat reads it
        // back.
        msg.setPrivateChat(privateChat ? 1 : 0);

        activity.sendProtocolMsg(msg);
    }

    private void sendQuitAndDisband(int groupId) {
        GroupProtocolMsg msg = GroupProtocolMsg.obtain(24);
        msg.setGroupId(groupId);
        activity.sendProtocolMsg(msg);
    }

    @Override
    protected void registerMsgHandlers() {
        registerCallback(2, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupMemberMsg memberMsg = GroupMemberMsg.parse(msg.getData());
                int memberCount = memberMsg.getCount();

                // Only the first member id equal to this group id is acted on; the return stops
                // the scan, and only subcommand 3 changes anything.
                if (memberCount > 0) {
                    for (int i = 0; i < memberCount; i++) {
                        if (groupId == memberMsg.getMemberId(i)) {
                            switch(memberMsg.getSubCMD()) {
                                case 3:
                                    updateQuitVisibility(groupType);
                                    break;
                            }
                            return;
                        }
                    }
                }
            }
        });
        registerCallback(11, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupProtocolMsg protocolMsg = GroupProtocolMsg.parse(msg.getData());

                switch (protocolMsg.getSubCMD()) {
                    case 20: {
                        // Failed settings replies are dropped silently, so the controls keep their
                        // previous values.
                        if (protocolMsg.isSuccess()) {
                            int enterType = protocolMsg.getEnterType();
                            int openType = protocolMsg.getOpenType();
                            boolean isOnlyHostSpeak = protocolMsg.isOnlyHostSpeak();
                            groupName = protocolMsg.getGroupName();
                            nameText.setText(groupName);

                            int privateChatFlag = protocolMsg.getPrivateChatFlag();

                            updateEnterType(enterType);
                            updateOpenType(openType);
                            updateOnlyHostSpeak(isOnlyHostSpeak);
                            updatePrivateChat(privateChatFlag);
                        }
                        break;
                    }

                    // Failures toast the server's message, or a generic failure text when it is
                    // empty; successes show nothing.
                    case 27:
                    {
                        if (!protocolMsg.isSuccess()) {
                            String toast = protocolMsg.getErrorMsg();

                            if (TextUtils.isEmpty(toast)) {
                                toast = activity.getStringRes(R.string.remind_opt_modify_fail);
                            }

                            activity.showToast(toast);
                        }
                    }
                }
            }
        });
        registerCallback(4, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoMsg m = GroupInfoMsg.parse(msg.getData());
                switch (m.getSubCMD()) {
                    case 16: {
                        int count = m.getSelectedCount();
                        // Cached so that refreshView can redraw the count later without a new
                        // request.
                        selectedCount = count;
                        updateSelectedCount(selectedCount);
                        break;
                    }
                }
            }
        });
    }
	}
