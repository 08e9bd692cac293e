/*
 * Span data for a picture: stores the image file name and a memo-photo flag, serialized in that
 * order after the header. The base range gets a PreviewSpan carrying the flag as 1 or 0, and
 * setSpan lays a thumbnail bitmap over it, loaded from the derived thumbnail file name.
 */
package com.norraVik.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.CacheImageSpan;
import com.norraVik.chatMsg.span.PreviewSpan;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.misc.ImageProcess;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.task.DownloadThumImageTask;

/**
 * Picture span. A thumbnail ImageSpan is laid over the PreviewSpan that the base class places.
 */
public class ImageSpanData extends BaseSpanData
{
	private String m_imageFn = "";
	/**
	 * Built once by setSpan and reused, so a thumbnail saved later isn't picked up by the same
	 * object.
	 */
	private ImageSpan m_imageSp = null;
	public static final float IMAGE_SCALE = 1.0f;
	private boolean m_isMemoPhoto = false;
	
	public ImageSpanData()
	{
		super(BaseSpanData.TYPE_IMAGE);
	}
	
	public String getImageFn()
	{ return this.m_imageFn; }
	
	public void setImageFn(String _imageFn)
	{
		this.m_imageFn = _imageFn;
	}
	
	public void setIsMemoPhoto(boolean _isMemoPhoto) {
		this.m_isMemoPhoto = _isMemoPhoto;
		
	}

	@Override
	protected void onSerialize(SimpleBuffer _buf)
	{
		_buf.setString(this.m_imageFn);
		_buf.setByte((byte) (this.m_isMemoPhoto? 1 : 0));
	}

	@Override
	protected void onUnSerialize(SimpleBuffer _buf)
	{
		this.m_imageFn = _buf.getString();
		// Any byte other than 1 reads as false.
		this.m_isMemoPhoto = _buf.getByte() == 1;
	}

	@Override
	protected Object onCreateSpan(MainApp _app)
	{
		return new PreviewSpan(_app, this.m_imageFn, m_isMemoPhoto ? 1 : 0);
	}

	@Override
	public void setSpan(MainApp _app, SpannableString _spStr)
	{
		super.setSpan(_app, _spStr);
		if(this.m_imageSp == null)
		{
			String _thumImageFn = DownloadThumImageTask.getThumbFileName(m_imageFn);
			Bitmap _bm;
			// IMAGE_SCALE is 1.0, so both branches load at the screen image scale; a screen scale
			// of 1.5, for example, loads the thumbnail at 1.5.
			if(CCScreenInfo.getImageScale() != 1.0f){
				_bm = CacheImageSpan.loadScaledBitmap(_app, _thumImageFn, CCScreenInfo.getImageScale() * ImageSpanData.IMAGE_SCALE);
			}else{
				_bm = CacheImageSpan.loadScaledBitmap(_app, _thumImageFn, ImageSpanData.IMAGE_SCALE);
			}


			// A missing thumbnail logs whether the file under the U_IMG path is non-empty, then
			// shows the imag_default drawable instead.
			if(_bm == null)
			{
				// thumbnail not available: log it and fall back to the default image
				String path = _app.getPathManager().getPath("U_IMG");

				String pathimage = path+_thumImageFn;

				CCLog.i("不存在图片 " + _thumImageFn + " file exist:" + FileManager.isFileNonEmpty(pathimage));


				_bm = ImageProcess.decodeBitmapResource(_app,
						R.drawable.imag_default);
			}

			this.m_imageSp = new ImageSpan(_app, _bm, ImageSpan.ALIGN_BOTTOM);
		}
		
		if(this.m_imageSp != null)
		{
			_spStr.setSpan(this.m_imageSp, this.getStartPos(), this.getEndPos(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

}
