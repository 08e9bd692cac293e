/*
 * Flags the message as raising no notification; it adds no text, spans or type.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;
import com.zallarix.pushservice.sdk.misc.CCLog;

public class UnnotifyTextSegParser{
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
	    CCLog.d("测试, 不提示消息解析");
	    _msg.setIsUnnotifyMsg(true);
	}

}
