/*
 * Reads a link payload, a type byte followed by UTF-8 text, and shows the text as an enabled
 * underlined link segment. Type 1 points at WebBroswerActivity///4 in red and type 2 at ///8 in
 * blue; any other type adds neither a segment nor visible text. The original text always gains the
 * text in brackets, e.g. "[abc]", while the visible text gets it bare.
 */
package com.norraVik.chatMsg.parser;

import android.graphics.Color;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.UnderlineTextMsg;
import com.norraVik.net.ReadBuffer;

class LinkMsgHandler extends MsgHandlerBase {

	private static ReadBuffer msgParser = null;

	public static void handleLink(ByteSegment seg, MsgData msgData, int pos, ChatMsg msg) {
		msgData.setQuoting(true);
		if (msgParser == null) {
			msgParser = new ReadBuffer(null);
		}
		msgParser.setData(seg.getPayload());
		byte type = msgParser.readByte();
		String text = msgParser.readUtf8StringWithWidth(false);
		switch (type) {
		case 1:
			msgData.addSegment(buildLinkSpan(text, pos, 1));
			appendText(text, msgData);
			break;
		case 2:
			msgData.addSegment(buildLinkSpan(text, pos, 2));
			appendText(text, msgData);
			break;
		}
		msgData.setQuoting(false);
		msgData.setOriginalText(msgData.getOriginalText() + "[" + text + "]");
	}

	private static UnderlineTextMsg buildLinkSpan(String target, int pos, int type) {
		UnderlineTextMsg linkmsg = new UnderlineTextMsg();
		linkmsg.setText(target);
		linkmsg.setEnabled(true);
		switch (type) {
		case 1:
			linkmsg.setUrl("WebBroswerActivity///4");
			linkmsg.setLevel(Color.RED);
			break;
		case 2:
			linkmsg.setUrl("WebBroswerActivity///8");
			linkmsg.setLevel(Color.BLUE);
			break;
		}
		linkmsg.setRange(pos, pos + target.length());
		return linkmsg;
	}

}
