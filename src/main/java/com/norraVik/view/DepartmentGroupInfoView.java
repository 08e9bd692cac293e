/*
 * Drives the settings screen for one department group chat: it binds the layout, wires click
 * handlers that open related screens or send request packets through the activity, and updates
 * itself from packets delivered to its registered listeners. onShow sends an item-list request for
 * hashKey when the key is not empty, then a member-list request (or shows the loading row when
 * offline) and a details request. The type 2 listener matches a reply by hashKey and fills
 * departmentData and the header, sub-command 6 replies fill the member grid, and type 1 replies
 * set the pin state. topSessionState is shared by the pin click handler, those replies and
 * onViewStop. onDestroy drops the activity and view references.
 */
package com.norraVik.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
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
import com.norraVik.activity.DepartmentGroupInfoActivity;
import com.norraVik.adapter.GroupMemberAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.ContactListManager2;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.NotifyTypeHelper;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.AdjustHeightGridView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 部门群聊信息设置的视图
 */
public class DepartmentGroupInfoView extends BaseView {
    /**
     * Set once by attachActivity, and its null value is what lets that first attach through; it is
     * nulled again in onDestroy, and several handlers return early when it is null.
     */
    private DepartmentGroupInfoActivity departmentGroupInfoActivity = null;
    /**
     * Built from the first matching item-list packet in applyDepartmentItem and updated in place
     * by later ones. Null means no details have arrived yet, so the handlers that read it skip
     * their work.
     */
    private GroupItem departmentData = null;
    /**
     * Chat key used by every screen switch and request here; setHashKey sets it, and onDestroy
     * clears it.
     */
    private String hashKey = null;
    private View container = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView idText = null;
    private RelativeLayout chatImageLayout = null;
    private RelativeLayout webFileLayout = null;
    private RelativeLayout searchChatMsgLayout = null;
    private RelativeLayout coGroupMemberLayout = null;
    private TextView coGroupMemberNumText = null;
    private RelativeLayout loadingLayout = null;
    private RelativeLayout departmentMemberLayout = null;
    private AdjustHeightGridView memberGridView = null;
    private ContactListManager2 memberDataManager = null;

    private GroupMemberAdapter memberAdapter = null;
    private RelativeLayout coGroupMaterialLayout = null;
    private TextView coGroupMaterialText = null;
    private CommonViewRL departmentManagerItem = null;
    private CommonViewRL topSessionItem = null;
    /**
     * -1 means unknown or waiting for a reply, 0 not pinned, 1 pinned. Only a type 1 packet or
     * onViewStop moves it out of -1.
     */
    private int topSessionState = -1;
    private CommonViewRL coGroupMsgSettingItem = null;
    private CommonViewRL deleteAllMsgItem = null;

    private LinearLayout joinGroupLayout = null;
    private Button joinGroupButton = null;

    public DepartmentGroupInfoView() {
        super();

        setLayoutResId(R.layout.department_group_info);
        // The list manager feeds the adapter, and both exist before any view so onCreateView can
        // bind the grid at once. Their activity is set later, in attachActivity.
        memberDataManager = new ContactListManager2(2);
        memberAdapter = new GroupMemberAdapter(memberDataManager);
    }

