/*
 * Turns a file-share payload, a UTF-8 share id, into a GrayTextMsg titled with that id. When the
 * sync-state table knows the code, its entries 1 and 2 are shown on new lines, the second after
 * the file_size_hint string, and the segment spans that text. Otherwise the segment is empty at
 * pos and a share brief is requested from the server. Quoting stays on throughout, so the original
 * text is left unchanged.
 */
package com.norraVik.chatMsg.parser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.GrayTextMsg;
import com.norraVik.net.ReadBuffer;
import com.norraVik.protocol.RequestShareBriefProtocol;

class FileMsgHandler extends MsgHandlerBase{

	private static ReadBuffer msgParser = null;

	public static void handleFile(ByteSegment seg, MsgData msgData, int pos, ChatMsg msg) {
		msgData.setQuoting(true);
		if (msgParser == null) {
			msgParser = new ReadBuffer(null);
		}
		msgParser.setData(seg.getPayload());
		String shareId = msgParser.readUtf8StringWithWidth(false);
		GrayTextMsg content = new GrayTextMsg();
		content.setTitle(shareId);
		String[] shareInfo = msg.getCoService().getDatabaseManager().getSyncStateTable().queryByCode(shareId);
		if (shareInfo != null) {
			String shareText = "\n" + shareInfo[1] + "\n" + msg.getCoService().getString(R.string.file_size_hint) + shareInfo[2]; 
			content.setRange(pos, pos + shareText.length());
			msgData.addSegment(content);
			appendText(shareText, msgData);
		} else {
			content.setRange(pos, pos);
			msgData.addSegment(content);
			// 向服务器请求
			RequestShareBriefProtocol.requestShareBrief(msg.getCoService(), shareId);
		}
		msgData.setQuoting(false);
	}
}
