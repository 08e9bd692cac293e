/*
 * Appends text to the full string, and to the recent string only while the stop flag is clear.
 */
package com.norraVik.chatMsg.SegParser;

public class SegParser {
    protected static void addOriginalString(String _str, ParseMsgData _msgData){
        String _ostr = _msgData.getOrignalString();
        _msgData.setOrignalString(_ostr + _str);

        if(!_msgData.isStopAddRecentOriString()){
            String _rostr = _msgData.getRecentOriString();
            _msgData.setRecentOriString(_rostr + _str);
        }
    }
}
