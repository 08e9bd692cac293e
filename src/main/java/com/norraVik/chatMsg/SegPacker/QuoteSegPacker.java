/*
 * Builds the byte form of a quoted chat message. packQuote turns a quote span string into a hash
 * key and fingerprint, loads that message through the shared service and resolves its sender's
 * name. It then calls packAsQuoteMsg, which swaps nested quote segments for a text placeholder,
 * prepends a name-and-time line and wraps everything in one 0x10 segment appended to the caller's
 * buffer.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SegParser.ChatDataParser;
import com.norraVik.chatMsg.SegParser.MsgSegment;
import com.norraVik.chatMsg.SpanData.QuoteSpanData;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.objects.CCobject;

import java.util.ArrayList;
import java.util.Arrays;

public class QuoteSegPacker {

	private static final String SIMPLE_TEXT_QUOTE = "";
	//============================================================================
	public static byte[] packAsQuoteMsg(byte[] _data, String _name, int _time)
	{
		if(_data==null || _data.length==0)
			return _data;
		
		 // Runs before the prefix is added, so the placeholder pass only sees the quoted message's
		 // own segments.
		 _data = QuoteMsgPreSimplize(_data);
		_data = addPrefixToQuoteMsg( _data, _name, _time);
		
		SimpleBuffer _ret = new SimpleBuffer();
		
		int _lenData = _data.length;
		// The header is the type byte then a length: 0x41 plus two big-endian bytes above 255,
		// else 0x42 plus one byte; e.g. 300 bytes gives 10 41 01 2C, 200 gives 10 42 C8.
		_ret.setByte((byte)0x10);
		if(_data.length > 255)
		{
			_ret.setByte((byte)0x41);
			_ret.setByte((byte)((_lenData >> 8)&0xff));
			_ret.setByte((byte)(_lenData&0xff));
		}
		else
		{
			_ret.setByte((byte)0x42);
			_ret.setByte((byte)_lenData);
		}
		
		_ret.setBytes(_data);
		
		_data = _ret.getBuffer();
		
		return _data;
	}
	
	private static byte[] QuoteMsgPreSimplize(byte[] _data)
	{
		if(_data==null || _data.length==0)
			return _data;
		
		ArrayList<MsgSegment> _segmentArr = ChatDataParser.parseSegment(_data);
		// If parsing yields nothing, the original bytes pass through unchanged.
		if(_segmentArr==null || _segmentArr.size()==0)
			return _data;
		
		SimpleBuffer _ret = new SimpleBuffer();
		for(int _i = 0 ; _i < _segmentArr.size(); _i++)
		{
			MsgSegment _seg = _segmentArr.get(_i);
			byte[] _quoteByte;
			
			switch (_seg.getType())
			{
				// a nested quote is replaced by a plain text placeholder
				case 16:
					String _msgStr = SegPacker.makeOriginalSpanStr(SegPacker.STR_SPAN_TEXT_TP, SIMPLE_TEXT_QUOTE);
					_quoteByte = ChatDataPacker.pack(_msgStr);
					_ret.setBytes(_quoteByte);
					break;
				default:
					// Other segments are rewritten as type byte, prefix and data, keeping their
					// original order.
					_ret.setByte((byte)_seg.getType());
					_ret.setBytes(_seg.getSegPrefixData());
					_ret.setBytes(_seg.getData());
					break;
			}
		}
		
		_data = _ret.getBuffer();
		return _data;
	}
	
	private static byte[] addPrefixToQuoteMsg(byte[] _data, String _name, int _time)
	{
		// Without a usable name, no prefix line is added.
		if(_data==null || _name==null || _name.equals(""))
			return _data;
		
		SimpleBuffer _ret = new SimpleBuffer();
		String _prefix = _name +" "+ CCClock.getTime(_time, "yyyy-MM-dd HH:mm:ss")+"\n";
		CCLog.d("QuoteSegPacker, addPrefix, prefix=" + _prefix);
		byte _prefixData[] = ChatDataPacker.pack(_prefix);
		_ret.setBytes(_prefixData);
		_ret.setBytes(_data);
		_data = _ret.getBuffer();
		
		return _data;
	}
	//============================================================================
	
	public static void packQuote(String _str,  SimpleBuffer _ret)
	{
		String[] _data = QuoteSpanData.parseSpanStr(_str);
		CCLog.d("引用测试, packQuote, str=" + _str + ", data=" + (_data==null?"null":Arrays.toString(_data)));
		if(_data==null || CoService.StaticCoService==null)
			return ;
		
		CoService _service = CoService.StaticCoService;
		
		String _hashkey = _data[0];
		String _fingerprint = _data[1];
		
		
		// Looks up by current fingerprint first and falls back to the old fingerprint; if both
		// miss, nothing is appended to _ret.
		ChatMsg _msg = _service.getDatabaseManager().getMsgDB(_hashkey).getMsgByFingerPrint(_service, _fingerprint);
		
		
		if(_msg==null)
		{
			_msg = _service.getDatabaseManager().getMsgDB(_hashkey).getMsgByOldFingerPrint(_service, _fingerprint);
			if(_msg==null)
			{
				return;
			}
		}
		
		
		byte[] _quoteData =_msg.getData();
		
		int _quoteTime = _msg.getServerTime();
		// The object type passed to getObject is 99 for the logged-in user and 0 otherwise, and
		// the pair selects the object whose name heads the quote.
		int _type = 0;
		int _id = _msg.getSendID();
		// the sender is the logged-in user
		if(_id == _service.getLSParser().m_userID)
			_type = 99;
		CCobject _obj = _service.getObjectManager().getObject(_type, _id);
		String _quoteName =_obj.getName();
		_quoteData = packAsQuoteMsg(_quoteData, _quoteName, _quoteTime);
	
		_ret.setBytes(_quoteData);
	}
	
}
