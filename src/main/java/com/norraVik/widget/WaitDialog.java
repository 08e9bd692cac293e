/*
 * Holds at most one progress dialog at a time in m_waitWindow. show and showWaitWindow open an
 * indeterminate dialog titled with the "please wait" resource, but only if none is held.
 * showCancelable and showWindow first dismiss any current dialog and then build a new one. dismiss
 * closes and forgets the dialog and logs how long it was shown.
 */
package com.norraVik.widget;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;

public class WaitDialog
{
	public static WaitDialog showWaitWindow(BaseActivity _act, String _str)
	{
		WaitDialog _tmp = new WaitDialog();
		_tmp.show(_act, _str);
		return _tmp;
	}

	public void show(BaseActivity _act, String _str)
	{
		// If a dialog is already held, this call does nothing, so the first message stays on
		// screen.
		if (m_waitWindow == null)
		{
			m_waitWindow = ProgressDialog.show(_act, _act.getStringRes(R.string.please_wait), _str, true);
			m_stTime = System.currentTimeMillis();
		}
	}

	public void dismiss()
	{
		if (m_waitWindow != null)
		{
			m_waitWindow.dismiss();
			m_waitWindow = null;
			// Elapsed time is counted from m_stTime. Only show and showWindow set that value;
			// showCancelable does not.
			CCLog.e("WaitDialog show time " + (System.currentTimeMillis() - m_stTime) + " ms");
		}
	}

	public void showCancelable(BaseActivity _act, String _str, DialogInterface.OnCancelListener lste)
	{
		dismiss();
		m_waitWindow = new ProgressDialog(_act);
		m_waitWindow.setCancelable(true);
		m_waitWindow.setTitle(_act.getStringRes(R.string.please_wait));
		m_waitWindow.setMessage(_str);
		if (lste != null)
		{
			m_waitWindow.setOnCancelListener(lste);
		}

		m_waitWindow.show();
	}

	public void showWindow(BaseActivity _act, String msg, DialogInterface.OnKeyListener _lser)
	{
		dismiss();
		m_waitWindow = new ProgressDialog(_act);
		m_waitWindow.setTitle(_act.getStringRes(R.string.please_wait));
		m_waitWindow.setMessage(msg);
		// Not cancelable, so the back key does not close it, while key events still reach _lser.
		m_waitWindow.setCancelable(false);
		m_waitWindow.setOnKeyListener(_lser);

		m_waitWindow.show();
		m_stTime = System.currentTimeMillis();
	}

	public boolean isShown()
	{
		// Returns false when no dialog is held.
		return m_waitWindow == null ? false : m_waitWindow.isShowing();
	}

	private ProgressDialog m_waitWindow = null;
	private long m_stTime = 0;
}
