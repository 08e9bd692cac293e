/*
 * Decodes a voice segment as GBK text and takes the part before the first NUL as the audio file
 * name. It then registers that name both as a span and as an audio file of the message.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SpanData.AmrSpanData;

import java.io.UnsupportedEncodingException;

public class AmrSegParser extends SegParser {
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
		String _tmp = null;
		try {
			_tmp = new String(_seg.getData(), "GBK");
			_tmp = _tmp.substring(0 , _tmp.length());
		} catch(UnsupportedEncodingException e) { e.printStackTrace(); }
		
		String[] amrTmp = _tmp.split("\0");
		
		String amr = amrTmp[0];
		
		AmrSpanData _sp = new AmrSpanData();
		_sp.setIsSend(_msg.isSend());
		_sp.setAmr(amr);
		// The span covers the full decoded string, including the NUL and anything after it, not
		// just the name.
		_sp.setPos(_posOffset, _tmp.length() + _posOffset);
		_msgData.addSpanData(_sp);
		
		_msgData.addAudioFn(amr);
		addOriginalString(_tmp, _msgData);
	}
}
