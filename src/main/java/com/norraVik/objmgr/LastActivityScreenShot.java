/*
 * Caches activity screenshots by string key. Each one is wrapped in a BDHolder that keeps the
 * bitmap and a Drawable built from it with the stored Context. takeScreenShot creates or refreshes
 * an entry, getLast returns its Drawable, and recycle frees the bitmap and drops the entry.
 */
package com.norraVik.objmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ImageProcess;
import com.norraVik.misc.ScreenShot;

import java.util.Hashtable;

public class LastActivityScreenShot
{
	private Context m_con =null;
	/**
	 * Hashtable methods are synchronized, and a null key throws on get and put.
	 */
	private Hashtable<String, BDHolder> m_bmMap = null;
	
	public LastActivityScreenShot(Context _con)
	{
		m_con = _con;
		m_bmMap = new Hashtable<String, BDHolder>();
	}
	
	public Drawable getLast(String _key)
	{
		BDHolder _bdholder = this.m_bmMap.get(_key);
		if(_bdholder == null)
			return null;
		
		return _bdholder.getDrawable();
	}
	
	public void recycle(String _key)
	{
		BDHolder _bdholder = this.m_bmMap.get(_key);
		if(_bdholder != null)
		{
			_bdholder.clean();
			this.m_bmMap.remove(_key);
		}
	}
	
	public void takeScreenShot(String _key, BaseActivity _act)
	{
		BDHolder _bdholder = this.m_bmMap.get(_key);
		if(_bdholder != null)
		{
			// Reusing the existing holder lets setBitmap recycle the previous bitmap before
			// replacing it.
			_bdholder.setBitmap( ScreenShot.takeScreenShot(_act) );
		}
		else
		{
			_bdholder = new BDHolder(ScreenShot.takeScreenShot(_act));
			this.m_bmMap.put(_key, _bdholder);
		}
	}
	
	class BDHolder
	{
		private Drawable m_dr = null;
		private Bitmap m_bm = null;
		
		public BDHolder(Bitmap _bm)
		{
			setBitmap(_bm);
		}
		
		public void clean()
		{
			if(m_bm != null)
			{
				m_bm.recycle();
				m_dr = null;
			}
		}
		
		public void setBitmap(Bitmap _bm)
		{
			// A null bitmap is ignored, so the previous bitmap and drawable stay in place.
			if(_bm != null)
			{
				// The old bitmap is recycled only when a new one actually arrives, and the
				// drawable is then rebuilt from the new bitmap.
				if(m_bm != null)
					m_bm.recycle();
				
				m_bm = _bm;
				
				m_dr = ImageProcess.bitmapToDrawable(m_con, m_bm);
			}
		}
		
		public Drawable getDrawable()
		{
			return m_dr;
		}
		
		public Bitmap getBitmap()
		{
			return m_bm;
		}
	}
}
