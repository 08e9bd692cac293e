/*
 * Shows one enterprise's details and runs the cancel-application, apply, quit and disband actions
 * from the header menu. onCreateView binds the widgets and calls loadData, which takes the record
 * from the signed-in user's data. For types other than 1 it also sends sub-command 7, and the
 * reply listener copies the returned fields into the record and rebinds the screen. Menu actions
 * either send further EnterpriseInfoRequest sub-commands (2 to cancel, 3 to quit) or open other
 * screens, and the listener closes or redirects the screen when their replies arrive. mIsOwner,
 * set during binding, picks disband or quit wording, and mIsRequestPending ties the quit request
 * to its wait dialog, its reply toasts and onKeyEvent.
 */
package com.norraVik.view.businessManagement;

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
import com.norraVik.activity.businessManagement.EnterpriseDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EnterpriseDetailView extends BaseView {
    /**
     * Cast of the attached activity, set in attachActivity; every toast, message send and screen
     * switch in this view goes through it.
     */
    private EnterpriseDetailActivity mEnterpriseActivity = null;
    /**
     * Id of the enterprise shown, -1 until create sets it; replies are matched against the
     * record's day index rather than against this field.
     */
    private int mEnterpriseId = -1;
    private WaitDialog waitDialog = null;
    /**
     * True when the detail's sort order equals the current user's index, computed in
     * bindEnterpriseInfo; it stays false until a bind with user data has run.
     */
    private boolean mIsOwner = false;

    private LinearLayout mInfoLayout;
    private ImageView mHeadView;
    private TextView mNameView;
    private TextView mIdView;
    private TextView mAdminNameView;
    private LinearLayout mScaleLayout;
    private TextView mScaleView;
    private TextView mAddressView;
    private TextView mTelephoneView;
    private TextView mFaxView;
    private RelativeLayout mApplyedTipsLayout;

    /**
     * Record held in the user's data, so sub-command 7 replies update it in place; null until
     * loadData finds it, and the listener ignores all replies while it is null.
     */
    private AttendanceDayItem mEnterpriseInfo;
    /**
     * 1 means an applied-for enterprise read from the user's labels; any other value, such as the
     * 2 passed by the status list, loads details over the network.
     */
    private int mEnterpriseType;
    private boolean mIsRequestPending = false;



    /**
     * Stores the id and attaches the activity; the enterprise type is not set here and must be set
     * separately through setEnterpriseType.
     */
    public static EnterpriseDetailView create(BaseActivity activity, int enterpriseId) {
        EnterpriseDetailView view = new EnterpriseDetailView();
        view.setEnterpriseId(enterpriseId);
        view.attachActivity(activity);
        return view;
    }

    public EnterpriseDetailView() {
        setLayoutResId(R.layout.act_enterprise_detail);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        mEnterpriseActivity = (EnterpriseDetailActivity) activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, so the menu event is reported as consumed even for item ids not
        // handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                mEnterpriseActivity.backAndRelease();
                break;

            case R.id.item_first:
                // Only type 1 records can be cancelled; the reply arrives as sub-command 2 in the
                // listener, which removes the label and closes the screen.
                if (mEnterpriseType == 1) {
                    //  取消申请
                    EnterpriseInfoRequest pm = EnterpriseInfoRequest.ofSubCmd(2);
                    pm.setIntSlot1(mEnterpriseId);
                    mEnterpriseActivity.sendMessage(pm);
                }
                break;

            case R.id.item_second:
                if (mEnterpriseType == 1) {
                    //申请
                    ActivitySwitcher.openApplyEnterpriseVerify(mEnterpriseActivity, mEnterpriseId);
                } else {
                    // Business management opens only when the activity reports the feature as not
                    // enabled for this id; otherwise the tap does nothing.
                    if(!mEnterpriseActivity.isFeatureEnabled(mEnterpriseId)) {
                        ActivitySwitcher.openBusinessManagement(mEnterpriseActivity, mEnterpriseId);
                    }
                }
                break;

            case R.id.item_third:
                UserViewData me = mEnterpriseActivity.getMainApp().getEnterpriseData();
                // Both the user data and the record are needed to build the dialog text; if either
                // is missing the user is asked to wait and no dialog opens.
                if (me == null || mEnterpriseInfo == null) {
                    mEnterpriseActivity.showToastRes(R.string.msg_loading_please_hold_on);
                    break;
                }
                if(mIsOwner && TextUtils.isEmpty(me.getSignature())) {  //解散企业，需绑定手机
                    mEnterpriseActivity.showToastRes(R.string.disband_enterprise_no_phone_tips);
                    break;
                }
                // Example: as owner the message is the if_disband text followed by the detail
                // name; otherwise it is the if_quit text followed by the same name.
                String message = mEnterpriseActivity.getStringRes(mIsOwner ? R.string.if_disband : R.string.if_quit) + mEnterpriseInfo.getDetailName();
                new CommonDialog.CommonDialogBuilder(mEnterpriseActivity)
                        .setGravity(0)
                        .setMessage(message)
                        .setTitleRes(mIsOwner ? R.string.disband_enterprise_dialog_content : R.string.quit_enterprise_dialog_content)
                        .setConfirmButton(mIsOwner ? R.string.disband : R.string.exit,
                                new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog dialog) {
                                        if (mIsOwner) {
                                            //解散企业
                                            Logger2.wtf("debugTest", "DEV EnterpriseDetailView(onClick) : id=" + mEnterpriseInfo.getDayIndex());
                                            // Disbanding goes through the verification screen,
                                            // which sends its own sub-command 3 with a code; no
                                            // request is sent from this view.
                                            ActivitySwitcher.openEnterpriseDismissVerify(mEnterpriseActivity, mEnterpriseId);
                                        } else {
                                            //退出企业
                                            if(mEnterpriseActivity.getMainApp().getNetworkState().getState() == 0) {
                                                mEnterpriseActivity.showToast(mEnterpriseActivity.getString(R.string.net_error_please_check));
                                            } else {
                                                // Sub-command 3 asks to quit; the listener's case 3
                                                // handles success and case 9 handles failure.
                                                EnterpriseInfoRequest pm = EnterpriseInfoRequest.ofSubCmd(3);
                                                pm.setIntSlot1(mEnterpriseId);
                                                mEnterpriseActivity.sendMessage(pm);
                                                // The pending flag lets listener cases 3 and 9 show
                                                // their toasts, and makes onKeyEvent return false
                                                // until a case 9 reply or onDestroyState clears it.
                                                mIsRequestPending = true;
                                                if (waitDialog == null) {
                                                    waitDialog = new WaitDialog(mEnterpriseActivity);
                                                }
                                                // Cancelling the wait dialog closes the whole screen
                                                // through backAndRelease, and returning true lets
                                                // the cancel go ahead.
                                                waitDialog.showCancelable(mEnterpriseActivity.getStringRes(R.string.please_wait), new WaitDialog.CancelCheck() {
                                                    @Override
                                                    public boolean canCancel() {
                                                        mEnterpriseActivity.backAndRelease();
                                                        return true;
                                                    }
                                                });
                                            }
                                        }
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
                break;
        }

        return true;
    }


    @Override
    public void onShow() {
        super.onShow();
        // Each time the view is shown while visible, it requests sub-command 32 for the current
        // user's index; no listener in this class handles that reply.
        if (isVisibleState()) {
            UserViewData user = mEnterpriseActivity.getMainApp().getEnterpriseData();
            if (user != null) {
                UserInfoMessage pm = UserInfoMessage.createSubCmd(32);
                pm.setUid(user.getIndex());
                mEnterpriseActivity.sendMessage(pm);
            }
        }
    }

    /**
     * Read by loadData, showLayout and bindEnterpriseInfo, so it only takes effect if set before
     * onCreateView runs; left at 0 it follows the non-1 path.
     */
    public void setEnterpriseType(int type) {
        this.mEnterpriseType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mHeadView = (ImageView) rootView.findViewById(R.id.iv_head);
        mNameView = (TextView) rootView.findViewById(R.id.tv_name);
        mIdView = (TextView) rootView.findViewById(R.id.tv_id);
        mAdminNameView = (TextView) rootView.findViewById(R.id.tv_admin_name);
        mScaleLayout = (LinearLayout) rootView.findViewById(R.id.ll_scale);
        mScaleView = (TextView) rootView.findViewById(R.id.tv_scale);
        mAddressView = (TextView) rootView.findViewById(R.id.tv_address);
        mTelephoneView = (TextView) rootView.findViewById(R.id.tv_telephone);
        mFaxView = (TextView) rootView.findViewById(R.id.tv_fax);
        mApplyedTipsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_applyed_tips);
        mInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_enterprise_detail_info);

        // The widgets must be bound before loadData, because loadData binds values into them
        // straight away.
        loadData();
        return rootView;
    }

    /**
     * 是否显示规模布局
     */
    private void showScale(int level) {
        // Default text, kept when the level is 0 or outside 1 to 5, where the row is also hidden.
        // Example: level 3 shows enterprise_scale_3, while level 6 hides the row.
        int resId = R.string.please_choice;
        // Visibility is reset first because the same row is rebound after every sub-command 7
        // reply, so an earlier hidden state must not carry over.
        mScaleLayout.setVisibility(View.VISIBLE);
        switch (level) {
            case 0:
                mScaleLayout.setVisibility(View.GONE);
                break;
            case 1:
                resId = R.string.enterprise_scale_1;
                break;
            case 2:
                resId = R.string.enterprise_scale_2;
                break;
            case 3:
                resId = R.string.enterprise_scale_3;
                break;
            case 4:
                resId = R.string.enterprise_scale_4;
                break;
            case 5:
                resId = R.string.enterprise_scale_5;
                break;
            default:
                mScaleLayout.setVisibility(View.GONE);
                break;
        }
        String scaleText = mEnterpriseActivity.getStringRes(resId);
        mScaleView.setText(scaleText);
    }

    private void loadData() {
        UserViewData me = mEnterpriseActivity.getMainApp().getEnterpriseData();
        // Without user data nothing is loaded and neither info layout is made visible.
        if (me == null) {
            return;
        }

        if (mEnterpriseType == 1) {
            // Applied-for enterprises come only from the local labels; no network request is made
            // for them.
            mEnterpriseInfo = me.getLabel(Integer.valueOf(mEnterpriseId));
        } else {
            // For other types the record is fetched or created so it can be shown at once, and the
            // sub-command 7 reply refreshes it later.
            mEnterpriseInfo = me.getOrCreateDayItem(mEnterpriseId);
            EnterpriseInfoRequest pm = EnterpriseInfoRequest.ofSubCmd(7);
            pm.setIntSlot1(mEnterpriseId);
            mEnterpriseActivity.sendMessage(pm);
        }

        showLayout();

        // When the lookup yields no record the screen closes instead of binding, after showLayout
        // has already run.
        if (mEnterpriseInfo == null) {
            Logger2.warn("multipleEnterprise", "mEnterpriseInfo is null, type = " + mEnterpriseType);
            mEnterpriseActivity.backAndRelease();
        } else {
            bindEnterpriseInfo();
        }
    }


    @Override
    protected void registerMessageHandler() {
        // Message 41 carries EnterpriseInfoRequest replies as a bundle; each reply is dispatched
        // on its sub-command.
        this.registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(b);
                Logger2.wtf("debugTest", "DEV EnterpriseDetailView(onBackGroundMsg) : pm.getSubCMD() = " + pm.getSubCMD());
                // Replies for other enterprises are dropped by comparing the record's day index
                // with the reply's first int slot.
                if (mEnterpriseInfo == null || mEnterpriseInfo.getDayIndex() != pm.getIntSlot1()) {
                    return;
                }
                switch (pm.getSubCMD()) {
                    case 7:
                        //获取企业信息返回
                        AttendanceGroupData data1 = mEnterpriseInfo.getDetail();

                        // Each slot feeds one row that bindEnterpriseInfo reads back: slot 4 the
                        // header image, slot 18 the admin name, slot 8 the scale level, and slots
                        // 9, 10 and 11 the address, telephone and fax rows.
                        data1.setCode(pm.getStringSlot4());
                        data1.setName(pm.getName());
                        data1.setRemark(pm.getStringSlot18());
                        data1.setLevel(pm.getIntSlot8());
                        data1.setIconUrl(pm.getStringSlot9());
                        data1.setSubtitle(pm.getStringSlot10());
                        data1.setColorHex(pm.getStringSlot11());

                        bindEnterpriseInfo();

                        break;

                    case 2:
                        //取消申请返回
                        UserViewData me = mEnterpriseActivity.getMainApp().getEnterpriseData();
                        if (me != null) {
                            // The label is removed before closing, so the enterprise no longer
                            // shows as applied-for.
                            me.removeLabel(Integer.valueOf(pm.getIntSlot1()));
                            mEnterpriseActivity.showToast(mEnterpriseActivity.getStringRes(R.string.cancel_apply_enterprise_succeed));
                            mEnterpriseActivity.backAndRelease();
                        }

                        break;

                    case 3:
                        // The toast appears only for a quit started from this screen, but the
                        // redirect below runs for any matching sub-command 3 reply.
                        if (mIsRequestPending) {
                            //退出企业返回
                            int result = pm.getByteSlot15();
                            int tips = R.string.quit_enterprise_success;
                            // Example: byte slot 15 equal to 2 gives the disband message, and any
                            // other value gives the quit message.
                            if (result == 2) {
                                tips = R.string.disband_enterprise_success;
                            }
                            StatisticsHelper.recordEvent(10021, 0);
                            mEnterpriseActivity.showToast(mEnterpriseActivity.getStringRes(tips));
                        }

                        ActivitySwitcher.openEnterpriseMain(mEnterpriseActivity);

                        break;

                    case 9:
                        // Only a pending quit is treated as failed here: the flag is cleared, the
                        // wait dialog closed and a failure toast shown.
                        if (mIsRequestPending) {
                            mIsRequestPending = false;
                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            mEnterpriseActivity.showToast(mEnterpriseActivity.getStringRes(R.string.fail_to_opt));
                        }
                        break;

                    case 14:
                        // Sub-command 14 removes this enterprise's label and closes the screen
                        // without a toast.
                        UserViewData me2 = mEnterpriseActivity.getMainApp().getEnterpriseData();
                        if (me2 != null) {
                            me2.removeLabel(Integer.valueOf(pm.getIntSlot1()));
                            mEnterpriseActivity.backAndRelease();
                        }
                        break;

                }

            }
        });
    }


    private void setEnterpriseId(int enterpriseId) {
        this.mEnterpriseId = enterpriseId;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        // Returns true only when no quit request is pending and the key code equals the enterprise
        // id; while a request is outstanding it always returns false.
        return !mIsRequestPending && mEnterpriseId == keyCode;
    }

    private void showLayout() {
        if (mEnterpriseType == 1) {   //  申请企业信息
            mApplyedTipsLayout.setVisibility(View.VISIBLE);
        } else {
            mInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindEnterpriseInfo() {
        // Reads every row from the record's detail, so it runs once on load and again after each
        // sub-command 7 reply.
        AttendanceGroupData data = mEnterpriseInfo.getDetail();
        //企业名
        ImageLoader.getInstance()
                .displayImage(data.getCode(), mHeadView, mEnterpriseActivity.getMainApp().getDisplayImageOptions());
        // The header image URL comes from the code field, which sub-command 7 fills from string
        // slot 4.
        mNameView.setText(data.getName());

        //企业编号
        mIdView.setText(mEnterpriseActivity.getStringRes(R.string.enterprise_number_prefix) + mEnterpriseInfo.getDayIndex());

        // Fills the enterprise_admin format with the remark field; the id row above it is the
        // prefix text followed by the day index, for example the prefix and then 1024.
        mAdminNameView.setText(String.format(mEnterpriseActivity.getStringRes(R.string.enterprise_admin), data.getRemark()));
        //人员规模
        showScale(data.getLevel());
        //地址
        mAddressView.setText(data.getIconUrl());
        //联系方式
        mTelephoneView.setText(data.getSubtitle());
        //传真
        mFaxView.setText(data.getColorHex());

        //判断当前用户是否为企业拥有者
        UserViewData me = mEnterpriseActivity.getMainApp().getEnterpriseData();
        if (me != null) {
            // Ownership compares the detail's sort order with the user's index, and it decides the
            // wording and action of the third menu item.
            mIsOwner = data.getSortOrder() == me.getIndex();
            if (mEnterpriseType == 2) {
                // Only type 2 relabels menu item 2, as disband for the owner or quit for anyone
                // else.
                mEnterpriseActivity.getHeadMenu().setMenuItem(2, false, mIsOwner ? R.string.disband_enterprise : R.string.quit_enterprise);
            }
            // Menu item 1 is visible only when the user data flags this enterprise id.
            mEnterpriseActivity.getHeadMenu().setItemVisible(1, me.isFlagged(mEnterpriseId));
        }
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // The dialog is released only if it is showing; a hidden one stays cached.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        // Clearing the flag stops later replies from showing quit toasts and lets onKeyEvent match
        // again.
        mIsRequestPending = false;
    }
}
