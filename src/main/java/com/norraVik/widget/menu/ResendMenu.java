/*
 * Offers a single Resend button for a chat message. The tap goes one of two ways. If the message
 * is in delivery state 5 and has exactly one positive video id, the message goes to the video
 * manager. Otherwise findMsgInGroup is called on the current chat data, the chat adapter is
 * refreshed, and a packet built from the session key and the message id is sent.
 */
package com.norraVik.widget.menu;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ChatMsgViewData;

/**
 * 重发时候的菜单
 */
public class ResendMenu extends RoundCornerButtonsMenu {
	private static final int[] actionIds = new int[] { 0 };
	private static final int[] labelIds = new int[] { R.string.resend };

	private ChatMsgViewData viewData = null;

	private ResendMenu(BaseActivity activity, ChatMsgViewData viewData) {
		super(activity);

		this.viewData = viewData;
		setItems(actionIds, labelIds);
	}

	public static ResendMenu create(BaseActivity activity, ChatMsgViewData viewData) {
		ResendMenu menu = new ResendMenu(activity, viewData);
		menu.show();

		return menu;
	}

	@Override
	protected void onItemClick(int action) {
		switch (action) {
			case 0:
				// Without a session key or message data the tap does nothing.
				String fpPacket = activity.getMainApp().getChatMsgMgr().getSessionKey();

				if (viewData != null && fpPacket != null) {
					// -1 stays when the message has zero or several video ids, so such messages
					// always take the packet path.
					int videoFingerPrint = -1;

					if (viewData.getVideoIds().size() == 1) {
						videoFingerPrint = viewData.getVideoIds().get(0);
					}

					if (viewData.getDeliveryState() == 5
						&& videoFingerPrint > 0) {
						// ShortVideoListManager.requestDelete sends ChatMsgInfo sub 2, which the
						// service (ShortVideoListBg) handles as "re-upload short video".
						activity.getMainApp().getVideoMsgMgr().requestDelete(
							activity, videoFingerPrint);

					} else {
						GroupedMsgList list = activity.getMainApp().getChatMsgMgr().getCurrentChatData();
						if (list != null) {
							list.findMsgInGroup(-1, viewData.getMsgId());

							activity.getMainApp().getChatMsgMgr().refreshAdapter();
						}

						// 发包处理消息
						ProcessMsgPacket proPacket = ProcessMsgPacket.ofHashkeyFingerprint31(fpPacket, viewData.getMsgId());
						activity.sendMessage(proPacket);
					}
				}
				break;
		}
	}
}
