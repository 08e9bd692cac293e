/*
 * Wraps a non-cancelable, horizontal-style progress dialog with a fixed title and message. show
 * resets progress and displays it, setProgress moves the bar, and dismiss closes it.
 */
package com.norraVik.widget;

import android.app.ProgressDialog;

import com.norraVik.activity.BaseActivity;

public class ProgressbarDialog
{
	public ProgressbarDialog(BaseActivity act, String title, String content)
	{
		m_dialog = new ProgressDialog(act);
		m_dialog.setCancelable(false);
		m_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dialog.setTitle(title);
		m_dialog.setMessage(content);
	}

	public void show()
	{
		// Resetting to zero here means a reshown instance does not start at the old value.
		m_dialog.setProgress(0);
		m_dialog.show();
	}

	public void dismiss()
	{
		m_dialog.dismiss();
	}

	public void setProgress(int curProgress)
	{
		m_dialog.setProgress(curProgress);
	}

	private ProgressDialog m_dialog = null;
}
