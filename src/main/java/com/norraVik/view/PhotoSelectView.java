/*
 * Lets the user pick local photos and acts on the selection according to the mode held by the
 * app-wide ImageSelectManager. Depending on the mode, it sends a batch message, hands file paths
 * to a web or upload manager, or commits the selection to another screen. All selection state
 * lives in that shared manager, not in this view, so preview screens that use the same manager see
 * the same picks. attachActivity must run before onCreateView, because the manager is fetched
 * there. onCreateView binds the widgets, builds the adapter over the manager's items and wires the
 * listeners. The footer is redrawn from the manager in refreshFootbar on creation, on onShow and
 * after the original-photo toggle. In mode 0, a send shows a loading dialog, and the registered
 * message handler closes it and returns to chat when the reply arrives.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PhotoAlbumActivity;
import com.norraVik.activity.PhotoSelectActivity;
import com.norraVik.adapter.PhotoSelectAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.norraVik.viewData.FileItemData;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.LinkedList;
import java.util.List;

/**
 * Screen body for PhotoSelectActivity; most behaviour branches on imageSelectManager.getMode().
 */
public class PhotoSelectView extends BaseView {
    private PhotoSelectActivity photoSelectActivity = null;

    /**
     * Shared with the rest of the app through MainApp; this view reads it, and the adapter and
     * preview screens update it.
     */
    private ImageSelectManager imageSelectManager = null;

    private PullToRefreshGridView gridView = null;

    private RelativeLayout photoSelectRoot = null;
    private RelativeLayout footVariableLayout = null; // 多功能底栏
    private TextView uploadDirView = null;
    private Button previewButton = null;
    private TextView sizeView = null; // 类似 所有文件 23.5M
    private Button editButton = null;
    private Button sendButton = null;
    private RelativeLayout originalPhotoLayout = null;
    private ImageView originalPhotoBox = null;

    private PhotoSelectAdapter photoSelectAdapter = null;

    /**
     * Created lazily on the first send and reused afterwards; while it is showing, the view is
     * still waiting for a batch-send reply.
     */
    private LoadingDialog loadingDialog = null;

    public PhotoSelectView() {
        setLayoutResId(R.layout.photo_select);
    }

    /**
     * attachActivity runs here so the manager is available before the framework calls
     * onCreateView.
     */
    public static PhotoSelectView create(BaseActivity activity) {
        PhotoSelectView photoSelectView = new PhotoSelectView();
        photoSelectView.attachActivity(activity);
        return photoSelectView;
    }

    /**
     * 依附所有权转换:PhotoSelectActivity.
     *
     * @param act PhotoSelectActivity
     */
    @Override
    public void attachActivity(BaseActivity act) {
        // The cast on the next line requires a PhotoSelectActivity; any other BaseActivity throws
        // ClassCastException.
        super.attachActivity(act);

        this.photoSelectActivity = (PhotoSelectActivity) act;
        imageSelectManager = photoSelectActivity.getMainApp().getImageSelectManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is read only after the superclass call, which supplies it from the layout set
        // in the constructor.
        super.onCreateView(inflater, container, savedInstanceState);

        // 相册
        this.gridView = (PullToRefreshGridView) this.rootView.findViewById(R.id.photo_select_pull);
        this.photoSelectRoot = (RelativeLayout) this.rootView.findViewById(R.id.layout_photo_select_root);
        this.footVariableLayout = (RelativeLayout) this.rootView.findViewById(R.id.foot_variable_rl);
        this.uploadDirView = (TextView) this.rootView.findViewById(R.id.tv_upload_dir);
        this.previewButton = (Button) this.rootView.findViewById(R.id.btn_preview);
        this.sizeView = (TextView) this.rootView.findViewById(R.id.tvSize);
        this.editButton = (Button) this.rootView.findViewById(R.id.btn_edit);
        this.sendButton = (Button) this.rootView.findViewById(R.id.btn_send);
        this.originalPhotoLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_original_photo);
        this.originalPhotoBox = (ImageView) this.rootView.findViewById(R.id.select_photo_box_original_photo);

