/*
 * Builds the display model for one chat message: plain fields copied from a ChatMsgPM row, a
 * formatted time string, and a SpannableString decorated by span objects decoded from a byte
 * array. setDataByChatMsgPM fills everything in one pass, and its order matters because setSpans
 * reads the fingerprint, the send flag and the spannable set by earlier setters. Queries such as
 * the audio, image, URL, name-card and call checks then read the decoded span list and the lists
 * filled while decoding.
 */
package com.norraVik.viewData;

import android.content.Context;
import android.text.SpannableString;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.ForwardSpan;
import com.norraVik.chatMsg.span.PreviewSpan;
import com.norraVik.chatMsg.SpanData.AmrSpanData;
import com.norraVik.chatMsg.SpanData.BaseSpanData;
import com.norraVik.chatMsg.SpanData.CallSpanData;
import com.norraVik.chatMsg.SpanData.ImageSpanData;
import com.norraVik.chatMsg.SpanData.URLSpanData;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CCClock;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.processPM.ChatMsgPM;

import java.util.ArrayList;

public class CCMsgViewData 
{
	public final static int TYPE_NORMAL		= 0;
	public final static int TYPE_HISTORY	= 1;
	
	/**
	 * Public and non-final, so a change affects only time strings formatted by later setMsgTime
	 * calls.
	 */
	public static String DATA_FORMAT = "HH:mm";
	private MainApp m_app = null;
	private String m_timeStr = "";
	private int m_sendID = -1;
	private int m_time = 0;
	private boolean m_isSend = false;
	private boolean m_isRealTime = false;
	private int m_sendStzte = -1;
	private String m_fingerprint = "";
	private String m_percent;
	private String m_originalStr = null;
	private SpannableString m_spStr = null;
	private ArrayList<BaseSpanData> m_spData = null;
	private int m_msgType = 0;
	/**
	 * Rebuilt in span order by each setSpans call that receives a buffer. getImageFnList hands out
	 * this live list.
	 */
	private ArrayList<String> m_imageFnList = new ArrayList<String>();
	private String mAudioLen;
	private String mAudioFn = null;
	private int m_webfileNsID = -1;
	private boolean m_isSMS = false;
	
	private int m_msgViewDataType = TYPE_NORMAL;
	private boolean isAudioRead = true;
	
	public CCMsgViewData(MainApp _app)
	{
		m_app = _app;
	}
	
	public void setDataByChatMsgPM(int _index, ChatMsgPM _pm)
	{
		setSendID(_pm.getSendID(_index));
		setFingerprint(_pm.getFingerprint(_index));
		setIsSend(_pm.getIsSend(_index));
    	setIsRealTime(_pm.getIsRealTime(_index));
    	setMsgTime(_pm.getServeTime(_index));
    	setSendState(_pm.getSendState(_index));
    	setOriginalString(_pm.getOriginalString(_index));
    	setSpans(_pm.getSpans(_index));
    	setIsAudioRead(_pm.getIsAudioRead(_index));
    	setPercent(_pm.getSendImagePercent(_index));
    	setMsgType(_pm.getMsgType(_index));
    	setWebFileNsID(_pm.getWebFileNsID(_index));
    	setIsSMS(_pm.isSMS(_index));
    	
	}
	
	/**
	 * 
	 * @return int[4]:{显示文本长度, 图片数量, 类型0的span数量, 类型4的span数量}
	 */
	public int[] parseCountInfo()
	{
		int[] _info = {0,0,0,0};
		
		// The length is taken after getDisplay swaps inline tokens for bracketed resource text, so
		// each token counts as the length of that text, not its raw size. Span types other than 0,
		// 1 and 4 are not counted.
		String _pureStr = getDisplay(m_app, getOriginalString());
		
		_info[0] = _pureStr.length();
		
		if(m_spData != null)
		{
			for(BaseSpanData _span : m_spData)
			{
				switch(_span.getType())
				{
				case 1:
					_info[1]++;
					break;
				case 4:
					_info[3]++;
					break;
				case 0:
					_info[2]++;
					break;
				}
			}
		}
		
		return _info;
	}
	
	public void setPercent(String _percent)
	{
		m_percent = _percent;
	}
	public String getPercent()
	{
		return m_percent;
	}
	
	public void setSendID(int _friendID)
	{
		m_sendID = _friendID;
	}
	
	public int getSendID()
	{
		return m_sendID;
	}
	
	public void setOriginalString(String _str)
	{
		m_originalStr = _str;
		// setSpans attaches spans to the instance created here, so this must be called first. A
		// later call replaces the object the spans were applied to.
		m_spStr = new SpannableString(_str);
	}
	
	public String getOriginalString()
	{
		return m_originalStr;
	}
	
	public void setSendState(int _sendState)
	{
		m_sendStzte = _sendState;
	}
	
	public int getSendState()
	{
		return m_sendStzte;
	}
	
	public SpannableString getSpannableString()
	{
		return m_spStr;
	}
	
	public void setMsgTime(int _time)
	{
		m_time = _time;
		m_timeStr = CCClock.getTime(_time, DATA_FORMAT);
	}
	
	public int getMsgTime()
	{
		return m_time;
	}
	
	public String getMsgTimeStr()
	{
		return m_timeStr;
	}
	
	public void setFingerprint(String _fignerprint)
	{
		m_fingerprint = _fignerprint;
	}
	
	public String getFingerprint()
	{
		return m_fingerprint;
	}
	
	public void setMsgType(int _type)
	{
		m_msgType = _type;
	}
	
	public int getMsgType()
	{
		return m_msgType;
	}
	
	public void setIsSend(boolean _isSend)
	{
		m_isSend = _isSend;
	}
	
