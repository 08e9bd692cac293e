/*
 * Span data for a coloured mention: it holds display text, a colour, an id parsed from a hash key
 * and an image-form flag, and its span is a ColorSpan of that colour. makeSpanStr and
 * getHashkeyAndName work as a pair: one joins the id and the text around a fixed separator, the
 * other splits such a string back into two parts.
 */
package com.norraVik.chatMsg.SpanData;

import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.chatMsg.span.ColorSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.objects.BaseChatObject;

public class ColorSpanData extends BaseSpanData
{
	private static String m_division = "()%^";
	
	private String m_str = "";
	private int m_color = 0;
	private int m_atId = -1;
	private boolean m_isImageForm = false;
	
	public ColorSpanData()
	{ super(BaseSpanData.TYPE_AT); }
	
	public String getText()
	{ return this.m_str; }
	
	public void setText(String _text)
	{ this.m_str = _text; }
	
	public int getColor()
	{ return this.m_color; }
	
	public void setColor(int _color)
	{ this.m_color = _color; }
	
	public void setHashkey(String _hashkey)
	{ this.m_atId = BaseChatObject.parseHashId(_hashkey); }
	
	public void setIsImageForm(boolean _isImageForm)
	{ this.m_isImageForm = _isImageForm; }

	@Override
	protected void onSerialize(SimpleBuffer _buf)
	{
		_buf.setString(this.m_str);
		_buf.setInt(this.m_color);
		_buf.setInt(this.m_atId);
		// The flag takes one byte, 1 for true; onUnSerialize treats any other byte as false.
		_buf.setByte(this.m_isImageForm?(byte)1:0);
	}
	
	@Override
	protected void onUnSerialize(SimpleBuffer _buf)
	{
		this.m_str = _buf.getString();
		this.m_color = _buf.getInt();
		this.m_atId = _buf.getInt();
		this.m_isImageForm = (_buf.getByte() == (byte)1)?true:false;
	}
	
	public String getOriginalSpanStr()
	{
		return SegPacker.makeOriginalSpanStr(5, this.makeSpanStr());
	}


	private String makeSpanStr()
	{ return this.m_atId + ColorSpanData.m_division + this.m_str; }
	
	/**
	 * Splits at the first separator, so the string built from id 12 and text Bob gives {"12",
	 * "Bob"}. A string without the separator makes indexOf return -1, and substring then throws.
	 */
	public static String[] getHashkeyAndName(String _spanStr)
	{
		int startPos = _spanStr.indexOf(ColorSpanData.m_division);
		int endPos = startPos + ColorSpanData.m_division.length();
		String[] res = {_spanStr.substring(0, startPos), _spanStr.substring(endPos)};
		return res;
	}

	

	@Override
	protected Object onCreateSpan(MainApp _app)
	{
		return new ColorSpan(m_color);
	}
}
