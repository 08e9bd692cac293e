/*
 * Renders a recall notice from a UTF-8 JSON payload with sendId, recId, recType and sendName. A
 * QuoteMsg stores sendId as its group id, recId as its index and recType as its count. It spans
 * the sender's name followed by the recalled_a_msg string, and that text also goes into the
 * original text once quoting ends.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.QuoteMsg;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objmgr.CCObjectManager;

import org.json.JSONObject;

class RecallMsgHandler extends MsgHandlerBase{

	private static ReadBuffer msgParser = null;

	public static void handleRecall(ByteSegment seg, MsgData msgData, int pos, ChatMsg msg) {
		msgData.setQuoting(true);
		if (msgParser == null) {
			msgParser = new ReadBuffer(null);
		}
		msgParser.setData(seg.getPayload());
		String jsonString = msgParser.readUtf8String();
		// If the JSON fails to parse, these stay 0 and empty, so the name is then looked up for id
		// 0.
		int quoteGroupId = 0, quoteChatType = 0, quoteIndex = 0;
		String quoteName = "";
		try {
			JSONObject jsonStu = new JSONObject(jsonString);
			quoteGroupId = jsonStu.optInt("sendId");
			quoteIndex = jsonStu.optInt("recId");
			quoteChatType = jsonStu.optInt("recType");
			quoteName = jsonStu.optString("sendName");
			if (quoteName == null) {
				quoteName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		QuoteMsg content = new QuoteMsg();
		content.setGroupId(quoteGroupId);
		content.setIndex(quoteIndex);
		content.setCount(quoteChatType);

		CCObjectManager objMgr = msg.getCoService().getObjectManager();

		// Without a sent name, a recType of 3 asks the user entry for the name under recId,
		// falling back to its nickname. A found name is wrapped in double quotes, so Ann becomes
		// "Ann".
		if (TextUtils.isEmpty(quoteName)) {
			FriendEntry friRef = objMgr.getUser(quoteGroupId);

			String dspName = null;
			if (quoteChatType == 3) {
				dspName = friRef.getEntryName(quoteIndex);
			}

			// 最终选择 名字，dspName或备注或昵称
			if (TextUtils.isEmpty(dspName)) {
				dspName = friRef.getNickName();
			}

			if (!TextUtils.isEmpty(dspName)) {
				dspName = "\"" + dspName + "\"";
			}

			quoteName = dspName;
		}
		content.setText(quoteName);

		String quoteText = quoteName + msg.getCoService().getResources().getString(R.string.recalled_a_msg);
		content.setRange(pos, pos + quoteText.length());
		msgData.addSegment(content);
		appendText(quoteText, msgData);


		msgData.setQuoting(false);
		msgData.setOriginalText(msgData.getOriginalText() + quoteText);
	}
}
