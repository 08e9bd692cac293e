/*
 * Screen for sending a friend request with a message. The activity supplies the target id, remark
 * and contact name through setters; the contact row opens a remark-changing screen with the
 * current id and remark. setTargetId also sends a FriendSpData request, but only while the view is
 * visible. The first toolbar item checks the network state, sends a GroupJoinPM carrying the
 * target id, remark and typed text, shows a toast and closes without waiting for a reply.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SendFriendApplyActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.GroupJoinPM;

public class SendFriendApplyView extends BaseView {
    private SendFriendApplyActivity activity = null;
    private TextView contact = null;
    private RelativeLayout rl_contact = null;
    private EditText et_input_apply_msg = null;

    /**
     * Filled in by the activity through the setters below; read when the contact row or the
     * toolbar item is clicked.
     */
    private String targetId;
    private String remark;
    private String contactName;

    public SendFriendApplyView() {
        this.setLayoutResId(R.layout.send_friend_apply);
    }

    public static SendFriendApplyView create(BaseActivity activity) {
        SendFriendApplyView view = new SendFriendApplyView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);

        this.contact = (TextView) this.rootView.findViewById(R.id.tv_contact_sp);
        this.rl_contact = (RelativeLayout) this.rootView.findViewById(R.id.rl_contact_sp);
        this.et_input_apply_msg = (EditText) this.rootView.findViewById(R.id.et_input_apply_msg);

        // Uses whatever contactName holds now; if setContactName has not run yet, concatenation
        // shows "null >".
        this.contact.setText(this.contactName + " >");
        this.rl_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // targetId and remark are read at click time, so later setter calls are honoured.
                ActivitySwitcher.openChangeFriendSpFromVerify(targetId, remark, activity);
            }
        });

        return this.rootView;

    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Reattaching the same activity does nothing; a different one must be a
        // SendFriendApplyActivity or the cast throws.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (SendFriendApplyActivity) activity;
        }
    }

    /**
     * Must run after onCreateView, because the contact label it writes to is found there.
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
        contact.setText(this.contactName + " >");
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
        // While the view is not visible only the id is stored and no request is sent.
        if (this.isVisibleState()) {
            FriendSpData friendSpData = FriendSpData.create(8);
            friendSpData.setFriId(BaseChatObject.parseHashId(targetId));
            this.activity.sendMessage(friendSpData);
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.activity.backAndRelease();
                break;
            }

            case R.id.item_first: {
                String applyMsg = et_input_apply_msg.getText().toString();
                // 发送给后台
                if (this.activity.getMainApp().getNetworkState().getState() != 3) {
                    this.activity.showToast(this.activity.getStringRes(R.string.net_error_please_check));
                    return false;
                }
                GroupJoinPM groupJoinPM = GroupJoinPM.create(2, this.targetId);
                // The remark goes in as the add key and the typed message is sent untrimmed as the
                // answer.
                groupJoinPM.setAddSpHashKey(this.remark);
                groupJoinPM.setNeedCheckOut(true);
                groupJoinPM.setAnswer(applyMsg);
                this.activity.sendMessage(groupJoinPM);
                this.activity.showToast(this.activity.getStringRes(R.string.the_check_information_has_been_sent_please_wait));
                // Closes right after sending; the reply is not awaited here.
                this.activity.backAndRelease();
                break;
            }

        }
        return true;
    }
}
