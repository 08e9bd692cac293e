/*
 * Binds one incoming chat message row: the constructor looks up every child view and attaches
 * avatar and voice listeners, and bindData later fills them from a ChatMsgViewData. bindData picks
 * one of four content sub-holders (text, web file, location, image), shows only that one and
 * passes it the message. It then fills the avatar, time, sender name, voice length and unread
 * marker. The listeners read the msgData field held by the base holder when they fire, so they act
 * on the message bound most recently. If the sender's avatar is neither paused nor loading,
 * binding also marks it as loading and sends a fetch request through the activity.
 */
package com.norraVik.widget.msgitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.voice.VoiceSpanController;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.serialization.ItemData;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.ListItemData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.PhotoProgressView;
import com.norraVik.widget.RecordTranslate.AudioPlayingView;

/**
 * 接收消息ViewHolder
 */
public class ReceiveMessageHolder extends MsgItemHolder {
    // 数据组件
    private RelativeLayout msgContainer = null;
    private RelativeLayout headContainer = null;
    private ImageView headImage = null;
    private TextView timeText = null;
    private RelativeLayout nameLayout;
    private TextView nameText = null;
    private TextView typeText = null;
    private TextView audioLenText = null;
    private ImageView unreadImage = null;

    // 子项组件
    private MsgTextHolder textItem = null;
    private WebFileHolder webFileItem = null;
    private MsgItemLocationLayout locationItem = null;
    private ImageItemHolder imageItem = null;
    private PhotoProgressView progressView = null;
    private AudioPlayingView audioView = null;
    private View recordLine = null;

    /**
     * The final argument 2 goes to the base holder, where the send-side holder passes 1. initViews
     * must run before setupListeners because the listeners are attached to views that initViews
     * looks up.
     */
    ReceiveMessageHolder(BaseActivity activity, ChatMessageAdapter adapter, View view) {
        super(activity, adapter, view, 2);

        this.initViews();
        this.setupListeners();
    }

