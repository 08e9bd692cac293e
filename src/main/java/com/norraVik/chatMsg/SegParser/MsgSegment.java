/*
 * Holds one typed message segment: its type code, payload bytes and the header bytes that encoded
 * its length. When ChatDataParser merges adjacent same-type segments, it concatenates the payloads
 * and calls margeSegPrefixData so the stored header describes the combined length. A header is
 * either two bytes (a flag with low nibble 2 plus one length byte) or three bytes. The three-byte
 * form is a flag with low nibble 1 plus two length bytes, ordered by the flag's bit 0x40.
 */
package com.norraVik.chatMsg.SegParser;

public class MsgSegment {
	// [消息段]
	public static final int WLEDITCODEBINARYHEADERTYPE_NONE = 0;			// 暂时没有用到
	public static final int WLEDITCODEBINARYHEADERTYPE_STYLE = 1;			// Post
	public static final int WLEDITCODEBINARYHEADERTYPE_GIF = 2;				// Gif
	public static final int WLEDITCODEBINARYHEADERTYPE_TEXT = 3;
	public static final int WLEDITCODEBINARYHEADERTYPE_BITMAP = 4;
	public static final int WLEDITCODEBINARYHEADERTYPE_USERGIF = 5;
	public static final int WLEDITCODEBINARYHEADERTYPE_VIDEO = 6;
	public static final int WLEDITCODEBINARYHEADERTYPE_STYLE_2 = 7;			// 新的Style消息段
	
	public static final int WLEDITCODEBINARYHEADERTYPE_FILE = 8;				// 文件信息
	public static final int WLEDITCODEBINARYHEADERTYPE_INDENT = 9;			// 缩进数量
	public static final int WLEDITCODEBINARYHEADERTYPE_MODE = 10;			// Mode（改变字号）
	public static final int WLEDITCODEBINARYHEADERTYPE_MOTIFY = 20;			// 性别已经修改
	public static final int WLEDITCODEBINARYHEADERTYPE_MULTI_AUDIO = 24;    // 语音
	public static final int WLEDITCODEBINARYHEADERTYPE_NAMECARD = -101;		// 名片
	public static final int WLEDITCODEBINARYHEADERTYPE_LOCATION = -53;		// 位置信息
	public static final int WLEDITCODEBINARYHEADERTYPE_QUOTE = 16;          // 引文
	public static final int WLEDITCODEBINARYHEADERTYPE_UTF8 = 18;			// UTF8格式
	public static final int WLEDITCODEBINARYHEADERTYPE_VOTE = 25;
	public static final int WLEDITCODEBINARYHEADERTYPE_AT = 26;
	public static final int WLEDITCODEBINARYHEADERTYPE_AMR = 100;
	
	public static final int WLEDITCODEBINARYHEADERTYPE_BK_MSG = 28;			//保持在线消息
	public static final int WLEDITCODEBINARYHEADERTYPE_SHAREINFO = -104;	//分享消息
    public static final int WLEDITCODEBINARYHEADERTYPE_CALL = 27;
	public static final int WLEDITCODEBINARYHEADERTYPE_TIP_MSG = 29;    	//群组提醒
	

	public static final int WLEDITCODEBINARYHEADERTYPE_WEBFILE = -97;		// 网络文件-含有文件名字及文件大小
	
	/**
	 * Set from a signed byte by ChatDataParser, which is why some type codes are negative: byte
	 * 0x9B reads as -101.
	 */
	protected int m_type = 0;
	protected byte[] m_data = null;
	
	/**
	 * Null when the header flag had neither length form.
	 */
	protected byte[] m_segPrefixData = null;
	
	public int getType(){
		return m_type;
	}
	
	public void setType(int _type){
		m_type = _type;
	}

	
	public byte[] getSegPrefixData(){return m_segPrefixData;}
	public void setSegPrefixData(byte[] _data){m_segPrefixData = _data;}

	/**
	 * 合并两个段的消息长度
	 */
	public void margeSegPrefixData(byte[] _data){
		// If either prefix is missing, or unreadable below, this segment's prefix is left as it
		// was.
		if((m_segPrefixData == null) || (_data == null)){	// 有一个为空，则不合并了
			return;
		}
		
		int _len1 = getLengthBySegPrefixData(m_segPrefixData);
		int _len2 = getLengthBySegPrefixData(_data);

		if((_len1 == -1) || (_len2 == -1)){
			return ;	// 其中有一个值不获取不到，不合并；
		}
		
		// Example: prefixes for 200 and 100 bytes give 300, which is over 255 and so re-encoded in
		// the three-byte form.
		m_segPrefixData = getSegPrefixDatabyLength(_len1 + _len2);
	}
	
	
	/**
	 * Returns -1 for null, too-short prefixes, or a flag that doesn't match the prefix's size. The
	 * little-endian case reads byte 2 as high, matching the wire order kept by parsePerSegment.
	 */
	private static int getLengthBySegPrefixData(byte[] _data){
		int _len = -1;
		
		if((_data == null) || (_data.length < 2) ){
			return _len;
		}
		
		if(_data.length == 2){
			if( (_data[0] & 0xf) == 2){
				_len = (_data[1] & 0xff);
			}
		} else if(_data.length == 3){
			if((_data[0] & 0xf) == 1){
				if( (_data[0] & 0x40) == 0){	// little endian
					_len = ((_data[2] & 0xff) << 8) + (_data[1] & 0xff);
				} else {	// big endian
					_len = (_data[2] & 0xff) + ((_data[1] & 0xff) << 8);
				}
			}
		}
		
		return _len;
	}
	
	public static byte[] getSegPrefixDatabyLength(int _len){
		if(_len == -1){
			return null;
		}
		
		// 'B' (0x42) has low nibble 2, and 'A' (0x41) has low nibble 1 with bit 0x40 set, so
		// getLengthBySegPrefixData reads both back. For example, 300 becomes {'A', 0x01, 0x2C}.
		if(_len > 255){
			return new byte[]{'A', (byte)((_len >> 8) & 0xff), (byte)(_len & 0xff)};
		} else {
			return new byte[]{'B', (byte)(_len)};
		}
	}
	
	public byte[] getData(){
		return m_data;
	}
	
	public void setData(byte[] _data){
		m_data = _data;
	}
	
	/**
	 * Requires data to have been set first.
	 */
	public int getDataLen(){
		return m_data.length;
	}
}
