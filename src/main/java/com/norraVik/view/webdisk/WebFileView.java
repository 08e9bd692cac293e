/*
 * Shows one web disk file's details: name, type icon, size, a save-state line, a button bar and an
 * operation panel. The host activity must be a WebFileActivity, from which attachActivity takes
 * the shared WebFileManager; onCreateView then looks up the widgets and shows the loading bar.
 * refresh asks the manager for the info of the file at fileIndex, so setFileIndex should come
 * first, and a handler is registered for message 21. showFileInfo turns a WebFileStatus into text
 * and button states, then bindFileInfo hands the manager's matching WebFileInfo, updated with that
 * status, to the operation panel.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.WebFileActivity;
import com.norraVik.chatMsg.FileSizeFormatter;
import com.norraVik.chatMsg.file.FileIconHelper;
import com.norraVik.objmgr.webfile.WebFileInfo;
import com.norraVik.objmgr.webfile.WebFileManager;
import com.norraVik.processPM.WebFileStatus;
import com.norraVik.view.BaseView;
import com.norraVik.widget.WebFileButtonsView;
import com.norraVik.widget.WebFileOperationView;

public class WebFileView extends BaseView {
    WebFileActivity activity = null;
    WebFileManager fileManager = null;
    /**
     * Index of the file to request; it stays -1 until setFileIndex is called, and refresh passes
     * it to the manager unchanged.
     */
    int fileIndex = -1;

    public static WebFileView newInstance(BaseActivity activity) {
        WebFileView obj = new WebFileView();
        obj.attachActivity(activity);
        return obj;
    }

    public WebFileView() {
        this.setContentLayout(R.layout.file_view_page);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException for any other activity type, so this view can only be
        // attached to a WebFileActivity.
        this.activity = (WebFileActivity) activity;
        this.fileManager = this.activity.getMainApp().getWebFileManager();
    }

    @Override
    protected void registerMessageHandler() {
        this.registerHandler(21, new WebFileMessageHandler(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_loading);
        this.operationView = new WebFileOperationView(this.rootView, this.activity);
        this.buttonsView = new WebFileButtonsView(this.rootView, this.activity);

        this.imageView = (ImageView) this.rootView.findViewById(R.id.web_file_image);
        this.nameView = (TextView) this.rootView.findViewById(R.id.web_file_name);
        this.sizeView = (TextView) this.rootView.findViewById(R.id.web_file_size);
        this.stateView = (TextView) this.rootView.findViewById(R.id.web_file_state);
        // The progress bar starts visible, before any file info has been shown.
        this.setLoadingVisible(true);
        this.setupListeners();
        return this.rootView;
    }

    private void setupListeners() {
        this.operationView.setOperationListener(new WebFileOperationListener(this));
    }

    public void setFileIndex(int idx) {
        this.fileIndex = idx;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Requests info for the file at fileIndex with the activity as context; if setFileIndex
        // was never called, -1 is sent.
        this.fileManager.requestFileInfo(this.activity, this.fileIndex, true);
    }

    private WebFileOperationView operationView = null;
    private WebFileButtonsView buttonsView = null;
    private ImageView imageView = null;
    private TextView nameView = null;
    private TextView sizeView = null;
    private TextView stateView = null;
    private ProgressBar progressBar = null;

    /**
     * Needs onCreateView to have run first, since every widget written here is null until then.
     */
    private void showFileInfo(WebFileStatus webFileStatus) {
        String fileName = webFileStatus.getFileName();
        this.nameView.setText(fileName);
        this.imageView.setImageResource(FileIconHelper.getFileIconRes(fileName));
        this.sizeView.setText(webFileStatus.getFileSize());
        // Save state 0 or 5 shows the remaining keep time, 1 and 3 have fixed texts, -1 clears the
        // line, and any other value shows the invalid text.
        switch (webFileStatus.getSaveState()) {
            case 0:
            case 5:
                long remainSeconds = webFileStatus.getRemainTime();
                // Zero or negative remaining time means the file has expired; e.g. a remain time
                // of 0 shows the out-of-date text instead of a time.
                if (remainSeconds <= 0) {
                    this.stateView.setText(this.activity.getStringRes(R.string.webfile_is_out_of_date));
                } else {
                    String timeStr = FileSizeFormatter.formatRemainTime(webFileStatus.getRemainTime());
                    // The line is the prefix string, the formatted time and the postfix string
                    // joined with no separators.
                    this.stateView.setText(this.activity.getString(R.string.web_file_save_remain) + timeStr + this.activity.getString(R.string.web_file_save_remain_postfix));
                }
                break;
            case 1:
                this.stateView.setText(this.activity.getStringRes(R.string.web_file_save_forever));
                break;
            case 3:
                this.stateView.setText(this.activity.getStringRes(R.string.web_file_save_drawback));
                break;
            case -1:
                this.stateView.setText("");
                break;
            default:
                this.stateView.setText(this.activity.getStringRes(R.string.web_file_save_invalid));
                break;
        }

        // 处理按钮栏显示
        boolean doShowButtons = true;
        // Transfer states 2, 3, 6 and 9 are tested first so they keep the bar visible even when
        // the host type is 0; state 5 hides it, host type 0 hides it for the remaining states, and
        // anything else leaves it shown.
        if (webFileStatus.getTransferState() == 2
                || webFileStatus.getTransferState() == 3
                || webFileStatus.getTransferState() == 6
                || webFileStatus.getTransferState() == 9) {
            doShowButtons = true;
        } else if (webFileStatus.getTransferState() == 5) {
            doShowButtons = false;
        } else if (webFileStatus.getHostType() == 0) {
            doShowButtons = false;
        }
        this.buttonsView.setButtonsVisible(doShowButtons);

        // Inside a visible bar, states 2 and 6 show the transfer view with its progress, 3 shows
        // suspended, and every other state, including 9, shows idle.
        if (doShowButtons) {
            if (webFileStatus.getTransferState() == 2
                    || webFileStatus.getTransferState() == 6) {
                this.buttonsView.showTransferring();
                this.buttonsView.setProgress(webFileStatus.getProgress());
            } else {
                if (webFileStatus.getTransferState() == 3) {
                    this.buttonsView.showSuspended();
                } else {
                    this.buttonsView.showIdle();
                }
            }
        }

        // The operation panel is updated whether or not the button bar is visible.
        this.bindFileInfo(webFileStatus);
    }

    private void bindFileInfo(WebFileStatus webFileStatus) {
        // The manager's WebFileInfo for this file id is given the new status before the panel
        // receives it.
        WebFileInfo webFileInfo = this.fileManager.getFileInfo(webFileStatus.getFileId());
        webFileInfo.updateStatus(webFileStatus);
        this.operationView.setFileInfo(webFileInfo);
    }

    private void setLoadingVisible(boolean isLoading) {
        this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
