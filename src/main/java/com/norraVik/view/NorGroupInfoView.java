/*
 * Builds and drives the info screen for one group chat, identified by hashKey. onCreateView finds
 * the views, wires the click handlers and hides the content until data arrives. onShow then sends
 * item-list, member-list and group-detail requests through the activity. The listeners registered
 * in registerMessageHandler parse the replies, fill groupData through updateGroupInfo, and keep
 * the member grid, notify type, material, member count, top state and enterprise kind current.
 * Most actions read groupData and are gated by checkGroupAvailable, so they are refused until the
 * first matching reply has built it. onDestroy drops the activity and view references, but the
 * member model survives.
 */
package com.norraVik.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.NorGroupInfoActivity;
import com.norraVik.adapter.GroupMemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextFilters;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.ContactListManager2;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.serialization.ReportData;
import com.norraVik.serialization.selectMember.NormalGroupAddMemberItem;
import com.norraVik.serialization.selectMember.transponder.ShareNorGroupItem;
import com.norraVik.viewData.ListItemData;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.NotifyTypeHelper;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.AdjustHeightGridView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.bubble.BubblePopup;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * Use create, or call attachActivity, before onCreateView. onCreateView and every handler
 * dereference norGroupInfoActivity straight away.
 */
public class NorGroupInfoView extends BaseView {

    /**
     * Typed copy of the attached activity. attachActivity sets it and onDestroy clears it; the
     * delayed bubble task checks it for null before use.
     */
    private NorGroupInfoActivity norGroupInfoActivity = null;

    /**
     * Null until updateGroupInfo builds it from the first item-list entry that carries this
     * group's key. setHashKey resets it to null. While it is null, checkGroupAvailable refuses
     * actions and several listeners skip their updates.
     */
    private ListItemData groupData = null;
    /**
     * Key of the shown group. It is compared by string equality with keys in replies, and parsed
     * by BaseChatObject for packet options. onShow builds its requests from it, so set it before
     * the view is shown.
     */
    private String hashKey = null;

    /**
     * Stays INVISIBLE from onCreateView until an item-list reply carries an entry of type 1 whose
     * text equals hashKey.
     */
    private RelativeLayout contentContainer = null;

    //基本信息部分
    private ImageView headImage = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;        //群号码
    /**
     * Hidden in onCreateView. createPage shows it only when groupData's type is 1 and its index is
     * not -1.
     */
    private RelativeLayout groupIdRow = null;   //群号码行
    private RelativeLayout chatImageRow = null;
    private RelativeLayout webFileRow = null;
    private RelativeLayout searchMsgRow = null;

    //成员显示区
    private RelativeLayout memberInfoRow = null;
    private TextView memberCountView = null;
    /**
     * loadingRow and memberRow are shown in turn. Loading shows while offline and before a member
     * list arrives. memberRow shows after a sub-command 5 reply that arrives while the network
     * state is not 0.
     */
    private RelativeLayout loadingRow = null;
    private RelativeLayout memberRow = null;
    private AdjustHeightGridView memberGrid = null;
    /**
     * Created in the constructor with argument 1 and not released in onDestroy. It holds the
     * member list, the viewer's role and the QR scan type that the grid and share handlers read.
     */
    private ContactListManager2 memberData = null;
    /**
     * Backed by memberData. onCreateView binds it to memberGrid; attachActivity gives it the
     * activity.
     */
    private GroupMemberAdapter memberAdapter = null;

    //组材区
    private RelativeLayout materialRow = null;
    private TextView materialView = null;

    //组功能区
    private CommonViewRL remarkItem = null; //我在本群的名称
    private CommonViewRL managerItem = null; //群管理
    /**
     * Made visible only when the level reported in updateGroupInfo is 3 or 4, like managerItem.
     */
    private CommonViewRL statisticItem = null;
    /**
     * Visible only when the reported QR scan type is 3. The same value decides whether sharing the
     * group card is allowed.
     */
    private CommonViewRL qrCodeItem = null;
    private CommonViewRL shareCardItem = null;
    /**
     * Its checked state mirrors topState: checked only when topState is 1.
     */
    private CommonViewRL topSessionItem = null;
    /**
     * Top-session state: -1 means unknown or a request is in flight, 0 means not on top, 1 means
     * on top. Clicks are refused while it is -1. It is set again by RecentlyPM sub-commands 0 and
     * 1, or by onViewStop.
     */
    private int topState = -1;
    /**
     * Its right-hand text is the notify-type label, refreshed by updateMsgSetting.
     */
    private CommonViewRL msgSettingItem = null;
    private CommonViewRL belongItem = null;
    private CommonViewRL deleteMsgItem = null;
    private LinearLayout joinGroupLayout = null;
    private Button joinGroupButton = null;

    /**
     * Cached text for the belong row. updateGroupInfo computes it only while it is empty, and
     * setHashKey does not clear it, so it keeps its first non-empty value for this instance.
     */
    private String belongText = "";

    /**
     * Sets up only the layout id and the member model. The activity is supplied later through
     * attachActivity.
     */
    public NorGroupInfoView() {
        setLayoutResId(R.layout.normal_group_info);
        this.memberData = new ContactListManager2(1);
        this.memberAdapter = new GroupMemberAdapter(this.memberData);
    }

