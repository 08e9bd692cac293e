/*
 * Common base for the chat span data types: each carries a type code, a start/end character range
 * and a send flag, and can be written to bytes and rebuilt from them. Serialization writes the
 * type and both positions first, then the subclass payload from onSerialize. The factory below
 * peeks at the type to pick the subclass. The span object itself is created lazily by the subclass
 * and cached.
 */
package com.norraVik.chatMsg.SpanData;

import android.text.SpannableString;
import android.text.Spanned;

import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleBuffer;

public abstract class BaseSpanData
{
	public static final int TYPE_NOT_DEF = -1;
	public static final int TYPE_FACE = 0;	
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_URL = 3;
	public static final int TYPE_AT = 4;
	public static final int TYPE_CALL = 5;
	public static final int TYPE_QUOTE = 6;
	public static final int TYPE_NAME_CARD = 7;
	
	
	private int m_type = -1;
	/**
	 * Positions stay -1 until setPos or unSerialize sets them; setSpan needs a real range, so one
	 * of those must run first.
	 */
	private int m_stPos = -1;
	private int m_edPos = -1;
	/**
	 * Filled by getSpan; onCreateSpan runs again only while this is still null.
	 */
	private Object m_spanReal = null;
	private boolean m_isSend = false;
	
	private String mAudioLen = ""; 
	
	public BaseSpanData(int _type)
	{
		this.m_type = _type;
	}
	
	public void setPos(int _st, int _ed)
	{
		m_stPos = _st;
		m_edPos = _ed;
	}
	
	public int getType()
	{ return m_type; }
	
	public int getStartPos()
	{ return m_stPos; }
	
	public int getEndPos()
	{ return m_edPos; }
	
	// abstract function
	protected abstract void onSerialize(SimpleBuffer _buf);
	protected abstract void onUnSerialize(SimpleBuffer _buf);
	protected abstract Object onCreateSpan(MainApp _app);
	
	public byte[] serialize()
	{
		SimpleBuffer _buf = new SimpleBuffer();
		
		_buf.setLowHalfInt(this.m_type);
		_buf.setLowHalfInt(this.m_stPos);
		_buf.setLowHalfInt(this.m_edPos);
		
		this.onSerialize(_buf);
		
		return _buf.getBuffer();
	}
	
	/**
	 * Reads the same layout serialize writes, including the type, so the bytes must come from
	 * serialize of the matching subclass or onUnSerialize reads the wrong fields.
	 */
	public void unSerialize(byte[] _byteArr)
	{
		SimpleBuffer _buf = new SimpleBuffer(_byteArr);
		
		this.m_type = _buf.getLowHalfInt();
		this.m_stPos = _buf.getLowHalfInt();
		this.m_edPos = _buf.getLowHalfInt();
		
		this.onUnSerialize(_buf);
	}
	
	
	
	public Object getSpan(MainApp _app)
	{
		if(this.m_spanReal == null)
		{ this.m_spanReal = this.onCreateSpan(_app); }
		
		return this.m_spanReal;
	}
	
	public void setSpan(MainApp _app, SpannableString _spStr)
	{
		if(this.m_spanReal == null)
		{ this.getSpan(_app); }
		
		_spStr.setSpan(this.m_spanReal, this.getStartPos(), this.getEndPos(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	
	
	/**
	 * Reads only the leading type from its own buffer, then hands the whole array to the chosen
	 * subclass, which re-reads the header from the start. Type codes without a case, such as
	 * TYPE_QUOTE or an unknown value, return null; faces always come back in animated (non-static)
	 * form.
	 */
	public static BaseSpanData unSerializeBaseSpanData(byte[] _buf)
	{
		SimpleBuffer _spb = new SimpleBuffer(_buf);
		int _type = _spb.getLowHalfInt();
		BaseSpanData _ret = null;
		switch(_type)
		{
			case BaseSpanData.TYPE_FACE:
				_ret = new FaceSpanData(false);
				_ret.unSerialize(_buf);
				break;

			
			case BaseSpanData.TYPE_IMAGE:
				_ret = new ImageSpanData();
				_ret.unSerialize(_buf);
				break;	

			
			case BaseSpanData.TYPE_AUDIO:
				_ret = new AmrSpanData();
				_ret.unSerialize(_buf);
				break;	

			
			case BaseSpanData.TYPE_URL:
				_ret = new URLSpanData();
				_ret.unSerialize(_buf);
				break;

			
			case BaseSpanData.TYPE_AT:
				_ret = new ColorSpanData();
				_ret.unSerialize(_buf);
				break;
				
			
			case BaseSpanData.TYPE_CALL:
				_ret = new CallSpanData();
				_ret.unSerialize(_buf);
				break;
			case BaseSpanData.TYPE_NAME_CARD:
				_ret = new NameCardSpanData();
				_ret.unSerialize(_buf);
				break;
		}
		
		return _ret;
	}
	
	public void setIsSend(boolean _isSend)
	{ this.m_isSend = _isSend; }
	
	public boolean isSend()
	{ return this.m_isSend; }

	public String getAudioLen(){
		return mAudioLen==null?"":mAudioLen;
	}
	
	public void setAudioLenStr(String _str){
		this.mAudioLen = _str;
	}
}