    /**
     * 子项点击监听
     */
    private void setupListeners() {
        this.headContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (msgData == null) {
                    return;
                }

                int id = msgData.getFromUid();
                if (id == 694038984) { // 此ID的头像点击不响应
                    return;
                }

                ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgMgr();
                String sessionKey = chatMsgManager.getSessionKey();
                String chatName = chatMsgManager.getCurrentName();
                AvatarViewData avatar = chatMsgManager.getChatData(id);
                // The current chat's detail screen opens for sender IDs 5 and 0, or whenever the
                // sender's avatar is non-null and clickable. Any other sender opens a friend
                // detail screen.
                if (id == 5 || id == 0
                        || (avatar != null && avatar.getImageType() == 1 && avatar.isClickable())
                        || (avatar != null && avatar.isClickable())) {
                    ActivitySwitcher.openChatDetail(activity, sessionKey, chatName);
                } else {
                    // A session key whose hash type parses to 1 counts as a group. In a group that
                    // the group list manager reports as not visible, the tap does nothing.
                    boolean isInGroupMode = BaseChatObject.parseHashType(sessionKey) == 1;
                    if (isInGroupMode) {
                        int groupId = BaseChatObject.parseHashId(sessionKey);
                        GroupItem tmpData = activity.getMainApp().getGroupListManager().getGroupView(groupId);
                        if (tmpData != null && !tmpData.isVisible()) {
                            return;
                        }
                    }
                    // The friend item is keyed by a hash built from type 0 and the sender ID. In
                    // group mode it also carries the session key as title and the sender's display
                    // name. It also records whether the logged-in user is admin or host, using the
                    // enterprise index or -1 when there is no login data, and whether the sender
                    // is the group host.
                    ItemData aidDataItem = new ItemData(BaseChatObject.makeHashKey(0, id));
                    if (isInGroupMode) {
                        aidDataItem.setIndex(1);
                        aidDataItem.updateChanged(true);
                        aidDataItem.setTitle(sessionKey);
                        aidDataItem.setSummary(chatMsgManager.getDisplayName(activity, id, true, false));
                        UserViewData loginUserData = activity.getMainApp().getEnterpriseData();
                        int gid = loginUserData != null ? loginUserData.getIndex() : -1;
                        aidDataItem.setChecked(chatMsgManager.isAdminOrHost(gid));
                        aidDataItem.setPinned(id == chatMsgManager.getGroupHostId());
                    }
                    ActivitySwitcher.openFriendDetail(activity, aidDataItem);
                }
            }
        });

        // A long press sends the sender's share card and returns true, so the press counts as
        // handled.
        this.headContainer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (msgData != null) {
                    activity.getMainApp().getChatMsgMgr().sendShareCard(activity, msgData.getFromUid());
                }
                return true;
            }
        });

        // The callback links playback to this row's audio view: onMessageChanged starts its
        // playing state and onStopped ends it. clickPlayAudio receives the message ID, file name
        // and content type.
        this.audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceSpanController.SpanCallback callback = new VoiceSpanController.SpanCallback() {
                    @Override
                    public void onMessageChanged() {
                        audioView.startPlaying();
                    }

                    @Override
                    public void onStopped() {
                        audioView.stopPlaying();
                    }
                };
                activity.getMainApp().getMiscCache().clickPlayAudio(msgData.getMsgId(), msgData.getFileName(),
                        msgData.getContentType(), callback);
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // Each view ID belongs to the receive layout. A missing ID would leave a field null, and
        // setupListeners or bindData would fail when they use it.
        this.msgContainer = (RelativeLayout) this.itemView.findViewById(R.id.msg_rec);
        this.headContainer = (RelativeLayout) this.itemView.findViewById(R.id.head_container_rec);
        this.recordLine = this.itemView.findViewById(R.id.recRecordMsgLine);

        this.audioView = (AudioPlayingView) this.itemView.findViewById(R.id.recordMsgLayoutRec);
        this.headImage = (ImageView) this.itemView.findViewById(R.id.head_rec);
        this.timeText = (TextView) this.itemView.findViewById(R.id.time_rec);
        this.nameLayout = (RelativeLayout) this.itemView.findViewById(R.id.rlNameRec);
        this.nameText = (TextView) this.itemView.findViewById(R.id.name_rec);
        this.typeText = (TextView) this.itemView.findViewById(R.id.tvRecType);
        this.audioLenText = (TextView) this.itemView.findViewById(R.id.textView_audio_len_rec);
        this.unreadImage = (ImageView) this.itemView.findViewById(R.id.imageView_unread);

        View textItemView = this.itemView.findViewById(R.id.msg_item_text_rec);
        View webFileItemView = this.itemView.findViewById(R.id.msg_item_webfile_rec);
        View locationItemView = this.itemView.findViewById(R.id.msg_item_location_rec);
        View imageItemView = this.itemView.findViewById(R.id.msg_item_image_rec);
        this.progressView = (PhotoProgressView) this.itemView.findViewById(R.id.snapProgressRec);

        // The sub-holders get 0 as their last argument, where the send-side holder passes 1.
        this.textItem = new MsgTextHolder(this.activity, this.adapter, textItemView, 0);
        this.webFileItem = new WebFileHolder(this.activity, webFileItemView, 0);
        this.locationItem = new MsgItemLocationLayout(this.activity, locationItemView,
                0);
        this.imageItem = new ImageItemHolder(this.activity, imageItemView, 0);
        // The progress view is handed to the adapter once per holder, at construction, not on
        // every bind.
        this.adapter.addPhotoView(this.progressView);
    }

    @Override
    public void setVisible(boolean visible) {
        this.msgContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindData(ChatMsgViewData msgData) {
        if (msgData == null) {
            return;
        }

        // The content type chooses the sub-holder. Type 3 gives the image holder for a single
        // emoji and the text holder otherwise; 5 gives web file; 9 gives location; any other type
        // stays on text. For example, type 3 with isSingleEmoji true selects imageItem.
        MsgItemBase targetItem = this.textItem;
        switch (msgData.getContentType()) {
            case 3:
                targetItem = msgData.isSingleEmoji() ? this.imageItem : this.textItem;
                break;
            case 5:
                targetItem = this.webFileItem;
                break;
            case 9:
                targetItem = this.locationItem;
                break;
        }
        // System content overrides the choice and renders as text. For example, a type 9 system
        // message goes to textItem, not locationItem.
        targetItem = msgData.isSystemContent() ? this.textItem : targetItem;

        // All four visibilities are set on every bind, so a reused row keeps no sub-view from its
        // previous message. Location uses setLayoutVisible in place of setVisible.
        this.textItem.setVisible(targetItem == this.textItem);
        this.webFileItem.setVisible(targetItem == this.webFileItem);
        this.locationItem.setLayoutVisible(targetItem == this.locationItem);
        this.imageItem.setVisible(targetItem == this.imageItem);

        if (targetItem == this.textItem) {
            // The text mode is set before bind is called: 3 (snap text) for a burn-after-reading
            // message not yet opened, 0 otherwise.
            int mode = 0;
            if (msgData.isPendingUpload()) {
                mode = 3;
            }
            this.textItem.setTextMode(mode);
        }
        targetItem.bind(msgData);

        // Progress is set only for done messages. The tag holds the message while it is done and
        // null otherwise, so anything reading the tag can tell whether the view belongs to an
        // active message.
        if (msgData.isDone()) {
            this.progressView.setProgress(msgData.getDurationRatio());
        }
        this.progressView.setTag(msgData.isDone() ? msgData : (ChatMsgViewData) null);
        this.progressView.setVisibility(msgData.isDone() ? View.VISIBLE : View.GONE);

        ChatMsgManager chatMsgManager = this.activity.getMainApp().getChatMsgMgr();
        // The result of getChatData is used directly here, so it must be non-null for every sender
        // that gets bound.
        AttendanceDayMapViewData avatar = chatMsgManager.getChatData(this.msgData.getFromUid());
        avatar.loadInto(this.activity, this.headImage);

        this.timeText.setText(this.msgData.getTimeText());

        // The name and identity label appear only in group chats. One-to-one chats use INVISIBLE
        // rather than GONE, so the name row still takes up its space.
        if (chatMsgManager.isGroupChat()) {
            this.nameLayout.setVisibility(View.VISIBLE);
            this.nameText.setText(chatMsgManager.getDisplayName(this.activity, this.msgData.getFromUid(), false, false));
            chatMsgManager.bindIdentityLabel(this.msgData.getFromUid(), this.typeText);
        } else {
            this.nameLayout.setVisibility(View.INVISIBLE);
        }

        // The text is cleared first so that a message matching neither branch does not show text
        // left from an earlier bind. Status 1 shows a fixed string resource in place of the audio
        // length.
        this.audioLenText.setText("");
        if (msgData.getStatus() == 1) {
            this.audioLenText.setText(this.activity.getStringRes(R.string.simple_sms));
        } else if (msgData.isVoiceMsg()) {
            this.audioLenText.setText(this.msgData.getAudioLengthText());
        }

        // The audio player and its divider line show only for voice messages whose length text is
        // non-empty.
        if (msgData.isVoiceMsg() && !TextUtils.isEmpty(this.msgData.getAudioLengthText())) {
            this.audioView.setVisibility(View.VISIBLE);
            this.recordLine.setVisibility(View.VISIBLE);
        } else {
            this.audioView.setVisibility(View.GONE);
            this.recordLine.setVisibility(View.GONE);
        }

        // The unread marker shows for a voice message that is not in the enabled state and is not
        // system content.
        boolean unreadFlag = this.msgData.isVoiceMsg() && !msgData.isEnabledState() && !msgData.isSystemContent();
        this.unreadImage.setVisibility(!unreadFlag ? View.GONE : View.VISIBLE);

        // An avatar fetch is requested at most once while one is pending. startLoading marks the
        // avatar before the request is sent, so later binds see isLoading and skip it, and a
        // paused avatar is never requested. The request is an ItemListMessage of type 5 carrying
        // the avatar key with its text flag set.
        if (!avatar.isPaused() && !avatar.isLoading()) {
            avatar.startLoading();
            ItemListMessage itemListMessage = ItemListMessage.createWithTextFlag(
                    5, avatar.getKey(), true);
            this.activity.sendMessage(itemListMessage);
        }
    }
}
