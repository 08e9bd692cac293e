/*
 * Wraps a quoted message: writes a header and a separator, parses the nested bytes recursively
 * with ChatDataParser and merges them, closes with another separator, then adds one marker to the
 * recent string instead of the quoted text.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;

public class QuoteSegParser extends SegParser{
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
		_msgData.setIsStopAddRecentOriString(true);
		if(0 != _posOffset)
        	addOriginalString("\n引用:\n", _msgData);
        else
        	addOriginalString("引用:\n", _msgData);
		addOriginalString("\n----------------------------\n", _msgData);
		
		ParseMsgData _quoteMsgData = ChatDataParser.parse(_seg.m_data, _msg);
		_msgData.appendSubParseMsgData(_quoteMsgData);
		
		addOriginalString("\n----------------------------", _msgData);
        _msgData.setIsStopAddRecentOriString(false);

        String _rori = _msgData.getRecentOriString();
        _msgData.setRecentOriString(_rori + "[引用]");
	}

}
