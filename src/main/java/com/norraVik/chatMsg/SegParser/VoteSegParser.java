/*
 * Renders a vote segment as a blue label span, a red deadline span, the nested message parsed
 * recursively with ChatDataParser, and a login hint. The recent string gets one vote marker
 * instead of this text.
 */
package com.norraVik.chatMsg.SegParser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SpanData.ColorSpanData;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.norraVik.net.ReadBuffer;

public class VoteSegParser extends SegParser{
    
    private static ReadBuffer s_rb = null;
    
    public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
        _msgData.setIsStopAddRecentOriString(true);
        
        if(null == s_rb){
            s_rb = new ReadBuffer(null);
        }
        // The layout is a skipped int, the end time as a little-endian int, a little-endian short
        // length, and that many bytes holding the nested message.
        s_rb.setData(_seg.m_data);
        s_rb.readInt();
        int _endTime = s_rb.readIntLE();
        int _len = s_rb.readShortLE();
        byte[] _data = s_rb.readBytes(_len);
        
        CoService service = _msg.getCoService();
        String _tmp = service.getResources().getString(R.string.vote) + ":";
        int _labelLen = _tmp.length();
        ColorSpanData _span = new ColorSpanData();
        _span.setText(_tmp);
        _span.setColor(0xFF0078FF);
        // Covers the label plus ':'.
        _span.setPos(_posOffset, _posOffset + _labelLen);
        addOriginalString(_tmp, _msgData);
        _msgData.addSpanData(_span);           
        
        // An end time of 0 means no limit; other values are formatted as yyyy.MM.dd and followed
        // by the cut-off label.
        if(0 == _endTime){
            _tmp = "(" + service.getResources().getString(R.string.unlimit_time_vote) + ")";
        }
        else{
            _tmp = "(" + CCClock.getTime(_endTime, "yyyy.MM.dd") + service.getResources().getString(R.string.cut_off) + ")";
        }
        // With offset 0 and a 5-char label, a 12-char time text plus these two newlines gives a
        // span of [5, 19).
        _tmp += "\n\n";
        ColorSpanData _span1 = new ColorSpanData();
        _span1.setText(_tmp);
        _span1.setColor(0xffff0000);
        // Starts right after the label and covers the time text with its two newlines.
        _span1.setPos(_posOffset + _labelLen, _posOffset + _labelLen + _tmp.length());
        addOriginalString(_tmp, _msgData);
        _msgData.addSpanData(_span1);      
        
        // Nested spans are shifted by the real text length, while the two spans above rely on
        // _posOffset matching that length.
        ParseMsgData _voteMsgData = ChatDataParser.parse(_data, _msg);
        _msgData.appendSubParseMsgData(_voteMsgData);
        
        
        addOriginalString("\n\n" + service.getResources().getString(R.string.please_login_mars_to_vote), _msgData); 
        _msgData.setIsStopAddRecentOriString(false);
        
        String _rori = _msgData.getRecentOriString();
        _msgData.setRecentOriString(_rori + "[投票]");
    }

}
