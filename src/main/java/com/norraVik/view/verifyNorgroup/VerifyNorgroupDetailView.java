/*
 * Shows one no-group application in detail. setApplyInfo must be called after attachActivity and
 * before the first onShow: listType 0 reads the id from the apply list, 1 from the invite list,
 * and it returns false when no row is found. For type 0 each show renders the cached ListRowData,
 * and the admit and reject buttons send a GroupApplyPM; the result comes back on listener 23 with
 * sub-command 9, which updates the cached row and the result text. For type 1 the first show
 * requests user info, and the reply on listener 8 with sub-command 0 fills the view through
 * bindUserInfo.
 */
package com.norraVik.view.verifyNorgroup;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.verifyNorgroup.VerifyNorgroupDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ListRowData;
import com.norraVik.viewData.UserViewData;

public class VerifyNorgroupDetailView extends BaseView {
    private VerifyNorgroupDetailActivity activity = null;
    private ImageView headImage = null;
    private TextView userNameText;
    private TextView departmentsText;
    private TextView postNameText;
    private TextView groupNameText;
    private TextView applyTimeText;
    private TextView applyInfoText;
    private TextView resultText;
    private Button admitButton;
    private Button rejectButton;
    private RelativeLayout applyUserLayout = null;
    private int applyId = -1;
    private int listType = -1;
    private ListRowData applyInfo = null;

    public VerifyNorgroupDetailView() {
        super();
        setLayoutResId(R.layout.verify_norgroup_detail);
    }

