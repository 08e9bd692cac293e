/*
 * Parses a message's raw bytes in two passes. parseSegment splits the buffer into typed,
 * length-prefixed segments and merges adjacent same-type ones, except mention and quote segments.
 * parseSegmentContext then hands each segment to its type's parser, and all of them add spans and
 * text to one shared ParseMsgData. A framing error anywhere discards the whole message, while an
 * exception in one segment's parser only skips that segment. Each parser's offset is the original
 * string's length before it runs, so segments must be handled in order.
 */
package com.norraVik.chatMsg.SegParser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.util.ArrayList;

public class ChatDataParser {
	/**
	 * Result of reading one segment: the segment itself and the index just past its payload.
	 */
	private static class ParsePerSegmentRet{
		public int m_pos = 0;
		public MsgSegment m_seg = null;
	}

	
	/**
	 * Framing failure yields an empty ParseMsgData instead of null, so this method always returns
	 * an object.
	 */
	public static ParseMsgData parse(byte[] _data, ChatMsg _msg){
		ArrayList<MsgSegment> _ret = parseSegment(_data);
		if(_ret == null){
			return new ParseMsgData(); //防止大多数错误，_ret 设定为空
		}
		
		return parseSegmentContext(_ret, _msg);
	}
	
	
	// -------- 分段解析 --------
	public static ArrayList<MsgSegment> parseSegment(byte[] _data){
		ArrayList<MsgSegment> _seg = new ArrayList<MsgSegment>();
		int _pos = 0;
		
		// Stops once fewer than two bytes remain, since a header needs a type and a flag byte. A
		// single trailing byte is ignored.
		while(_pos < _data.length - 1){
			

			ParsePerSegmentRet _perRet = parsePerSegment(_data, _pos);
			if(_perRet == null){
				_seg.clear();
				CCLog.e("解析错误");
				_seg = null;
				break;
			}
		
			boolean _isDeal = false;
			MsgSegment _current = _perRet.m_seg;
			if(_seg.size() > 0){
				int _lastPos = _seg.size() - 1;
				MsgSegment _last = _seg.get(_lastPos);
				
				// Same-type neighbours are concatenated, e.g. text payloads of 3 and 4 bytes
				// become one 7-byte segment, and their length prefixes are merged to match.
				// Mention and quote segments always stay separate.
				if((_last.getType() == _current.getType())&&(_current.getType() != MsgSegment.WLEDITCODEBINARYHEADERTYPE_AT)
						&& (_current.getType() != MsgSegment.WLEDITCODEBINARYHEADERTYPE_QUOTE)){
					// 合并两个segment
					int _lastLen = _last.getDataLen();
					int _curLen = _current.getDataLen();
					byte[] _rawData = new byte[_lastLen + _curLen];
					System.arraycopy(_last.getData(), 0, _rawData, 0, _lastLen);
					System.arraycopy(_current.getData(), 0, _rawData, _lastLen, _curLen);
					_last.setData(_rawData);
					
					_last.margeSegPrefixData(_current.getSegPrefixData());
					_isDeal = true;
				}
			}
			
			// Advances even after a merge, so the next header is read right after this payload.
			_pos = _perRet.m_pos;
			if(!_isDeal){
				_seg.add(_current);
			}
		}
		return _seg;
	}
	
