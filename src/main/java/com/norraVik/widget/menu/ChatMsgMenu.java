/*
 * Builds and shows a pop-up of actions for one chat message: copy its text, quote it, forward it,
 * or add it as a memo. The constructor registers four action ids with their labels and gets the
 * system clipboard, and create shows the menu at once. isItemVisible hides entries based on the
 * held message data. onItemClick reads that data together with the chat manager's current hash
 * key.
 */
package com.norraVik.widget.menu;

import android.text.ClipboardManager;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.ArrayList;

public class ChatMsgMenu extends RoundCornerButtonsMenu
{
	/**
	 * Action ids pair by position with the labels below; id 3 is skipped, so both switches use 4
	 * for the memo entry.
	 */
	private final static int[] actionIds = { 0, 1, 2, 4, };
	private final static int[] actionLabels = { R.string.copy_msg, R.string.quote, R.string.transmit, R.string.add_memo };

	private ClipboardManager clipboard = null;
	private ChatMsgViewData msgData = null;

	private ChatMsgMenu(BaseActivity activity, ChatMsgViewData msgData)
	{
		super(activity);
		this.msgData = msgData;
		this.clipboard = (ClipboardManager) activity.getSystemService(BaseActivity.CLIPBOARD_SERVICE);
		this.setItems(ChatMsgMenu.actionIds, ChatMsgMenu.actionLabels);
	}

	public static ChatMsgMenu create(BaseActivity activity, ChatMsgViewData msgData)
	{
		ChatMsgMenu menu = new ChatMsgMenu(activity, msgData);
		menu.show();
		return menu;
	}

	@Override
	protected boolean isItemVisible(int index)
	{
		boolean visible = true;
		// When canSelectAll is false only the forward entry (id 2) stays visible; any id not
		// listed in the switch is hidden.
		boolean hasTypeM = !this.msgData.canSelectAll();
		switch (index)
		{
			case 0:// 复制
				visible = !hasTypeM;
				break;
			case 1:// 回复
				visible = !hasTypeM;
				break;
			case 2:// 转发，所有类型都可以
				break;
			case 4:// 添加备忘
				visible = !hasTypeM;
				break;
			default:
				visible = false;
				break;
		}
		return visible;
	}

	@Override
	protected void onItemClick(int index)
	{
		ChatMsgManager chatManager = this.activity.getMainApp().getChatMsgMgr();

		switch (index)
		{
			case 0: // copy
			{
				// File messages, and messages whose built copy text is empty, each end with their
				// own toast and leave the clipboard untouched.
				if (this.msgData.isFileMsg())
				{
					this.activity.showToast(this.activity.getString(R.string.pure_audio_dialog_cannot_copy));
					return;
				}
				String text = MessageCopyText.buildCopyText(this.activity, this.msgData, 0);
				if (text.length() == 0)
				{
					this.activity.showToast(this.activity.getString(R.string.pure_image_dialog_cannot_copy));
					return;
				}
				this.clipboard.setText(text);// 发送到系统剪切板中
				this.activity.showToast(this.activity.getString(R.string.the_copied_msg_has_been_copied_to_clipboard));
				break;
			}
			case 1: // quote
			{
				String fp = this.msgData.getMsgId();
				String hashKey = chatManager.getChatHashKey();
				String rawText = this.msgData.getRawText();
				int[] lengthList = this.msgData.countByType();

				// A packet with sub-command 68 naming one message fingerprint at slot 0 is sent
				// first. The quote text, which reads indexes 0 to 3 of countByType, then goes to
				// the clipboard with a trailing newline.
				ProcessMsgPacket msgPacket = ProcessMsgPacket.ofSubCmd(68);
				msgPacket.setQuoteMsgNum(1);
				msgPacket.setMsgFingerprintAt(0, fp);
				this.activity.sendMessage(msgPacket);

				String text = chatManager.getMessageParser().getPictureTags().buildQuote(hashKey, fp, chatManager.getDisplayName(this.activity, this.msgData.getChatId(), true, false), 0, rawText, lengthList[0], lengthList[1], lengthList[2], lengthList[3], 1);
				text += "\n";
				this.clipboard.setText(text);// 发送到系统剪切板中
				this.activity.showToast(this.activity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
				break;
			}
			case 2: // transmit
			{
				String msgId = this.msgData.getMsgId();
				String hashKey = chatManager.getChatHashKey();
				Logger2.debug("SearchChatMsg", "ChatMsgRecordLongClickMenu, 消息转发测试, jump fp= " + msgId + ", hk= " + hashKey);
				// Forwarding wraps the single message id in a list and passes the message data
				// along, then hands the item to the member selection screen.
				ArrayList<String> fps = new ArrayList<String>();
				fps.add(msgId);
				CCTransmit msg = TransponderMsgItem.getMsgTransmit(hashKey, fps, null, 2);
				TransponderMsgItem msgItem = TransponderMsgItem.getTransponderMsgItem(this.activity, msg, this.msgData);
				ActivitySwitcher.openSelectMember(this.activity, msgItem);
				break;
			}
			case 4: // 添加备忘
			{
				// The memo request carries one entry: the message id and the current chat hash
				// key, both at slot 0.
				MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_BY_MSG_SEARCH);
				pm.setMemoNum(1);
				pm.setFingerPrinter(0, this.msgData.getMsgId());
				pm.setHashKey(0, this.activity.getMainApp().getChatMsgMgr().getChatHashKey());
				this.activity.sendMessage(pm);
				break;
			}
		}
	}

	public void updateBackgrounds()
	{
		// Drops the message data; isItemVisible and onItemClick both read it, so call this only
		// once the menu is finished with.
		this.msgData = null;
	}
}
