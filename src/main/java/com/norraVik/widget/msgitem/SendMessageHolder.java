/*
 * Binds one outgoing chat message row, adding send-progress, cancel and failure controls to the
 * same avatar, time, name and voice display used for incoming rows. Construction looks up the
 * views, builds the four content sub-holders and attaches listeners. bindData picks one sub-holder
 * by content type and binds it, then drives the progress controls from a single reading of
 * getSendState. The listeners read the msgData field held by the base holder when they fire.
 * Unlike incoming rows, system content is not forced to text, there is no unread marker, and the
 * user's own messages can show a fixed drawable in place of the loaded avatar.
 */
package com.norraVik.widget.msgitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.voice.VoiceSpanController;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.PhotoProgressView;
import com.norraVik.widget.RecordTranslate.AudioPlayingView;
import com.norraVik.widget.bar.ChatFootBar;
import com.norraVik.widget.menu.ResendMenu;
import com.norraVik.widget.menu.WebFileMenu;

import java.util.List;

/**
 * 发送消息ViewHolder
 */
public class SendMessageHolder extends MsgItemHolder {
    // 数据组件
    private RelativeLayout msgContainer = null;
    private RelativeLayout headContainer = null;
    private ImageView headImage = null;
    private TextView timeText = null;
    private RelativeLayout nameLayout;
    private TextView nameText = null;
    private TextView typeText = null;
    private TextView progressText = null;
    private ProgressBar sendingProgress = null;
    private ImageView cancelButton = null;
    private ImageView failImage = null;
    private TextView audioLenText = null;

    // 子项组件
    private MsgTextHolder textItem = null;
    private WebFileHolder webFileItem = null;
    private MsgItemLocationLayout locationItem = null;
    private ImageItemHolder imageItem = null;
    private PhotoProgressView progressView = null;
    private AudioPlayingView audioView = null;
    private View recordLine = null;

    /**
     * Passes 1 to the base holder, where the receive-side holder passes 2. Views are looked up
     * before listeners are attached to them.
     */
    SendMessageHolder(BaseActivity activity, ChatMessageAdapter adapter, View view) {
        super(activity, adapter, view, 1);

        this.initViews();
        this.setupListeners();
    }

