/*
 * Reads a call segment as GBK text and takes its first character, before any NUL, as a one-digit
 * call type. That type goes into a span over the whole text, and the message is flagged as a call.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SpanData.CallSpanData;

import java.io.UnsupportedEncodingException;

public class CallSegParser extends SegParser {
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
		String _tmp = null;
		try {
			_tmp = new String(_seg.getData(), "GBK");
			_tmp = _tmp.substring(0 , _tmp.length());
		} catch(UnsupportedEncodingException e) { e.printStackTrace(); }

		String[] callTmp = _tmp.split("\0");
		// Only the first digit counts: "12" gives type 1. A non-digit throws
		// NumberFormatException, which parseSegmentContext catches and logs.
		int call = Integer.valueOf(callTmp[0].substring(0, 1));
		
		CallSpanData _sp = new CallSpanData();
		_sp.setCallType(call);
		_sp.setIsSend(_msg.isSend());
		_sp.setPos(_posOffset, _tmp.length() + _posOffset);
		_msgData.addSpanData(_sp);
		
		_msgData.setIsCallMsg(true);
		
		addOriginalString(_tmp, _msgData);
	}
}
