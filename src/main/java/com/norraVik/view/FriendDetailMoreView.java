/*
 * A page of extra actions for one friend: share their name card, delete them, add or remove them
 * from the blacklist, and report a violation. setAccount creates the SettingItem. onResume then
 * asks for the friend's record with an ItemListMessage. The reply, on listener 2 with sub-command
 * 3, fills the item, marks it loaded and redraws. Clicks send their own requests, and their
 * replies come back on listeners 26 (blacklist result) and 25 (report check), which update the
 * item and the checkbox or open the report screen.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.BlackListManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.serialization.ReportData;
import com.norraVik.serialization.selectMember.transponder.ShareFriendItem;
import com.norraVik.viewData.SettingItem;
import com.norraVik.widget.CommonViewRL;

public class FriendDetailMoreView extends BaseView implements View.OnClickListener {

    /**
     * The friend shown on this page, keyed by account. It stays null until setAccount runs, and
     * its details stay empty until the list reply fills them and calls setPaused(true) to mark it
     * loaded.
     */
    private SettingItem viewData;

    private CommonViewRL cvShareNameCardToColleagues;
    private CommonViewRL cvDelete;
    private CommonViewRL cvAddToBlackList;
    private CommonViewRL cvReportViolation;
    private TextView tvAddedToBlackListHint;

    /**
     * level and isTag are copied from the list reply, and refreshUi uses them to decide whether
     * the share entry is shown.
     */
    private int level = 0;
    private boolean isTag = false;

    public static FriendDetailMoreView newInstance(BaseActivity activity) {
        FriendDetailMoreView view = new FriendDetailMoreView();
        view.attachActivity(activity);

        return view;
    }

    public FriendDetailMoreView() {
        setLayoutResId(R.layout.friend_detail_more_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        super.onCreateView(inflater, viewgroup, bundle);


        // All five views must exist in the layout; setOnClickListener is called on four of them
        // right away.
        cvShareNameCardToColleagues = (CommonViewRL) rootView.findViewById(R.id.cvShareNameCardToColleagues);
        cvDelete = (CommonViewRL) rootView.findViewById(R.id.cvDelete);
        cvAddToBlackList = (CommonViewRL) rootView.findViewById(R.id.cvAddToBlackList);
        cvReportViolation = (CommonViewRL) rootView.findViewById(R.id.cvReportViolation);
        tvAddedToBlackListHint = (TextView) rootView.findViewById(R.id.tvAddedToBlackListHint);

        cvShareNameCardToColleagues.setOnClickListener(this);
        cvDelete.setOnClickListener(this);
        cvAddToBlackList.setOnClickListener(this);
        cvReportViolation.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshUi returns at once while viewData is null, so a resume before setAccount only
        // redraws nothing.
        refreshUi();

        if (viewData != null) {
            // Sent on every resume, so the friend's details are fetched again after returning to
            // the page. The reply is handled by the listener 2 callback, sub-command 3.
            activity.sendMessage(ItemListMessage.createWithTextFlag(0, viewData.getKey(), true));
        }
    }

    /**
     * Keeps the existing item when the account matches, so data already loaded survives a repeated
     * call. A different account gets a fresh, unloaded item.
     */
    public void setAccount(String account) {
        if (this.viewData == null || !this.viewData.getKey().equals(account)) {
            this.viewData = new SettingItem(account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvDelete:

                if (activity.getMainApp().getNetworkState().getState() == 0) { // 当前处于离线状态
                    activity.showToastRes(R.string.net_error_please_check);
                    return;
                }

                if (viewData == null) {
                    activity.showToastRes(R.string.act_exception_please_try_letter);
                    return;
                }


                // Sends a FriendSpData built with sub-command 3 that carries the friend's index.
                // Nothing in this class listens for its reply.
                FriendSpData spData = FriendSpData.create(3);
                spData.setFriId(viewData.getIndex());
                activity.sendMessage(spData);

                break;

            case R.id.cvAddToBlackList:
                //添加黑名单
                if (viewData == null) {
                    return;
                }

                // Passes the opposite of the current checkbox state, so tapping a checked box asks
                // for removal. The checkbox itself changes only when listener 26 reports success.
                BlackListManager.changeBlackList(activity, viewData, !cvAddToBlackList.isCheckBoxChecked());
                break;

            case R.id.cvReportViolation:
                this.reportViolation();
                break;

            case R.id.cvShareNameCardToColleagues: {

                // isPaused becomes true only when the list reply is applied. Until then, sharing
                // is refused with a "loading" toast.
                if (!viewData.isPaused()) {
                    activity.showToastRes(R.string.the_data_is_loading_please_wait);
                    return;
                }

                // isPinned holds the blacklist state, set both from the list reply and from the
                // blacklist result. A blacklisted friend cannot have their card shared.
                if (viewData.isPinned()) {
                    activity.showToastRes(R.string.send_msg_fail_hint_for_black_list);
                    return;
                }

                if (activity.getMainApp().getNetworkState().getState() != 0) {
                    // State 0 is the offline case above. Any other state records event 10195 and
                    // opens the member picker with the friend's index, name and digit id.
                    StatisticsHelper.recordEvent(10195, 0);
                    ActivitySwitcher.openSelectMember(activity, new ShareFriendItem(viewData.getIndex(), viewData.getDisplayName(), viewData.getDigitId()));
                } else {
                    activity.showToastRes(R.string.net_error_please_check);
                }

                break;
            }
        }
    }

    /**
     * Needs both the display name and the digit id to be loaded, otherwise it shows an
     * "initialising" toast. It sends only a check (LoginSettingsMessage 12 with the key under
     * "/19"), and the report screen opens later from listener 25.
     */
    private void reportViolation() {
        if (this.viewData == null
                || TextUtils.isEmpty(this.viewData.getDisplayName()) || TextUtils.isEmpty(this.viewData.getDigitId())) {
            this.activity.showToastRes(R.string.data_is_initing);
            return;
        }

        StatisticsHelper.recordEvent(10442, 0);

        LoginSettingsMessage reportViolationMsg = LoginSettingsMessage.create(12);
        reportViolationMsg.setString("/19", this.viewData.getKey());
        this.activity.sendMessage(reportViolationMsg);
    }

    @Override
    protected void registerMessageHandler() {
        // Blacklist results arrive here. For sub-command 8, only replies whose first fid equals
        // this friend's index are applied, and a result byte of 0 means success. On success the
        // item, the checkbox and the hint are all set from isBlackListed(0); on failure only a
        // toast is shown.
        this.registerListener(26, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ShieldSettingRequest shieldSettingRequest = ShieldSettingRequest.fromBundle(msg.getData());

                int shieldSubCMD = shieldSettingRequest.getSubCMD();
                if (viewData == null) {
                    return;
                }
                switch (shieldSubCMD) {
                    case 8: {
                        int fid = shieldSettingRequest.getFid(0);
                        if (viewData.getIndex() == fid) {
                            boolean requestResult = shieldSettingRequest.getResultByte() == 0;
                            if (requestResult) {////请求成功
                                boolean isAdd = shieldSettingRequest.isBlackListed(0);
                                viewData.setPinned(isAdd);
                                cvAddToBlackList.setIsChecked(isAdd);
                                tvAddedToBlackListHint.setVisibility(isAdd ? View.VISIBLE : View.GONE);

                            } else { //请求失败
                                activity.showToastRes(R.string.fail_to_opt);
                            }
                        }
                        break;
                    }


                }

            }
        });

        // Reply to the report check. A code of 0 under "/21" opens the report screen with the
        // friend's type, index, name and digit id. Any other code shows the "/22" text, or nothing
        // if that text is empty.
        this.registerListener(25, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                LoginSettingsMessage loginSttSettingsMessage = LoginSettingsMessage.fromBundle(msg.getData());
                switch (loginSttSettingsMessage.getSubCMD()) {
                    case 12:
                        if (viewData == null) {
                            return;
                        }

                        int retCode = loginSttSettingsMessage.getInt("/21");
                        String msgInfo = loginSttSettingsMessage.getString("/22");
                        if (retCode == 0) {
                            ReportData reportData = new ReportData(viewData.getType(), viewData.getIndex());
                            reportData.setName(viewData.getDisplayName());
                            reportData.setDigitId(viewData.getDigitId());
                            ActivitySwitcher.openReportViolation(activity, reportData);
                        } else if (!TextUtils.isEmpty(msgInfo)) {
                            activity.showToast(msgInfo);
                        }

                        break;
                    default:
                        break;
                }
            }

        });

        // List reply. Each entry is compared by its text with this friend's key, and only a
        // matching entry is applied.
        this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemListMessage = ItemListMessage.fromBundle(msg.getData());
                switch (itemListMessage.getSubCMD()) {

                    case 3: {

                        if (FriendDetailMoreView.this.viewData == null) {
                            return;
                        }
                        String noticeString = FriendDetailMoreView.this.viewData.getKey();

                        for (int index = 0, count = itemListMessage.getCount(); index < count; ++index) {
                            String getString = itemListMessage.getText(index);
                            if (noticeString.equals(getString)) {
                                FriendDetailMoreView.this.viewData.setDisplayName(itemListMessage.getTitle(index));
                                FriendDetailMoreView.this.viewData.setNickname(itemListMessage.getNickname(index));
                                FriendDetailMoreView.this.viewData.setTag(itemListMessage.getTag(index));
                                FriendDetailMoreView.this.viewData.setThumbPath(itemListMessage.getThumbnail(index));
                                FriendDetailMoreView.this.viewData.setSortOrder(itemListMessage.getLevel(index));
                                // The entry's isVerified flag becomes the item's pinned
                                // (blacklist) state, and its isPinned flag goes to
                                // setServiceAccount.
                                FriendDetailMoreView.this.viewData.setPinned(itemListMessage.isVerified(index));
                                FriendDetailMoreView.this.viewData.setServiceAccount(itemListMessage.isPinned(index));
                                FriendDetailMoreView.this.viewData.setDigitId(itemListMessage.getDigitId(index));

                                FriendDetailMoreView.this.level = itemListMessage.getLevel(index);
                                // A ratio of exactly 103 marks the entry as a tag, which hides the
                                // share entry in refreshUi.
                                FriendDetailMoreView.this.isTag = (itemListMessage.getRatio(index) == 103);

                                if (itemListMessage.isEnabled() == true) {
                                    // When the message is enabled, each cell value of this row is
                                    // passed to setEnterpriseId in order.
                                    for (int i = 0, max = itemListMessage.getRowCount(index); i < max; i++) {
                                        FriendDetailMoreView.this.viewData.setEnterpriseId(itemListMessage.getCellValue(index, i));
                                    }
                                }
                                // Marks the item loaded, which unlocks sharing in onClick.
                                FriendDetailMoreView.this.viewData.setPaused(true);
                                refreshUi();
                            }
                        }

                        break;
                    }
                }
            }
        });
    }

    private void refreshUi() {
        if (viewData == null) {
            return;
        }

        // The delete entry is hidden on every refresh, whatever the data says.
        cvDelete.setVisibility(false);
        cvAddToBlackList.setIsChecked(viewData.isPinned());
        tvAddedToBlackListHint.setVisibility(viewData.isPinned() ? View.VISIBLE : View.GONE);

        // The share entry shows only for someone other than yourself who is not a tag, and who has
        // level 0 or a positive company id. For example, level 2 with company id 0 hides it, while
        // level 2 with company id 5 shows it.
        boolean isMine = this.viewData.isSelf() == true || isTag == true;
        cvShareNameCardToColleagues.setVisibility(isMine == false && (level == 0 || viewData.getCompanyId() > 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                Logger2.trace("QiSH", "FriendDetailMoreView(onOptionsItemSelected): !!!");
                break;
        }
        // Returns true for every item, so each menu selection counts as handled.
        return true;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // Drops the activity reference after the base teardown. Nothing in this view may use
        // activity after this point.
        activity = null;
    }
}
