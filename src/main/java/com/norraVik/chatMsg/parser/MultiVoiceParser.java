/*
 * Reads a multi-voice segment header from a shared ReadBuffer. When its member count is positive,
 * it trims that many trailing characters from the message text and appends a localized prompt
 * line.
 */
package com.norraVik.chatMsg.parser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.net.ReadBuffer;

class MultiVoiceParser extends MsgHandlerBase{
	private static ReadBuffer reader = null;
	public static void parse(final ByteSegment byteSeg, final MsgData msgData, int charCount, final ChatMsg chatMsg) {
		if(reader == null){
			reader = new ReadBuffer(null);
		}
		
		reader.setData(byteSeg.getPayload());
		// All five fields are read in this order to reach mcount, the only one used afterwards.
		int type = reader.readIntLE();
		int sameGid=reader.readByte();
		int gid = reader.readIntLE();
		int mcount=reader.readIntLE();
		int vip=reader.readByte();
		
		if(mcount>0){
			String temp = msgData.getText();
			// Trimming happens only when the text is longer than mcount; otherwise the prompt is
			// appended to the whole text.
			if(temp.length() > mcount)
				temp = temp.substring(0,(temp.length()-mcount));
			temp +="\n"+chatMsg.getCoService().getResources().getString(R.string.please_login_on_pc_use_multi_voice);
			msgData.setText(temp);
		}
	}
	
	
}
