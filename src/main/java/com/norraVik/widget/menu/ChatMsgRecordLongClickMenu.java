/*
 * Offers a long-press option list for one message in a chat record view. The constructor fills
 * items with action keys and labels according to what the message allows. It then shows a
 * CommonDialog whose index callback goes straight to onItemSelected, whose cases match those keys.
 * The actions send packets through the activity, write to the clipboard, open member selection for
 * forwarding, confirm deletion, switch the voice playback mode, or ask the record view for its
 * multi-select menu.
 */
package com.norraVik.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatMsgRecordActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.misc.voice.VoicePlayManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.view.ChatMsgRecordView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnButtonClickListener;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;

import java.util.ArrayList;

public class ChatMsgRecordLongClickMenu extends BaseOptionMenu {

	private ClipboardManager clipboard = null;
	private ChatMsgViewData message = null;
	private ChatMsgRecordView recordView = null;

	private ChatMsgRecordLongClickMenu(BaseActivity activity, ChatMsgRecordView recordView, ChatMsgViewData message) {
		super(activity);

		this.message = message;
		this.recordView = recordView;

		// This is the text-only clipboard service, whose setText takes a CharSequence.
		clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// items must be filled here, before the dialog builder reads them through setItemLabels.
		buildItems();
		dialog = new CommonDialogBuilder(this.activity)
		.setGravity(2)
		.setItemLabels(items)
		.setOnIndexChangedListener(new OnIndexChangedListener() {
			@Override
			public void onIndexChanged(int newIdx) {
				onItemSelected(newIdx);
			}
		})
		.show();
	}

	public static ChatMsgRecordLongClickMenu create(BaseActivity activity, ChatMsgRecordView recordView, ChatMsgViewData message) {
		return new ChatMsgRecordLongClickMenu(activity, recordView, message);
	}

	@Override
	protected void buildItems() {
		// File and voice messages count as media and get a playback-mode entry.
		boolean isMedia = message.isFileMsg() || message.isVoiceMsg();

		if (message.canSelectAll()) {
			items.append(Integer.valueOf(0),
				activity.getStringRes(R.string.quote));
		}

		if (message.canMultiSelect()) {
			items.append(Integer.valueOf(1),
				activity.getStringRes(R.string.copy));
		}

		// 转发
		if (message.getForwardMode() != 0) {
			items.append(Integer.valueOf(3),
				activity.getStringRes(R.string.transmit));
		}

		// 删除
		boolean[] flags = new boolean[2];
		message.updateRecallDeleteFlags(flags);
		if (flags[0] || flags[1]) {
			items.append(Integer.valueOf(6),
				activity.getStringRes(R.string.delete));
		}

		if (message.canFavorite()) {
			items.append(Integer.valueOf(7),
				activity.getStringRes(R.string.memo));
		}

		// "更多"
		if (message.isAttachable()) {
			items.append(Integer.valueOf(9), activity.getStringRes(R.string.more));
		}

		if (isMedia) {
			// The label follows the app's current earphone setting.
			boolean isMicMode = !activity.getMainApp().isEarphoneMode();
			items.append(Integer.valueOf(4),
				activity.getStringRes(isMicMode ? R.string.play_mic_mode : R.string.play_earphone_mode));
		}

		if (message.isAttachable()) {
			items.append(Integer.valueOf(9),
				activity.getStringRes(R.string.more));
		}
	}

	@Override
	protected void onItemSelected(int index) {
		ChatMsgManager chatMsgMgr = activity.getMainApp().getChatMsgMgr();

		switch (index) {
			case 0:
				String fp = message.getMsgId();
				String hk = chatMsgMgr.getChatHashKey();
				String rawText = message.getRawText();
				int[] countResult = message.countByType();
				// The quote packet for this single message is sent first. Then a quote string is
				// built from the chat key, the sender's display name, the raw text and the four
				// counts from countByType, and copied with a trailing newline.
				ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(69);
				packet.setQuoteMsgNum(1);
				packet.setMsgFingerprintAt(0, fp);
				activity.sendMessage(packet);

				String quote = chatMsgMgr.getMessageParser().getPictureTags().buildQuote(
					hk, fp, chatMsgMgr.getDisplayName(activity, message.getChatId(), true, false),
					0, rawText, countResult[0], countResult[1], countResult[2], countResult[3], 2);
				clipboard.setText(quote + "\n");
				activity.showToast(activity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
				break;
			case 1:
				String msg = MessageCopyText.buildCopyText(activity, message, 0);

				// An empty copy text is reported as an image-only message, and the clipboard is
				// left as it was.
				if (msg.length() == 0) {
					activity.showToast(activity.getStringRes(R.string.pure_image_msg_cannot_be_copied));
				} else {
					clipboard.setText(msg);
					activity.showToast(activity
						.getStringRes(R.string.the_msg_content_has_been_copied_to_board));
				}
				break;
			case 3:
				String fingerPrint = message.getMsgId();
				String hashKey = chatMsgMgr.getChatHashKey();
				Logger2.debug("SearchChatMsg", "ChatMsgRecordLongClickMenu, 消息转发测试, jump fp= " + fingerPrint + ", hk= " + hashKey);

				// The forwarding flow takes a list of message ids; here the list holds only this
				// message's id.
				ArrayList<String> fpList = new ArrayList<String>();
				fpList.add(fingerPrint);
				new ConcurrentObjectList<>().add(message);

				CCTransmit transmit = TransponderMsgItem.getMsgTransmit(hashKey, fpList, null, 1);
				ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, transmit, message));
				break;
			case 6:
				CommonDialogBuilder builder = new CommonDialogBuilder(activity)
					.setGravity(2)
					.setMessageRes(R.string.confirm_delete_selected_msg)
					.setTitleRes(R.string.delete_hint)
					.setConfirmButton(R.string.delete,
						new OnButtonClickListener() {

							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								if (message != null) {
									message.deleteMessage(activity, false);
								}
								return true;
							}
						})
					.setCancelButton(R.string.cancel,
						new OnButtonClickListener() {

							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								return true;
							}
						});

				// The extra choice appears only when checkLocalFile finds a downloaded file, and
				// it also removes that file by passing true to deleteMessage.
				if (message.checkLocalFile(activity, false)) {
					builder.setNeutralButton(
						R.string.delete_msg_and_loaded_file,
						new OnButtonClickListener() {

							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								if (message != null) {
									message.deleteMessage(activity, true);
								}
								return true;
							}
						});
				}
				builder.show();
				break;
			case 7:
				// Adds one memo entry at slot 0 from this message's id and the chat's hash key,
				// with sorting turned off.
				MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_MSG_RECORD);
				pm.setMemoNum(1);
				pm.setFingerPrinter(0, message.getMsgId());
				pm.setHashKey(0, chatMsgMgr.getChatHashKey());
				pm.setIsNeedToSort(false);
				activity.sendMessage(pm);
				break;
			case 4:
				// The playback-mode and multi-select entries act only when the host is a
				// ChatMsgRecordActivity; from any other activity they do nothing.
				if (activity instanceof ChatMsgRecordActivity) {
					VoicePlayManager voicePlayManager = activity.getMainApp().getMiscCache();
					if (voicePlayManager.isPlaying()) {
						voicePlayManager.resumeWithModeSwitch();
					} else {
						voicePlayManager.toggleMode();
					}
				}
				break;
			case 9:
				if (activity instanceof ChatMsgRecordActivity) {
					recordView.showMultiMenu(message);
				}
				break;
		}
	}
}