	/**
	 * Header is a type byte, a flag byte and then a length whose form depends on the flag's low
	 * four bits. Any other flag value gives length 0 and a null prefix. Returns null whenever the
	 * header or payload runs past the buffer.
	 */
	private static ParsePerSegmentRet parsePerSegment(byte[] _data, int _pos){
		MsgSegment _tmp = new MsgSegment();
		_tmp.setType(_data[_pos]);
		
		int _len = 0;
		byte _flag = 0;
		
		++_pos;
		if(_pos >= _data.length){
			CCLog.e("消息解析错误(分段解析错误):1 _pos:"+_pos + " _data.length:"+_data.length);
			return null;
		}
		_flag = _data[_pos];
		
		++_pos;
		if(_pos >= _data.length){
			CCLog.e("消息解析错误(分段解析错误):2");
            return null;
        }
		
		byte[] _segPrefixData = null;
		
		// One length byte: flag 0x02 with length byte 0x05 reads a 5-byte payload and keeps prefix
		// {0x02, 0x05}.
		if((_flag & 0xf) == 2){		// short
			_len = _data[_pos]&0xff;
			
			_segPrefixData = new byte[]{_flag, _data[_pos]};
			++_pos;

			if(_pos >= _data.length){
				// A zero length byte at the very end of the buffer is accepted as an empty segment
				// and only logged.
				if(_pos == _data.length && _len == 0){	// 末尾的空段
					CCLog.e("消息解析出现空段:3");
				}else{
					CCLog.e("消息解析错误(分段解析错误):3");
					return null;
				}
			}
		} else if((_flag & 0xf) == 1){	// normal length type
			// With bit 0x40 clear the first length byte is the low one: bytes 0x34 0x12 give
			// 0x1234 = 4660.
			if((_flag & 0x40) == 0){	// little endian
				// short length  
				byte[] _tArr = new byte[2];   
				
				_tArr[1] = _data[_pos];
				++_pos;
				if(_pos >= _data.length){
					CCLog.e("消息解析错误(分段解析错误):4");
					return null;
				}
				
				_tArr[0] = _data[_pos];
				++_pos;
				if(_pos >= _data.length){
					CCLog.e("消息解析错误(分段解析错误):5");
					return null;
				}
				// Keeps the flag and the raw length bytes in wire order, so MsgSegment can
				// recompute the length when merging.
				_segPrefixData = new byte[]{_flag, _data[_pos - 2], _data[_pos - 1]};
				
				_len = ((_tArr[0]&0xff) << 8) + (_tArr[1]&0xff);
				
			} else {	// big endian
				// With bit 0x40 set the first byte is the high one: bytes 0x12 0x34 give 0x1234.
				byte _tmpByte = _data[_pos];
				++_pos;
				if(_pos >= _data.length){
					CCLog.e("消息解析错误(分段解析错误):6");
					return null;
				}
				_len += (_tmpByte&0xff) << 8;
				
				_tmpByte = _data[_pos];
				++_pos;
				if(_pos >= _data.length){
					CCLog.e("消息解析错误(分段解析错误):7");
					return null;
				}
				_segPrefixData = new byte[]{_flag, _data[_pos - 2], _data[_pos - 1]};
				_len += (_tmpByte&0xff);
			}
		}
		
		_tmp.setSegPrefixData(_segPrefixData);
		// Payload must fit in the buffer; e.g. pos 3 with length 10 in a 12-byte buffer fails.
		if(_pos + _len > _data.length){
			CCLog.e("消息解析错误(分段解析错误):8 _pos : " + _pos + "  _len =" + _len + " data.length:" + _data.length);
			return null;
		}
		
		byte[] _rawData = new byte[_len];
		System.arraycopy(_data, _pos, _rawData, 0, _len);
		_tmp.setData(_rawData);
		
		// 更新，开始下次
		_pos += _len;
		
		ParsePerSegmentRet _ret = new ParsePerSegmentRet();
		_ret.m_pos = _pos;
		_ret.m_seg = _tmp;
		
		return _ret;
	}
	
	
	// -------- 分段内容识别 --------
	private static ParseMsgData parseSegmentContext(ArrayList<MsgSegment> _segs, ChatMsg _msg){
		ParseMsgData _ret = new ParseMsgData();	
		int _size = _segs.size();
		
		for(int i = 0; i < _size; ++i){
			boolean _isEndMsgSegment = false;
			// The last-segment flag is passed only to the name card parser.
			if(i == _size - 1){
				_isEndMsgSegment = true;
			}
			
			// Catching per segment lets later segments still be parsed. A segment that throws here
			// never reaches setMsgType.
			try{
				parsePerSegmentContext(_segs.get(i), _ret, _msg, _isEndMsgSegment);
			} catch (Exception e) {
				e.printStackTrace();
				CCLog.e("消息解析错误(分段解析错误):9 最外层解析消息加上一层try 保证程序遇到不正常消息段时也能够正常运行");
			}
		}
		
		return _ret;
	}
	
