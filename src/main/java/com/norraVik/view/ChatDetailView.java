/*
 * Shows the settings screen for one chat, identified by hashKey, and keeps it in step with replies
 * from the app's message layer. User actions here build request packets (pin state, group
 * creation, priority flag, delete all messages, report) and send them through chatDetailActivity.
 * The displayed data is refreshed from matching replies that arrive in the listeners registered in
 * registerMessageHandler. onShow creates a fresh friendInfo and asks for friend state and chat
 * info, and the chat-info reply fills friendInfo and the header. onDestroy clears the activity and
 * the views, and most listeners check the activity before touching them.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.serialization.ReportData;
import com.norraVik.serialization.selectMember.CreateDisGroupItem;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class ChatDetailView extends BaseView {
    /**
     * Typed copy of the base activity, set in attachActivity; it is null after onDestroy, and
     * listeners use that as their stop signal.
     */
    private ChatDetailActivity chatDetailActivity = null;
    /**
     * Built from hashKey in onShow and filled by the chat-info reply; reportChatObject,
     * showDeleteAllDialog and the priority row do nothing useful while it is null.
     */
    private SettingItem friendInfo = null;
    private RelativeLayout progressLayout = null;
    private ScrollView containerView = null;
    private RelativeLayout headLayout = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private RelativeLayout createDiscussGroupLayout = null;
    private LinearLayout pictureAndFileLayout = null;
    private RelativeLayout chatImagesLayout = null;
    private RelativeLayout offlineListLayout = null;
    private RelativeLayout searchMsgLayout = null;
    private RelativeLayout toppingLayout = null;
    private ItemSelectedImageCheckBox toppingCheckBox = null;
    private RelativeLayout keyAttentionLayout = null;
    private ImageButton keyAttentionButton = null;
    private RelativeLayout deleteAllMsgLayout = null;


    /**
     * Key of the chat this screen shows. When it is empty, refreshToppingState, onShow and the
     * topping handlers skip their work.
     */
    private String hashKey = "";
    /**
     * Pin state: 1 means pinned, 0 not pinned, and -1 unknown or a pin/unpin request still waiting
     * for its reply. Checkbox clicks are refused while it is -1.
     */
    private int toppingState = -1;

    /**
     * Last values from a friend-state reply (FriendSpData subCMD 8); spHashKey is passed on when
     * an add-contact wait completes.
     */
    private String spHashKey = null;
    private String spName = null;

    /**
     * Same values, but kept only when the reply says the entry was found, otherwise null.
     */
    private String shownSpHashKey = null;
    private String shownSpName = null;
    /**
     * Loading dialog dismissed, if set, when an add-contact wait ends.
     */
    private LoadingDialog addContactListener = null;
    /**
     * True while an add-contact result for this chat is expected; either the friend-added reply or
     * the LoginCmd subCMD 9 reply clears it.
     */
    private boolean waitingAddContact;


    /**
     * Starts with no add-contact wait pending; setHashKey and attachActivity supply the rest
     * before the view is shown.
     */
    public ChatDetailView() {
        setLayoutResId(R.layout.chat_detail_view);
        waitingAddContact = false;
    }

    public static ChatDetailView create(ChatDetailActivity chatDetailActivity) {
        ChatDetailView chatDetailView = new ChatDetailView();
        // The activity has to be attached before onCreateView runs, because the view setup and
        // click handlers read chatDetailActivity.
        chatDetailView.attachActivity(chatDetailActivity);

        return chatDetailView;
    }//create()

    /**
     * Must be called before onShow, because onShow, the listeners and every click handler read
     * hashKey, and an empty key leaves the screen without data.
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    /**
     * Finds every view, shows the progress layout and hides the scroll container until the first
     * matching chat-info reply swaps them. It then applies the pin state and wires the click
     * handlers. The views must exist before refreshToppingState runs, since that method writes to
     * the checkbox and the rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
        progressLayout.setVisibility(View.VISIBLE);

        containerView = (ScrollView) rootView.findViewById(R.id.sv_container);
        containerView.setVisibility(View.INVISIBLE);

        headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);

        pictureAndFileLayout = (LinearLayout) rootView.findViewById(R.id.ll_picture_and_file);
        chatImagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_images);
        offlineListLayout = (RelativeLayout) rootView.findViewById(R.id.rl_offline_list);
        searchMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_msg);
        createDiscussGroupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_create_discuss_group);

        toppingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topping_talker);
        toppingCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
        keyAttentionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_key_attention);
        keyAttentionButton = (ImageButton) rootView.findViewById(R.id.ib_key_attention);
        deleteAllMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg);

        refreshToppingState();
        this.setClickListeners();

        return this.rootView;
    }//onCreateView()

    /**
     * Reads the pin state from the sync manager's cached item, so the checkbox is right before any
     * server reply. It also hides the discuss-group row for type 5 or system accounts and shows
     * the picture-and-file row. Called from onCreateView and again from onShow; with an empty
     * hashKey it returns before touching toppingState, which keeps its previous value.
     */
    private void refreshToppingState() {
        // 初始化置顶设置
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }

        MainApp app = chatDetailActivity.getMainApp();

        // 1 refesh UI
        MessageTimeViewData dat = app.getSyncMgr().findItem(hashKey);
        // Example: a cached item that is pinned gives 1 and a checked box, and no cached item
        // gives 0. Either way toppingState leaves -1, so clicks are accepted.
        this.toppingState = (dat != null && dat.hasPinned()) ? 1 : 0;
        toppingCheckBox.setChecked(this.toppingState == 1);

        // 2 refesh other part
        SettingItem friendInfo = app.getLoginMgr().getItem(BaseChatObject.parseHashId(hashKey));
        if (friendInfo != null) {
            UserViewData selfData = app.getEnterpriseData();
            // activity is the base-class reference set by attachActivity.
            if (selfData != null) selfData.checkLimits(activity);
            int type = friendInfo.getType();
            if (type == 5 || friendInfo.isSystemAccount()) { // discuss group or special
                createDiscussGroupLayout.setVisibility(View.GONE);
                pictureAndFileLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Click handlers only send requests or open other screens; results come back through the
     * listeners in registerMessageHandler.
     */
    private void setClickListeners() {
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.recordEvent(10199, 0);
                ActivitySwitcher.openFriendDetailByKey(activity, hashKey);
            }
        });

        createDiscussGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only when the network state code is 3 and a chat key is set; anything
                // else shows the please-wait toast.
                if (chatDetailActivity.getMainApp().getNetworkState().getState() == 3 && !TextUtils.isEmpty(hashKey)) {
                    StatisticsHelper.recordEvent(10198, 0);
                    BooleanExtended realtimeState = chatDetailActivity.getMainApp().getRealtimeState();
                    // With an undefined realtime state this click only sends GroupCreateRequest
                    // subCMD 9 and opens nothing itself. TRUE opens member selection seeded with
                    // this chat, and FALSE shows the no-permission toast.
                    if (realtimeState == BooleanExtended.UNDEFINE) {
                        GroupCreateRequest request = GroupCreateRequest.ofSubCmd(9);
                        chatDetailActivity.sendMessage(request);
                    } else if (realtimeState == BooleanExtended.TRUE) {
                        ActivitySwitcher.openSelectMember(activity, new CreateDisGroupItem(hashKey));
                    } else {
                        chatDetailActivity.showToast(chatDetailActivity.getString(R.string.has_not_limit_to_create_disgroup));
                    }
                } else {
                    chatDetailActivity.showToast(chatDetailActivity.getStringRes(R.string.msg_loading_please_hold_on));
                }
            }
        });

        chatImagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openChatImageWithStats(chatDetailActivity, hashKey);
            }
        });

        offlineListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySwitcher.openWebFileList(chatDetailActivity, hashKey, 0);
            }
        });

        searchMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.wtf("SearchChatMsg", "ChatDetailView, hashKey= " + hashKey);
                ActivitySwitcher.openSearchChatMsg(chatDetailActivity, hashKey);
            }
        });

        toppingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row forwards its click to the checkbox, so the checkbox listener below
                // handles both.
                toppingCheckBox.performClick();
            }
        });
        // Checks run in order: pending or unknown state, then empty key, then the pin limit. Each
        // refusal puts the box back with setChecked(!isChecked) and sends nothing.
        this.toppingCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {

            @Override
            public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
                // 1. check state
                if (toppingState < 0) {
                    chatDetailActivity.showToast(chatDetailActivity.getStringRes(R.string.please_wait));
                    toppingCheckBox.setChecked(!isChecked);
                    return;
                } else if (TextUtils.isEmpty(hashKey)) {
                    chatDetailActivity.showToast(chatDetailActivity.getStringRes(R.string.user_data_is_error));
                    toppingCheckBox.setChecked(!isChecked);
                    return;
                }

                // 2. set data
                RecentlyPM pm;
                if (toppingState == 0) { // to topping
                    // Only pinning is limited; an unpin request that passed the earlier checks is
                    // sent without this test.
                    if (!chatDetailActivity.getMainApp().getSyncMgr().hasFewUnread()) { // not allow adding new topping objects
                        chatDetailActivity.showToast(chatDetailActivity.getStringRes(R.string.max_setup_top_objects));
                        toppingCheckBox.setChecked(!isChecked);
                        return;
                    }

                    // SubCMD 9 asks to pin and 10 asks to unpin, with hashKey stored at index 0 of
                    // the packet.
                    pm = RecentlyPM.createForSubCmd(9);
                } else { // to non-topping
                    pm = RecentlyPM.createForSubCmd(10);
                }
                pm.setHashKey(0, hashKey);
                chatDetailActivity.sendMessage(pm);

                // Marks the request as pending. The RecentlyPM listener sets 0 or 1 again when a
                // reply lists this hashKey, and until then further clicks get the please-wait
                // toast.
                toppingState = -1;
            }
        });
        this.keyAttentionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs friendInfo, so nothing happens before onShow or after onDestroy.
                if (friendInfo == null) return;

                // Only network state code 0 is refused here, unlike the discuss-group row, which
                // requires code 3.
                if (chatDetailActivity.getMainApp().getNetworkState().getState() == 0) {
                    chatDetailActivity.showToast(chatDetailActivity.getStringRes(R.string.net_error_please_check));
                    return;
                }

                // Sends the opposite of the current expanded flag, so expanded true sends false.
                // The button image is not changed here; applyChatDetail redraws it from friendInfo
                // when chat info is received again.
                FriendSpData spData = FriendSpData.create(13);
                spData.setFriId(BaseChatObject.parseHashId(hashKey));
                spData.setFriendIsPush(!friendInfo.isExpanded());
                chatDetailActivity.sendMessage(spData);
            }

        });

        this.deleteAllMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If isBackSettingEnabled is false, the row does nothing.
                if (!chatDetailActivity.isBackSettingEnabled()) return;

                showDeleteAllDialog();
            }

        });
    }

    /**
     * Asks for confirmation before sending ProcessMsgPacket subCMD 73 for hashKey; the cancel
     * button sends nothing.
     */
    private void showDeleteAllDialog() {
        // Without friendInfo no dialog is shown. This is the case before onShow and after
        // onDestroy.
        if (this.friendInfo == null) return;

        // With an empty display name, the message falls back to the this_object string.
        String name = friendInfo.getDisplayName();
        new CommonDialog.CommonDialogBuilder(chatDetailActivity)
        .setGravity(2)
        .setMessage(String.format(chatDetailActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg),
                TextUtils.isEmpty(name) ? chatDetailActivity.getStringRes(R.string.this_object) : name))
        .setTitleRes(R.string.delete_hint)
        .setConfirmButton(R.string.delete_all, new CommonDialog.OnButtonClickListener() {

            @Override
            public boolean onButtonClick(CommonDialog dialog) {
                ProcessMsgPacket pmp = ProcessMsgPacket.ofSubCmd(73);
                pmp.setMsgHashkey(hashKey);
                chatDetailActivity.sendMessage(pmp);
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
     * Re-attaching the same activity is skipped. The cast throws ClassCastException for any
     * BaseActivity that is not a ChatDetailActivity.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        if (chatDetailActivity != activity) {
            super.attachActivity(activity);
            chatDetailActivity = (ChatDetailActivity) activity;
        }
    }


    @Override
    protected void registerMessageHandler() {
        // Handles chat-info replies (ItemListMessage). Only subCMD 3 updates the screen: it shows
        // the container, hides the progress layout and copies item i into friendInfo and the
        // header.
        registerListener(2, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                ItemListMessage message = ItemListMessage.fromBundle(bundle);

                int count = message.getCount();

                // Only the first item whose text equals hashKey is handled, and the method returns
                // right after it. Items for other chats are skipped, and so are all items once
                // chatDetailActivity has been cleared by onDestroy.
                for (int i = 0; i < count; i++) {
                    if (!hashKey.equals(message.getText(i)) || chatDetailActivity == null) continue;

                    int cmd = message.getSubCMD();
                    switch (cmd) {

                        case 3:
                            containerView.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.INVISIBLE);
                            applyChatInfo(message, i);
                            // applyChatDetail reads friendInfo without a null check. It relies on
                            // onShow having created friendInfo for this hashKey.
                            applyChatDetail(message, i);
                            break;
                        default:
                            break;
                    }

                    return;
                }
            }

        });

        // Handles friend-state replies. Every case except 8 acts only when makeHashKey(0, friId)
        // rebuilds this screen's hashKey, so replies about other friends are ignored.
        registerListener(3, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                if (chatDetailActivity == null) return;

                FriendSpData spData = FriendSpData.fromBundle(msg.getData());

                switch (spData.getSubCMD()) {
                    case 8:
                        // SubCMD 8 answers requestFriendState; its values are kept for a later
                        // add-contact result.
                        spHashKey = spData.getHashKey();
                        spName = spData.getOneSpName();
                        boolean isFound = spData.isFoundSp();
                        shownSpHashKey = isFound ? spHashKey : null;
                        shownSpName = isFound ? spName : null;
                        Logger2.debug("FriendDetailView, getFriendSp, sphk=" + spHashKey + ", spName=" + spName + ", foundIt=" + isFound);
                        break;
                    // SubCMD 1 ends a pending add-contact wait: it dismisses the loader, shows a
                    // toast and calls openChangeFriendSpMoveFirst with the last stored spHashKey.
                    // For every match it then reloads friend state and chat info.
                    case 1:
                        if (BaseChatObject.makeHashKey(0, spData.getFriId()).equals(hashKey)) {
                            if (waitingAddContact) {
                                waitingAddContact = false;
                                if (addContactListener != null) addContactListener.dismiss();
                                chatDetailActivity.showToast(chatDetailActivity.getStringRes(R.string.added_contact));
                                ActivitySwitcher.openChangeFriendSpMoveFirst(hashKey, spHashKey, chatDetailActivity, true);
                            }
                            refreshData();
                        }
                        break;
                    // SubCMD 3 only reloads; subCMD 7 below only asks for friend state again.
                    case 3:
                        if (BaseChatObject.makeHashKey(0, spData.getFriId()).equals(hashKey)) {
                            refreshData();
                        }
                        break;
                    case 7:
                        if (BaseChatObject.makeHashKey(0, spData.getFriId()).equals(hashKey)) {
                            requestFriendState();
                        }
                        break;
                }
            }

        });

        // Handles LoginCmd replies; subCMD 9 for this chat ends any add-contact wait and leaves
        // for the main screen.
        registerListener(6, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                if (chatDetailActivity == null) return;

                LoginCmd lc = LoginCmd.fromBundle(msg.getData());
                int subCmd = lc.getSubCMD();

                switch (subCmd) {
                    case 9:
                        // This local hashKey holds the reply's key; the field is reached as
                        // ChatDetailView.this.hashKey.
                        String hashKey = lc.getHashKey();
                        if (hashKey.equals(ChatDetailView.this.hashKey)) {
                            waitingAddContact = false;
                            if (addContactListener != null) addContactListener.dismiss();
                            ActivitySwitcher.openMainDefault(chatDetailActivity);
                        }
                        break;
                }
            }
        });

        // Handles pin-state lists (RecentlyPM subCMD 0 or 1), which answer the pin and unpin
        // requests sent by the checkbox.
        registerListener(1, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                if (chatDetailActivity == null) return;

                RecentlyPM rpm = RecentlyPM.fromBundle(msg.getData());

                switch (rpm.getSubCMD()) {
                    case 0:
                    case 1: {
                        String key;
                        int size = rpm.getSize();

                        // Stops at the first entry for hashKey. A topping index above 0 means
                        // pinned: index 2 gives 1, and index 0 gives 0.
                        for (int i = 0; i < size; i++) {
                            key = rpm.getHashKey(i);

                            if (TextUtils.isEmpty(hashKey) || !hashKey.equals(key)) continue;
                            // If no entry in the packet matches hashKey, toppingState keeps its
                            // old value. The checkbox is re-synced below only when the state is
                            // known, so a pending -1 keeps the requested value.
                            toppingState = (rpm.getToppingIndex(i) > 0) ? 1 : 0;
                            break;
                        }

                        if (toppingState >= 0) toppingCheckBox.setChecked(toppingState == 1);
                    }
                    break;
                }
            }

        });

        // Handles the reply to reportChatObject (subCMD 12). It uses activity rather than
        // chatDetailActivity, and acts only while that activity is the current one and friendInfo
        // is set.
        registerListener(25, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                LoginSettingsMessage loginCmd = LoginSettingsMessage.fromBundle(msg.getData());
                switch (loginCmd.getSubCMD()) {
                    case 12:
                        if (activity.isCurrentActivity()) {
                            if (friendInfo != null) {
                                // Result code 0 opens the report screen with the friend's type,
                                // index, name and digit id; any other code shows the reply's
                                // message, if it has one.
                                int resultCode = loginCmd.getInt("/21");
                                String message = loginCmd.getString("/22");
                                if (resultCode == 0) {
                                    ReportData data = new ReportData(friendInfo.getType(), friendInfo.getIndex());
                                    data.setName(friendInfo.getDisplayName());
                                    data.setDigitId(friendInfo.getDigitId());
                                    ActivitySwitcher.openReportViolation(activity, data);
                                } else if (!TextUtils.isEmpty(message)) {
                                    activity.showToast(message);
                                }
                            }
                        } else {
                            Logger2.info("debugTest", "ChatDetailView,SUB_CHECK_REPORT_STATE, not current activity");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }//registerMessageHandler()

    /**
     * Copies thumbnail, author, description, the expanded flag (priority 1) and the display mode
     * from item i, but only when the item text equals friendInfo's key. Returns without change
     * when friendInfo or message is null.
     */
    private void applyChatInfo(ItemListMessage message, int i) {
        if (friendInfo == null || message == null) return;

        if (message.getText(i).equals(friendInfo.getKey())) {
            friendInfo.setThumbPath(message.getThumbnail(i));
            friendInfo.setAuthor(message.getAuthor(i));
            friendInfo.setDescription(message.getDescription(i));
            friendInfo.setExpanded(message.getPriority(i) == 1);
            friendInfo.setDisplayMode(message.getMode(i));
        }

    }//applyChatInfo()


    /**
     * Fills friendInfo from item i, loads the head image, and sets the header name, its
     * clickability and which rows are visible. It runs right after applyChatInfo, so thumbnail,
     * author and description are written twice from the same item.
     */
    private void applyChatDetail(ItemListMessage message, int i) {
        int level = message.getLevel(i);
        // Ratio 103 marks a special account: the header is not clickable, and the picture/file and
        // discuss-group rows are hidden.
        boolean special = (message.getRatio(i) == 103);

        friendInfo.setDisplayName(message.getTitle(i));
        friendInfo.setTag(message.getTag(i));
        friendInfo.setNickname(message.getNickname(i));

        // name shown in the header is taken before the remaining fields are applied
        String userName = friendInfo.getDisplayName();

        friendInfo.setThumbPath(message.getThumbnail(i));
        friendInfo.setAuthor(message.getAuthor(i));
        friendInfo.setDescription(message.getDescription(i));
        friendInfo.setPinned(message.isPinned(i));
        friendInfo.setServiceAccountFlag(message.getLimit(i));
        friendInfo.setDigitId(message.getDigitId(i));
        friendInfo.loadInto(chatDetailActivity, this.headImage);

        // Level 12 adds the leave_job text and disables the header click; for example, title Ann
        // becomes Ann followed by the leave_job string in parentheses. Other non-special chats get
        // a clickable header.
        if (level == 12) {
            headLayout.setClickable(false);
            userName += "(" + chatDetailActivity.getStringRes(R.string.leave_job) + ")";
        } else if (special) {
            headLayout.setClickable(false);
        } else {
            headLayout.setClickable(true);
        }
        nameText.setText(userName);

        // When a reply arrives after refreshToppingState, a non-special chat shows the
        // discuss-group row again, even when type 5 hid it earlier.
        if (!special) {
            pictureAndFileLayout.setVisibility(View.VISIBLE);
            this.createDiscussGroupLayout.setVisibility(View.VISIBLE);
        } else {
            pictureAndFileLayout.setVisibility(View.GONE);
            this.createDiscussGroupLayout.setVisibility(View.GONE);
        }

        // Shows the check image when expanded and the uncheck image otherwise; this is the only
        // place the priority button image is set.
        if (friendInfo.isExpanded())
            this.keyAttentionButton.setImageDrawable(chatDetailActivity.getResources().getDrawable(R.drawable.check));
        else this.keyAttentionButton.setImageDrawable(chatDetailActivity.getResources().getDrawable(R.drawable.uncheck));

    }

    /**
     * Each show replaces friendInfo with a new SettingItem for hashKey, which drops fields filled
     * by earlier replies. It then re-reads the pin state and sends both requests. Nothing is
     * requested while hashKey is empty.
     */
    @Override
    public void onShow() {
        super.onShow();

        if (!TextUtils.isEmpty(hashKey)) {
            friendInfo = new SettingItem(hashKey);
            this.refreshToppingState();
            refreshData();
        }
    }

    /**
     * Home releases the activity through backAndRelease, and item_first starts a report. Every
     * item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                chatDetailActivity.backAndRelease();
                break;
            case R.id.item_first:
                this.reportChatObject();
                break;

        }
        return true;
    }

    /**
     * @Description 举报违规内容
     */
    private void reportChatObject() {
        // Display name and digit id are filled only by applyChatDetail, so a report before the
        // first chat-info reply shows the data_is_initing toast.
        if (friendInfo == null || TextUtils.isEmpty(friendInfo.getDisplayName()) || TextUtils.isEmpty(friendInfo.getDigitId())) {
            activity.showToastRes(R.string.data_is_initing);
        } else {
            StatisticsHelper.recordEvent(10443, 0);
            // Sends subCMD 12 with friendInfo's key under "/19"; the listener registered for 25
            // acts on the answer.
            LoginSettingsMessage loginCmd = LoginSettingsMessage.create(12);
            loginCmd.setString("/19", friendInfo.getKey());
            activity.sendMessage(loginCmd);
        }

    }

    /**
     * Requests chat info (ItemListMessage subCMD 5) carrying hashKey; the listener for type 2
     * matches replies on item text.
     */
    private void requestChatInfo() {
        ItemListMessage message = ItemListMessage.createWithText(
                5,
                hashKey);
        chatDetailActivity.sendMessage(message);

    }

    /**
     * Requests friend state (FriendSpData subCMD 8) for the id parsed from hashKey; the listener
     * for type 3 handles the answer.
     */
    private void requestFriendState() {
        FriendSpData spData = FriendSpData.create(8);
        spData.setFriId(BaseChatObject.parseHashId(hashKey));
        chatDetailActivity.sendMessage(spData);
    }


    /**
     * Sends both requests together; called from onShow and from the friend-state listener when
     * this friend changes.
     */
    public void refreshData() {
        this.requestFriendState();
        requestChatInfo();
    }//refreshData()

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing chatDetailActivity makes listeners 2, 3 and 6 drop any replies that arrive after
        // destruction.
        chatDetailActivity = null;
        // After this, showDeleteAllDialog, the priority row and the report listener do nothing.
        friendInfo = null;

        // Views are released; listener 1 also stops at its chatDetailActivity check before
        // reaching them.
        progressLayout = null;
        containerView = null;
        headLayout = null;
        headImage = null;
        nameText = null;

        createDiscussGroupLayout = null;
        pictureAndFileLayout = null;
        chatImagesLayout = null;
        offlineListLayout = null;
        searchMsgLayout = null;
        toppingLayout = null;
        toppingCheckBox = null;
        this.keyAttentionLayout = null;
        this.keyAttentionButton = null;
        this.deleteAllMsgLayout = null;

        this.addContactListener = null;
    }//onDestroy()


}//class ChatDetailView
