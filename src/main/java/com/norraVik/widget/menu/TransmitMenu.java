/*
 * Shows a one-entry pop-up that forwards a single message, named by id within the chat given by
 * its hash key. Clicking the entry wraps the id in a list, builds a forwarding item from it, and
 * opens the member selection screen.
 */
package com.norraVik.widget.menu;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCTransmit;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;

import java.util.ArrayList;

public class TransmitMenu extends RoundCornerButtonsMenu
{
	private final int[] actionIds = { 0 };
	private final int[] actionLabels = { R.string.transmit };

	private String msgId = null;
	private String hashKey = null;

	private TransmitMenu(BaseActivity activity, String msgId, String hashKey)
	{
		super(activity);

		this.msgId = msgId;
		this.hashKey = hashKey;

		this.setItems(this.actionIds, this.actionLabels);
	}

	public static TransmitMenu create(BaseActivity activity, String msgId, String hashKey)
	{
		TransmitMenu menu = new TransmitMenu(activity, msgId, hashKey);
		menu.show();
		return menu;
	}

	@Override
	protected void onItemClick(int index)
	{
		switch (index)
		{
			case 0: // transmit
			{
				// 转发一条消息
				ArrayList<String> fps = new ArrayList<String>();
				fps.add(this.msgId);
				// Unlike the chat message menu, no message data is passed and the last argument is
				// 0 rather than 2.
				CCTransmit msg = TransponderMsgItem.getMsgTransmit(this.hashKey, fps, null, 0);
				TransponderMsgItem msgItem = TransponderMsgItem.getTransponderMsgItem(this.activity, msg);
				ActivitySwitcher.openSelectMember(this.activity, msgItem);

				break;
			}
		}
	}
}