    /**
     * 初始化事件监听
     */
    private void setupListeners() {
        // Tapping one's own avatar records statistics event 10210 and opens the user's own
        // information screen with the current chat name and session key. Unlike incoming rows,
        // this needs no bound message.
        this.headContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgMgr();
                StatisticsHelper.recordEvent(10210, 0);
                ActivitySwitcher.openMyInformationWithExtras(activity, chatMsgManager.getCurrentName(), chatMsgManager.getSessionKey());
            }
        });

        // As on incoming rows, the long press sends the share card of the message's sender and
        // consumes the press.
        this.headContainer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (msgData != null) {
                    activity.getMainApp().getChatMsgMgr().sendShareCard(activity, msgData.getFromUid());
                }

                return true;
            }
        });

        // Cancel acts only inside ChatActivity. It closes the input panel, then cancels an upload
        // only when the message has exactly one video ID and that ID is positive. For example, IDs
        // [42] cancel request 42, while IDs [] or [3, 4] leave reqID at -1 and nothing is
        // cancelled.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (activity instanceof ChatActivity) {
                    ChatActivity chatActivity = ((ChatActivity) activity);
                    if (chatActivity.getChatView() != null) {
                        chatActivity.getChatView().closeInputPanel();
                    }

                    int reqID = -1;
                    List<Integer> ids = msgData.getVideoIds();
                    if (ids.size() == 1) {
                        reqID = ids.get(0);
                    }
                    if (reqID > 0) {
                        activity.getMainApp().getVideoMsgMgr().cancelUpload(activity, reqID);
                    }
                }
            }
        });

        // The failure icon responds only when a message is bound, the activity is a ChatActivity
        // and the resize layout is hidden. Status 0, 3, 4 or 5 opens the resend menu, and 1 or 2
        // opens the web file menu for the message's file key. Any other status only closes the
        // input panel.
        this.failImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (msgData != null && activity instanceof ChatActivity && !((ChatActivity) activity).getChatView().isResizeLayoutShown()) {
                    ChatActivity chatActivity = ((ChatActivity) activity);
                    if (chatActivity.getChatView() != null) {
                        chatActivity.getChatView().closeInputPanel();
                    }

                    switch (msgData.getStatus()) {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                            ResendMenu.create(activity, msgData);
                            break;
                        case 1:
                        case 2:
                            WebFileMenu.create(activity, msgData.getFileKey(), false);
                            break;
                    }

                }
            }
        });

        // This uses the same playback wiring as incoming rows, tying the play and stop callbacks
        // to this row's audio view.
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
        // These IDs belong to the send layout. A missing one would leave a field null and fail
        // once a listener is attached or bindData runs.
        this.msgContainer = (RelativeLayout) this.itemView.findViewById(R.id.msg_send);
        this.headContainer = (RelativeLayout) this.itemView.findViewById(R.id.head_container_send);
        this.headImage = (ImageView) this.itemView.findViewById(R.id.head_send);
        this.timeText = (TextView) this.itemView.findViewById(R.id.time_send);
        this.nameLayout = (RelativeLayout) this.itemView.findViewById(R.id.rlNameSend);
        this.nameText = (TextView) this.itemView.findViewById(R.id.name_send);
        this.recordLine = this.itemView.findViewById(R.id.sendRecordMsgLine);
        this.audioView = (AudioPlayingView) this.itemView.findViewById(R.id.recordMsgLayout);
        this.typeText = (TextView) this.itemView.findViewById(R.id.tvSendType);
        this.progressText = (TextView) this.itemView.findViewById(R.id.tv_progress);
        this.sendingProgress = (ProgressBar) this.itemView.findViewById(R.id.sending);
        this.cancelButton = (ImageView) this.itemView.findViewById(R.id.cancelSendIv);
        this.failImage = (ImageView) this.itemView.findViewById(R.id.send_fail);
        this.audioLenText = (TextView) this.itemView.findViewById(R.id.textView_audio_len_send);

        View textItemView = this.itemView.findViewById(R.id.msg_item_text_send);
        View webFileItemView = this.itemView.findViewById(R.id.msg_item_webfile_send);
        View locationItemView = this.itemView.findViewById(R.id.msg_item_location_send);
        View imageItemView = this.itemView.findViewById(R.id.msg_item_image_send);
        this.progressView = (PhotoProgressView) this.itemView.findViewById(R.id.snapProgressSend);

        // The sub-holders get 1 as their last argument, where the receive-side holder passes 0.
        this.textItem = new MsgTextHolder(this.activity, this.adapter, textItemView, 1);
        this.webFileItem = new WebFileHolder(this.activity, webFileItemView, 1);
        this.locationItem = new MsgItemLocationLayout(this.activity, locationItemView,
                1);
        this.imageItem = new ImageItemHolder(this.activity, imageItemView, 1);
        // The progress view is handed to the adapter once, when the holder is built.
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

        // This is the same content-type mapping as for incoming rows, but with no system-content
        // override. For example, a system message of type 5 still goes to webFileItem.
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

        // Every sub-view's visibility is reset on each bind, so a reused row shows only the holder
        // chosen for the current message.
        this.textItem.setVisible(targetItem == this.textItem);
        this.webFileItem.setVisible(targetItem == this.webFileItem);
        this.locationItem.setLayoutVisible(targetItem == this.locationItem);
        this.imageItem.setVisible(targetItem == this.imageItem);

        if (msgData.isDone()) {
            this.progressView.setProgress(msgData.getDurationRatio());
        }
        // The send state is read once here and reused for the progress view and for every send
        // control further down.
        int state = msgData.getSendState();
        this.progressView.setTag(msgData.isDone() ? msgData : (ChatMsgViewData) null);
        // The progress view shows only for done messages whose state is neither 1 nor 3. For
        // example, a done message in state 3 keeps the message as its tag but stays hidden.
        this.progressView.setVisibility(msgData.isDone() && !ValueUtil.contains(state, new int[]{1, 3})
                ? View.VISIBLE : View.GONE);

        // The text is cleared first so a message matching neither branch shows no leftover text.
        // Status 1 shows a fixed string in place of the audio length.
        this.audioLenText.setText("");
        if (msgData.getStatus() == 1) {
            this.audioLenText.setText(this.activity.getStringRes(R.string.simple_sms));
        } else if (msgData.isVoiceMsg()) {
            this.audioLenText.setText(this.msgData.getAudioLengthText());
        }

        // The audio player and its divider appear only for voice messages that have a non-empty
        // length text.
        if (msgData.isVoiceMsg() && !TextUtils.isEmpty(this.msgData.getAudioLengthText())) {
            this.audioView.setVisibility(View.VISIBLE);
            this.recordLine.setVisibility(View.VISIBLE);
        } else {
            this.audioView.setVisibility(View.GONE);
            this.recordLine.setVisibility(View.GONE);
        }

        // The chosen sub-holder is bound after the voice views are set. No text mode is set before
        // binding, unlike on incoming rows.
        targetItem.bind(msgData);

        ChatMsgManager chatMsgManager = this.activity.getMainApp().getChatMsgMgr();
        AvatarViewData avatar = chatMsgManager.getChatData(this.msgData.getFromUid());
        // In a session whose parsed hash ID is 5, messages from the logged-in user (enterprise
        // index) show the fixed head_phone drawable instead of the loaded avatar. The avatar is
        // still used below for the fetch check.
        if (BaseChatObject.parseHashId(chatMsgManager.getSessionKey()) == 5 &&
                this.msgData.getFromUid() == this.activity.getMainApp().getEnterpriseData().getIndex()) { // 自己发送的消息
            this.headImage.setImageDrawable(
                    this.activity.getResources().getDrawable(R.drawable.head_phone));
        } else {
            avatar.loadInto(this.activity, this.headImage);
        }

        this.timeText.setText(this.msgData.getTimeText());

        // Sender name and identity label appear only in group chats. INVISIBLE keeps the name
        // row's space in one-to-one chats.
        if (chatMsgManager.isGroupChat()) {
            this.nameLayout.setVisibility(View.VISIBLE);
            this.nameText.setText(chatMsgManager.getDisplayName(this.activity, this.msgData.getFromUid(), false, false));
            chatMsgManager.bindIdentityLabel(this.msgData.getFromUid(), this.typeText);
        } else {
            this.nameLayout.setVisibility(View.INVISIBLE);
        }

        // State 1 drives the in-flight controls: the spinner shows only when not uploading, the
        // cancel button only when the message has a single video ID, and the progress text in
        // every state 1 case. For example, state 1 while uploading shows progress text but no
        // spinner. State 3 hides all three and shows the failure icon.
        boolean loadingFlag = !this.msgData.isUploading() && state == 1;
        this.sendingProgress.setVisibility(!loadingFlag ? View.GONE : View.VISIBLE);
        this.cancelButton.setVisibility((this.msgData.isSingleVideoId() && state == 1) ? View.VISIBLE : View.GONE);
        this.failImage.setVisibility(state == 3 ? View.VISIBLE : View.GONE);

        boolean progressFlag = state == 1;
        this.progressText.setVisibility(!progressFlag ? View.GONE : View.VISIBLE);
        if (progressFlag) {
            this.progressText.setText(this.msgData.getProgressText());
        }
        // The avatar fetch is requested at most once while pending. startLoading runs before the
        // type 5 request is sent, so the next bind sees isLoading and skips it.
        if (!avatar.isPaused() && !avatar.isLoading()) {
            avatar.startLoading();
            ItemListMessage itemListMessage = ItemListMessage.createWithTextFlag(
                    5, avatar.getKey(), true);
            this.activity.sendMessage(itemListMessage);
        }
    }
}
