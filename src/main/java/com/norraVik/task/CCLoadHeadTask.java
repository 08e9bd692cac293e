/*
 * Loads a head drawable for a view on the background step and hands it to the callback on finish.
 * onHandle picks either the default-image loader or the file-path loader of the CCBitmapHead,
 * passes the gray flag and true, and stores the drawable.
 */
package com.norraVik.task;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norraVik.misc.CCBitmapHead;
import com.norraVik.viewData.CCViewData;

public class CCLoadHeadTask extends CCTask
{
	private String m_fullPath = "";
	private boolean m_isGray = false;
	private boolean m_isDefault = false;

	private CCBitmapHead m_bitmapHead = null;
	private Drawable m_dr = null;
	private CCViewData m_vd = null;

	private OnHeadLoadFinish m_onLoadFinish = null;

	public CCLoadHeadTask(CCBitmapHead _bitmapHead, boolean _isDefault, String _fullPath, boolean _isGray, CCViewData _vd, OnHeadLoadFinish _onLoadFinish)
	{
		// The key joins the path and the gray flag, so /h/a.png with true gives /h/a.pngtrue, and
		// gray and colour loads of one file get different keys.
		super(_fullPath + _isGray);
		m_fullPath = _fullPath;
		m_isGray = _isGray;
		m_bitmapHead = _bitmapHead;
		m_isDefault = _isDefault;
		m_vd = _vd;
		m_onLoadFinish = _onLoadFinish;
	}
	
	@Override
	public void onHandle()
	{
		// For a default head, m_fullPath is handed to GetHeadDefault instead of being read as a
		// file path.
		if (m_isDefault)
		{
			m_dr = m_bitmapHead.GetHeadDefault(m_fullPath, m_isGray, true);
		}
		else
		{
			m_dr = m_bitmapHead.GetHeadFromFileFullPath(m_fullPath, m_isGray, true);
		}
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{
		// A null drawable from the loader means the view data gets no callback.
		if (m_dr != null && m_onLoadFinish != null)
		{
			m_onLoadFinish.onHeadLoadFinish(m_vd, m_dr);
		}
	}
}