	private static void parsePerSegmentContext(MsgSegment _seg, ParseMsgData _msgData, ChatMsg _msg, boolean _isEndMsgSegment) throws Exception{
		// The offset equals the text gathered so far, so span positions are relative to the whole
		// message's original string.
		int _posOffset = _msgData.getOrignalString().length();
		
		switch(_seg.getType()){
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_GIF:
			ImageSegParser.parse(_seg, _msgData, _posOffset, _msg);	
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_TEXT:
			TextSegGBKParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_QUOTE:
			QuoteSegParser.parse(_seg, _msgData, _posOffset, _msg);	
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_UTF8:
			TextSegParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_NAMECARD:
			NameCardSegParser.parse(_seg, _msgData, _posOffset, _msg, _isEndMsgSegment);
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_WEBFILE:
			WebFileSegParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_AMR:
			AmrSegParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
		// These types, like tip messages, add no text; setMsgType has no case for them, so the
		// message type is left as it was.
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_SHAREINFO:
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_STYLE_2:
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_VOTE:
			VoteSegParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_BK_MSG:
			UnnotifyTextSegParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_TIP_MSG:
			break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_AT:
			AtSegParser.parse(_seg, _msgData, _posOffset, _msg);
			break;
        case MsgSegment.WLEDITCODEBINARYHEADERTYPE_CALL:
        	CallSegParser.parse(_seg, _msgData, _posOffset, _msg);
        	break;
		// Unknown types add a localized not-supported notice followed by the numeric type.
		// Location and the codes 72, 99 and -46 land here first and are then given a type by
		// setMsgType.
		default:
			SegParser.addOriginalString(_msg.getCoService().getResources().getString(R.string.current_version_do_not_support_this_msg_type)+ _seg.getType(), _msgData);
			break;
		}
		
		setMsgType(_seg.getType(), _msgData);
		
	}
	
	/**
	 * 根据消息段的类型，设置消息类型
	 */
	private static void setMsgType(int _serverType, ParseMsgData _data){
		// Types without a case leave the message type unchanged. Called once per segment, so the
		// last segment with a mapped type decides; text followed by a share segment stays 0.
		switch(_serverType){
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_AT:
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_NAMECARD:
			_data.setMsgType(1);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_WEBFILE:
			_data.setMsgType(5);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_AMR:	// 语音消息
			_data.setMsgType(4);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_QUOTE:
			_data.setMsgType(2);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_VOTE:
			_data.setMsgType(6);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_GIF:
			_data.setMsgType(3);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_UTF8:
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_TEXT:
			_data.setMsgType(0);
		break;

        case MsgSegment.WLEDITCODEBINARYHEADERTYPE_CALL:
			_data.setMsgType(7);
		break;
		case MsgSegment.WLEDITCODEBINARYHEADERTYPE_LOCATION:	// 位置消息, 显示为位置条目
			_data.setMsgType(9);
		break;
		case 72: // [0x48] 扩展图片段, 显示为图片, 同 SegmentParser 的 3
			_data.setMsgType(3);
		break;
		case 99: // [0x63] 办公助手消息, 显示为办公助手卡片 (MsgItemOADefineLayout)
			_data.setMsgType(13);
		break;
		case -46: // [0xd2] 群操作通知 (加入/退出/改名), 显示其文字 (MsgTextHolder MODE_JTEXT), 同 SegmentParser 的 12
			_data.setMsgType(12);
		break;
		}
	}
}
