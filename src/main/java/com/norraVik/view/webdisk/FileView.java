/*
 * Hosts one web-disk file page, either a web file or an attachment depending on fileType (1 or 2),
 * with an action toolbar above a content area that holds a default or preview child view.
 * attachActivity creates the WebAttachManager state and wires its callbacks; onCreateView builds
 * the toolbar and binds the row click handler; the first onShow picks the child view and starts
 * the initial request. Later state changes come back through the state listeners into refresh,
 * which updates the toolbar and then the current child. onDestroyState resets the state and drops
 * every reference.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileActivity;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.list.WebAttachManager;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.serialization.selectMember.transponder.TransponderWebFileItem;
import com.norraVik.widget.FileAttachmentBar;
import com.norraVik.widget.menu.optionmenu.SharedFileOptionMenu;

import java.io.File;

public class FileView extends FileViewBase {
    private FileActivity fileActivity = null;

    private boolean firstShowDone = false;
    /**
     * The child shown in contentLayout, either a FileDefaultView or a FilePreviewWebView; null
     * until the first onShow builds one.
     */
    private FileViewBase currentView = null; // 当前的View

    private FileAttachmentBar toolbar = null;
    private RelativeLayout contentLayout = null;

    public FileView() {
        super();
        this.setLayoutResId(R.layout.webfile_view);
    }


    /**
     * setFileType must run before attachActivity, because attachActivity calls setupListeners,
     * which switches on fileType. With the order reversed, fileType would still be -1 and no
     * listener would be installed.
     */
    public static FileView create(BaseActivity activity, int fileType) {
        FileView view = new FileView();
        view.setFileType(fileType);

        view.attachActivity(activity);

        return view;
    }

    /**
     * The activity must be a FileActivity, or the cast throws. The state is created here rather
     * than in the constructor because its listeners call back into this view and need the
     * activity.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.fileActivity = (FileActivity) activity;

        // Each attach creates a fresh manager, so a second attach would drop the listeners bound
        // to the earlier one.
        this.state = new WebAttachManager();
        setupListeners();
        this.state.registerHandlers(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // contentLayout and toolbar must exist before setupContent, which binds the toolbar's row
        // listener. The first onShow also needs contentLayout, because it swaps child views into
        // it.
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_content);

        this.toolbar = new FileAttachmentBar(this.rootView, fileActivity);

        setupContent();

        return this.rootView;
    }

    /**
     * Returns true for every item, so all menu items are consumed here, but only the home button
     * acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.fileActivity.backAndRelease();
                break;
        }
        return true;
    }

    public WebAttachManager getState() {
        return this.state;
    }

    /**
     * Any fileType other than 1 or 2 leaves the toolbar rows without a click listener.
     */
    private void setupContent() {
        switch (this.fileType) {
            case 1:
                setupWebFileClicks();
                break;
            case 2:
                setupAttachClicks();
                break;
        }
    }

    /**
     * Type 1 links the state to the app's WebFileListFG and installs listeners for two events.
     * When the data is ready the page refreshes, and when the file is removed the page closes.
     * Type 2 installs only a refresh callback.
     */
    private void setupListeners() {
        switch (this.fileType) {
            case 1:
                this.state.setFileManager(this.fileActivity.getMainApp().getWebFileListFG());
                this.state.setListener(new WebAttachManager.AttachListener() {
                    @Override
                    public void onReady() {
                        refresh();
                    }

                    @Override
                    public void onRemoved() {
                        fileActivity.backAndRelease();
                    }
                });
                break;
            case 2:
                this.state.setRefreshListener(new WebAttachManager.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
                break;
        }
    }


    /**
     * Each toolbar row carries an Integer tag that selects the action. Any tag not listed below is
     * ignored.
     */
    private void setupWebFileClicks() {
        this.toolbar.setRowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                WebFileListFG.WebFileItem webFileItem = state.getFileItem();
                int keyID = state.getFileId();

                // All three conditions are needed: the tag must be an Integer, the state must
                // already hold a file item, and the file id must not be -1. Otherwise the click is
                // only logged.
                if (tag != null && (tag instanceof Integer) && webFileItem != null && keyID != -1) {
                    int tagInt = (Integer) tag;
                    WebFileListFG webFileFG = fileActivity.getMainApp().getWebFileListFG();

                    Logger2.debug("FileView, item Click = " + tagInt + " fileType=" + fileType);

                    switch (tagInt) {
                        // Tags 0 and 3 both start a download. The toast appears only while the
                        // preview is showing, since the default view presumably shows progress
                        // itself.
                        case 0:
                        case 3:
                            if (currentView instanceof FilePreviewWebView) {
                                fileActivity.showToast("正在下载文件\"" + webFileItem.getDirPath() + "\"");
                            }
                            webFileFG.requestDownload(fileActivity, keyID);
                            break;

                        case 2:
                            webFileFG.requestPauseDownload(fileActivity, keyID);
                            break;

                        case 4:
                            // A share state of 0 opens the containing folder. Any other value
                            // hands the file to another app.
                            if (webFileItem.getShareState() == 0) {
                                webFileFG.openFolder(fileActivity, keyID);
                            } else {
                                webFileFG.openWithThirdParty(fileActivity, keyID);
                            }
                            break;

                        case 7:
                            webFileFG.requestPauseUpload(fileActivity, keyID);
                            break;

                        // Tags 9 and 12 both resume the upload.
                        case 9:
                            webFileFG.requestResumeUpload(fileActivity, keyID);
                            break;

                        case 10:
                            webFileFG.requestCancelUpload(fileActivity, keyID);
                            break;

                        case 12:
                            webFileFG.requestResumeUpload(fileActivity, keyID);
                            break;

                        case 16:
                            ActivitySwitcher.openSelectMember(fileActivity, new TransponderWebFileItem(keyID));

                            break;

                        case 17:
                            webFileFG.requestRemoveOffline(fileActivity, keyID);
                            break;

                        case 18:
                            webFileFG.requestRemoveFile(fileActivity, keyID);
                            break;

                        case 25:
                            SharedFileOptionMenu.newInstance(fileActivity, keyID);
                            break;
                    }
                } else {
                    Logger2.debug("FileView, Webfile Item Click Error  WebFileFGData= " + webFileItem + " keyID=" + keyID);
                }
            }
        });
    }

    /**
     * The attachment must be present, but the data holder is read without a check. Each branch
     * sends a WebFileMessage through the activity.
     */
    private void setupAttachClicks() {
        this.toolbar.setRowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                WebAttachment attachment = state.getAttachment();
                WebDataHolder dataHolder = state.getDataHolder();

                if (tag != null && (tag instanceof Integer) && attachment != null) {
                    int tagInt = (Integer) tag;

                    Logger2.debug("FileView, item Click = " + tagInt + " fileType=" + fileType);

                    switch (tagInt) {
                        case 0: {     // 下载
                            WebFileMessage pm = WebFileMessage.createWithWebData(dataHolder);
                            fileActivity.sendMessage(pm);
                        }
                        break;

                        case 2: {
                            // Sub-command 3 is sent with only the attachment's file id.
                            WebFileMessage pm = WebFileMessage.createWithSubCmd(3);
                            pm.setId(attachment.getFileID());
                            fileActivity.sendMessage(pm);
                        }
                        break;

                        case 20: {
                            String aPath = attachment.getFilePath();
                            // The file opens only when the stored path is non-empty and exists on
                            // disk. Otherwise a toast appears, and the same sub-command 5 request
                            // that the first show sends is sent again for the file id.
                            if (TextUtils.isEmpty(aPath) || (new File(aPath)).exists() == false) {
                                fileActivity.showToast(fileActivity.getStringRes(R.string.file_is_inexist));

                                WebFileMessage pm = WebFileMessage.createWithSubCmd(5);
                                pm.setId(attachment.getFileID());
                                fileActivity.sendMessage(pm);
                            } else {
                                fileActivity.openFile(aPath);
                            }
                        }
                        break;
                    }
                }
            }
        });
    }


    /**
     * Runs once, from the first onShow. For type 1, a known item picks preview or default view and
     * refreshes at once. A null item falls back to the default view. Either way, fresh file info
     * is requested for the id.
     */
    private void onShowContent() {
        switch (this.fileType) {
            case 1: {
                WebFileListFG.WebFileItem webFileItem = state.getFileItem();
                WebFileListFG webFileFG = fileActivity.getMainApp().getWebFileListFG();
                int keyID = state.getFileId();

                if (webFileItem != null) {
                    Logger2.info("ysz FileView(onShow) Webfile : webFileState=" + webFileItem.getCount() + "  keyID=" + keyID + "  saveState=" + webFileItem.getShareDays() + " nsID=" + webFileItem.getFileId());
                    if (canShowPreview(webFileItem)) {
                        showPreviewView();
                    } else {
                        showDefaultView();
                    }

                    // Fills the toolbar and child with the cached item right away, before the
                    // requestFileInfo reply arrives.
                    refresh();  // 界面立即更新

                } else {
                    showDefaultView();
                }

                webFileFG.requestFileInfo(fileActivity, keyID, true);

            } break;

            case 2: {
                String fileID = state.getAttachId();
                Logger2.debug("ysz FileView(onShow) Attach fileID=" + fileID + ", " + state.getDataHolder());

                // The request is skipped when there is no attachment id, but the view choice below
                // still runs.
                if (TextUtils.isEmpty(fileID) == false) {

                    WebFileMessage pm = WebFileMessage.createWithSubCmd(5);
                    pm.setId(fileID);
                    pm.setWebData(state.getDataHolder());
                    fileActivity.sendMessage(pm);
                }

                if (canShowPreviewHolder(state.getDataHolder())) {
                    showPreviewView();
                } else {
                    showDefaultView();
                }

            } break;
        }


    }


    /**
     * Switches to the preview once the conditions allow, for example when the file is downloaded
     * locally. This method never switches back to the default view.
     */
    private void refreshWebFileState() {
        WebFileListFG.WebFileItem webFileItem = state.getFileItem();

        if (canShowPreview(webFileItem)) {
            showPreviewView();
        }

        toolbar.showWebFileItem(webFileItem);
    }

    private void refreshAttachState() {
        WebAttachment attachment = state.getAttachment();
        toolbar.showWebAttachment(attachment);
    }

    /**
     * The child is told about this page through setFileView. removeAllViews makes the new child
     * replace the old one instead of stacking on it.
     */
    private void showDefaultView() {
        FileDefaultView view = FileDefaultView.newInstance(fileActivity, state);

        this.currentView = view;
        view.setFileView(this);
        // Hosted inside this page rather than by the fragment manager, so the view is created here.
        view.createView();

        this.contentLayout.removeAllViews();
        this.contentLayout.addView(view.getView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }


    /**
     * Unlike the default view, the preview gets onShow right after it is added, so it can start
     * loading.
     */
    public void showPreviewView() {
        this.currentView = FilePreviewWebView.create(fileActivity, state);
        this.currentView.createView();

        this.contentLayout.removeAllViews();
        this.contentLayout.addView(this.currentView.getView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.currentView.onShow();
    }

    @Override
    public void onShow() {
        super.onShow();

        // The flag limits view selection and the initial requests to the first show. Later shows
        // only run the base behaviour, and refresh handles updates.
        if (this.firstShowDone == false) {
            Logger2.info("ysz FileView(onFirstShow) :  fileType=" + this.fileType);

            onShowContent();

            this.firstShowDone = true;
        }
    }

    /**
     * Every condition must hold: share state 2, count not 5, share days not 3, no preview already
     * shown, and either network state 3 or a local copy. For example, share state 2, count 1,
     * share days 0, network state 0 and a local file gives true. The currentView check keeps
     * refresh from rebuilding an existing preview.
     */
    private boolean canShowPreview(WebFileListFG.WebFileItem webFileItem) {
        return (webFileItem.getShareState() == 2 &&
                webFileItem.getCount() != 5 &&
                webFileItem.getShareDays() != 3 &&
                (this.currentView instanceof FilePreviewWebView) == false &&
                (this.fileActivity.getMainApp().getNetworkState().getState() == 3 || webFileItem.hasLocalFile())
        );
    }

    /**
     * Unlike the web-file case, a local copy does not count here. Network state 3 is required, and
     * the file name must pass FileTypeUtil.isPreviewable.
     */
    private boolean canShowPreviewHolder(WebDataHolder dataHolder) {
        return ((this.currentView instanceof FilePreviewWebView) == false &&
                (this.fileActivity.getMainApp().getNetworkState().getState() == 3) &&
                FileTypeUtil.isPreviewable(dataHolder.m_fileName)
        );
    }


    /**
     * The toolbar is updated first, then the current child, if any, refreshes its own content.
     */
    @Override
    public void refresh() {
        switch (this.fileType) {
            case 1:
                refreshWebFileState();
                break;

            case 2:
                refreshAttachState();
                break;
        }

        if (this.currentView != null) {
            this.currentView.refresh();
        }
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // reset runs before state is set to null, which it needs. The child view is destroyed
        // before it is released.
        this.state.reset();

        this.fileActivity = null;
        this.state = null;
        if (this.currentView != null) {
            this.currentView.onDestroyState();
        }
        this.currentView = null;
        this.contentLayout = null;
    }

}