    public static VerifyNorgroupDetailView newInstance(BaseActivity baseActivity) {
        VerifyNorgroupDetailView verifyNorgroupDetailView = new VerifyNorgroupDetailView();
        verifyNorgroupDetailView.attachActivity(baseActivity);
        return verifyNorgroupDetailView;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.headImage = (ImageView) this.rootView.findViewById(R.id.iv_head);
        this.userNameText = (TextView) this.rootView.findViewById(R.id.tv_user_name);
        this.departmentsText = (TextView) this.rootView.findViewById(R.id.tv_departments);
        this.postNameText = (TextView) this.rootView.findViewById(R.id.tv_postname);
        this.groupNameText = (TextView) this.rootView.findViewById(R.id.tv_group_name);
        this.applyTimeText = (TextView) this.rootView.findViewById(R.id.tv_apply_time);
        this.applyInfoText = (TextView) this.rootView.findViewById(R.id.tv_apply_info);
        this.applyUserLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_apply_user);
        this.admitButton = (Button) this.rootView.findViewById(R.id.admit);
        this.rejectButton = (Button) this.rootView.findViewById(R.id.reject);
        this.resultText = (TextView) this.rootView.findViewById(R.id.tv_res);
        // One listener serves both buttons; the button id decides the option byte.
        View.OnClickListener applyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when isFeatureEnabled returns false for the row's icon
                // index; otherwise the click does nothing.
                if (!VerifyNorgroupDetailView.this.activity.getMainApp().isFeatureEnabled(VerifyNorgroupDetailView.this.applyInfo.getIconIndex())) {
                    // 1 表示同意，0 表示拒绝
                    int i = 0;
                    if (view.getId() == VerifyNorgroupDetailView.this.admitButton.getId()) {
                        i = 1;
                    }
                    // The request is filled from row fields: flags as the id, colorIndex as the
                    // applicant uid at slot 0, rank as the apply id at slot 0.
                    GroupApplyPM groupApplyPM = GroupApplyPM.ofSubCmd(8);
                    groupApplyPM.setId(VerifyNorgroupDetailView.this.applyInfo.getFlags());
                    groupApplyPM.setApplyUid(0, VerifyNorgroupDetailView.this.applyInfo.getColorIndex());
                    groupApplyPM.setApplyOpt((byte) i);
                    groupApplyPM.setApplyId(0, VerifyNorgroupDetailView.this.applyInfo.getRank());
                    VerifyNorgroupDetailView.this.activity.sendMessage(groupApplyPM);
                }
            }
        };
        this.admitButton.setOnClickListener(applyClickListener);
        this.rejectButton.setOnClickListener(applyClickListener);
        this.applyUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For type 0 the row opens the applicant's friend detail by key; for type 1 it
                // opens the user's own information; any other type does nothing.
                if (VerifyNorgroupDetailView.this.listType == 0) {
                    ActivitySwitcher.openFriendDetailByKey(VerifyNorgroupDetailView.this.activity, VerifyNorgroupDetailView.this.applyInfo.getKey());
                } else if (VerifyNorgroupDetailView.this.listType == 1) {
                    ActivitySwitcher.openMyInformation(VerifyNorgroupDetailView.this.activity);
                }
            }
        });
        return this.rootView;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        // Re-attaching the same activity is skipped, so super.attachActivity runs once per
        // activity.
        if (this.activity != baseActivity) {
            super.attachActivity(baseActivity);
            this.activity = (VerifyNorgroupDetailActivity) baseActivity;
        }
    }

    /**
     * For a listType other than 0 or 1, applyInfo keeps its earlier value and the return value
     * reflects that.
     */
    public boolean setApplyInfo(int listType, int applyId) {
        this.applyId = applyId;
        this.listType = listType;
        if (this.listType == 0) {
            this.applyInfo = this.activity.getMainApp().getNoGroupApplyManager().getApplyList().get(Integer.valueOf(this.applyId));
        } else if (this.listType == 1) {
            this.applyInfo = this.activity.getMainApp().getNoGroupApplyManager().getInviteList().get(Integer.valueOf(this.applyId));
        }
        return this.applyInfo != null;
    }

    private void bindUserInfo(UserInfoMessage userInfoMessage) {
        // The row is looked up in the invite list by applyId rather than taken from applyInfo, and
        // its typeByte picks the result text.
        ListRowData listRowData = this.activity.getMainApp().getNoGroupApplyManager().getInviteList().get(Integer.valueOf(this.applyId));
        UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
        // 8 and 0 are View.GONE and View.VISIBLE: this view shows only the result, never the
        // buttons.
        this.admitButton.setVisibility(8);
        this.rejectButton.setVisibility(8);
        this.resultText.setVisibility(0);
        // 0 waiting, 1 agreed, 2 rejected; any other value leaves the text unchanged.
        switch (listRowData.getTypeByte()) {
            case 0:
                this.resultText.setText(this.activity.getStringRes(R.string.apply_wait_for_admin));
                break;
            case 1:
                this.resultText.setText(this.activity.getStringRes(R.string.admin_agree_apply));
                break;
            case 2:
                this.resultText.setText(this.activity.getStringRes(R.string.admin_reject_apply));
                break;
        }
        // The head image comes from enterprise data, the name and departments from the server
        // message, and group, time and apply text from the row.
        userViewData.loadInto(this.activity, this.headImage);
        this.userNameText.setText(userInfoMessage.getNickName());
        String[] departments = userInfoMessage.getDepartments();
        StringBuilder stringBuilder = new StringBuilder();
        // One department is shown as is; several are each followed by ";", e.g. {"A","B"} gives
        // "A;B;"; null or empty leaves nothing after the label.
        if (!(departments == null || departments.length == 0)) {
            if (departments.length == 1) {
                stringBuilder.append(departments[0]);
            } else {
                for (String append : departments) {
                    stringBuilder.append(append);
                    stringBuilder.append(";");
                }
            }
        }
        this.departmentsText.setText(this.activity.getStringRes(R.string.department) + "：" + stringBuilder);
        this.postNameText.setText(this.activity.getStringRes(R.string.job) + "：");
        this.groupNameText.setText(listRowData.getLabel());
        // The row's level value is what gets formatted as the date.
        this.applyTimeText.setText(TimeUtil.formatTime(listRowData.getLevel(), "yyyy.MM.dd"));
        this.applyInfoText.setText(listRowData.getTitle3());
    }

    private void bindApplyInfo() {
        // Starts as View.GONE for the result text and becomes View.VISIBLE once a result string
        // exists.
        int i = 8;
        String str = "";
        // Type bytes 1 to 3 pick a result; any other value, e.g. 0 for pending, leaves str empty,
        // so the buttons are shown and the result is hidden.
        switch (this.applyInfo.getTypeByte()) {
            case 1:
                str = this.activity.getStringRes(R.string.admin_agree_apply);
                break;
            case 2:
                str = this.activity.getStringRes(R.string.admin_reject_apply);
                break;
            case 3:
                str = this.activity.getStringRes(R.string.admin_not_have_premission);
                break;
        }
        boolean isEmpty = TextUtils.isEmpty(str);
        this.admitButton.setVisibility(isEmpty ? 0 : 8);
        this.rejectButton.setVisibility(isEmpty ? 0 : 8);
        TextView textView = this.resultText;
        if (!isEmpty) {
            i = 0;
        }
        textView.setVisibility(i);
        this.applyInfo.loadInto(this.activity, this.headImage);
        this.userNameText.setText(this.applyInfo.getSummary());
        String[] tagList = this.applyInfo.getTagList();
        StringBuilder stringBuilder = new StringBuilder();
        // Joined like the departments in bindUserInfo: one tag as is, several each followed by
        // ";".
        if (!(tagList == null || tagList.length == 0)) {
            if (tagList.length == 1) {
                stringBuilder.append(tagList[0]);
            } else {
                for (String append : tagList) {
                    stringBuilder.append(append);
                    stringBuilder.append(";");
                }
            }
        }
        this.departmentsText.setText(this.activity.getStringRes(R.string.department) + "：" + stringBuilder);
        // Unlike bindUserInfo, the job line here carries a value, taken from the row's hint.
        this.postNameText.setText(this.activity.getStringRes(R.string.job) + "：" + this.applyInfo.getHint());
        this.groupNameText.setText(this.applyInfo.getLabel());
        this.applyTimeText.setText(TimeUtil.formatTime(this.applyInfo.getLevel(), "yyyy.MM.dd"));
        this.applyInfoText.setText(this.applyInfo.getTitle3());
    }

    @Override
    public void onShow() {
        // Only type 1 asks the server for user info, and only on the first show; type 0 rebinds on
        // every show, so a result stored by the listener below appears after returning.
        if (isFirstShow() && this.listType == 1) {
            UserInfoMessage userInfoMessage = UserInfoMessage.createSubCmd(0);
            this.activity.sendMessage(userInfoMessage);
        }
        if (this.listType == 0) {
            bindApplyInfo();
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Only sub-command 0 of listener 8 is handled, and only it calls bindUserInfo.
        registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                UserInfoMessage fromBundle = UserInfoMessage.fromBundle(message.getData());
                switch (fromBundle.getSubCMD()) {
                    case 0:
                        VerifyNorgroupDetailView.this.bindUserInfo(fromBundle);
                        return;
                    default:
                        return;
                }
            }
        });
        // Sub-command 9 carries the outcome of an admit or reject; replies for other apply ids are
        // ignored.
        registerListener(23, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message message) {
                GroupApplyPM fromBundle = GroupApplyPM.fromBundle(message.getData());
                switch (fromBundle.getSubCMD()) {
                    case 9:
                        int applyId = fromBundle.getApplyId(0);
                        byte applyRes = fromBundle.getApplyRes();
                        if (applyId == VerifyNorgroupDetailView.this.applyId) {
                            // The cached row's type byte is updated, so a later bindApplyInfo
                            // shows the same result instead of the buttons.
                            VerifyNorgroupDetailView.this.activity.getMainApp().getNoGroupApplyManager().getApplyList().get(Integer.valueOf(applyId)).setTypeByte(applyRes);
                            VerifyNorgroupDetailView.this.admitButton.setVisibility(8);
                            VerifyNorgroupDetailView.this.rejectButton.setVisibility(8);
                            VerifyNorgroupDetailView.this.resultText.setVisibility(0);
                            // Results other than 1 to 3 hide the buttons but leave the result text
                            // unchanged.
                            switch (applyRes) {
                                case 1:
                                    VerifyNorgroupDetailView.this.resultText.setText(VerifyNorgroupDetailView.this.activity.getStringRes(R.string.admin_agree_apply));
                                    return;
                                case 2:
                                    VerifyNorgroupDetailView.this.resultText.setText(VerifyNorgroupDetailView.this.activity.getStringRes(R.string.admin_reject_apply));
                                    return;
                                case 3:
                                    VerifyNorgroupDetailView.this.resultText.setText(VerifyNorgroupDetailView.this.activity.getStringRes(R.string.admin_not_have_premission));
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        });
    }
}
