/*
 * Turns a mention segment into colored name spans, one per mentioned user. Mentions of the current
 * user, or of the all-members uid, get their own colors. When a received, unread message mentions
 * the current user, its id is also recorded on its chat. One static read buffer is reused by every
 * call.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SpanData.ColorSpanData;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objects.BaseChatObject;

public class AtSegParser extends SegParser {
	//是否需要区分发送和接收
	public static int SelfAtColor = 0xff339900;
	public static int SelfAtColor_send = 0xff339900;
	public static int NormalAtColor = 0xff000000;
	public static int NormalAtColor_send = 0xff000000;
	/**
	 * Uid standing for a mention of all members; it is colored and recorded just like a mention of
	 * the current user.
	 */
	public static int AtAllMemeberUid = 5;
	
	
	private static ReadBuffer s_readBuff = null;
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){		
		if(s_readBuff == null){
			s_readBuff = new ReadBuffer(null);
		}		
		s_readBuff.setData(_seg.getData());
		s_readBuff.readByte();
		// After one skipped byte comes a little-endian count; each entry then holds a skipped int,
		// the uid and a name read by readUtf8StringWithWidth.
		int count = s_readBuff.readShortLE();
		int userId = _msg.getCoService().getMsgKeyHolder().userId;
		for(int i = 0; i < count; ++ i){
			s_readBuff.readIntLE();
			int uid = s_readBuff.readIntLE();
			String _str = s_readBuff.readUtf8StringWithWidth(false);
			ColorSpanData _data = new ColorSpanData();
			_data.setText(_str);
			if (uid == userId || uid == AtAllMemeberUid) {
				_data.setHashkey(BaseChatObject.makeHashKey(0, uid));
				if(_msg.isSend()){
					_data.setColor(SelfAtColor_send);
				} else {
					_data.setColor(SelfAtColor);
				}
				// Messages sent by the current user are never recorded as mentions, even when they
				// mention that user.
				if(_msg.getSendID() != userId){
					if(!_msg.isRead()){
						_msg.getCoService().getObjectManager().
								getChatByType(_msg.getRecType(), _msg.getRecID()).addAtMsgId(_msg.getMsgID());
					}
				}
			} else { //other than self
				_data.setHashkey(BaseChatObject.makeHashKey(0, uid));
				if(_msg.isSend()){
					_data.setColor(NormalAtColor_send);
				} else {
					_data.setColor(NormalAtColor);
				}
			}
			
			_data.setPos(_posOffset, _str.length() + _posOffset);
			_msgData.addSpanData(_data);
			_msgData.addAtUid(uid);
			// Each name moves the offset forward, so consecutive mentions get adjacent,
			// non-overlapping spans.
			_posOffset += _str.length();
			addOriginalString(_str, _msgData);
		}
	}
}
