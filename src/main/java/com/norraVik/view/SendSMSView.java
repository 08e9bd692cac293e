/*
 * Lets the user send an invitation SMS to group members, who are shown as removable tags.
 * showInvite fills a ReceiverMap keyed by user id and pre-fills the message from a format string;
 * it needs onCreateView to have run first, because it uses the map and the edit text created
 * there. The send icon checks the text and the receivers, collects phone numbers and user ids,
 * sends through SmsSender, posts the ids on AppBus event 4 when every receiver has a name, and
 * then closes the activity. Tapping a tag's delete mark removes that member from the map.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.bus.AppBus;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ReceiverMap;
import com.norraVik.misc.SmsSender;
import com.norraVik.objects.GroupMemberEntry;
import com.norraVik.widget.label.FlowLayout;
import com.norraVik.widget.label.TagAdapter;
import com.norraVik.widget.label.TagFlowLayout;

import java.util.ArrayList;

@ViewLayoutId(R.layout.send_sms_layout)
public class SendSMSView extends BaseView implements View.OnClickListener {
    private EditText msgEdit = null;
    private TagFlowLayout receiverFlow = null;
    private TagAdapter<GroupMemberEntry> adapter;
    /**
     * Keyed by user id; each tag's delete mark carries the same id as its view tag, so onClick can
     * find the entry.
     */
    private ReceiverMap<Integer, GroupMemberEntry> receiverMap;

    public static SendSMSView create(BaseActivity activity) {
        SendSMSView sendSMSView = new SendSMSView();
        sendSMSView.attachActivity(activity);
        return sendSMSView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.msgEdit = (EditText) this.rootView.findViewById(R.id.editMsg);
        ImageView sendIv = (ImageView) this.rootView.findViewById(R.id.sendIv);
        this.receiverFlow = (TagFlowLayout) this.rootView.findViewById(R.id.smsReceiveTFL);
        this.receiverMap = new ReceiverMap<>();
        this.adapter = new TagAdapter<GroupMemberEntry>(this.receiverMap) {
            @Override
            public View getView(FlowLayout parent, int position, Integer key, GroupMemberEntry value) {
                LinearLayout layout = (LinearLayout) SendSMSView.this.activity.getLayoutInflater().inflate(R.layout.send_sms_flag_adapter, SendSMSView.this.receiverFlow, false);
                TextView nameTv = (TextView) layout.findViewById(R.id.nameTv);
                // A member without a name is shown by phone number instead.
                if (TextUtils.isEmpty(value.getName())) {
                    nameTv.setText(value.getPhone());
                } else {
                    nameTv.setText(value.getName());
                }
                TextView deleteTv = (TextView) layout.findViewById(R.id.deleteTv);
                deleteTv.setTag(Integer.valueOf(value.getUserId()));
                // All delete marks and the send icon share this view's onClick, which tells them
                // apart by view id.
                deleteTv.setOnClickListener(SendSMSView.this);
                return layout;
            }
        };
        this.receiverFlow.setAdapter(this.adapter);
        sendIv.setOnClickListener(this);
        return this.rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteTv:
                // The tag set in getView is an Integer user id, so this cast depends on that
                // adapter code.
                int key = ((Integer) v.getTag()).intValue();
                this.receiverMap.remove(Integer.valueOf(key));
                this.receiverFlow.removeView(v);
                if (this.adapter != null) {
                    // Tells the adapter that the receiver map has changed.
                    this.adapter.notifyChanged();
                    return;
                }
                return;
            case R.id.sendIv:
                String msg = this.msgEdit.getText().toString();
                // The empty-text check runs before the receiver check, so with both missing only
                // the content toast appears.
                if (TextUtils.isEmpty(msg)) {
                    this.activity.showToast(R.string.sms_content_can_not_null);
                    return;
                } else if (this.receiverMap.size() == 0) {
                    this.activity.showToast(R.string.sms_receive_can_not_null);
                    return;
                } else {
                    // Both arrays are filled in map order through valueAt, so nums[i] and ids[i]
                    // always belong to the same member.
                    String[] nums = new String[this.receiverMap.size()];
                    int[] ids = new int[this.receiverMap.size()];
                    boolean isAllHaveNickName = true;
                    for (int i = 0; i < this.receiverMap.size(); i++) {
                        GroupMemberEntry value = this.receiverMap.valueAt(i);
                        nums[i] = value.getPhone();
                        // Once any receiver lacks a name, the flag stays false for the rest of the
                        // loop.
                        if (TextUtils.isEmpty(value.getName()) && isAllHaveNickName) {
                            isAllHaveNickName = false;
                        }
                        ids[i] = value.getUserId();
                        Logger2.debug("mirror_zh", "SendSMSView:onClick:103:phoneNum = " + nums[i]);
                    }
                    // Asks for SEND_SMS with request code 1 and then sends straight away in the
                    // same click.
                    ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.SEND_SMS"}, 1);
                    SmsSender.send(nums, msg);
                    this.activity.showToast(R.string.already_send_activate_msg);
                    // Example: with two receivers, one without a name, the SMS is sent to both
                    // numbers but event 4 is not posted.
                    if (isAllHaveNickName) {
                        AppBus.getInstance().post(4, new Object[]{ids});
                    }
                    this.activity.closeActivity();
                    return;
                }
            default:
                return;
        }
    }

    public void showInvite(ArrayList<GroupMemberEntry> contacts, String nickName, String companyName) {
        // A missing nickname or company name, or a null or empty contact list, closes the activity
        // instead of showing the form.
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(companyName) || contacts == null || contacts.size() == 0) {
            this.activity.closeActivity();
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            this.receiverMap.put(Integer.valueOf(contacts.get(i).getUserId()), contacts.get(i));
        }
        if (this.adapter != null) {
            this.adapter.notifyChanged();
        }
        // The message is pre-filled by putting the nickname and company name, in that order, into
        // the invite_join_company_hint format string.
        this.msgEdit.setText(String.format(this.activity.getStringRes(R.string.invite_join_company_hint), new Object[]{nickName, companyName}));
    }
}
