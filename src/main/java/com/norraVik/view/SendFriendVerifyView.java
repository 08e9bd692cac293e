/*
 * Screen for sending a verification message to a contact before adding them. bindContact builds a
 * SettingItem from the given key, head file, digit id and name, shows the name and digit id,
 * requests fuller info with an ItemListMessage and loads the avatar. A handler for message type 2
 * applies replies with sub-command 3 whose entries name the contact's key. onViewStop prefills the
 * message with a hint plus the user's own display name and attaches the click handler. The send
 * button posts a GroupJoinPM with the trimmed message and closes.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;

public class SendFriendVerifyView extends BaseView implements View.OnClickListener {
    /**
     * Prefix for the trace log written when contact info arrives.
     */
    private static final String TAG = SendFriendVerifyView.class.getSimpleName();

    /**
     * Null until bindContact runs; the message handler ignores replies until then, and the send
     * button reads its key.
     */
    private SettingItem contact;
    private ImageView headView;
    private TextView nameView;
    private TextView digitIdView;
    private EditText verifyInput;
    private ImageView deleteView;
    private Button operationButton;

    public static SendFriendVerifyView create(BaseActivity activity) {
        SendFriendVerifyView view = new SendFriendVerifyView();
        view.attachActivity(activity);
        return view;
    }

    public SendFriendVerifyView() {
        super();
        this.setLayoutResId(R.layout.act_send_verify);
    }

    /**
     * Needs onCreateView to have found the name and digit id views, and an attached activity. The
     * digit id label is the resource string followed directly by digitId.
     */
    public void bindContact(String hashKey, String headFile, String digitId, String displayName) {
        this.contact = new SettingItem(hashKey);
        this.contact.setDigitIdText(this.activity.getStringRes(R.string.inc_app_digit_id) + digitId);
        this.contact.setHeadFile(headFile);
        this.contact.setDisplayName(displayName);
        this.nameView.setText(this.contact.getDisplayName());
        this.digitIdView.setText(this.contact.getDigitIdText());
        // The avatar loads first from the given head file; the info reply later updates the
        // contact and reloads it.
        this.sendInfoRequest();
        this.refreshAvatar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);

        this.headView = (ImageView) this.rootView.findViewById(R.id.iv_head);
        this.nameView = (TextView) this.rootView.findViewById(R.id.tv_name);
        this.digitIdView = (TextView) this.rootView.findViewById(R.id.tv_digit_id);
        this.verifyInput = (EditText) this.rootView.findViewById(R.id.et_verify_msg);
        this.deleteView = (ImageView) this.rootView.findViewById(R.id.iv_del);
        this.operationButton = (Button) this.rootView.findViewById(R.id.btn_operation);

        return this.rootView;
    }

    @Override
    public void onViewStop() {
        super.onViewStop();
        UserViewData myself = this.activity.getMainApp().getEnterpriseData();
        // With no enterprise data the input is left as it is.
        if (myself != null) {
            this.verifyInput.setText(this.activity.getStringRes(R.string.apply_detail_hint) + myself.getDisplayName());
            // Moves the cursor to the end so typing continues after the prefilled text.
            this.verifyInput.setSelection(this.verifyInput.getText().toString().length());
        }
        // The delete and send buttons get their click handler here, not in onCreateView.
        this.deleteView.setOnClickListener(this);
        this.operationButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_del:
                this.verifyInput.setText("");
                break;

            case R.id.btn_operation:
                // Requires bindContact to have run, since the key comes from contact.
                GroupJoinPM groupJoinPM = GroupJoinPM.create(2, this.contact.getKey());
                // No remark is attached here, unlike the apply screen.
                groupJoinPM.setAddSpHashKey(null);
                groupJoinPM.setNeedCheckOut(true);
                groupJoinPM.setAnswer(this.verifyInput.getText().toString().trim());
                this.activity.sendMessage(groupJoinPM);
                this.activity.showToast(this.activity.getStringRes(R.string.the_require_information_has_been_sent_please_wait));
                this.activity.backAndRelease();
                break;
        }
    }

    @Override
    protected void registerMessageHandler() {
        this.activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage itemListMessage = ItemListMessage.fromBundle(msg.getData());
                // Replies arriving before bindContact are dropped.
                if (SendFriendVerifyView.this.contact == null) {
                    return;
                }
                switch (itemListMessage.getSubCMD()) {
                    case 3:
                        int allCount = itemListMessage.getCount();
                        for (int i = 0; i < allCount; i++) {
                            // Only entries whose text equals the contact's key are applied; if
                            // several match, the last one's name, avatar and description remain.
                            if (!itemListMessage.getText(i).equals(SendFriendVerifyView.this.contact.getKey())) {
                                continue;
                            }
                            String contactName = itemListMessage.getAuthor(i);
                            String avatarUrl = itemListMessage.getThumbnail(i);
                            SendFriendVerifyView.this.contact.setDescription(itemListMessage.getDescription(i));
                            SendFriendVerifyView.this.contact.setAvatarUrl(avatarUrl);
                            SendFriendVerifyView.this.contact.setDisplayName(contactName);
                            // The avatar is reloaded for each matching entry so the new URL shows
                            // at once.
                            SendFriendVerifyView.this.refreshAvatar();
                            Logger2.trace("DevTag", TAG + "(onBackGroundMsg): " + contactName + "/" + avatarUrl);
                        }
                        break;
                }
            }
        });
    }

    private void sendInfoRequest() {
        ItemListMessage ilm = ItemListMessage.createWithText(5, this.contact.getKey());
        this.activity.sendMessage(ilm);
    }

    private void refreshAvatar() {
        // Loads the avatar into headView from the contact's current data; called after binding and
        // after each matching reply.
        this.contact.loadInto(this.activity, this.headView);
    }
}
