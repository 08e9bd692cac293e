/*
 * Controls a file view's progress area, where a progress bar with a percent label and a failure
 * hint share one layout and are toggled so that only one of the two shows. The upload-failure,
 * download-failure and inner-net hints each hide the bar and set the hint text; showProgress swaps
 * back. Views are hidden with INVISIBLE rather than GONE, so they keep their space in the layout.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class WebFileViewProgressManager
{
	private static final String PERCENT_SYMBOL = "%";

	private BaseActivity m_act = null;
	private RelativeLayout m_rlProgress = null;
	private ProgressBar m_progress = null;
	private TextView m_tvProgress = null;
	private TextView m_tvFailHint = null;

	public WebFileViewProgressManager(View _view, BaseActivity _act)
	{
		this.m_act = _act;
		m_rlProgress = (RelativeLayout) _view.findViewById(R.id.layout_progress);
		m_progress = (ProgressBar) _view.findViewById(R.id.web_file_progress);
		m_tvProgress = (TextView) _view.findViewById(R.id.web_file_progress_text);
		m_tvFailHint = (TextView) _view.findViewById(R.id.web_file_download_fail_hint);

		// The whole area starts hidden; callers must call setVisiblity(true) before any progress
		// or hint is seen.
		setVisiblity(false);
	}

	public void setVisiblity(boolean _flag)
	{
		m_rlProgress.setVisibility(_flag ? View.VISIBLE : View.INVISIBLE);
	}

	private void setProgressVisiblity(boolean _flag)
	{
		m_progress.setVisibility(_flag ? View.VISIBLE : View.INVISIBLE);
		m_tvProgress.setVisibility(_flag ? View.VISIBLE : View.INVISIBLE);
	}

	private void setFailHintVisiblity(boolean _flag)
	{
		m_tvFailHint.setVisibility(_flag ? View.VISIBLE : View.INVISIBLE);
	}

	public void showUploadFailHint()
	{
		setProgressVisiblity(false);
		m_tvFailHint.setText(m_act.getStringRes(R.string.send_fail));
		setFailHintVisiblity(true);
	}

	public void showDownloadFailHint()
	{
		setProgressVisiblity(false);
		m_tvFailHint.setText(m_act.getStringRes(R.string.net_down_download_fail));
		setFailHintVisiblity(true);
	}

	public void showInnerNetHint()
	{
		setProgressVisiblity(false);
		m_tvFailHint.setText(m_act.getStringRes(R.string.inner_web_file_and_download_inner_net));
		setFailHintVisiblity(true);
	}

	public void showProgress()
	{
		setFailHintVisiblity(false);
		setProgressVisiblity(true);
	}

	/**
	 * Returns bar and label to zero without touching visibility.
	 */
	public void resetProgress()
	{
		m_progress.setProgress(0);
		m_tvProgress.setText("0" + PERCENT_SYMBOL);
	}

	/**
	 * Passes the value to the bar unchanged and labels it with a percent sign, e.g. 42 shows
	 * "42%"; the label is not scaled by the bar's maximum.
	 */
	public void setProgress(int _value)
	{
		m_progress.setProgress(_value);
		m_tvProgress.setText(_value + PERCENT_SYMBOL);
	}
}
