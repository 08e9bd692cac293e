/*
 * Shows the detail screen for one special account, such as the user's computer or a service or
 * system account, picked by accountId. The caller creates the view with create(), sets the account
 * id, and then the host calls onCreateView and onShow. onCreateView binds the rows and keeps the
 * content hidden behind a progress layout. onShow builds AvatarViewData, reads the pinned state
 * and sends an item-list request. The listener on channel 2 matches the reply to accountId and
 * fills in the UI. toppingState is shared by the pin checkbox and the channel 1 listener, and
 * onDestroy nulls activity so that late messages are ignored.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SpecialAccountDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.MessageTimeViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class SpecialAccountDetailView extends BaseView {

    /**
     * Typed copy of the host activity, set by attachActivity and cleared in onDestroy; every
     * listener checks it for null before it touches views.
     */
    private SpecialAccountDetailActivity activity = null;

    /**
     * Created anew in onShow for accountId; refreshAccountInfo writes the reply data into it, and
     * the delete dialog and the avatar read it back.
     */
    private AvatarViewData accountData = null;

    private LinearLayout contentContainer = null;
    private RelativeLayout progressLayout = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView officialLogoText = null;
    private RelativeLayout serviceMsgLayout = null;
    private TextView serviceMsgText = null;
    private RelativeLayout chatImagesLayout = null;
    private RelativeLayout offlineListLayout = null;
    private RelativeLayout downedFilesLayout = null;
    private RelativeLayout toppingTalkerLayout = null;
    private ItemSelectedImageCheckBox toppingTalkerCheckBox = null;
    private RelativeLayout deleteAllMsgLayout = null;

    /**
     * An empty id means no account: onShow and refreshToppingState then do nothing, and the
     * content stays hidden.
     */
    private String accountId = "";
    /**
     * -1 means the pin state is unknown or a change is in flight, 0 unpinned, 1 pinned; the
     * checkbox listener rejects taps while it is -1.
     */
    private int toppingState = -1;
    /**
     * The login listener dismisses this dialog when it is set.
     */
    private LoadingDialog waitDialog = null;

    public SpecialAccountDetailView() {
        super();
        setLayoutResId(R.layout.service_account_detail_view);
    }

    /**
     * Attaching here means activity is already set when onCreateView calls refreshToppingState,
     * which dereferences it.
     */
    public static SpecialAccountDetailView create(SpecialAccountDetailActivity _activity) {
        SpecialAccountDetailView view = new SpecialAccountDetailView();
        view.attachActivity(_activity);
        return view;
    }

    /**
     * Must be called before onCreateView and onShow, which both read the id; setting it later does
     * not refresh anything.
     */
    public void setAccountId(String _accountId) {
        this.accountId = _accountId;
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        rootView = super.onCreateView(_inflater, _container, _savedInstanceState);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_progress);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.rl_container);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        officialLogoText = (TextView) rootView.findViewById(R.id.tv_official_logo);
        serviceMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_service_msg);
        serviceMsgText = (TextView) rootView.findViewById(R.id.tv_service_msg);
        chatImagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chat_images);
        offlineListLayout = (RelativeLayout) rootView.findViewById(R.id.rl_offline_list);
        downedFilesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_downed_files);
        toppingTalkerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topping_talker);
        toppingTalkerCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.cb_topping_talker);
        deleteAllMsgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_delete_all_msg);
        // This runs after every findViewById because it writes to the checkbox and the offline
        // row.
        refreshToppingState();
        initListeners();

        // The content stays invisible until a channel 2 reply with sub-command 3 for this account
        // swaps it with the progress layout.
        contentContainer.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * Reads the pinned flag from the sync manager's cached item, so the checkbox can be used
     * before the server answers; a missing item counts as unpinned (0). It also shows the offline
     * row for a type 5 login setting item or for one that is not visible. It runs from both
     * onCreateView and onShow.
     */
    private void refreshToppingState() {
        if (accountId != null && !accountId.equals("")) {
            MainApp ma = activity.getMainApp();
            MessageTimeViewData timeData = ma.getSyncMgr().findItem(accountId);
            toppingState = (timeData != null && timeData.hasPinned()) ? 1 : 0;
            toppingTalkerCheckBox.setChecked(toppingState == 1);

            SettingItem item = ma.getLoginMgr().getItem(BaseChatObject.parseHashId(accountId));
            // The offline row is only made visible here; refreshAccountInfo hides it again for any
            // account that is not a computer.
            if (item != null && (item.getType() == 5 || !item.isVisible())) {
                offlineListLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListeners() {
        // Each row opens another screen for the same accountId.
        chatImagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySwitcher.openChatImageWithStats(activity, accountId);
            }
        });

        offlineListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySwitcher.openWebFileList(activity, accountId, 1);
            }
        });

        downedFilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The downloaded-files browser gets the U_DOWNLOAD path both as its root and as
                // its start folder.
                ActivitySwitcher.openFileSelect(activity, 1, 2, activity.getMainApp().getPathManager().getPath("U_DOWNLOAD"),
                        activity.getStringRes(R.string.downloaded_file), activity.getMainApp().getPathManager().getPath("U_DOWNLOAD"));
            }
        });

        toppingTalkerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding the row tap to the checkbox makes the whole row toggle it, which runs
                // the listener below.
                toppingTalkerCheckBox.performClick();
            }
        });

        // The checkbox has already changed state when this runs, so each rejection path restores
        // it with setChecked(!_isChecked).
        toppingTalkerCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox _view, boolean _isChecked) {
                if (toppingState < 0) {
                    activity.showToast(activity.getStringRes(R.string.please_wait));
                    toppingTalkerCheckBox.setChecked(!_isChecked);
                } else if (!TextUtils.isEmpty(accountId)) {
                    if (toppingState == 0) {
                        // A false result from hasFewUnread blocks pinning and shows the
                        // maximum-pinned toast.
                        if (!activity.getMainApp().getSyncMgr().hasFewUnread()) {
                            activity.showToast(activity.getStringRes(R.string.max_setup_top_objects));
                            toppingTalkerCheckBox.setChecked(!_isChecked);
                            return;
                        }
                        // An unpinned account (state 0) sends sub-command 9, and a pinned one
                        // sends 10, both keyed by accountId.
                        RecentlyPM task = RecentlyPM.createForSubCmd(9);
                        task.setHashKey(0, accountId);
                        activity.sendMessage(task);
                    } else {
                        RecentlyPM task = RecentlyPM.createForSubCmd(10);
                        task.setHashKey(0, accountId);
                        activity.sendMessage(task);
                    }
                    // Marks the change as in flight, so further taps are refused until the channel
                    // 1 listener reports the new state.
                    toppingState = -1;
                } else {
                    activity.showToast(activity.getStringRes(R.string.user_data_is_error));
                    toppingTalkerCheckBox.setChecked(!_isChecked);
                }
            }
        });

        deleteAllMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApp app = activity.getMainApp();
                // A network state of 0 shows an error toast, and no dialog opens.
                if (app.getNetworkState().getState() == 0) {
                    activity.showToastRes(R.string.net_error_please_check);
                    return;
                }

                showDeleteConfirmDialog();
            }
        });
    }

    /**
     * Does nothing until onShow has created accountData, or after onDestroy. Accounts other than
     * type 5 must belong to the current enterprise, which matches the condition that shows the
     * delete row.
     */
    private void showDeleteConfirmDialog() {
        if (accountData != null) {
            String name = "";
            if (accountData.getType() == 5) {
                name = activity.getStringRes(R.string.my_computer);
            } else {
                if (!activity.getMainApp().getEnterpriseData().isActive(accountData.getType())) {
                    return;
                }
                name = accountData.getDisplayName();
            }

            // An empty display name falls back to a generic "this object" label in the confirm
            // message.
            if (TextUtils.isEmpty(name)) {
                name = activity.getStringRes(R.string.this_object);
            }

            new CommonDialog.CommonDialogBuilder(activity).
                    setGravity(2).
                    setMessage(String.format(activity.getStringRes(R.string.confirm_delete_chat_object_all_msg), name)).
                    setTitleRes(R.string.delete_hint).
                    setConfirmButton(R.string.delete_all, new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog _dialog) {
                            // The delete request for this account's messages is sent, and its
                            // result is not handled in this view.
                            ProcessMsgPacket task = ProcessMsgPacket.ofSubCmd(73);
                            task.setMsgHashkey(accountId);
                            activity.sendMessage(task);
                            return true;
                        }
                    }).
                    setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog _dialog) {
                            return true;
                        }
                    }).
                    show();
        }
    }

    @Override
    public void attachActivity(BaseActivity _activity) {
        // An activity that is already attached is skipped, so super.attachActivity runs once per
        // new activity; the cast fails for any activity that is not a
        // SpecialAccountDetailActivity.
        if (activity != _activity) {
            super.attachActivity(_activity);
            activity = (SpecialAccountDetailActivity) _activity;
        }
    }

    /**
     * Registers three listeners: channel 2 for the detail reply, channel 6 for login commands and
     * channel 1 for the recent list that carries pin state.
     */
    @Override
    protected void registerMessageHandler() {
        ListenerDispatcher.ListenerCallback lc = null;

        lc = new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                Bundle data = _msg.getData();
                ItemListMessage _ilm = ItemListMessage.fromBundle(data);
                int _cnt = _ilm.getCount();

                // Only the first item whose text equals accountId is handled; the loop then stops,
                // whatever the sub-command.
                for (int i = 0; i < _cnt; i++) {
                    if (accountId.equals(_ilm.getText(i))) {
                        if (activity == null) {
                            break;
                        }

                        int subCMD = _ilm.getSubCMD();
                        switch (subCMD) {
                            // Sub-command 3 is the detail reply, which reveals the content and
                            // fills it from item i.
                            case 3:
                                progressLayout.setVisibility(View.INVISIBLE);
                                contentContainer.setVisibility(View.VISIBLE);
                                refreshAccountInfo(_ilm, i);
                                break;
                        }
                        break;
                    }
                }
            }
        };
        registerListener(2, lc);

        lc = new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                if (activity == null) {
                    return;
                }

                LoginCmd loginCmd = LoginCmd.fromBundle(_msg.getData());
                switch (loginCmd.getSubCMD()) {
                    // For sub-command 9 naming this account, any wait dialog is closed and the app
                    // returns to its main screen.
                    case 9:
                        final String computerId = loginCmd.getHashKey();
                        if (computerId.equals(accountId)) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            ActivitySwitcher.openMainDefault(activity);
                        }
                        break;
                }
            }
        };
        registerListener(6, lc);

        lc = new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message _msg) {
                if (activity == null) {
                    return;
                }

                RecentlyPM recentlyPM = RecentlyPM.fromBundle(_msg.getData());
                int subCMD = recentlyPM.getSubCMD();
                switch (subCMD) {
                    // Sub-commands 0 and 1 carry the recent list; a topping index above 0 means
                    // pinned, so an index of 3 gives state 1 and a checked box. If the account is
                    // not in the list, toppingState keeps its old value, even -1.
                    case 0:
                    case 1:
                        int ret = recentlyPM.getSize();
                        for (int i = 0; i < ret; ++i) {
                            String recentId = recentlyPM.getHashKey(i);
                            if (!TextUtils.isEmpty(accountId) && accountId.equals(recentId)) {
                                int topIdx = recentlyPM.getToppingIndex(i);
                                toppingState = topIdx > 0 ? 1 : 0;
                                break;
                            }
                        }
                        // The checkbox is set even when no entry matched, so a state still at -1
                        // shows as unchecked.
                        toppingTalkerCheckBox.setChecked(toppingState == 1);
                        break;
                }
            }
        };
        registerListener(1, lc);
    }

    /**
     * Needs accountData, which onShow creates before it requests this data.
     */
    private void refreshAccountInfo(ItemListMessage _ilm, int _index) {
        // Type 5 marks the computer, just as in refreshToppingState and the delete dialog.
        boolean isComputer = (5 == _ilm.getMeasuredHeight(_index)) ? true : false;
        // Throws if accountData is null, so a reply must not arrive before onShow has run for a
        // non-empty id.
        boolean isCurrentEnterprise = activity.getMainApp().getEnterpriseData().isActive(accountData.getType());

        String accountName = null;
        // The computer gets a fixed name and the download and offline rows, and no logo; any other
        // account shows its title and hides both rows.
        if (isComputer) {
            nameText.setText(activity.getStringRes(R.string.my_computer));
            downedFilesLayout.setVisibility(View.VISIBLE);
            offlineListLayout.setVisibility(View.VISIBLE);

            officialLogoText.setVisibility(View.GONE);
        } else {
            accountName = _ilm.getTitle(_index);
            nameText.setText(accountName);
            downedFilesLayout.setVisibility(View.GONE);
            offlineListLayout.setVisibility(View.GONE);
        }

        int screenWidth = ScreenInfo.getScreenWidth();
        if (isCurrentEnterprise) {
            // The name is capped at three fifths of the screen, leaving room for the logo: with a
            // width of 1080 px, 1080 * 3 / 5 = 648 px.
            nameText.setMaxWidth(screenWidth * 3 / 5);
            // The computer path leaves accountName null, so the logo shows only for a named
            // account of the current enterprise.
            if (!TextUtils.isEmpty(accountName)) {
                officialLogoText.setVisibility(View.VISIBLE);
            } else {
                officialLogoText.setVisibility(View.GONE);
            }
        } else {
            nameText.setMaxWidth(Integer.MAX_VALUE);
            officialLogoText.setVisibility(View.GONE);
        }

        final boolean _isServiceAccount = _ilm.isPinned(_index);
        String category;
        category = _ilm.getCategory(_index);
        Logger2.wtf("realTimeVoice ", "测试 SpecialAccountDetailView(refreshUI) : _isServiceAccount=" + _isServiceAccount);

        // The caption is chosen in this order: value 6 gives the office-assistant text, 0 gives
        // the system signature, and a pinned item gives its category; otherwise the row is hidden.
        if (_ilm.getMeasureHeight(_index) == 6) {
            serviceMsgLayout.setVisibility(View.VISIBLE);
            serviceMsgText.setText(R.string.service_introduction_of_office_assistant);
        } else if (_ilm.getMeasureHeight(_index) == 0) {
            serviceMsgLayout.setVisibility(View.VISIBLE);
            serviceMsgText.setText(R.string.system_message_signature);
        } else if (_isServiceAccount) {
            serviceMsgLayout.setVisibility(View.VISIBLE);
            serviceMsgText.setText(category);
        } else {
            serviceMsgLayout.setVisibility(View.GONE);
        }

        // 设置数据(要用于加载图像)
        accountData.setDisplayName(accountName);
        accountData.setFilePath(_ilm.getThumbnail(_index));
        accountData.setFileName(_ilm.getAuthor(_index));
        accountData.setFileName(_ilm.getDescription(_index));
        // The avatar is clickable only when the item is pinned.
        accountData.setClickable(_isServiceAccount);
        accountData.setImageType(_ilm.getLimit(_index));

        Logger2.wtf("debugTest", "SpecialAccountDetailView,refreshUI, " + accountData.getFilePath());

        // The chat-images row appears for the computer, or when the item's value equals this
        // constant.
        boolean canSeeImage = (_ilm.getMeasuredHeight(_index) == 694038984) || isComputer;
        chatImagesLayout.setVisibility(canSeeImage ? View.VISIBLE : View.GONE);
        // The delete row follows the same rule as showDeleteConfirmDialog: the computer or an
        // account of the current enterprise.
        deleteAllMsgLayout.setVisibility(isComputer || isCurrentEnterprise ? View.VISIBLE : View.GONE);

        // The avatar is drawn last, after accountData holds the new name, path and image type.
        refreshAvatar();
    }

    private void refreshAvatar() {
        // AvatarViewData picks the system/user/default/group head from its type, index and file.
        headImage.setImageDrawable(null);
        // The old drawable is cleared first, then loadInto fills the view from accountData.
        accountData.loadInto(activity, headImage);
    }

    @Override
    public void onShow() {
        super.onShow();
        // With an empty id nothing is requested, so the progress layout stays on screen.
        if (TextUtils.isEmpty(accountId) == false) {
            accountData = new AvatarViewData(accountId);
            refreshToppingState();
            requestDetailData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        switch (_item.getItemId()) {
            case android.R.id.home:
                // Every menu item is consumed because true is returned, but only Home acts,
                // leaving the screen through backAndRelease.
                activity.backAndRelease();
                break;
        }
        return true;
    }

    private void requestDetailData() {
        // Requests the details with code 5 for this id; the reply is handled by the channel 2
        // listener.
        ItemListMessage ilm = ItemListMessage.createWithText(5,
                accountId);
        activity.sendMessage(ilm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once activity is null, the registered listeners return early instead of touching the
        // released views.
        activity = null;
        accountData = null;
        contentContainer = null;
        progressLayout = null;
        headImage = null;
        nameText = null;
        serviceMsgLayout = null;
        serviceMsgText = null;
        chatImagesLayout = null;
        offlineListLayout = null;
        downedFilesLayout = null;
        toppingTalkerLayout = null;
        toppingTalkerCheckBox = null;
        waitDialog = null;
        deleteAllMsgLayout = null;
    }
}
