/*
 * Span data for a real-time call record: the payload is a single call-result code, turned into a
 * ModeSpan plus a phone icon chosen by call direction. CALL_TYPE_STRING holds eight labels indexed
 * by codes 0 to 7; the undefined code -1 has no label.
 */
package com.norraVik.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.ModeSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ImageProcess;
import com.norraVik.misc.SimpleBuffer;

/**
 * 实时通讯消息
 */
public class CallSpanData extends BaseSpanData
{
	public static final int REAL_TIME_CALL_IN_UNRECEIVE = 0;
	public static final int REAL_TIME_CALL_IN_REFUSE = 1;
	public static final int REAL_TIME_CALL_IN_BE_CANCEL = 2;
	public static final int REAL_TIME_CALL_OUT_BE_REFUSE = 3;
	public static final int REAL_TIME_CALL_OUT_CANCEL = 4;
	public static final int REAL_TIME_CALL_OUT_FAIL = 5;

	public static final int REAL_TIME_CALL_IN_DONE = 6;
	public static final int REAL_TIME_CALL_OUT_DONE = 7;
	public static final int REAL_TIME_NOT_DEFINED = -1;
	
	public static final String[] CALL_TYPE_STRING = {"未接听，点击回拨","已拒绝，点击回拨", "未接听，点击回拨",
			"对方拒绝接听，点击重拨", "已取消，点击重拨", "对方未接听，点击重拨", "通话时长 ", "通话时长 "};
	
	
	private int m_callType = REAL_TIME_NOT_DEFINED;
	
	
	public CallSpanData()
	{ super(5); }
	
	public int getCallType()
	{
		return this.m_callType;
	}
	
	public void setCallType(int _callType)
	{
		this.m_callType = _callType;
	}

	@Override
	protected void onSerialize(SimpleBuffer _buf)
	{
		// Written as a full int, unlike the header fields, which go through setLowHalfInt.
		_buf.setInt(this.m_callType);
	}

	@Override
	protected void onUnSerialize(SimpleBuffer _buf)
	{
		this.m_callType = _buf.getInt();
	}

	@Override
	protected Object onCreateSpan(MainApp _app)
	{
		return new ModeSpan(_app, this.m_callType);
	}
	
	@Override
	public void setSpan(MainApp _app, SpannableString _spStr)
	{
		super.setSpan(_app, _spStr);
		
		int RES_ID;
		// Codes 0 to 2 and 6 are the incoming cases and get the phone_in icon; every other value,
		// including 3 to 5, 7 and -1, gets phone_out. For example, code 4
		// (REAL_TIME_CALL_OUT_CANCEL) shows phone_out.
		if((m_callType > -1 && m_callType < 3) || m_callType == 6)
		{ RES_ID = R.drawable.phone_in; }
		else 
		{ RES_ID = R.drawable.phone_out; }
		
		Bitmap _bm = ImageProcess.decodeBitmapResource(_app, RES_ID);
        ImageSpan _is = new ImageSpan(_app, _bm);
        // The icon covers characters 0 to 1 of the whole string rather than this span's own range,
        // and a new bitmap and ImageSpan are made on every call.
        _spStr.setSpan(_is, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
