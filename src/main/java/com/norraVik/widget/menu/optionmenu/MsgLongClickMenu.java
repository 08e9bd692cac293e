/*
 * Shows the long-press menu for one chat message and carries out the chosen action. The
 * constructor stores the message and the optional link url and fetches the clipboard. It then
 * calls buildItems(), which adds one labelled entry per action the message allows, keyed 0 to 10.
 * Only after that does it show a CommonDialog whose selection callback forwards to
 * onItemSelected(). That method switches on the same keys to quote, copy, copy the link, forward,
 * change voice playback mode, recall, delete, favorite, query read state, attach the message to
 * the chat view or play a video muted.
 */
package com.norraVik.widget.menu.optionmenu;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.chatMsg.QuoteManager;
import com.norraVik.chatMsg.content.VideoMsg;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.view.BaseView;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;

/**
 * 消息长按菜单
 */
public class MsgLongClickMenu extends BaseOptionMenu {

    /**
     * Set once in the constructor; the quote, copy and copy-link actions write plain text into it.
     */
    private ClipboardManager clipboard = null;
    private ChatMsgViewData message = null;
    /**
     * Link tied to the pressed message; when it is non-empty the menu offers "copy link" instead
     * of "copy".
     */
    private String url = null;

    private MsgLongClickMenu(ChatActivity activity, ChatMsgViewData msg, String url) {
        super(activity);

        this.message = msg;
        this.url = url;

        this.clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Must run after message and url are assigned, because it reads both, and before the
        // dialog is built, because setItemLabels takes the filled items.
        buildItems();

        // The dialog is shown inside the constructor, so create() returns a menu that is already
        // visible; each selection is handed to onItemSelected.
        this.dialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(items).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {

            @Override
            public void onIndexChanged(int which) {
                MsgLongClickMenu.this.onItemSelected(which);
            }

        }).show();
    }

    /**
     * Only way to construct the menu, since the constructor is private.
     */
    public static MsgLongClickMenu create(ChatActivity activity, ChatMsgViewData msg, String url) {
        return new MsgLongClickMenu(activity, msg, url);
    }

    @Override
    protected void onItemSelected(int which) {
        // Source of the session key, the message parser, display names and the text formatter used
        // by several cases below.
        ChatMsgManager chatHelper = activity.getMainApp().getChatMsgMgr();
        // Read once here; the forward and favorite cases both test it.
        final int sendState = message.getSendState();

        switch (which) {
            // 引用
            case 0: {
                // Builds the quote from the message id, the session key, the sender's display
                // name, the raw text and the four counts from countByType(), then appends a
                // newline. The clipboard is always written, but insertQuote and the toast only
                // happen when the text formatter is non-null.
                StatisticsHelper.recordEvent(10221, 0);
                String fingerPrint = message.getMsgId();
                String hashKey = chatHelper.getSessionKey();
                String content = message.getRawText();
                int[] quoteInfo = message.countByType();
                String quoteText = chatHelper.getMessageParser().getPictureTags().buildQuote(hashKey, fingerPrint, chatHelper.getDisplayName(activity, message.getChatId(), true, false), 0, content, quoteInfo[0], quoteInfo[1], quoteInfo[2], quoteInfo[3], 0)
                        + "\n";
                clipboard.setText(quoteText);
                QuoteManager quoteListener = chatHelper.getTextFormatter();
                if (quoteListener != null) {
                    quoteListener.insertQuote(quoteText);
                    activity.showToastRes(R.string.the_quoted_msg_has_been_copied_to_clipboard);
                }
                break;
            }

            // 复制
            case 1: {
                StatisticsHelper.recordEvent(10222, 0);
                // An empty result means nothing copyable, such as a message holding only images;
                // the clipboard is then left untouched.
                String selectText = MessageCopyText.buildCopyText(activity, message, 0);
                if (selectText.length() == 0) {
                    activity.showToastRes(R.string.pure_image_msg_cannot_be_copied);
                    break;
                }
                clipboard.setText(selectText);
                activity.showToastRes(R.string.the_msg_content_has_been_copied_to_board);
                break;
            }

            // 复制链接
            case 2: {
                // buildItems() adds key 2 only for a non-empty url, so reaching this branch only
                // logs.
                if (TextUtils.isEmpty(url)) {
                    Logger2.wtf("msgInfo", "MsgLongClickMenu(onButtonClick) :url is null ");
                    break;
                }
                clipboard.setText(url);
                activity.showToastRes(R.string.the_link_has_been_copied_to_board);
                break;
            }

            // 转发
            case 3: {
                // Forwarding is refused while sendState is 1 or 3 or an upload is pending. For
                // example, sendState 0 with nothing pending builds a transmit for just this
                // message id, with no url list, and opens member selection.
                if (sendState != 1 && sendState != 3 && !message.isPendingUpload()) {
                    StatisticsHelper.recordEvent(10220, 0);
                    String fingerPrint = message.getMsgId();
                    String hashKey = chatHelper.getSessionKey();
                    Logger2.info("msgInfo", "MsgLongClickMenu, KEY_TRANSMIT, jump fp= " + fingerPrint + ", hk= " + hashKey);
                    ArrayList<String> mediaMsgIdList = new ArrayList<>();
                    mediaMsgIdList.add(fingerPrint);
                    CCTransmit transmit = TransponderMsgItem.getMsgTransmit(hashKey, mediaMsgIdList, null, 0);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, transmit));
                    break;
                }
                activity.showToastRes(R.string.operate_fail_please_try_after_uploading_image_successfully);
                break;
            }

            // 语音播放模式更改
            case 4: {
                if (activity instanceof ChatActivity) {
                    // Toggles the player's own mode and saves it as the setting the label in
                    // buildItems() reads.
                    activity.getMainApp().getMiscCache().toggleMode();
                }
                break;
            }

            // 撤回
            case 5: {
                // A network state of 0 blocks recall. Otherwise the menu is dismissed first, and
                // the loading indicator and recall packet are sent only if the chat view exists.
                if (activity.getMainApp().getNetworkState().getState() != 0) {
                    StatisticsHelper.recordEvent(10218, 0);
                    dismiss();
                    ChatView chatView = ((ChatActivity) activity).getChatView();
                    if (chatView != null) {
                        chatView.showLoading(true);
                        String hashKey = chatHelper.getSessionKey();
                        activity.sendMessage(ProcessMsgPacket.ofHashkeyFingerprint49(hashKey, message.getMsgId()));
                    }
                    break;
                }
                // Offline recall ends in a message dialog whose confirm listener does nothing but
                // return true.
                new CommonDialog.CommonDialogBuilder(activity).setGravity(1).setMessageRes(R.string.recall_fail_for_no_net)
                        .setConfirmButton(new CommonDialog.OnButtonClickListener() {

                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
                break;
            }

            // 删除
            case 6: {
                // Opens a confirm dialog; the confirm button deletes only the message (false),
                // cancel does nothing more.
                if (message != null) {
                    StatisticsHelper.recordEvent(10219, 0);
                    CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
                            .setMessageRes(R.string.confirm_delete_selected_msg).setTitleRes(R.string.delete_hint)
                            .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                            .setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {

                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {
                                    // message is checked again because this runs later, when the
                                    // button is clicked.
                                    if (message != null) {
                                        message.deleteMessage(activity, false);
                                    }
                                    return true;
                                }
                            }).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {

                                @Override
                                public boolean onButtonClick(CommonDialog dialog) {
                                    return true;
                                }
                            });
                    // 已下载过文件时可连同文件一起删除
                    if (message.checkLocalFile(activity, false)) {
                        builder.setNeutralButton(R.string.delete_msg_and_loaded_file, new CommonDialog.OnButtonClickListener() {

                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                if (message != null) {
                                    message.deleteMessage(activity, true);
                                }
                                return true;
                            }
                        }).setButtonOrientation(ButtonOrientation.VERTICAL);
                    }
                    builder.show();
                }
                break;
            }

            // 收藏
            case 7: {
                // && binds tighter than ||. For example, sendState 3 with status 5 is refused with
                // a toast, while sendState 3 with status 2 goes on to send the memo.
                Logger2.debug("richEditText",
                        "MsgLongClickMenu, add memo, state= " + sendState + ", isUploadingImage= " + message.isPendingUpload()
                        + ", failType= " + message.getStatus());
                if (sendState == 1 && message.isPendingUpload() || sendState == 3 && ValueUtil.contains(message.getStatus(), new int[]{3, 5})) {
                    activity.showToastRes(R.string.operate_fail_please_try_after_uploading_image_successfully);
                    break;
                }
                StatisticsHelper.recordEvent(10217, 0);
                // The memo count is set to 1 before entry 0 is filled with this message's id and
                // session key.
                MemorandumPM memoPM = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO);
                memoPM.setMemoNum(1);
                memoPM.setFingerPrinter(0, message.getMsgId());
                memoPM.setHashKey(0, chatHelper.getSessionKey());
                memoPM.setIsNeedToSort(false);
                activity.sendMessage(memoPM);
                break;
            }

            // 查看已读状态
            case 8: {
                // Network state 0 means offline; the read-state query is then skipped with a retry
                // toast.
                if (activity.getMainApp().getNetworkState().getState() == 0) {
                    activity.showToastRes(R.string.net_error_please_retry_later);
                    break;
                }
                StatisticsHelper.recordEvent(10216, 0);
                String chatKey = chatHelper.getSessionKey();
                String fingerPrint = message.getMsgId();
                activity.getMainApp().getChatMsgMgr().getMessageLoader().requestReadState(activity, chatKey, fingerPrint);
                break;
            }

            // 更多
            case 9: {
                // Does nothing unless the current view is a ChatView.
                BaseView view = activity.getCurrentView();
                if (view instanceof ChatView) {
                    ((ChatView) view).addMsgToChat(message);
                }
                break;
            }

            // 静音播放
            case 10: {
                // Nothing happens for a message without a video; the final true argument is the
                // muted-play flag.
                VideoMsg videoMsg = message.findVideoMsg();
                if (videoMsg != null) {
                    ActivitySwitcher.openShortVideoPlay(activity, videoMsg.getVideoDir(), videoMsg.getThumbPath(), videoMsg.getDuration(), videoMsg.getKeyId(), true);
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void buildItems() {
        int sendState = message.getSendState();
        // True for sendState -1 or 2; it only gates the read-state entry below.
        boolean canNotRecall = (sendState == -1 || sendState == 2);
        // May be null, in which case the read-state entry is never added.
        final UserViewData selfInfo = activity.getMainApp().getEnterpriseData();

        Logger2.wtf("msgInfo", "MsgLongClickMenu(initMenu) : ");

        if (message.isSingleVideoId()) {
            items.append(10, activity.getStringRes(R.string.mute_play));
        }
        if (message.canSelectAll()) {
            items.append(0, activity.getStringRes(R.string.quote));
        }

        // Exactly one of copy and copy link can appear. Copy link wins whenever a url exists; copy
        // needs canMultiSelect().
        if (TextUtils.isEmpty(url)) {
            if (message.canMultiSelect()) {
                items.append(1, activity.getStringRes(R.string.copy));
            }
        } else {
            items.append(2, activity.getStringRes(R.string.copy_link));
        }

        if (message.getForwardMode() != 0) {
            items.append(3, activity.getStringRes(R.string.transmit));
        }

        if (message.isFileMsg() || message.isVoiceMsg()) {
            // The label names the mode the player is in now, read from isEarphoneMode(); case 4
            // toggles it.
            final boolean isMicMode = !activity.getMainApp().isEarphoneMode();
            items.append(4, activity.getStringRes(isMicMode ? R.string.play_mic_mode : R.string.play_earphone_mode));
        }

        // updateRecallDeleteFlags fills slot 0 with whether recall is allowed and slot 1 with
        // whether delete is allowed.
        final boolean[] recallDeleteFlags = new boolean[2];
        message.updateRecallDeleteFlags(recallDeleteFlags);
        if (recallDeleteFlags[0]) {
            items.append(5, activity.getStringRes(R.string.recall));
        }

        if (recallDeleteFlags[1]) {
            items.append(6, activity.getStringRes(R.string.delete));
        }

        if (message.canFavorite()) {
            items.append(7, activity.getStringRes(R.string.memo));
        }

        // Read state is offered only when canNotRecall holds, the user's own index equals the
        // message's chat id, and canQuote() is true.
        if (canNotRecall && selfInfo != null) {
            final int messageSenderId = message.getChatId();
            if (selfInfo.getIndex() == messageSenderId && message.canQuote()) {
                items.append(8, activity.getStringRes(R.string.view_read_state));
            }
        }

        if (message.isAttachable()) {
            items.append(9, activity.getStringRes(R.string.more));
        }

    }

    /**
     * @return 该 ChatMsgViewData 的 MsgId，消息为空时返回空串
     */
    public String getFingerPrint() {
        return message != null ? message.getMsgId() : "";
    }
}
