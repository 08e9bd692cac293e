/*
 * Span data for an emoticon: it stores the face file name in its PNG form and derives two asset
 * paths, a GIF one for animation and a PNG one for still display. The constructor flag fixes
 * whether the span is a still ImageSpan or an animated GifSpan, and that flag is not serialized.
 */
package com.norraVik.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.chatMsg.span.GifSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CCMacro;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.misc.ImageProcess;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.widget.GifView;

public class FaceSpanData extends BaseSpanData
{
	private String m_faceFn = "";
	private String m_fullFaceFnPath = "";
	private boolean m_isStatic = false;
	private String m_pngFaceFnPath = "";
	
	public FaceSpanData(boolean _isStatic)
	{
		super(BaseSpanData.TYPE_FACE);
		this.m_isStatic = _isStatic;
	}
	
	public String getFaceFn()
	{
		return this.m_faceFn;		
	}
	
	public String getFullFaceFnPath()
	{
		return this.m_fullFaceFnPath;
	}
	
	public void setFaceFn(String _faceFn)
	{
		
		// Every occurrence of gif becomes png: smile.gif is stored as smile.png, while the GIF
		// path is built from smile.gif and the PNG path from smile.png.
		if(_faceFn.indexOf("gif") != -1)
		{
			this.m_faceFn = _faceFn.replace("gif", "png");
		}
		else
		{
			m_faceFn = _faceFn;
		}
		
		m_fullFaceFnPath = CCMacro.getDefaultFaceAssertPath(_faceFn.replace("png", "gif"));
		m_pngFaceFnPath = CCMacro.getPngFaceAssertPath(m_faceFn);
	}
	
	public String getOriginalSpanStr()
	{
		return (this.m_faceFn == null)?"":SegPacker.makeOriginalSpanStr(1, this.m_faceFn);
	}

	@Override
	protected void onSerialize(SimpleBuffer _buf)
	{
		_buf.setString(this.m_faceFn);
	}

	@Override
	protected void onUnSerialize(SimpleBuffer _buf)
	{
		// Goes through setFaceFn so both asset paths are rebuilt from the stored PNG name.
		this.setFaceFn(_buf.getString());
	}

	@Override
	protected Object onCreateSpan(MainApp _app)
	{
		DynamicDrawableSpan span;
		if(this.m_isStatic)
		{
			Bitmap _bm = ImageProcess.decodeBitmapAssert(_app, this.m_pngFaceFnPath);
			// A PNG that can't be decoded leaves the span null; otherwise the bitmap is scaled by
			// the screen image scale whenever that scale isn't 1.0.
			if(_bm == null)
			{ span = null; }
			else
			{
				if(CCScreenInfo.getImageScale() != 1.0f){
						_bm = ImageProcess.scaleBitmap(_bm, CCScreenInfo.getImageScale());
				}
				span = new ImageSpan(_app, _bm, ImageSpan.ALIGN_BOTTOM);
			}
		}
		else
		{
			GifView _gif = _app.getSessionObjectMgr().getGif(this.m_fullFaceFnPath);
			span = new GifSpan(_gif);
		}
		return span;
	}

}