        // The adapter has to exist before it is handed to the grid, and the widgets must be bound
        // before refreshFootbar touches them.
        this.setupAdapter();
        this.gridView.setAdapter(this.photoSelectAdapter);
        this.setupListeners();

        // Sets the toolbar title and flag, then the footer, so the first frame already matches the
        // current mode and selection.
        this.refreshUploadState();
        this.refreshFootbar();

        this.gridView.setAdapter(this.photoSelectAdapter);

        return this.rootView;
    }

    /**
     * Builds the adapter over the manager's item list and links the three objects both ways:
     * adapter to view, and manager to adapter.
     */
    private void setupAdapter() {
        this.photoSelectAdapter = new PhotoSelectAdapter(this.photoSelectActivity, this.imageSelectManager.getItems());
        this.photoSelectAdapter.setPreviewListener(new PhotoSelectAdapter.OnPhotoClickListener() {

            @Override
            public void onPhotoClick(ImageItem item, int position) {
                // Mode 2 turns a photo tap into choosing a new head image; every other mode opens
                // the preview at the tapped position.
                switch (PhotoSelectView.this.imageSelectManager.getMode()) {
                    case 2:
                        PhotoSelectView.this.imageSelectManager.setCurrent(item);
                        ActivitySwitcher.openModifyMyHeadFromAlbum(PhotoSelectView.this.photoSelectActivity);
                        break;

                    default:
                        ActivitySwitcher.openPhotoPreview(PhotoSelectView.this.photoSelectActivity, 0, position);
                        break;
                }
            }
        });

        this.photoSelectAdapter.setPhotoSelectView(this);

        // Registering the adapter with the manager lets the manager trigger list refreshes when
        // the selection changes elsewhere.
        this.imageSelectManager.setAdapter(this.photoSelectAdapter);
    }

    /**
     * 设置所有监听.
     */
    private void setupListeners() {
        // The send button branches on mode; a mode with no case here does nothing after the
        // existence check.
        this.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int mode = PhotoSelectView.this.imageSelectManager.getMode();
                boolean isImageExist = PhotoSelectView.this.imageSelectManager.isImageExist();

                // Bails out when the image is missing, whatever the selection.
                if (!isImageExist) {
                    PhotoSelectView.this.photoSelectActivity.showToast(PhotoSelectView.this.photoSelectActivity
                            .getStringRes(R.string.file_is_inexist));
                    // Redraws the grid so the adapter can reflect the item that is no longer
                    // present.
                    PhotoSelectView.this.photoSelectAdapter.notifyDataSetChanged();
                    return;
                }

                Logger2.debug("richEditText",
                        "PhotoSelectView, btnSend, mode= " + mode + "  isImageExist=" + isImageExist + " selected size=" + PhotoSelectView.this.imageSelectManager.getSelectedCount());
                switch (mode) {
                    // Batch send: the message goes out first, then the original-photo flag is
                    // reset and the wait dialog is shown; the reply handler in
                    // registerMessageHandler finishes the flow.
                    case 0: {
                        PhotoSelectView.this.sendBatch();
                        // 默认这次发图是原图。滚动到聊天界面以后原图不应该是点过的状态
                        PhotoSelectView.this.imageSelectManager.setOriginalPhoto(false);
                        PhotoSelectView.this.showUploadingDialog(true);
                        break;
                    }
                    case 5: {
                        // commitSelection runs before clearSelection, so whatever it takes from
                        // the selection is read before the selection is emptied; the same order is
                        // used in modes 11, 12, 13 and 15.
                        PhotoSelectView.this.imageSelectManager.commitSelection();
                        PhotoSelectView.this.imageSelectManager.clearSelection();
                        PhotoSelectView.this.imageSelectManager.syncToActivity(PhotoSelectView.this.photoSelectActivity);
                        ActivitySwitcher.openSignEdit(PhotoSelectView.this.photoSelectActivity);
                        // Backing out closes this picker after the target screen has been opened.
                        PhotoSelectView.this.photoSelectActivity.onBackPressed();
                        break;
                    }
                    case 3: {
                        // Only opens the member picker; the selection is left as it is for that
                        // screen.
                        ActivitySwitcher.openSelectMember(PhotoSelectView.this.photoSelectActivity, new TransponderLocalImageItem());
                        break;
                    }
                    case 4: {
                        // prepareForSend runs and the session key is read before the selection is
                        // cleared and chat is opened with an empty second argument.
                        PhotoSelectView.this.imageSelectManager.prepareForSend(PhotoSelectView.this.photoSelectActivity);
                        String nextChatKey = PhotoSelectView.this.photoSelectActivity.getMainApp().getChatMsgMgr().getSessionKey();
                        PhotoSelectView.this.imageSelectManager.clearSelection();
                        ActivitySwitcher.switchToChat(PhotoSelectView.this.photoSelectActivity, nextChatKey, "");
                        break;
                    }
                    case 7: {
                        // Modes 7, 8 and 14 share this pattern: copy the selected image paths in
                        // selection order, give them to the web browser manager, clear, then open
                        // the follow-up screen.
                        List<String> paths = new LinkedList<>();
                        for (int i = 0; i < PhotoSelectView.this.imageSelectManager.getSelectedCount(); i++) {
                            ImageItem imageItem = PhotoSelectView.this.imageSelectManager.getSelectedItem(i);
                            paths.add(imageItem.getImagePath());
                        }
                        PhotoSelectView.this.photoSelectActivity.getMainApp().getWebBrowserManager().sendSelectedFiles(PhotoSelectView.this.photoSelectActivity, paths);

                        PhotoSelectView.this.imageSelectManager.clearSelection();

                        ActivitySwitcher.openWebBroswerEmpty(PhotoSelectView.this.photoSelectActivity);

                        break;
                    }
                    case 8: {
                        List<String> paths = new LinkedList<>();
                        for (int i = 0; i < PhotoSelectView.this.imageSelectManager.getSelectedCount(); i++) {
                            ImageItem imageItem = PhotoSelectView.this.imageSelectManager.getSelectedItem(i);
                            paths.add(imageItem.getImagePath());
                        }
                        PhotoSelectView.this.photoSelectActivity.getMainApp().getWebBrowserManager().sendSelectedFiles(PhotoSelectView.this.photoSelectActivity, paths);

                        PhotoSelectView.this.imageSelectManager.clearSelection();

                        ActivitySwitcher.openCommonAttachEmpty(PhotoSelectView.this.photoSelectActivity);

                        break;
                    }
                    case 12: {
                        PhotoSelectView.this.imageSelectManager.commitSelection();
                        PhotoSelectView.this.imageSelectManager.clearSelection();
                        PhotoSelectView.this.imageSelectManager.syncToActivity(PhotoSelectView.this.photoSelectActivity);
                        ActivitySwitcher.openModifyFriendRemarkName(PhotoSelectView.this.photoSelectActivity);
                        PhotoSelectView.this.photoSelectActivity.onBackPressed();
                        break;
                    }
                    case 14: {
                        List<String> paths = new LinkedList<>();
                        for (int i = 0; i < PhotoSelectView.this.imageSelectManager.getSelectedCount(); i++) {
                            ImageItem imageItem = PhotoSelectView.this.imageSelectManager.getSelectedItem(i);
                            paths.add(imageItem.getImagePath());
                        }
                        PhotoSelectView.this.photoSelectActivity.getMainApp().getWebBrowserManager().sendSelectedFiles(PhotoSelectView.this.photoSelectActivity, paths);

                        PhotoSelectView.this.imageSelectManager.clearSelection();

                        ActivitySwitcher.openCommonAttachEmpty(PhotoSelectView.this.photoSelectActivity);

                        break;
                    }
                    case 15: {
                        PhotoSelectView.this.imageSelectManager.commitSelection();
                        PhotoSelectView.this.imageSelectManager.clearSelection();
                        PhotoSelectView.this.imageSelectManager.syncToActivity(PhotoSelectView.this.photoSelectActivity);
                        ActivitySwitcher.openReportViolationEditEmpty(PhotoSelectView.this.photoSelectActivity);
                        PhotoSelectView.this.photoSelectActivity.onBackPressed();
                        break;
                    }
                    case 10: {
                        MainApp mainApp = PhotoSelectView.this.photoSelectActivity.getMainApp();

                        // Selecting into the public directory needs source permission; without it
                        // a toast is shown and nothing is handed over.
                        if (mainApp.getFileSyncMgr().getUploadManager().isInPublicDir()) {
                            if (!mainApp.getFileSyncMgr().isSourceEnabled()) {
                                PhotoSelectView.this.photoSelectActivity.showToast(PhotoSelectView.this.photoSelectActivity.getStringRes(R.string.no_permission_upload_pdl));
                                break;

                            }
                        }

                        FolderNavigator navigator = PhotoSelectView.this.photoSelectActivity.getMainApp().getFileSyncMgr()
                                .getUploadManager();

                        // The array is sized from getSelectedCount; with no selection it is empty,
                        // although the footer keeps send disabled in that case.
                        String[] paths = new String[PhotoSelectView.this.imageSelectManager.getSelectedCount()];
                        for (int i = 0; i < PhotoSelectView.this.imageSelectManager.getSelectedCount(); i++) {
                            ImageItem item = PhotoSelectView.this.imageSelectManager.getSelectedItem(i);
                            paths[i] = item.getImagePath();
                        }
                        navigator.setSelectedPaths(paths);

                        // The selection is cleared only in onDone, so it survives until the
                        // navigator reports that the paths were accepted.
                        navigator.openPath(PhotoSelectView.this.photoSelectActivity, new FolderNavigator.OpenCallback() {

                            @Override
                            public void onDone() {
                                PhotoSelectView.this.imageSelectManager.clearSelection();
                                PhotoSelectView.this.photoSelectActivity
                                        .showToast(PhotoSelectView.this.photoSelectActivity.getStringRes(R.string.selected_file_has_been_added_to_transfer_list));
                                ActivitySwitcher.openNetdiskWithViewType(PhotoSelectView.this.photoSelectActivity, 2);
                            }
                        });
                        break;
                    }
                    case 6: {
                        ActivitySwitcher.openMemorandumRichEditText(PhotoSelectView.this.photoSelectActivity, 2);
                        break;
                    }
                    case 13: {
                        PhotoSelectView.this.imageSelectManager.commitSelection();
                        PhotoSelectView.this.imageSelectManager.clearSelection();
                        // Same commit-then-clear order as mode 5, but it ends with submitSelection
                        // instead of syncToActivity.
                        PhotoSelectView.this.imageSelectManager.submitSelection(PhotoSelectView.this.photoSelectActivity);
                        ActivitySwitcher.openWebBroswerEmpty(PhotoSelectView.this.photoSelectActivity);
                        PhotoSelectView.this.photoSelectActivity.onBackPressed();
                        break;
                    }
                    case 11: {
                        PhotoSelectView.this.imageSelectManager.commitSelection();
                        PhotoSelectView.this.imageSelectManager.clearSelection();
                        PhotoSelectView.this.imageSelectManager.syncToActivity(PhotoSelectView.this.photoSelectActivity);
                        ActivitySwitcher.openAttendanceAppealsEditEmpty(PhotoSelectView.this.photoSelectActivity);
                        PhotoSelectView.this.photoSelectActivity.onBackPressed();
                        break;
                    }
                }
            }

        });

        this.previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Preview type 1 starting at index 0 shows only the selected photos; with nothing
                // selected the tap is ignored.
                if (PhotoSelectView.this.imageSelectManager.getSelectedCount() > 0) {
                    ActivitySwitcher.openPhotoPreview(PhotoSelectView.this.photoSelectActivity, 1, 0);
                }
            }

        });

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long l) {
                // In mode 2, grid taps do nothing here; the adapter's photo click handles that
                // mode instead.
                if (PhotoSelectView.this.imageSelectManager.getMode() != 2) {
                    ActivitySwitcher.openPhotoPreview(PhotoSelectView.this.photoSelectActivity, 0, position);
                }
            }
        });

        this.originalPhotoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the shared flag; the statistics event is recorded only when the flag
                // turns on, and the footer is redrawn so the box icon follows.
                boolean isOriginalPhoto = !PhotoSelectView.this.imageSelectManager.isOriginalPhoto();
                if (isOriginalPhoto) // 原图按钮被点击要打统计点
                {
                    StatisticsHelper.recordEvent(10234, 0);
                }

                PhotoSelectView.this.imageSelectManager.setOriginalPhoto(isOriginalPhoto);
                PhotoSelectView.this.refreshFootbar();
            }

        });

        this.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer enables edit only when exactly one photo is selected, so index 0 is
                // that photo.
                if (PhotoSelectView.this.imageSelectManager.isImageExist()) {
                    StatisticsHelper.recordEvent(10235, 0);
                    ImageItem selectedItem = PhotoSelectView.this.imageSelectManager.getSelectedItem(0);
                    ActivitySwitcher.openEditPhoto(PhotoSelectView.this.photoSelectActivity, selectedItem.getImagePath(), 0);
                } else {
                    PhotoSelectView.this.photoSelectAdapter.notifyDataSetChanged();
                    PhotoSelectView.this.photoSelectActivity.showToast(PhotoSelectView.this.photoSelectActivity
                            .getStringRes(R.string.file_is_inexist));
                }
            }
        });

        this.uploadDirView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the current selection to the upload navigator before the directory picker
                // opens, so the picker can work with those paths.
                FolderNavigator navigator = PhotoSelectView.this.photoSelectActivity.getMainApp().getFileSyncMgr().getUploadManager();

                String[] paths = new String[PhotoSelectView.this.imageSelectManager.getSelectedCount()];
                for (int i = 0; i < PhotoSelectView.this.imageSelectManager.getSelectedCount(); i++) {
                    ImageItem item = PhotoSelectView.this.imageSelectManager.getSelectedItem(i);

                    paths[i] = item.getImagePath();
                }

                navigator.setSelectedPaths(paths);
                ActivitySwitcher.openNetdiskSelectDirForUpload(PhotoSelectView.this.photoSelectActivity);
            }
        });
    }

    /**
     * The packet is built from the manager's selection with true as its argument and sent through
     * the activity; the reply arrives through the listener registered in registerMessageHandler.
     */
    private void sendBatch() {
        ProcessMsgPacket packet = this.imageSelectManager.buildPacket(true);
        this.photoSelectActivity.sendMessage(packet);
    }

    /**
     * Runs after a successful batch send. It closes the album screen if that is the tracked top
     * activity, clears the selection and opens chat using the key and nickname from getChatInfo,
     * which must hold at least two entries. Then it closes this activity.
     */
    private void returnAfterUpload() {
        BaseActivity albumActivity = this.photoSelectActivity.getMainApp().getActivityTracker().getTopActivity();

        String topActivityName = this.photoSelectActivity.getMainApp().getActivityTracker().getTopName();
        // 从上一个页面打过来的, 那么直接finish上一个页面就行了.
        // 但如果上一个页面是相册和文件的话, 要通知上上个页面进行finish Then finish myself
        if (topActivityName != null && topActivityName.equals(PhotoAlbumActivity.class.getName())) {
            if (albumActivity != null) {
                albumActivity.closeActivity();
            }
        }

        this.imageSelectManager.clearSelection();
        // new chat activity
        String[] keyNicknamePair = this.photoSelectActivity.getMainApp().getImageSelectManager().getChatInfo();
        ActivitySwitcher.switchToChat(this.photoSelectActivity, keyNicknamePair[0], keyNicknamePair[1]);

        // finish PhotoSelectActivity
        this.photoSelectActivity.closeActivity();
    }

    private void showUploadingDialog(boolean isShow) {
        // The dialog is reused, and an already showing dialog is not shown again, so repeated
        // sends do not stack dialogs.
        if (isShow) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this.photoSelectActivity);
            }

            if (!this.loadingDialog.isShowing()) {
                // If the 10000 limit passes before the reply clears the dialog, onTimeout shows an
                // error toast and returns true to the dialog.
                this.loadingDialog.show(this.photoSelectActivity.getStringRes(R.string.image_is_uploading_please_wait), 10000, new LoadingDialog.LoadingDialogCallback() {

                    @Override
                    public boolean onTimeout() {
                        PhotoSelectView.this.photoSelectActivity
                                .showToast(PhotoSelectView.this.photoSelectActivity.getStringRes(R.string.something_error_during_image_send));

                        return true;
                    }

                });
            }

        } else {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        }
    }

    /**
     * 上传标志
     */
    private void refreshUploadState() {
        // Puts the manager title in the toolbar and passes queryFlag true only for modes 0, 2, 5,
        // 11, 12, 13 and 15.
        String uploadDir = this.imageSelectManager.getTitle();
        int mode = this.imageSelectManager.getMode();
        // 设置dirName
        this.photoSelectActivity.setToolbarTitle(uploadDir);
        boolean flag = false;
        flag = mode == 0 || mode == 2
                || mode == 5 || mode == 15
                || mode == 13 || mode == 12
                || mode == 11;

        this.photoSelectActivity.queryFlag(flag); // 标志位
    }

    /**
     * 刷新Photoselect,preview使用
     */
    public void refreshFootbar() {
        // Everything below is derived from mode, selection count and the original flag. For
        // example, mode 0 with 3 selected shows an enabled preview with the count, a visible but
        // disabled edit button (count is not 1), the original box, and an enabled send button
        // reading the send string plus "(3)". Mode 10 with nothing selected shows the upload
        // directory, hides the preview and size views, and disables the button, which then shows
        // only the upload word.
        int mode = this.imageSelectManager.getMode();
        int selectSize = this.imageSelectManager.getSelectedCount(); // 选择的长度
        boolean isOrignal = this.imageSelectManager.isOriginalPhoto(); // 是否原图

        Logger2.info("PhotoSelectView, refreshFootbar, selectSize=" + selectSize + ", isOrignal=" + isOrignal);
        int[] originalViewMode = new int[]{2, 1};
        // 有原图和上传目录的按钮
        boolean isShowPhoto = !ValueUtil.contains(mode, originalViewMode);
        this.photoSelectRoot.setVisibility(isShowPhoto ? View.VISIBLE : View.GONE);
        if (isShowPhoto) {
            // 多功能底栏
            this.footVariableLayout.setVisibility(View.VISIBLE);
            // 显示上传目录
            final boolean isShowUploadDir = mode == 10;
            this.uploadDirView.setVisibility(isShowUploadDir ? View.VISIBLE : View.GONE);
            if (isShowUploadDir) {
                // Without a top node, the label formats an empty directory name.
                FileItemData uploadDirItem = this.photoSelectActivity.getMainApp().getFileSyncMgr().getUploadManager().getTopNode();
                String uploadDir = (uploadDirItem == null ? "" : uploadDirItem.getFileName());
                this.uploadDirView.setText(String.format(this.photoSelectActivity.getStringRes(R.string.upload_dir_comma_str), uploadDir));
            }
            // 显示预览按钮（显示预览 or 不显示）
            final boolean isShowPreviewButton = (mode != 10);
            if (isShowPreviewButton) {
                this.previewButton.setVisibility(View.VISIBLE);
                this.sizeView.setVisibility(View.GONE);

                this.previewButton.setEnabled(selectSize > 0);
                this.previewButton.setText(selectSize > 0 ? String.format(this.photoSelectActivity.getStringRes(R.string.preview_n), selectSize) : this.photoSelectActivity.getStringRes(R.string.preview));
            } else {
                // Mode 10 replaces the preview button with the total selected size, shown only
                // when that total is above zero.
                long size = this.imageSelectManager.getSelectedTotalSize();
                this.previewButton.setVisibility(View.GONE);
                if (size > 0) {
                    this.sizeView.setVisibility(View.VISIBLE);
                    this.sizeView.setText(String.format(this.photoSelectActivity.getStringRes(R.string.all_n_size), ByteSizeUtils.formatSize(size)));
                } else {
                    this.sizeView.setVisibility(View.GONE);
                }
            }

            // 显示编辑键（编辑 or 不编辑）
            final boolean isShowEditButton = mode == 0;
            this.editButton.setVisibility(isShowEditButton ? View.VISIBLE : View.GONE);
            if (isShowEditButton) {
                this.editButton.setEnabled(selectSize == 1);
            }

            // 显示原始大图按钮（显示显示原始大图按钮 或 不显示显示原始大图按钮）
            final boolean isShowOriginBox = (mode == 0 || mode == 3);
            this.originalPhotoLayout.setVisibility(isShowOriginBox ? View.VISIBLE : View.GONE);
            if (isShowOriginBox) {
                this.originalPhotoBox.setImageResource(isOrignal ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            }

            boolean isSendEnabled = false;
            // Listed modes enable send only with at least one selection; any mode outside the list
            // keeps it disabled.
            if ((mode == 0) || (mode == 3) || (mode == 4)
                    || (mode == 5) || (mode == 15)
                    || (mode == 13) || (mode == 12) || (mode == 11)
                    || (mode == 7)
                    || (mode == 8)
                    || (mode == 14)
                    || (mode == 10) || (mode == 6)) {
                isSendEnabled = (selectSize > 0);
            }
            this.sendButton.setEnabled(isSendEnabled);
            this.sendButton.setBackgroundResource(isSendEnabled ? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
            String word;
            switch (mode) {
                case 5:
                case 11:
                case 12:
                case 13:
                case 15:
                    word = this.photoSelectActivity.getStringRes(R.string.done);
                    break;
                case 6:
                    word = this.photoSelectActivity.getStringRes(R.string.add);
                    break;
                case 7:
                case 8:
                case 10:
                case 14:
                    word = this.photoSelectActivity.getStringRes(R.string.upload);
                    break;
                default:
                    word = this.photoSelectActivity.getStringRes(R.string.send);
                    break;
            }
            // The count suffix appears only when something is selected, e.g. 2 selected gives
            // "(2)" after the label.
            final String selectCount = (selectSize > 0 ? "(" + selectSize + ")" : "");
            this.sendButton.setText(word + selectCount);
        }
    }

    @Override
    public void onShow() {
        // Reruns the full refresh, so changes made on other screens through the shared manager
        // show when this screen returns.
        super.onShow();
        this.refreshUploadState();
        this.refreshFootbar();
        this.photoSelectAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first:
                // The first menu item opens a mode-specific screen, then backs out and clears the
                // selection; a mode not listed still backs out and clears.
                int mode = this.imageSelectManager.getMode();
                if (mode == 0) {
                    ActivitySwitcher.openChat(this.photoSelectActivity);
                } else if (mode == 2) {
                    ActivitySwitcher.openMyInformation(this.photoSelectActivity);
                } else if (mode == 5) {
                    ActivitySwitcher.openSignEdit(this.photoSelectActivity);
                } else if (mode == 15) {
                    ActivitySwitcher.openReportViolationEditEmpty(this.photoSelectActivity);
                } else if (mode == 11) {
                    ActivitySwitcher.openAttendanceAppealsEditEmpty(this.photoSelectActivity);
                } else if (mode == 12) {
                    ActivitySwitcher.openModifyFriendRemarkName(this.photoSelectActivity);
                } else if (mode == 13) {
                    ActivitySwitcher.openWebBroswerEmpty(this.photoSelectActivity);
                }

                this.photoSelectActivity.onBackPressed();
                this.imageSelectManager.clearSelection();
                break;
            case android.R.id.home:
                this.photoSelectActivity.backAndRelease();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    protected void registerMessageHandler() {
        // Listens on channel 7 for sub-command 35 with chat signal 0; the reply is acted on only
        // while the upload dialog is showing, so a reply that arrives after a timeout dismissal is
        // ignored.
        this.registerListener(7, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                ProcessMsgPacket processPack = ProcessMsgPacket.fromBundle(msg.getData());
                switch (processPack.getSubCMD()) {
                    case 35:
                        if (processPack.getChatSignal() == 0) {
                            if (PhotoSelectView.this.loadingDialog != null && PhotoSelectView.this.loadingDialog.isShowing()) {
                                PhotoSelectView.this.showUploadingDialog(false);
                                PhotoSelectView.this.returnAfterUpload();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Unlike showUploadingDialog(false), this dismisses without checking whether the dialog is
     * showing.
     */
    public void dismissUploadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // The manager is null if attachActivity never ran; otherwise it is released when this
        // view's state is destroyed.
        if (this.imageSelectManager != null) {
            this.imageSelectManager.release();
        }
    }

}