    /**
     * Builds the view and attaches the activity in one step, so the adapter and list manager have
     * their activity before onCreateView runs.
     */
    public static DepartmentGroupInfoView create(DepartmentGroupInfoActivity activity) {
        DepartmentGroupInfoView coGroupInfoView = new DepartmentGroupInfoView();
        coGroupInfoView.attachActivity(activity);
        return coGroupInfoView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Only the first attach takes effect. A later call with another activity is ignored, so
        // the adapter and list manager keep the first one.
        if (departmentGroupInfoActivity == null) {
            this.departmentGroupInfoActivity = (DepartmentGroupInfoActivity) activity;
            super.attachActivity(activity);

            memberAdapter.setActivity(activity);
            memberDataManager.setActivity(departmentGroupInfoActivity);
            memberDataManager.setAdapter(memberAdapter);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // Claims the key event only after details have loaded and only when keyCode equals the
        // department's subIndex; otherwise it returns false.
        return departmentData != null && departmentData.getSubIndex() == keyCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.container = rootView.findViewById(R.id.rl_container);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        // Shows the default group head as a rounded image; no other code here sets this image.
        departmentGroupInfoActivity.getMainApp().getImageEngine().setRoundedDrawable(departmentGroupInfoActivity, departmentGroupInfoActivity.getResources().getDrawable(R.drawable.head_cogroup), headImage);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        idText = (TextView) rootView.findViewById(R.id.tv_id);
        chatImageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_image);
        webFileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_webFile_list); // 显示聊天中文件列表
        searchChatMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_msg);
        coGroupMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_coGroup_member);
        coGroupMemberNumText = (TextView) rootView.findViewById(R.id.tv_coGroup_member_num);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pb_loading);
        departmentMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_department_group_member);
        memberGridView = (AdjustHeightGridView) rootView.findViewById(R.id.gv_department_group_member);
        memberGridView.setAdapter(memberAdapter);
        memberGridView.setSelector(new ColorDrawable(0)); // 对该GridView去点击效果
        memberGridView.setFocusable(false);

        coGroupMaterialLayout = (RelativeLayout) rootView.findViewById(R.id.rl_coGroup_material);
        coGroupMaterialText = (TextView) rootView.findViewById(R.id.tv_coGroup_material);
        departmentManagerItem = (CommonViewRL) rootView.findViewById(R.id.cvDepartmentManager);
        topSessionItem = (CommonViewRL) rootView.findViewById(R.id.cvTopSession);
        coGroupMsgSettingItem = (CommonViewRL) rootView.findViewById(R.id.cvCoGroupMsgSetting);
        deleteAllMsgItem = (CommonViewRL) rootView.findViewById(R.id.cvDeleteAllMsg);

        joinGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_join_group);
        joinGroupButton = (Button) rootView.findViewById(R.id.btn_join_group);

        // The join area starts hidden whatever the layout says.
        joinGroupLayout.setVisibility(View.GONE);

        // topSessionState stays -1 here, so a tap on the top item only shows "please wait" until
        // onViewStop or a recently packet sets it to 0 or 1.
        initTopSessionState();
        setClickListeners();

        this.container.setVisibility(View.INVISIBLE); // 收到部门群信息后才显示
        // The loading row stays until a sub-command 6 reply arrives while online; the member grid
        // stays hidden until then.
        loadingLayout.setVisibility(View.VISIBLE);
        departmentMemberLayout.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * 初始化置顶标志的状态
     */
    private void initTopSessionState() {
        topSessionItem.setIsChecked(false);
    }

    /**
     * 设置点击处理
     */
    private void setClickListeners() {
        // 查看聊天图片
        chatImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openChatImageWithStats(departmentGroupInfoActivity, hashKey);
            }
        });

        // 查看群内发送的聊天文件列表
        webFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hashKey and the value 2 are passed through unchanged to the file list
                // screen.
                ActivitySwitcher.openWebFileList(departmentGroupInfoActivity, hashKey, 2);
            }
        });

        // 查找聊天记录
        searchChatMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("SearchChatMsg", "DepartmentGroupInfoView, hashKey= " + hashKey);
                ActivitySwitcher.openSearchChatMsg(departmentGroupInfoActivity, hashKey);
            }
        });

        coGroupMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without enterprise data the tap does nothing, and no statistics event is
                // recorded.
                if(departmentGroupInfoActivity.getMainApp().getEnterpriseData() == null){
                    return;
                }
                StatisticsHelper.recordEvent(10154, 0);
                ActivitySwitcher.openGroupMember(departmentGroupInfoActivity, hashKey, false);
            }
        });



        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is ignored; any member cell opens the full member list
                // rather than that one member.
                if (memberDataManager != null) {
                    ActivitySwitcher.openGroupMember(departmentGroupInfoActivity, hashKey, false);
                }
            }

        });




        // 点击空白区域查看完整的成员列表
        memberGridView.setOnTouchBlankPositionListener(new AdjustHeightGridView.OnTouchBlankPositionListener() {
            // 本次手势中出现过类型 2 后不打开成员列表
            boolean reachedTwo = false;

            @Override
            public boolean onBlankTouch(int type) {
                // Trace: a type 1 event alone opens the list. A type 2 followed by a type 1 opens
                // nothing, and that type 1 resets the flag, so the next lone type 1 opens the list
                // again.
                if (type == 2) {
                    reachedTwo = true;
                }
                // Type 1 opens the member list only while no type 2 has been seen; the flag is
                // reset at each type 1 so the next gesture starts clean.
                if (!reachedTwo && type == 1) {
                    ActivitySwitcher.openGroupMember(departmentGroupInfoActivity, hashKey, false);
                }
                if (type == 1) {
                    reachedTwo = false;
                }

                // Returns false so the touch is never consumed here.
                return false;
            }
        });

        // 设置置顶状态
        topSessionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSessionState < 0) {
                    departmentGroupInfoActivity.showToastRes(R.string.please_wait);
                } else {
                    // 只有在hashKey存在的情况下才为有效数据，才能进行点击处理
                    if (!TextUtils.isEmpty(hashKey)) { // 增加对群ID值是否有效的验证
                        RecentlyPM pm;
                        // State 0 sends the pin request (sub-command 9), but only when
                        // hasFewUnread allows it; otherwise the max-pinned toast is shown. State 1
                        // sends the unpin request (sub-command 10).
                        if (topSessionState == 0) {
                            // 不置顶到置顶的过程中需要判断最大置顶数量
                            if (!departmentGroupInfoActivity.getMainApp().getSyncMgr().hasFewUnread()) {
                                departmentGroupInfoActivity.showToastRes(R.string.max_setup_top_objects);
                                return;
                            }

                            pm = RecentlyPM.createForSubCmd(9);
                        } else {
                            pm = RecentlyPM.createForSubCmd(10);
                        }
                        // The request carries this chat's key as its only entry, at index 0.
                        pm.setHashKey(0, hashKey);
                        departmentGroupInfoActivity.sendMessage(pm);

                        // Until a type 1 reply sets the state again, further taps only show the
                        // wait toast, which stops a second request from going out before the first
                        // is answered.
                        topSessionState = -1; // 重置状态
                    } else {
                        departmentGroupInfoActivity.showToastRes(R.string.user_data_is_error);
                    }
                }
            }
        });

        // 群聊消息设置
        coGroupMsgSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current reminder type comes from departmentData, so the tap is ignored until
                // details have arrived.
                if (departmentData != null) {
                    ActivitySwitcher.openMsgReceiveSetting(departmentGroupInfoActivity, hashKey, departmentData.getMsgType());
                }
            }
        });
        // 点击加入部门群按钮，发送申请加入消息
        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hashKey != null) {
                    // A network state of 0 is handled as offline throughout this file: a toast is
                    // shown and nothing is sent.
                    if (departmentGroupInfoActivity.getMainApp().getNetworkState().getState() == 0) {
                        departmentGroupInfoActivity.showToast(departmentGroupInfoActivity.getResources().getString(R.string.net_error_please_check));
                        return;
                    }

                    // Sends sub-command 11 with the numeric id parsed from hashKey.
                    ContactSortPM csPmEnter = ContactSortPM.createDefault(11);
                    csPmEnter.setOption(BaseChatObject.parseHashId(hashKey));
                    departmentGroupInfoActivity.sendMessage(csPmEnter);
                }
            }
        });

        // 部门群公告
        coGroupMaterialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (departmentData != null) {
                    // isOwner becomes true only for parentId 3 or 4. That same pair makes the
                    // manager row visible in applyDepartmentItem.
                    boolean isOwner = false;
                    // Roles 3 and 4 (the user's rank in the department, Department.depth) both open the material editor with owner rights, as they show the manager row.
                    if (departmentData.getParentId() == 3 || departmentData.getParentId() == 4) {
                        isOwner = true;
                    }

                    // 埋点
                    StatisticsHelper.recordEvent(10188, 0);
                    // Passes the group key, the current material, the owner flag, the value 1 and
                    // the subIndex to the material editor.
                    ActivitySwitcher.openModifyCoGroupMaterial(departmentGroupInfoActivity, departmentData.getKey(), departmentData.getMaterial(), isOwner, 1, departmentData.getSubIndex());
                }
            }
        });

        // 部门管理者
        departmentManagerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点
                StatisticsHelper.recordEvent(10186, 0);
                // Reads the index, speak setting and flags from departmentData.
                // applyDepartmentItem fills departmentData before it sets this row's visibility.
                ActivitySwitcher.openDepartmentGroupManager(departmentGroupInfoActivity, departmentData.getIndex(), departmentData.isSpeakSetting(), departmentData.getFlags());
            }
        });

        // 删除聊天信息
        deleteAllMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the confirm dialog never opens, so the delete request cannot be
                // sent without a connection.
                if (departmentGroupInfoActivity.getMainApp().getNetworkState().getState() == 0) {
                    departmentGroupInfoActivity.showToastRes(R.string.net_error_please_check);
                } else {
                    // 统计
                    StatisticsHelper.recordEvent(10155, 0);
                    showDeleteAllDialog();
                }
            }
        });
    }

    /**
     * 显示删除所有消息的窗口
     */
    private void showDeleteAllDialog() {
        // The message is the delete-confirm format string with this_department's text filled in.
        // Both buttons return true.
        new CommonDialog.CommonDialogBuilder(departmentGroupInfoActivity)
                .setGravity(2)
                .setMessage(String.format(departmentGroupInfoActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg), departmentGroupInfoActivity.getStringRes(R.string.this_department)))
                .setTitleRes(R.string.delete_hint)
                .setConfirmButton(R.string.delete_all, new CommonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        // Confirming sends sub-command 73 keyed by hashKey. Cancel sends nothing.
                        ProcessMsgPacket processMsgPacket = ProcessMsgPacket.ofSubCmd(73);
                        processMsgPacket.setMsgHashkey(hashKey);

                        departmentGroupInfoActivity.sendMessage(processMsgPacket);
                        return true;
                    }

                })
                .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }

                })
                .show();
    }

    @Override
    public void onShow() {
        super.onShow();

        // The item-list request goes out only for a non-empty key; its reply is handled by the
        // type 2 listener, which fills the page.
        if (!TextUtils.isEmpty(hashKey)) {
            ItemListMessage itemListMsg = ItemListMessage.createWithText(0, hashKey);
            departmentGroupInfoActivity.sendMessage(itemListMsg);
        }

        // The member-list request is sent before the details request.
        refreshLoadingState();
        requestGroupInfo();
    }

    /**
     * Offline, it only shows the loading row. Online, it requests the member list (sub-command 6),
     * and the reply to that request hides the loading row.
     */
    private void refreshLoadingState() {
        if (departmentGroupInfoActivity.getMainApp().getNetworkState().getState() == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            departmentMemberLayout.setVisibility(View.GONE);
        } else {
            ContactSortPM csPm = ContactSortPM.createType3(6);
            csPm.setOption(BaseChatObject.parseHashId(hashKey));
            departmentGroupInfoActivity.sendMessage(csPm);
        }
    }

    private void requestGroupInfo() {
        // 请求部门群详细信息
        ContactSortPM csPm = ContactSortPM.createType3(28);
        csPm.setOption(BaseChatObject.parseHashId(hashKey));
        csPm.setChecked(true);
        departmentGroupInfoActivity.sendMessage(csPm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back and releases the activity. Every menu item is reported as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                departmentGroupInfoActivity.backAndRelease();
                break;
        }
        return true;
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemMsg = ItemListMessage.fromBundle(msg.getData());
                int count = itemMsg.getCount();
                // Nothing happens without a key or with an empty packet, and such a packet is not
                // passed to the member manager either.
                if (hashKey == null || count <= 0) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    if (hashKey.equals(itemMsg.getText(i))) {
                        // Only sub-command 3 entries with this key fill the page, and the loop
                        // stops at the first one. The container becomes visible on that first
                        // match.
                        if (itemMsg.getSubCMD() == 3) {
                            container.setVisibility(View.VISIBLE); // 此处开始才显示页面
                            applyDepartmentItem(itemMsg, i);
                            break;
                        }
                    }
                }

                // Every packet that passes the guard reaches the member manager, whether or not it
                // matched this key.
                if (memberDataManager != null)
                    memberDataManager.handleContactUpdatePacket(itemMsg);
            }

        });

        registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM csPm = ContactSortPM.fromBundle(msg.getData());
                switch (csPm.getSubCMD()) {

                    case 29: {
                        // For sub-command 29, depth holds the member count. Counts of 0 or less
                        // are ignored, so an earlier count stays on screen.
                        int departmentCount = csPm.getDepth();
                        if (departmentCount > 0) {
                            if (departmentData != null) {
                                departmentData.setMemberCount(departmentCount);
                            }

                            setMemberNumText(departmentCount);
                        }

                        break;
                    }

                    case 6: {
                        if (memberDataManager != null) {
                            // The member grid is updated first; the loading row is swapped for the
                            // grid only when online, so offline the loading row remains.
                            memberDataManager.handleContactListPacket(csPm);

                            if (departmentGroupInfoActivity == null) {
                                break;
                            }
                            if (departmentGroupInfoActivity.getMainApp().getNetworkState().getState() != 0) {
                                loadingLayout.setVisibility(View.GONE);
                                departmentMemberLayout.setVisibility(View.VISIBLE);
                            }

                        }
                        break;
                    }

                    case 4: {
                        // Passes the option as the department id, enabled as the selected state
                        // and mode as the reminder type. Control then falls into default, which
                        // only breaks.
                        updateDepartmentSetting(csPm.getOption(), csPm.getEnabled(), csPm.getMode());
                    }

                    default:
                        break;
                }
            }
        });
        registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                if (departmentGroupInfoActivity == null) {
                    return;
                }

                UserInfoMessage userInfoMessage = UserInfoMessage.fromBundle(msg.getData());
                switch (userInfoMessage.getSubCMD()) {

                    case 25: {
                        // Reads the enterprise data through the base class's activity field.
                        UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                        if(userViewData == null) {
                            Logger2.debug("debugTest", "CoGroupInfoView, SUB_UPDATE_COMPANY_LIMIT, userViewData is null");
                            break;
                        }
                        int enterpriseNum = userInfoMessage.getEnterpriseSize();
                        // Stores the contact and group limits for each enterprise id in the
                        // packet, then recomputes whether the member row may show.
                        for(int i = 0; i < enterpriseNum; i++) {
                            int eid = userInfoMessage.getEnterpriseId(i);
                            userViewData.setContactsLimit(eid, userInfoMessage.getContactLimit(i));
                            userViewData.setCoGroupLimit(eid, userInfoMessage.getCoGroupLimit(i));
                        }

                        Logger2.debug("debugTest", "CoGroupInfoView, contactLimit received, " + enterpriseNum);
                        // 收到限额更新后刷新成员入口的可见状态
                        refreshMemberVisibility();

                        break;
                    }

                    default:
                        break;
                }
            }
        });

        registerListener(1, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                // Packets are ignored before the key is known or after onDestroy has cleared the
                // item.
                if (hashKey == null || topSessionItem == null) {
                    return;
                }

                RecentlyPM recentlyPM = RecentlyPM.fromBundle(msg.getData());
                switch (recentlyPM.getSubCMD()) {
                    case 0:
                    case 1: { // 置顶信息的返回及变更通知
                        // Only the first entry with this chat's key sets the state: a positive
                        // topping index gives 1, otherwise 0. If the key is absent, the state is
                        // unchanged; for example, with -1 the box is unchecked and taps still
                        // wait.
                        int size = recentlyPM.getSize();
                        for (int i = 0; i < size; i++) {
                            String key = recentlyPM.getHashKey(i);
                            if (!TextUtils.isEmpty(hashKey)) { // 增加对hashKey是否有效的验证
                                if (hashKey.equals(key)) { // 只读取当前页面聊天信息的置项标志
                                    int order = recentlyPM.getToppingIndex(i);
                                    topSessionState = (order > 0) ? 1 : 0;
                                    break;
                                }
                            }
                        }
                        topSessionItem.setIsChecked(topSessionState > 0 ? true : false);
                        break;
                    }
                }
            }

        });
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void onViewStop() {
        // Clears the header texts and rechecks member visibility. It then takes the pin state from
        // the sync manager: a missing or unpinned item gives 0, a pinned one gives 1, so the pin
        // row becomes usable.
        super.onViewStop();
        if (departmentGroupInfoActivity == null) {
            Logger2.error("DepartmentGroupInfoView, initData, Activity is null.");
            return;
        }

        refreshMemberVisibility();
        nameText.setText("");
        coGroupMaterialText.setText("");
        coGroupMemberNumText.setText("");
        idText.setText("");

        final MessageTimeViewData nd = departmentGroupInfoActivity.getMainApp().getSyncMgr().findItem(hashKey);
        topSessionState = (nd != null && nd.hasPinned()) ? 1 : 0;
        topSessionItem.setIsChecked(topSessionState > 0 ? true : false);
    }

    /**
     * A different key drops departmentData so the next packet rebuilds it for the new chat. A null
     * key, or no data yet, leaves departmentData as it is.
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
        if (this.hashKey != null && departmentData != null) {
            if (!departmentData.getKey().equals(this.hashKey)) {
                departmentData = null;
            }
        }
    }

    /**
     * An id of -1 leaves the id text unchanged.
     */
    private void createPage(int departmentID) {
        if (departmentID != -1) {
            idText.setText(String.valueOf(departmentID));
        }
    }

    private void setName(String name) {
        nameText.setText(name);
    }

    /**
     * 设置介绍/公告的显示
     *
     * @param text 公告的内容
     */
    private void setMaterialText(String text) {
        if (TextUtils.isEmpty(text)) {
            coGroupMaterialText.setText(departmentGroupInfoActivity.getStringRes(R.string.no_department_material_for_moment));
        } else {
            coGroupMaterialText.setText(text);
        }
    }

    /**
     * -1 clears the count text; any other value is shown with the suffix 人, for example 12 gives
     * "12人".
     */
    private void setMemberNumText(int num) {
        if (num == -1) {
            coGroupMemberNumText.setText("");
        } else {
            coGroupMemberNumText.setText(num + "人");
        }
    }

    /**
     * 更新聊天信息的提醒方式
     */
    private void updateMsgSettingText(int MsgType) {
        // departmentData must be non-null here; applyDepartmentItem creates it first, and
        // updateDepartmentSetting returns early without it.
        departmentData.setMsgType(MsgType);

        int noticeType = MsgType;
        // 聊天信息提醒方式（群聊消息设置页面的）
        coGroupMsgSettingItem.setRightContentText(NotifyTypeHelper.getNotifyTypeText(noticeType));
    }

    /**
     * 将取到的部门群信息显示到视图上
     */
    private void applyDepartmentItem(ItemListMessage itemMsg, int index) {
        // Only the first packet constructs the item from getMeasureHeight; later packets update
        // that same object until setHashKey or onDestroy drops it.
        if (departmentData == null) {
            departmentData = new GroupItem(itemMsg.getMeasureHeight(index));
        }

        // The duration field is stored as the parent id, and that value decides owner rights and
        // whether the manager row shows.
        int parent = itemMsg.getDuration(index);
        departmentData.setParentId(parent);

        String name = itemMsg.getName(index);
        departmentData.setTitle(name);
        setName(name);

        // The id line is filled only for type 3 items, using the item's index.
        if (departmentData.getType() == 3) {
            createPage(departmentData.getIndex());// ID显示当前部门ID号
        }

        // 显示部门群公告
        String coGroupMaterial = itemMsg.getTag(index);
        departmentData.setMaterial(coGroupMaterial);
        setMaterialText(coGroupMaterial);

        // Recomputed on every packet, so the manager entry can appear or disappear as the role
        // changes between 3 or 4 and anything else.
        departmentManagerItem.setVisibility(parent == 3 || parent == 4 ? View.VISIBLE : View.GONE);

        // The packet's muted flag is stored as the item's checkable state.
        boolean isSelect = itemMsg.isMuted(index);
        departmentData.setCheckable(isSelect);

        int topFlag = itemMsg.getTopFlag(index);
        departmentData.setTopFlag(topFlag);

        // The priority field is the reminder type, and it also sets the reminder row's text.
        int msgType = itemMsg.getPriority(index);
        departmentData.setMsgType(msgType);
        updateMsgSettingText(msgType);

        int iconIndex =  itemMsg.getIconIndex(index);
        departmentData.setIconIndex(iconIndex);

        // Runs last so the member row's visibility uses the data just stored.
        refreshMemberVisibility();
    }

    /**
     * 更新设置中提醒状态的值
     *
     * @param departmentID 使用的部门ID
     * @param isSelect    是否为选中状态
     * @param noticeType  提醒类型
     */
    private void updateDepartmentSetting(int departmentID, boolean isSelect,
                                         int noticeType) {
        // Settings for another department, or settings that arrive before details, are ignored.
        if (departmentData == null || departmentData.getIndex() != departmentID) {
            return;
        }

        departmentData.setSelected(isSelect);
        departmentData.setMsgType(noticeType);
        updateMsgSettingText(noticeType); // 更新提醒方式
    }

    /**
     * 刷新参与成员的可见状态
     */
    private void refreshMemberVisibility() {
        if (departmentGroupInfoActivity == null) {
            Logger2.error("DepartmentGroupInfoView, refreshCoGroupMemberNum, Act is null.");
            return;
        }
        if(departmentData == null) {
            Logger2.debug("debugTest", "DepartmentGroupInfoView(refreshCoGroupMemberNum) :depart data is null");
            return;
        }
        MainApp mainApp = departmentGroupInfoActivity.getMainApp();
        UserViewData userViewData = mainApp.getEnterpriseData();
        // -2 stays when there is no enterprise data. The row shows for a limit of 0 or 1, or
        // whenever offline; for example, -2 online hides the row, and -2 offline shows it.
        int permission = -2; // 默认错误码
        if (userViewData != null) {
            permission = userViewData.getCoGroupLimit(departmentData.getSubIndex(), departmentGroupInfoActivity);
        }
        boolean canShow = ((permission == 0 || permission == 1) || mainApp.getNetworkState().getState() == 0);
        coGroupMemberLayout.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, listeners that test departmentGroupInfoActivity, hashKey or topSessionItem for null return
        // early, but other handlers and callbacks would dereference the nulled fields.
        departmentGroupInfoActivity = null;
        departmentData = null;
        hashKey = null;

        // The base class's root view is dropped too, so the layout is no longer reachable from
        // here.
        rootView = null;

        headImage = null;
        nameText = null;
        idText = null;

        container = null;

        departmentManagerItem = null;
        topSessionItem = null;

        coGroupMaterialLayout = null;
        coGroupMaterialText = null;
        coGroupMemberLayout = null;
        coGroupMemberNumText = null;

        loadingLayout = null;
        departmentMemberLayout = null;
        memberGridView = null;

        coGroupMsgSettingItem = null;

        joinGroupLayout = null;
        joinGroupButton = null;

        chatImageLayout = null;
        webFileLayout = null;

        searchChatMsgLayout = null;
        deleteAllMsgItem = null;
    }

}