	public boolean isSend()
	{
		return m_isSend;
	}
	
	public boolean isRealTime()
	{
		return m_isRealTime;
	}
	
	public void setIsRealTime(boolean _isRealTime)
	{
		m_isRealTime = _isRealTime;
	}
	
	public boolean isSMS()
	{
		return m_isSMS;
	}
	
	public void setIsSMS(boolean _isSMS)
	{
		m_isSMS = _isSMS;
	}
	
	public void setSpans(byte[] _sps) 
	{
		// A null buffer leaves all span state untouched. Otherwise the span list is kept and
		// appended to across calls while the image file list is cleared, so a second call adds
		// spans but lists only the new images.
		if(null != _sps)
		{
			int _imageIndex = 0;
			if(m_spData == null)
			{
				m_spData = new ArrayList<BaseSpanData>();
			}
			
			SimpleBuffer _buf = new SimpleBuffer(_sps);
			// Buffer layout: a span count, then for each span a length followed by that many bytes
			// of serialized span data.
			int _spNum = _buf.getLowHalfInt();
			m_imageFnList.clear();
			for (int i = 0; i < _spNum; i++)
			{
				BaseSpanData _span;
				int _len = _buf.getLowHalfInt();
				byte[] _spBuf = _buf.getBytes(_len);
				
				_span = BaseSpanData.unSerializeBaseSpanData(_spBuf);
				// Spans that fail to decode, or whose getSpan returns null, are skipped and affect
				// neither the lists nor the counters.
				if (_span != null)
				{
					Object _spannable = _span.getSpan(m_app);
					if(_spannable != null)
					{
						_span.setIsSend(m_isSend);
						_span.setSpan(m_app, m_spStr);
						m_spData.add(_span);
						// Reset for every accepted span, so after the loop the audio length
						// reflects only the last accepted span. The audio file name is not reset.
						mAudioLen = "";
						if (_span.getType() == 2)
						{
							AmrSpanData amrSpanData = (AmrSpanData) _span;
							ForwardSpan amrSpan = (ForwardSpan) _spannable;
							amrSpan.setTargetName(m_fingerprint);
							mAudioFn = amrSpanData.getAmr();
							mAudioLen = _span.getAudioLen();
						}
						else if(_span.getType() == 1)
						{
							ImageSpanData _imageSpanData = (ImageSpanData) _span;
							PreviewSpan _ccImageSpan = (PreviewSpan)_spannable;
							_ccImageSpan.setTarget(m_fingerprint);
							// Numbers images from 0 in the order their spans appear, which matches
							// their positions in the image file list built during this call.
							_ccImageSpan.setOffset(_imageIndex);
							_imageIndex++;
							m_imageFnList.add(_imageSpanData.getImageFn());
						}
					}
				}
			}
		}
	}
	
	public String getAudioLen()
	{
		return mAudioLen;
	}
	
	public ArrayList<String> getImageFnList()
	{
		return m_imageFnList;
	}
	
	public void setIsAudioRead(boolean _flag)
	{
		isAudioRead = _flag;
	}
	
	public boolean isAudioRead()
	{
		return isAudioRead;
	}
	
	public String getAmrFn()
	{
		return mAudioFn;
	}
	public ArrayList<String> getURLList()
	{
		ArrayList<String> _urlList = new ArrayList<String>();
		if (m_spData != null)
		{
			for (BaseSpanData _baseSpan : m_spData)
			{
				if (URLSpanData.class.isInstance(_baseSpan))
				{
					_urlList.add(((URLSpanData)_baseSpan).getURL());
				}
			}
		}
		return _urlList;
	}
	public String getPureText()
	{
		// Strips the tokens that getDisplay shows as the photo label. Requires an original string
		// to have been set; a null one makes replaceAll throw.
		return m_originalStr.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "");
	}
	
	public boolean isAudio()
	{
		// True only when the last span accepted in setSpans was type 2 and reported a non-empty
		// length.
		return (mAudioLen != null) && (mAudioLen.length() != 0);
	}
	
	public boolean isContainImage()
	{
		return (m_imageFnList != null) && (m_imageFnList.size() != 0);
	}
	
	public boolean isContainNameCard()
	{
		boolean result = false;
		if (m_spData != null)
		{
			for (BaseSpanData _baseSpan : m_spData)
			{
				if (_baseSpan.getType() == 7)
				{
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	public boolean isCallMsg()
	{
		// Requires exactly one span whose class is exactly CallSpanData. Unlike the isInstance
		// test in getURLList, a subclass would not match.
		return (m_spData != null) && (m_spData.size() == 1) && (m_spData.get(0).getClass().equals(CallSpanData.class));
	}
	public int getWebFileNsID()
	{
		return m_webfileNsID;
	}
	
	public void setWebFileNsID(int _nsID)
	{
		m_webfileNsID = _nsID;
	}
	
	public ArrayList<BaseSpanData> getSpanDataList()
	{
		return m_spData;
	}
	
	public void setMsgViewDataType(int _type)
	{
		m_msgViewDataType = _type;
	}
	
	public int getMsgViewDataType()
	{
		return m_msgViewDataType;
	}
	
	public static String getDisplay(Context _context, String _orignalString)
	{
		String _tmp = _orignalString;
		// The first pattern, with 2 after the marker, becomes the photo label in brackets. The
		// second, with 1 after the marker and also allowing dots, becomes the face label. Both
		// labels are read from the given context's resources.
		_tmp = _tmp.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "["+_context.getResources().getString(R.string.photo)+"]");
		_tmp = _tmp.replaceAll("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", "["+_context.getResources().getString(R.string.face)+"]");
		return _tmp;
	}
}
