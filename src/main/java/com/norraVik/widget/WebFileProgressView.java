/*
 * Shows a file transfer's state in one area: either a progress bar with a percent label or a
 * failure hint, never both at once, inside a layout that can itself be hidden. showDownloading and
 * the two failure methods switch between the two, and setProgress updates the bar and the label.
 * The area starts hidden.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class WebFileProgressView {

    private BaseActivity activity = null;

    private RelativeLayout progressLayout = null;
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    private TextView failHintText = null;

    public WebFileProgressView(View progressView, BaseActivity act)
    {
        this.activity = act;

        this.progressLayout = (RelativeLayout) progressView.findViewById(R.id.layout_progress);
        this.progressBar = (ProgressBar) progressView.findViewById(R.id.web_file_progress);
        this.progressText = (TextView) progressView.findViewById(R.id.web_file_progress_text);
        this.failHintText = (TextView) progressView.findViewById(R.id.web_file_download_fail_hint);

        this.setProgressVisible(false);
    }

    public void setProgressVisible(boolean visible)
    {
        // INVISIBLE keeps the area's space in the layout; setProgressGone uses GONE, which gives
        // the space up.
        this.progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressGone(boolean visible)
    {
        // true shows the area and false removes it with GONE.
        this.progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setDownloadingVisible(boolean visible)
    {
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.progressText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setFailHintVisible(boolean visible)
    {
        this.failHintText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showSendFailed()
    {
        // Hiding the bar and label first keeps them from showing together with the hint.
        this.setDownloadingVisible(false);
        this.failHintText.setText(this.activity.getStringRes(R.string.send_fail));
        this.setFailHintVisible(true);
    }

    public void showNetDownFailed()
    {
        this.setDownloadingVisible(false);
        this.failHintText.setText(this.activity.getStringRes(R.string.net_down_download_fail));
        this.setFailHintVisible(true);
    }

    public void showDownloading()
    {
        this.setFailHintVisible(false);
        this.setDownloadingVisible(true);
    }

    public void setProgress(int progress)
    {
        this.progressBar.setProgress(progress);
        // The label shows the raw value, so 42 gives "42%"; it matches the bar only when the bar's
        // max is 100.
        this.progressText.setText(progress + "%");
    }
}
