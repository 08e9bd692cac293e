/*
 * Decodes a shared contact card whose payload is a GBK string holding a JSON array of name, phone,
 * email and address, in that order. Only the phone number enters the visible text, with a
 * ShareCardMsg spanning it. Quoting is on while appending, so the original text gets the phone
 * once, after quoting ends.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.ShareCardMsg;
import com.norraVik.net.ReadBuffer;

import org.json.JSONArray;

class CardMsgHandler extends MsgHandlerBase{

	private static ReadBuffer msgParser = null;

	public static void handleCard(ByteSegment seg, MsgData msgData, int pos, ChatMsg msg) {
		msgData.setQuoting(true);
		if (msgParser == null) {
			msgParser = new ReadBuffer(null);
		}
		msgParser.setData(seg.getPayload());
		String jsonString = msgParser.readGbkString();
		String shareName = "", phone = "", email = "", address = "";
		// Fields read before a failure are kept: a two-item array fills name and phone and leaves
		// email and address empty.
		try {
			JSONArray jsonStu = new JSONArray(jsonString);
			int i = 0;
			shareName = jsonStu.getString(i++);
			phone = jsonStu.getString(i++);
			email = jsonStu.getString(i++);
			address = jsonStu.getString(i++);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ShareCardMsg content = new ShareCardMsg();
		content.setName(shareName);
		content.setPhone(phone);
		content.setEmail(email);
		content.setAddress(address);
		content.setRange(pos, pos + phone.length());
		msgData.addSegment(content);

		pos += phone.length();
		appendText(phone, msgData);
		msgData.setQuoting(false);
		msgData.setOriginalText(msgData.getOriginalText() + phone);
	}
}
