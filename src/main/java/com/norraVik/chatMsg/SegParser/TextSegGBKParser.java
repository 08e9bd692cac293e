/*
 * Decodes a GBK text segment, marks each URL in it as a span and appends the text to the parsed
 * message.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SpanData.BaseSpanData;
import com.norraVik.chatMsg.SpanData.URLSpanData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSegGBKParser extends SegParser {

	private static final String URL_REGEX = "(http[s]?:\\/\\/([a-z0-9A-Z_:]+[\\.\\:]?)+[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)|((W|w){3}\\.[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)";
	private static final String ENCODE = "GBK";
	private static Pattern s_purl = null;
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
		String _tmp = null;
		try {
			_tmp = new String(_seg.getData(), ENCODE);
			// The last decoded char is dropped whenever there is more than one.
			if(_tmp.length() > 1)
				_tmp = _tmp.substring(0, _tmp.length() - 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// One-for-one replacement keeps the length, so the URL positions found next still match
		// the appended text.
		if(_tmp.contains("\t"))
		    _tmp = _tmp.replace('\t', ' ');
		// Spans are positioned by _posOffset, which must equal where this text starts in the full
		// string.
		ArrayList<BaseSpanData> _urlSpan = analyURL(_posOffset, _tmp, _msg.isSend());
		_msgData.addAllSpanData(_urlSpan);
		addOriginalString(_tmp, _msgData);
	}
	
	/**
	 * Returns null when nothing matches, which addAllSpanData ignores; otherwise returns one
	 * URLSpanData per match, in order. The regex accepts http or https links with a host, or text
	 * that starts with three w's and a dot.
	 */
	private static ArrayList<BaseSpanData> analyURL(int _posOffset, String _str, boolean _isSend){
		if(null == s_purl){
			// Compiled on first use and kept for later calls.
			s_purl = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = s_purl.matcher(_str);
        String _tmp = null;
        ArrayList<BaseSpanData> _ret = null;
        while(matcher.find()){
            if(null == _ret){
                _ret = new ArrayList<BaseSpanData>();
            }
            URLSpanData _data = new URLSpanData();
            _tmp = matcher.group();
            _data.setURL(_tmp);
            _data.setIsSend(_isSend);
            _data.setPos(matcher.start() + _posOffset, matcher.end() + _posOffset);
            _ret.add(_data);
        }
        return _ret;
	}

}