    /**
     * Builds the view and attaches the activity in one step, so onCreateView can run right after.
     */
    public static NorGroupInfoView create(NorGroupInfoActivity activity) {
        NorGroupInfoView view = new NorGroupInfoView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The null check keeps the first activity: repeat calls do nothing while one is attached.
        // Adapter and model are wired only in that first call.
        if (this.norGroupInfoActivity == null) {
            this.norGroupInfoActivity = (NorGroupInfoActivity) activity;
            super.attachActivity(activity);
            this.memberAdapter.setActivity(activity);
            this.memberData.setActivity(this.norGroupInfoActivity);
            this.memberData.setAdapter(this.memberAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //基本信息区
        this.contentContainer = (RelativeLayout) this.rootView.findViewById(R.id.rl_container);
        this.headImage = (ImageView) this.rootView.findViewById(R.id.iv_group_head);
        // Sets a default rounded head drawable. Nothing in this class replaces it later.
        this.norGroupInfoActivity.getMainApp().getImageEngine().setRoundedDrawable(this.norGroupInfoActivity, ContextCompat.getDrawable(this.norGroupInfoActivity, R.drawable.head_norgroup), this.headImage);
        this.groupNameView = (TextView) this.rootView.findViewById(R.id.tv_group_name);
        this.groupIdView = (TextView) this.rootView.findViewById(R.id.tv_group_id);
        this.groupIdRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_group_id);
        // The id row starts hidden and appears only through createPage.
        this.groupIdRow.setVisibility(View.GONE);
        this.chatImageRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_chat_image);
        this.webFileRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_webFile_list);
        this.searchMsgRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_search_chat_msg);

        //成员显示区
        this.memberInfoRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_group_member_info);
        this.memberCountView = (TextView) this.rootView.findViewById(R.id.tv_group_member_number);
        this.loadingRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_pb_loading);
        this.memberRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_normal_group_member);
        this.memberGrid = (AdjustHeightGridView) this.rootView.findViewById(R.id.gv_normal_group_member);
        // The grid and memberData share this adapter, so list updates on the model reach the grid.
        this.memberGrid.setAdapter(this.memberAdapter);
        // A transparent ColorDrawable as selector removes the pressed highlight from member cells.
        this.memberGrid.setSelector(new ColorDrawable(0x0));
        this.memberGrid.setFocusable(false);

        //组材区
        this.materialRow = (RelativeLayout) this.rootView.findViewById(R.id.rl_group_material);
        this.materialView = (TextView) this.rootView.findViewById(R.id.tv_group_material_content);

        //组功能区
        this.remarkItem = (CommonViewRL) this.rootView.findViewById(R.id.cvMyGroupRemark);
        this.managerItem = (CommonViewRL) this.rootView.findViewById(R.id.cvGroupManager);
        this.statisticItem = (CommonViewRL) this.rootView.findViewById(R.id.cvGroupStatistic);
        this.qrCodeItem = (CommonViewRL) this.rootView.findViewById(R.id.cvQrCode);
        this.shareCardItem = (CommonViewRL) this.rootView.findViewById(R.id.cvShareGroupCard);
        this.topSessionItem = (CommonViewRL) this.rootView.findViewById(R.id.cvTopSession);
        this.msgSettingItem = (CommonViewRL) this.rootView.findViewById(R.id.cvGroupMsgSetting);
        this.belongItem = (CommonViewRL) this.rootView.findViewById(R.id.cvGroupBelong);
        this.deleteMsgItem = (CommonViewRL) this.rootView.findViewById(R.id.cvDeleteAllMsg);
        this.joinGroupLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_join_group);
        this.joinGroupButton = (Button)this.rootView.findViewById(R.id.btn_join_group);
        // The join area starts hidden. The join button's handler stays wired anyway.
        this.joinGroupLayout.setVisibility(View.GONE);

        // Must follow every findViewById call above, because each handler setup dereferences one
        // of those fields.
        this.setListeners();
        // Reads the top state from the recent list, so the top row answers on the first show.
        this.onViewStop();

        // Content stays hidden and loading stays shown until the first matching reply. A
        // member-list reply received while online swaps loadingRow for memberRow.
        this.contentContainer.setVisibility(View.INVISIBLE);
        this.loadingRow.setVisibility(View.VISIBLE);
        this.memberRow.setVisibility(View.GONE);
        return this.rootView;
    }


    // Returns true (after showing a hint) when the group cannot be operated on now
    private boolean checkGroupAvailable(){
        // Holds true when the action must be refused. Checks run in order and the first match
        // wins, each with its own toast. Example: groupData present, kind 0, enterprise for its
        // order not frozen gives false, so the caller proceeds.
        boolean groupDissolve = false;
        // Missing groupData or missing enterprise data both count as still initialising.
        if(this.groupData == null || this.norGroupInfoActivity.getMainApp().getEnterpriseData() == null){
            this.norGroupInfoActivity.showToast(this.norGroupInfoActivity.getStringRes(R.string.data_is_initing));
            groupDissolve = true;
        } else if(this.groupData.getKind() == 1){
            this.norGroupInfoActivity.showToast(this.norGroupInfoActivity.getStringRes(R.string.fail_this_enterprise_is_freeze));
            groupDissolve = true;
        }else if(this.norGroupInfoActivity.getMainApp().getEnterpriseData().isEnterpriseFrozen(this.groupData.getOrder())){
            this.norGroupInfoActivity.showToast(this.norGroupInfoActivity.getStringRes(R.string.fail_enterprise_admin_unfreeze_you));
            groupDissolve = true;
        }
        return groupDissolve;
    }

    /**
     * Called once from onCreateView. Each handler reads hashKey and groupData when clicked, not
     * when it is wired, so later updates are picked up.
     */
    private void setListeners() {

        this.chatImageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openChatImageWithStats(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey);
            }
        });

        this.webFileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal 4 is passed unchanged as the list mode for this group.
                ActivitySwitcher.openWebFileList(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey, 4);
            }
        });

        this.searchMsgRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.wtf("SearchChatMsg", "NorGroupInfoView, hashKey= " + NorGroupInfoView.this.hashKey);
                ActivitySwitcher.openSearchChatMsg(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey);
            }
        });

        this.memberInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkGroupAvailable returns true on refusal, hence the negation.
                if(!checkGroupAvailable()) {
                    ActivitySwitcher.openGroupMember(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey, false);
                }
            }
        });

        this.memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!checkGroupAvailable()) {
                    // The last cell acts as the add-member cell only when the role is 3 or 4.
                    // Example: with a count of 5 and role 3, position 4 opens member selection and
                    // positions 0 to 3 open the member list. With role 1, every position opens the
                    // member list.
                    if (position == (NorGroupInfoView.this.memberData.getCount() - 1) && (NorGroupInfoView.this.memberData.getRole() == 3 || NorGroupInfoView.this.memberData.getRole() == 4)) {
                        ActivitySwitcher.openSelectMember(NorGroupInfoView.this.activity, new NormalGroupAddMemberItem(NorGroupInfoView.this.hashKey));
                    } else {
                        ActivitySwitcher.openGroupMember(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey, false);
                    }
                }
            }
        });

        // A blank-area touch opens the member list on action 1 only while no action 2 has been
        // seen in this gesture. The flag is cleared at each action 1. Returning false always
        // leaves the event unconsumed.
        this.memberGrid.setOnTouchBlankPositionListener(new AdjustHeightGridView.OnTouchBlankPositionListener() {
            // Per-listener flag, so it persists across calls for the whole life of the grid.
            boolean blankTouched = false;

            @Override
            public boolean onBlankTouch(int action) {
                // Once any action 2 arrives, this flag stays true until the gesture's action 1.
                if (action == 2) {
                    blankTouched = true;
                }

                // Trace: actions 0 then 1 open the member list once. Actions 0, 2, 2, 1 open
                // nothing and reset the flag at the 1.
                if(!blankTouched && action == 1) {
                    ActivitySwitcher.openGroupMember(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey, false);
                }
                if (action == 1) {
                    blankTouched = false;
                }
                return false;
            }
        });

        this.remarkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded before any check. The dialog itself checks groupData and
                // the back-setting flag.
                StatisticsHelper.recordEvent(10179, 0);
                showRemarkDialog();
            }
        });

        this.managerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkGroupAvailable()) {
                    StatisticsHelper.recordEvent(10174, 0);
                    // groupData is non-null here because checkGroupAvailable returned false.
                    // Index, level, name and order are passed on to the manager screen.
                    ActivitySwitcher.openNormalGroupManager(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.groupData.getIndex(), NorGroupInfoView.this.groupData.getLevel(), NorGroupInfoView.this.groupData.getName(), NorGroupInfoView.this.groupData.getOrder());
                }
            }
        });

        this.statisticItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkGroupAvailable()) {
                    // Uses the id parsed from hashKey, not groupData's index, once the
                    // availability check passes.
                    ActivitySwitcher.openNormalGroupInfoWeb(NorGroupInfoView.this.norGroupInfoActivity, BaseChatObject.parseHashId(NorGroupInfoView.this.hashKey));

                }
            }
        });

        this.qrCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.recordEvent(10175, 0);
                // Opens with hashKey only. No availability check runs first.
                ActivitySwitcher.openQRCodeGroupInfo(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey);
            }
        });

        this.shareCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NorGroupInfoView.this.memberData != null) {
                    // Scan type 3 is the value that also shows the QR row. Any other value,
                    // including the initial one before a reply, gives the refusal toast.
                    if (NorGroupInfoView.this.memberData.getQrCodeScanType() != 3) {
                        NorGroupInfoView.this.norGroupInfoActivity.showToast(NorGroupInfoView.this.norGroupInfoActivity.getStringRes(R.string.not_allow_to_share_normal_group_card));
                    } else {
                        StatisticsHelper.recordEvent(10165, 0);
                        // The share item gets the group index and the name as currently shown in
                        // groupNameView.
                        ActivitySwitcher.openSelectMember(NorGroupInfoView.this.norGroupInfoActivity, new ShareNorGroupItem(NorGroupInfoView.this.groupData.getIndex(), NorGroupInfoView.this.groupNameView.getText().toString()));
                    }
                }
            }
        });


        this.topSessionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.verbose("NorGroupInfoView, click top talker, m_isTopSession:" + NorGroupInfoView.this.topState);
                // A negative state means unknown or a request in flight, so repeated clicks cannot
                // send a second toggle before the reply.
                if (NorGroupInfoView.this.topState < 0) {
                    NorGroupInfoView.this.norGroupInfoActivity.showToastRes(R.string.please_wait);
                    return;
                }
                if (!TextUtils.isEmpty(NorGroupInfoView.this.hashKey)) {
                    RecentlyPM recentlyPM;
                    // State 0 asks to pin, with sub-command 9. State 1 asks to unpin, with
                    // sub-command 10. Pinning is refused with the max-top toast when hasFewUnread
                    // returns false.
                    if (NorGroupInfoView.this.topState== 0) {
                        if (!NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getSyncMgr().hasFewUnread()) {
                            NorGroupInfoView.this.norGroupInfoActivity.showToastRes(R.string.max_setup_top_objects);
                            return;
                        } else {
                            recentlyPM = RecentlyPM.createForSubCmd(9);
                        }
                    } else {
                        recentlyPM = RecentlyPM.createForSubCmd(10);
                    }
                    recentlyPM.setHashKey(0, NorGroupInfoView.this.hashKey);
                    NorGroupInfoView.this.norGroupInfoActivity.sendMessage(recentlyPM);
                    // Set to -1 after sending. Example: state 0 and hasFewUnread true send packet
                    // 9 and set -1. A RecentlyPM reply with sub-command 0 whose entry for this key
                    // has a topping index above 0 then sets 1 and checks the row.
                    NorGroupInfoView.this.topState = -1;
                } else {
                    NorGroupInfoView.this.norGroupInfoActivity.showToastRes(R.string.user_data_is_error);
                }
            }
        });

        this.msgSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkGroupAvailable()) {
                    // Network state 0 is handled as offline: only the network-error toast appears.
                    if (NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getNetworkState().getState() == 0) {
                        NorGroupInfoView.this.norGroupInfoActivity.showToast(NorGroupInfoView.this.norGroupInfoActivity.getStringRes(R.string.net_error_please_check));
                    } else {
                        // Passes the notify type currently stored in groupData, so the setting
                        // screen opens on the current value.
                        ActivitySwitcher.openMsgReceiveSetting(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.hashKey, NorGroupInfoView.this.groupData.getNotifyType());
                    }
                }
            }
        });

        this.joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null hashKey makes the click do nothing. No toast is shown.
                if (NorGroupInfoView.this.hashKey != null ) {
                    if(NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getNetworkState().getState() == 0){
                        NorGroupInfoView.this.norGroupInfoActivity.showToast(NorGroupInfoView.this.norGroupInfoActivity.getResources().getString(R.string.net_error_please_check));
                    }else{
                        // Sub-command 11 carries the group id parsed from hashKey.
                        ContactSortPM dataToSend = ContactSortPM.createType1(11);
                        dataToSend.setOption(BaseChatObject.parseHashId(NorGroupInfoView.this.hashKey));
                        NorGroupInfoView.this.norGroupInfoActivity.sendMessage(dataToSend);
                    }
                }
            }
        });

        this.materialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkGroupAvailable()) {
                    StatisticsHelper.recordEvent(10177, 0);
                    // Levels 3 and 4 count as admin for the material editor, the same set that
                    // shows the manager row.
                    boolean isAdmin = (NorGroupInfoView.this.groupData.getLevel() == 3) || (NorGroupInfoView.this.groupData.getLevel() == 4);
                    // Passes key, current material, admin flag, a fixed 0 and the order. groupData
                    // is non-null after the availability check.
                    ActivitySwitcher.openModifyCoGroupMaterial(NorGroupInfoView.this.norGroupInfoActivity, NorGroupInfoView.this.groupData.getKey(), NorGroupInfoView.this.groupData.getMaterial(), isAdmin, 0, NorGroupInfoView.this.groupData.getOrder());
                }
            }
        });

        this.deleteMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the network is checked here. The dialog does not require groupData.
                if (NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getNetworkState().getState() == 0) {
                    NorGroupInfoView.this.norGroupInfoActivity.showToastRes(R.string.net_error_please_check);
                    return;
                }
                showDeleteAllDialog();
            }
        });

    }

    /**
     * Opens only when groupData exists and the activity's back setting is enabled. Editing is
     * allowed when members may set remarks or when the level is 3 or 4; otherwise a toast explains
     * the refusal.
     */
    private void showRemarkDialog() {
        if(groupData != null && norGroupInfoActivity.isBackSettingEnabled()){
            // ValueUtil.contains tests the level against the set {3, 4}.
            boolean isAdmin = groupData.isAllowMemberRemark() || ValueUtil.contains(groupData.getLevel(), new int[]{3, 4});
            if(!isAdmin) {
                norGroupInfoActivity.showToastRes(R.string.group_not_allow_group_member_set_group_remark);
            } else {
                // Input is limited to 15 characters by TextFilters.maxLengthFilter and prefilled
                // with the current remark.
                new CommonDialog.CommonDialogBuilder(norGroupInfoActivity)
                        .setGravity(2)
                        .setMessageRes(R.string.modify_my_remark_in_group)
                        .setInput(R.string.please_input_my_remark_in_group, groupData.getRemark(), TextFilters.maxLengthFilter(15), null)
                        .setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                boolean dismiss = false;
                                StatisticsHelper.recordEvent(10178, 0);
                                String inputedText = dialog.getInputText();
                                // The back-setting flag is checked again when confirming. If it
                                // has become false, dismiss stays false and that value is returned
                                // to the dialog.
                                if (norGroupInfoActivity.isBackSettingEnabled()) {
                                    // An unchanged remark closes the dialog without sending
                                    // anything. Any other text is sent through modifyGroupRemark.
                                    if (inputedText.equals(groupData.getRemark())) {
                                        dismiss = true;
                                    } else {
                                        modifyGroupRemark(inputedText);
                                        dismiss = true;
                                    }
                                }
                                return dismiss;
                            }
                        })
                        .setCancelTextRes(R.string.cancel).show();
            }
        }
    }

    /**
     * Splits hashKey into two ints through BaseChatObject.parseHashKeyInto. Only when the first is
     * 1 does it send sub-command 42, with the second as option and the new remark as the single
     * column title. Example: a key parsing to [1, 7] sends option 7. Any other first value sends
     * nothing.
     */
    private void modifyGroupRemark(String newRemark) {
        // An empty key is only logged. Nothing is sent and the caller is not told.
        if(TextUtils.isEmpty(this.hashKey)){
            Logger2.wtf("debugTest", "GroupMemberView(preModifyMemberGroupRemark) :dialog dismiss,group hashKey is error ");
        }else {
            int[] entity = new int[2];
            BaseChatObject.parseHashKeyInto(this.hashKey, entity);
            if(entity[0] == 1){
                ContactSortPM dataToSend = ContactSortPM.createType1(42);
                dataToSend.setOption(entity[1]);
                dataToSend.setIdCount(1);
                dataToSend.setColumnTitle(0, newRemark);
                this.norGroupInfoActivity.sendMessage(dataToSend);
            }
        }
    }

    /**
     * Confirming sends ProcessMsgPacket sub-command 73 tagged with hashKey. Both buttons return
     * true to close the dialog.
     */
    private void showDeleteAllDialog() {
        new CommonDialog.CommonDialogBuilder(this.norGroupInfoActivity)
                .setGravity(2)
                .setMessage(String.format(this.norGroupInfoActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), this.norGroupInfoActivity.getStringRes(R.string.this_normal_group)))
                .setTitleRes(R.string.delete_hint)
                .setConfirmButton(R.string.delete_all, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(73);
                        pmp.setMsgHashkey(NorGroupInfoView.this.hashKey);
                        NorGroupInfoView.this.norGroupInfoActivity.sendMessage(pmp);
                        return true;
                    }

                })
                .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }
                }).show();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The item-list request is sent only in the visible state. The member and detail requests
        // below are sent on every onShow.
        if(this.isVisibleState()) {
            this.norGroupInfoActivity.sendMessage(ItemListMessage.createWithText(5, this.hashKey));
        }

        refreshMembers();

        requestGroupDetail();

        // The manager row's red dot follows the account manager's guide flag for this key, checked
        // again on each show.
        this.managerItem.setRedPointHintVisible(norGroupInfoActivity.getMainApp().getAccountMgr().isNeedShowGuide(norGroupInfoActivity, "guide_ban_chat0"));

    }

    @Override
    public boolean onKeyEvent(int targetObjectHashKey) {
        // Matches only when groupData exists and its order equals the given int. Before the first
        // reply this always returns false.
        return this.groupData != null && (this.groupData.getOrder() == targetObjectHashKey);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, so all menu items count as handled, including unknown ones.
        switch (item.getItemId()) {
            case android.R.id.home:
                //返回键
                this.norGroupInfoActivity.backAndRelease();
                break;
            case R.id.item_first:
                // The exit dialog records an event and sends the exit request only on confirm.
                // Cancel just closes it.
                new CommonDialog.CommonDialogBuilder(this.norGroupInfoActivity)
                        .setGravity(1)
                        .setMessageRes(R.string.sure_exit_normal_group)
                        .setTitleRes(R.string.exit_normal_group_content)
                        .setConfirmButton(R.string.exit_normal_group, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                StatisticsHelper.recordEvent(10164, 0);
                                requestExitGroup();
                                return true;
                            }
                        }).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }
                }).show();
                break;
            case R.id.item_second:
                sendGroupInfo();
                break;
            default:
        }
        return true;
    }

    /**
     * Needs groupData. It sends LoginSettingsMessage 12 with the group key under "/19". The answer
     * arrives on listener 25, sub-command 12, which opens the report screen when the error code is
     * 0.
     */
    private void sendGroupInfo() {
        if (this.groupData == null) {
            this.activity.showToastRes(R.string.data_is_initing);
            return;
        }
        LoginSettingsMessage lsm = LoginSettingsMessage.create(12);
        lsm.setString("/19", this.groupData.getKey());
        this.activity.sendMessage(lsm);
    }

    @Override
    protected void registerMessageHandler() {
        // Listener 2 parses item-list replies. It drops those with no hashKey, no entries or a
        // sub-command other than 3. Even when this group's entry is missing, each accepted message
        // is still passed to memberData.
        this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msgObj) {
                ItemListMessage itemListMessage = ItemListMessage.fromBundle(msgObj.getData());
                int itemCount = itemListMessage.getCount();
                if(NorGroupInfoView.this.hashKey == null || itemCount <= 0  || itemListMessage.getSubCMD() != 3){
                    return;
                }

                for (int k = 0; k < itemCount; k++) {
                    int type = itemListMessage.getMeasuredWidth(k);
                    // The type comes from the entry's measured width. Type 1 entries carry group
                    // info and type 105 entries carry belong text.
                    if(type == 1) {

                        if (NorGroupInfoView.this.hashKey.equals(itemListMessage.getText(k))) {
                            NorGroupInfoView.this.contentContainer.setVisibility(View.VISIBLE);
                            updateGroupInfo(itemListMessage, k);
                            // The loop stops at the matching group entry, so entries after it in
                            // the same message are not examined.
                            break;
                        }
                    } else if(type == 105 && NorGroupInfoView.this.groupData != null && itemListMessage.getMeasuredHeight(k) == NorGroupInfoView.this.groupData.getOrder()){
                        NorGroupInfoView.this.belongText = itemListMessage.getName(k);
                        NorGroupInfoView.this.belongItem.setRightContentText(NorGroupInfoView.this.belongText);
                    }
                }

                if(NorGroupInfoView.this.memberData != null){
                    // memberData sees every accepted item-list message, whether or not this
                    // group's entry was found.
                    NorGroupInfoView.this.memberData.handleContactUpdatePacket(itemListMessage);
                }
            }
        });

        this.registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msgObj) {
                ContactSortPM contactSortPM = ContactSortPM.fromBundle(msgObj.getData());
                switch (contactSortPM.getSubCMD()) {
                    case 5:
                        if (NorGroupInfoView.this.memberData != null) {
                            // The member list is applied even while offline. The rows swap to the
                            // grid only when the network state is not 0; otherwise loading stays
                            // visible.
                            NorGroupInfoView.this.memberData.handleContactListPacket(contactSortPM);
                            if (NorGroupInfoView.this.norGroupInfoActivity != null && NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getNetworkState().getState() != 0) {
                                NorGroupInfoView.this.loadingRow.setVisibility(View.GONE);
                                NorGroupInfoView.this.memberRow.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 4:
                        // Option is the group id and mode the new notify type.
                        // updateStatusForGroup ignores ids other than groupData's index.
                        updateStatusForGroup(contactSortPM.getOption(), contactSortPM.getMode());
                        break;
                    case 20:
                        // Replies flagged hidden leave the material text unchanged.
                        if (!contactSortPM.getHidden()) {
                            setGroupMaterial(contactSortPM.getTitle());
                        }
                        break;
                    case 27:
                        if (!contactSortPM.getHidden()) {
                            String reason = contactSortPM.getTag();
                            // An empty reason falls back to the generic modify-fail string.
                            if (TextUtils.isEmpty(reason)) {
                                reason = NorGroupInfoView.this.norGroupInfoActivity.getStringRes(R.string.modify_fail);
                            }
                            NorGroupInfoView.this.norGroupInfoActivity.showToast(reason);
                        }
                        break;
                    case 29:
                        int memberCount = contactSortPM.getDepth();
                        // Counts of 0 or below are ignored, so the label keeps its previous text.
                        // Example: a depth of 12 stores 12 in groupData when present and shows the
                        // n_people text with 12.
                        if (memberCount > 0) {
                            if (groupData != null) {
                                groupData.setMemberCount(memberCount);
                            }
                            setMemberCount(memberCount);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        this.registerListener(1, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msgObj) {
                RecentlyPM recentlyPM = RecentlyPM.fromBundle(msgObj.getData());
                switch (recentlyPM.getSubCMD()) {
                    case 0:
                    case 1:
                        // Scans the entries for hashKey and takes the first match. A topping index
                        // above 0 gives 1, otherwise 0.
                        int size = recentlyPM.getSize();
                        for (int i = 0; i < size; ++i) {
                            String tmpKey = recentlyPM.getHashKey(i);
                            if (!TextUtils.isEmpty(NorGroupInfoView.this.hashKey) && NorGroupInfoView.this.hashKey.equals(tmpKey)) {
                                NorGroupInfoView.this.topState = recentlyPM.getToppingIndex(i) > 0 ? 1 : 0;
                                break;
                            }
                        }
                        Logger2.verbose("NorGroupInfoView, RecentlyPM.SUB_INSERT or SUB_DELETE, m_isTop:" + NorGroupInfoView.this.topState);
                        // The checkbox is refreshed even when no entry matched, so it shows the
                        // state as it stands. A state still at -1 shows unchecked.
                        if (NorGroupInfoView.this.topSessionItem != null) {
                            NorGroupInfoView.this.topSessionItem.setIsChecked(NorGroupInfoView.this.topState > 0 ? true : false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        this.registerListener(23, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msgObj) {
                GroupApplyPM groupApplyPM = GroupApplyPM.fromBundle(msgObj.getData());
                switch (groupApplyPM.getSubCMD()) {
                    case 2:
                        // Chooses the screen to open by whether the activity tracker holds a
                        // NorGroupInfoActivity entry. In both cases this screen is then closed by
                        // onBackPressed.
                        if(NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getActivityTracker().containsName(NorGroupInfoActivity.class.getName())){
                            ActivitySwitcher.openNormalGroup(NorGroupInfoView.this.norGroupInfoActivity);
                        }else{
                            ActivitySwitcher.openMainPage(NorGroupInfoView.this.norGroupInfoActivity, 0);
                        }
                        NorGroupInfoView.this.norGroupInfoActivity.onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });

        this.registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msgObj) {
                EnterpriseInfoRequest enterpriseInfoRequest = EnterpriseInfoRequest.fromBundle(msgObj.getData());
                switch (enterpriseInfoRequest.getSubCMD()) {
                    case 12:
                        // Only the enterprise matching groupData's order is applied. Its status
                        // byte becomes the kind that checkGroupAvailable tests for 1.
                        if(groupData != null && enterpriseInfoRequest.getIntSlot1() == groupData.getOrder()) {
                            Logger2.verbose("dev NorGroupInfoView change eid=" + enterpriseInfoRequest.getIntSlot1() + " status=" + (int) enterpriseInfoRequest.getByteSlot23());
                            groupData.setKind(enterpriseInfoRequest.getByteSlot23());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        this.registerListener(25, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msgObj) {
                LoginSettingsMessage loginSettingsMessage = LoginSettingsMessage.fromBundle(msgObj.getData());
                switch (loginSettingsMessage.getSubCMD()) {
                    case 12:
                        // Replies that arrive while another activity is current are dropped before
                        // any screen opens or toast shows.
                        if(!NorGroupInfoView.this.activity.isCurrentActivity()){
                            Logger2.info("debugTest", "NorGroupInfoView,SUB_CHECK_REPORT_STATE, not current activity");
                            return;
                        }

                        if (NorGroupInfoView.this.groupData != null) {
                            int errorCode = loginSettingsMessage.getInt("/21");
                            String errorString = loginSettingsMessage.getString("/22");
                            // Error code 0 opens the report screen with groupData's type, index
                            // and name. Any other code shows the returned text, or nothing when it
                            // is empty.
                            if(errorCode == 0){
                                ReportData reportData = new ReportData(NorGroupInfoView.this.groupData.getType(), NorGroupInfoView.this.groupData.getIndex());
                                reportData.setName(NorGroupInfoView.this.groupData.getName());
                                ActivitySwitcher.openReportViolation(NorGroupInfoView.this.activity, reportData);
                            } else if(!TextUtils.isEmpty(errorString)){
                                NorGroupInfoView.this.activity.showToast(errorString);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onViewStop() {
        super.onViewStop();

        if (this.norGroupInfoActivity == null) {
            Logger2.error("NormalGroupInfoView, initData, Activity is null.");
            return;
        }
        // Clears the texts that replies fill in, so a later show does not display stale values
        // before new data arrives.
        this.groupNameView.setText("");
        this.materialView.setText("");
        this.memberCountView.setText("");
        this.groupIdView.setText("");

        MessageTimeViewData mtk = this.norGroupInfoActivity.getMainApp().getSyncMgr().findItem(this.hashKey);
        // No recent-list entry counts as not pinned, so topState leaves -1 and clicks are
        // accepted.
        boolean isTop = mtk != null && mtk.hasPinned();
        this.topState = isTop? 1 : 0;
        this.topSessionItem.setIsChecked(isTop);
    }

    /**
     * Clearing groupData makes the next matching reply rebuild it from the new key. belongText and
     * memberData are left as they are.
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
        this.groupData = null;
    }

    private void createPage(int groupId){
        // -1 means no id to show, and the row keeps its current visibility.
        if(groupId != -1){
            this.groupIdRow.setVisibility(View.VISIBLE);
            this.groupIdView.setText(String.valueOf(groupId));
        }
    }


    private void setGroupName(String groupName) {
        this.groupNameView.setText(groupName);
    }

    private void setGroupMaterial(String material) {
        // Empty or null material shows the placeholder string. groupData keeps the raw value set
        // by the caller.
        if (TextUtils.isEmpty(material)) {
            this.materialView.setText(this.norGroupInfoActivity.getStringRes(R.string.no_group_material_for_moment));
        } else {
            this.materialView.setText(material);
        }
    }

    private void setMemberCount(int count) {
        // -1 gives an empty label. Any other value is formatted into the n_people string, e.g. 8
        // gives that string with 8.
        this.memberCountView.setText(count == -1 ? "" : String.format(this.norGroupInfoActivity.getStringRes(R.string.n_people), count));
    }

    /**
     * Writes into groupData without a null check. Both callers reach it only with groupData set.
     */
    private void updateMsgSetting(int notifyType) {
        this.groupData.setNotifyType(notifyType);
        this.msgSettingItem.setRightContentText(NotifyTypeHelper.getNotifyTypeText(notifyType));
    }

    /**
     * Asks for an item-list entry keyed by type 105 and the enterprise id. The reply comes back on
     * listener 2 as a type-105 entry whose measured height must equal groupData's order.
     */
    private void requestBelongInfo(int eid){
        ItemListMessage ilm = ItemListMessage.createWithText(5, BaseChatObject.makeHashKey(105, eid));
        this.norGroupInfoActivity.sendMessage(ilm);
    }

    /**
     * Copies one item-list entry into groupData and the rows: name, level, remark, belong text,
     * material, notify type, role, menu visibility and QR state. The level taken from the duration
     * field also drives row visibility and memberData's role.
     */
    private void updateGroupInfo(ItemListMessage itemListMessage, int index) {

        if (this.groupData == null) {
            // Built only once per key, with the id parsed from the entry's text. Later replies
            // update the same object.
            this.groupData = new ListItemData(BaseChatObject.parseHashId(itemListMessage.getText(index)));
        }

        int groupType = itemListMessage.getDuration(index);
        this.groupData.setLevel(groupType);
        this.groupData.setName(itemListMessage.getTitle(index));
        setGroupName(itemListMessage.getTitle(index));
        // Only type 1 groups get the id row, through createPage with the index.
        if (this.groupData.getType() == 1) {
            createPage(this.groupData.getIndex());
        }

        this.groupData.setAllowMemberRemark(itemListMessage.getAllowMemberRemark(index));
        // the group writes my name in it as the signature (GroupInfo3.writeFieldsToPacket)
        this.groupData.setRemark(itemListMessage.getSignature(index));
        this.remarkItem.setRightContentText(this.groupData.getRemark());

        // The enterprise id is read from the retry-count field and stored as order. Frozen checks,
        // belong lookups and onKeyEvent use it.
        int enterpriseId = itemListMessage.getRetryCount(index);
        this.groupData.setOrder(enterpriseId);
        UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
        // Computed only when enterprise data exists and no text is cached. Id 2 uses the personal
        // string; any other id uses getDayText. Example: id 2 fills the row without a request,
        // while an id whose lookup is empty triggers requestBelongInfo.
        if(userViewData != null && TextUtils.isEmpty(this.belongText)){
            if(enterpriseId == 2){
                this.belongText = this.activity.getStringRes(R.string.personal);
            }else{
                this.belongText = userViewData.getDayText(enterpriseId);
            }
        }
        if(!TextUtils.isEmpty(this.belongText)) {
            this.belongItem.setRightContentText(this.belongText);
        }else{
            requestBelongInfo(enterpriseId);
        }

        this.groupData.setGroupFlag(itemListMessage.getMarker(index));

        this.groupData.setMaterial(itemListMessage.getTag(index));
        setGroupMaterial(itemListMessage.getTag(index));
        this.groupData.setNotifyType(itemListMessage.getNotifyType(index));
        updateMsgSetting(itemListMessage.getNotifyType(index));

        // Manager and statistic rows appear for levels 3 and 4. Head menu item 0 is hidden only
        // for level 4.
        this.managerItem.setVisibility(groupType == 3 || groupType == 4);
        this.statisticItem.setVisibility(groupType == 3 || groupType == 4);
        this.memberData.setRole(groupType);
        boolean isOwner = groupType == 4;
        this.norGroupInfoActivity.getHeadMenu().setItemVisible(0, !isOwner);

        int groupQRcodeScan = itemListMessage.getQrCodeScanType(index);
        this.memberData.setQrCodeScanType(groupQRcodeScan);
        // Any scan type other than 3 hides the QR row. Type 3 shows it and may schedule the
        // one-time hint bubble.
        if (groupQRcodeScan != 3) {
            this.qrCodeItem.setVisibility(View.GONE);
        } else {
            this.qrCodeItem.setVisibility(View.VISIBLE);
            if (this.norGroupInfoActivity.getMainApp().getAccountMgr().isNeedShowGuide(this.norGroupInfoActivity, "3/")) {
                // The bubble is posted 50 ms later, after the row is visible. The guide is marked
                // shown before the bubble appears, so later replies do not post it again.
                this.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NorGroupInfoView.this.norGroupInfoActivity != null) {
                            NorGroupInfoView.this.norGroupInfoActivity.getMainApp().getAccountMgr().setGuideShown(NorGroupInfoView.this.norGroupInfoActivity, "3/");

                            BubblePopup.createFromResource(NorGroupInfoView.this.norGroupInfoActivity, R.string.scan_code_add_group, NorGroupInfoView.this.qrCodeItem, new BubblePopup.PositionCallback(){

                                @Override
                                public void fillArrowPoint(Rect rect, Point result) {
                                    // The arrow points 15 dp left of the row's horizontal centre,
                                    // at its top edge. Example: left 100 and right 300 give centre
                                    // 200; if dipToPx(15) gives 30, x is 170.
                                    result.x = (rect.left + rect.right)/2 - ScreenInfo.dipToPx(15.0F, NorGroupInfoView.this.norGroupInfoActivity);
                                    result.y = rect.top;
                                }
                            }).setArrowMarginLeft(ScreenInfo.dipToPx(15.0F, NorGroupInfoView.this.norGroupInfoActivity)).setArrowDirection(1).show();
                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * Offline, it shows loading and sends nothing. Online, it requests sub-command 5 for this
     * group, answered on listener 11.
     */
    private void refreshMembers() {
        if (this.norGroupInfoActivity.getMainApp().getNetworkState().getState() == 0) {
            this.loadingRow.setVisibility(View.VISIBLE);
            this.memberRow.setVisibility(View.GONE);
        } else {
            ContactSortPM dataToSend = ContactSortPM.createType1(5);
            dataToSend.setOption(BaseChatObject.parseHashId(this.hashKey));
            this.norGroupInfoActivity.sendMessage(dataToSend);
        }
    }

    private void requestGroupDetail() {
        // Sub-command 28 is sent with the hidden flag set for the group parsed from hashKey.
        ContactSortPM dataToSend = ContactSortPM.createType1(28);
        dataToSend.setOption(BaseChatObject.parseHashId(this.hashKey));
        dataToSend.setHidden(true);
        this.norGroupInfoActivity.sendMessage(dataToSend);
    }

    private void requestExitGroup() {
        // Sent only after the exit dialog is confirmed. Sub-command 26 carries the group id from
        // hashKey.
        ContactSortPM dataToSend = ContactSortPM.createType1(26);
        dataToSend.setOption(BaseChatObject.parseHashId(this.hashKey));
        this.norGroupInfoActivity.sendMessage(dataToSend);
    }

    private void updateStatusForGroup(int id, int type) {
        // Applies only when groupData exists and its index equals the id, so updates for other
        // groups are ignored.
        if (this.groupData != null && this.groupData.getIndex() == id) {
            this.groupData.setNotifyType(type);
            updateMsgSetting(type);
        }
    }

    /**
     * References are released on destroy. Delayed work such as the hint bubble checks norGroupInfoActivity
     * before using it. memberData and the adapter are kept.
     */
    @Override
    public void onDestroy(){
        // The base teardown runs first, while every field below is still set.
        super.onDestroy();
        this.norGroupInfoActivity = null;
        this.groupData = null;
        this.hashKey = null;
        this.rootView = null;
        this.headImage = null;
        this.groupNameView = null;
        this.groupIdView = null;
        this.groupIdRow = null;
        this.contentContainer = null;
        this.topSessionItem = null;
        this.materialRow = null;
        this.materialView = null;
        this.memberInfoRow = null;
        this.memberCountView = null;
        this.loadingRow = null;
        this.memberRow= null;
        this.memberGrid = null;
        this.msgSettingItem = null;
        this.joinGroupLayout = null;
        this.joinGroupButton = null;
        this.chatImageRow = null;
        this.webFileRow = null;
        this.searchMsgRow = null;
        this.managerItem = null;
        this.shareCardItem = null;
        this.deleteMsgItem = null;

    }

}
