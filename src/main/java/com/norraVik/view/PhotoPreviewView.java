/*
 * Shows a swipeable, full-screen preview of images from the app's shared ImageSelectManager, lets
 * the user toggle selection and the original-photo flag, and hands the chosen images on according
 * to the manager's mode and this view's type. The static create stores option, start page and
 * type, then attachActivity fetches the manager and prepares the image loader; onCreateView builds
 * the pager adapter and wires the listeners. pagerPosition is updated on page changes and indexes
 * either the manager's item list or the itemList snapshot, and it must match the adapter's page
 * order. The bottom bar is redrawn after each selection, page or size change. Message listeners
 * for ids 7 and 46 end an upload in progress or route a QR result, and release and
 * releaseSelectManager drop the shared references.
 */
package com.norraVik.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityStackManager;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PhotoAlbumActivity;
import com.norraVik.activity.PhotoPreviewActivity;
import com.norraVik.activity.PhotoSelectActivity;
import com.norraVik.activity.TakePhotoTmpActivity;
import com.norraVik.activity.TakePhotoTmpActivity2;
import com.norraVik.adapter.NewImagePagerAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.norraVik.objects.other.QRCode.QRCodeDataHandler;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.serialization.QRScan.QRScanBase;
import com.norraVik.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.norraVik.task.CalcFileMd5Task;
import com.norraVik.task.callback.RecordCallback;
import com.norraVik.viewData.FileItemData;
import com.norraVik.viewData.ImageItem;
import com.norraVik.viewData.ProfileInfo;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.com.viewpagerindicator.HackyViewPager;
import com.norraVik.widget.com.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class PhotoPreviewView extends BaseView {
    /**
     * Set in attachActivity by a cast, so attaching any BaseActivity that is not a
     * PhotoPreviewActivity throws ClassCastException; release sets it back to null.
     */
    private PhotoPreviewActivity activity = null;

    private HackyViewPager viewPager;
    /**
     * App-wide manager obtained in attachActivity. It is read by nearly every handler, but only
     * getCurrentItem and releaseSelectManager check it for null, and releaseSelectManager sets it
     * to null.
     */
    private ImageSelectManager selectManager = null;
    private NewImagePagerAdapter pagerAdapter = null;
    private PageIndicator pageIndicator = null;
    private TextView indexText = null;

    private RelativeLayout rootLayout = null;
    private RelativeLayout selectedLayout = null;
    private ImageView selectedBox = null;
    private Button editButton = null;

    private RelativeLayout originalLayout = null;
    private ImageView originalBox = null;
    private TextView originalText = null;

    private TextView uploadDirText = null;

    private Button sendButton = null;

    /**
     * Starts at the page passed to create and is then overwritten in onPageSelected.
     * getCurrentItem uses it as an index into the list that option selects.
     */
    private int pagerPosition = 0;

    // 浏览所有，或者仅仅浏览所选
    private int option = 0;

    /**
     * Chooses the branch in the menu and send handlers: 0 and 3 share one send path and 2 has its
     * own. Type 2 also disables the selection toggle, and type 3 suppresses the flag in
     * updateTitle.
     */
    private int type = 0;

    private LoadingDialog uploadingDialog = null;

    /**
     * Built only when option is not 0, as a separate copy of the items that are selected when the
     * adapter is built. Later selection changes in the manager therefore do not shift which item a
     * page maps to.
     */
    private ArrayList<ImageItem> itemList = null;
    private QRCodeDataHandler qrCodeHandler;
    /**
     * Maps an image path to the size text returned by CalcFileMd5Task. A path with an entry is not
     * measured again; release clears the map and sets it to null.
     */
    private Hashtable<String, String> sizeCache = null;

    /**
     * The fields are assigned before attachActivity because onCreateView and initAdapter read them
     * later. For example, create(act, 0, 2, 0) previews every item and opens on the third one.
     */
    public static PhotoPreviewView create(BaseActivity activity, int type, int pagerPosition, int option) {
        PhotoPreviewView result = new PhotoPreviewView();

        result.option = option;
        result.pagerPosition = pagerPosition;
        result.type = type;

        result.attachActivity(activity);
        return result;
    }

    /**
     * Sets only the layout resource. Everything that needs the activity waits for attachActivity.
     */
    public PhotoPreviewView() {
        this.setLayoutResId(R.layout.photo_preview);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The base attach runs first so the base view is bound before this view reads the app
        // through the activity.
        super.attachActivity(activity);
        this.activity = (PhotoPreviewActivity) activity;

        selectManager = this.activity.getMainApp().getImageSelectManager();

        sizeCache = new Hashtable<>();

        // Runs on every attach and configures the global Universal Image Loader singleton.
        this.initImageLoader(this.activity);
        qrCodeHandler=new QRCodeDataHandler(this.activity);
    }

    private void initImageLoader(Context context) {
        // LIFO processing loads the most recently requested image first, so the page being swiped
        // to takes priority over pages requested earlier. Only one cached size of each image is
        // kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates rootView, and every findViewById below depends on it.
        super.onCreateView(inflater, container, savedInstanceState);

        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);

        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indexText = (TextView) rootView.findViewById(R.id.textview_index);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.layout_photo_preview_root);
        selectedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_selected);
        selectedBox = (ImageView) rootView.findViewById(R.id.box_selected);
        editButton = (Button) rootView.findViewById(R.id.btn_edit);

        originalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_original);
        originalBox = (ImageView) rootView.findViewById(R.id.box_original_photo);
        originalText = (TextView) rootView.findViewById(R.id.textView_original_photo);

        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        uploadDirText = (TextView) rootView.findViewById(R.id.tv_upload_dir);

        // Runs only on API level 17.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.activity.resetAccessibilityState();
        }

        // The adapter must exist before setAdapter and updatePageIndex, which reads its page
        // count. setAdapter comes before setCurrentItem so the start position can be applied, and
        // the indicator is bound last so it sees the pager's pages.
        this.initAdapter();
        bindListeners();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerPosition);
        pageIndicator.setViewPager(viewPager);

        // The bottom bar is not drawn here; onShow draws it.
        this.updateTitle();
        this.updatePageIndex();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;

            case R.id.item_first:
                boolean isFinish = true;
                // Read before any branch runs, although only the chat switch for modes 0 and 4
                // uses it.
                String chatKey = selectManager.getChatInfo()[0];
                // Any type or mode without a matching case falls through with isFinish still true.
                // For example, type 1, or type 0 with mode 5, only finishes the picker screens and
                // releases the manager.
                switch (type) {
                    case 0: {
                        switch (selectManager.getMode()) {
                            // Modes 7, 8 and 14 only go back. Because isFinish stays true, the
                            // pickers are still finished and the manager released afterwards.
                            case 7:
                            case 8:
                            case 14: {
                                activity.backAndRelease();
                            }
                            break;
                            case 1: {
                                // Mode 1 only ever acts on the page being shown, not on any
                                // selection.
                                ImageItem currentItem = this.getCurrentItem();
                                if (currentItem == null) {
                                    Logger2.error("qrcode", "PhotoPreviewView currentItem null");
                                    activity.showToastRes(R.string.image_info_error);

                                    activity.backAndRelease();
                                } else {
                                    // The manager is kept because the reply arrives through
                                    // listener 46, which still reads selectManager's mode.
                                    isFinish = false;
                                    // Sends the current image path as the packet's first text. The
                                    // decoded content returns later as the second text of a
                                    // QrCodeResultPM.
                                    activity.sendMessage(QrCodeResultPM.createWithFirstText(currentItem.getImagePath()));
                                }
                            }
                            break;
                            case 0:
                            case 4: {
                                // For modes 0 and 4, control returns to the chat identified by the
                                // first entry of getChatInfo.
                                ActivitySwitcher.switchToChat(activity, chatKey, "");
                                activity.onBackPressed();
                            }
                            break;
                        }
                    }
                    break;

                    case 2: {
                        activity.backAndRelease();
                    }
                    break;

                    default:
                        break;
                }

                if (isFinish) {
                    this.finishPickerActivities();
                    this.releaseSelectManager();
                }
                break;
        }

        return true;
    }

    private void bindListeners() {
        // Registered on the indicator rather than the pager because, once bound with setViewPager,
        // the indicator handles the pager's page events and passes them on to this listener.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Stored first because both updatePageIndex and refreshBottomBar read
                // pagerPosition.
                pagerPosition = arg0;
                updatePageIndex();
                refreshBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        selectedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ImageItem currentItem = getCurrentItem();

                if (currentItem != null) {
                    // Selection is looked up by image path, so the same path appearing on two
                    // pages shares one selected state.
                    final boolean toSelect = !selectManager.isSelected(currentItem.getImagePath());
                    if (toSelect) {
                        // Modes 7, 8 and 14 use the attach manager's count and byte limits. Mode
                        // 13 rejects files that fail isImageFile and caps at maxSelectCount.
                        // Mode 10 has no cap. Every other mode caps at maxSelectCount.
                        if (selectManager.getMode() == 7
                                || selectManager.getMode() == 8
                                || selectManager.getMode() == 14) {
                            // For example, with a remaining count of 3 and three images already
                            // selected, a fourth tap shows the toast and selects nothing.
                            if (selectManager.getSelectedCount() >= activity.getMainApp().getWebBrowserManager().getRemainingCount()) {
                                activity.showToast(activity.getStringRes(R.string.file_count_over_limit));
                                return;
                            }

                            File selectedFile = new File(currentItem.getImagePath());
                            // File.length returns 0 for a path that does not exist, so such a path
                            // passes this size check.
                            if (selectedFile.length() > activity.getMainApp().getWebBrowserManager().getMaxFileSize()) {
                                activity.showToast(activity.getStringRes(R.string.file_size_over_limit));
                                return;
                            }
                        }
                        else if (selectManager.getMode() == 13) {
                            if (!FileUtils.isImageFile(currentItem.getImagePath(), false)) {
                                activity.showToastRes(R.string.can_not_upload_gif);
                                return;
                            }
                            if(selectManager.getSelectedCount() >= ImageSelectManager.maxSelectCount) {
                                activity.showFormattedToast(R.string.max_upload_n_pic, new Object[]{ImageSelectManager.maxSelectCount});
                                return;
                            }
                        }
                        else if (selectManager.getMode() != 10) {
                            if (selectManager.getSelectedCount() >= ImageSelectManager.maxSelectCount) {
                                activity.showFormattedToast(R.string.max_upload_n_pic, new Object[]{ImageSelectManager.maxSelectCount});
                                return;
                            }
                        }

                        // Reached only after every limit check for the mode has passed;
                        // deselecting is never limited.
                        selectManager.select(currentItem);
                    } else {
                        selectManager.deselect(currentItem);
                    }

                    // Redraws the box, the edit button state and the count in the send label.
                    refreshBottomBar();
                }
            }
        });

        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistics event is recorded only when the flag goes from on to off.
                boolean originalState = selectManager.isOriginalPhoto();
                if(originalState){
                    StatisticsHelper.recordEvent(10234, 0);
                }
                selectManager.setOriginalPhoto(!originalState);

                refreshBottomBar();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentMode = selectManager.getMode();

                // Leaves the screen only when both conditions hold: the manager reports no
                // existing image and nothing is selected.
                if (!selectManager.isImageExist() && selectManager.getSelectedCount() == 0) {
                    activity.showToast(activity.getStringRes(R.string.file_is_inexist));
                    activity.backAndRelease();
                } else {
                    Logger2.debug("richEditText", "PhotoPreviewView, onSendClick, type= "+type +", currentMode= "+currentMode);

                    switch (type) {
                        case 0:
                        case 3: {
                            // With nothing selected, the current page is selected automatically,
                            // so a single photo can be sent without tapping its box.
                            if (selectManager.getSelectedCount() == 0) {
                                ImageItem item = getCurrentItem();

                                if(item==null){
                                    // This break leaves the whole switch on type, so nothing is
                                    // dispatched when there is no current item.
                                    break;
                                }

                                if(currentMode == 13
                                        && !FileUtils.isImageFile(item.getImagePath(), false)){
                                    activity.showToastRes(R.string.can_not_upload_gif);
                                    break;
                                }

                                // An item that the manager no longer contains closes the screen
                                // instead of being selected.
                                if(!selectManager.containsItem(item)){
                                    activity.showToast(activity.getStringRes(R.string.file_is_inexist));
                                    activity.backAndRelease();
                                    break;
                                }

                                selectManager.select(item);
                            }

                            switch (currentMode) {
                                case 0: {
                                    // The packet is sent before the dialog opens. Listener 7
                                    // closes the dialog on the matching reply; otherwise its
                                    // timeout shows an error toast.
                                    startTransfer();
                                    showUploadDialog(true);
                                }
                                break;

                                case 3: {
                                    TransponderLocalImageItem transponderItem = new TransponderLocalImageItem();
                                    ActivitySwitcher.openSelectMember(activity, transponderItem);
                                }
                                break;

                                case 4: {
                                    // prepareForSend must run before clearSelection, which would
                                    // otherwise leave nothing to send.
                                    selectManager.prepareForSend(activity);
                                    finishPickerActivities();
                                    selectManager.clearSelection();

                                    String chatKey = activity.getMainApp().getChatMsgMgr().getChatHashKey();
                                    ActivitySwitcher.switchToChat(activity, chatKey, "");
                                    activity.finish();
                                }
                                break;

                                case 5: {
                                    // Modes 5, 11, 12 and 15 share this sequence: commit, clear,
                                    // sync the result to the activity, open the target editor,
                                    // then go back. Committing has to come before clearing.
                                    selectManager.commitSelection();
                                    selectManager.clearSelection();
                                    selectManager.syncToActivity(activity);
                                    ActivitySwitcher.openSignEdit(activity);
                                    activity.onBackPressed();
                                }
                                break;

                                case 6: {
                                    // Mode 6 opens the memorandum editor with -1 and leaves the
                                    // selection in place.
                                    ActivitySwitcher.openMemorandumRichEditText(activity, -1);
                                    activity.onBackPressed();
                                }
                                break;

                                case 7: {
                                    // submitFileList reads the selected items, so it must run
                                    // before clearSelection for modes 7, 8 and 14.
                                    submitFileList();
                                    finishPickerActivities();
                                    selectManager.clearSelection();
                                    ActivitySwitcher.openWebBroswerEmpty(activity);
                                }
                                break;

                                case 8: {
                                    submitFileList();
                                    finishPickerActivities();
                                    selectManager.clearSelection();
                                    ActivitySwitcher.openWorkTaskEmpty(activity);
                                }
                                break;

                                case 10: {
                                    MainApp app = activity.getMainApp();
                                    // Uploading into the public directory is refused when the file
                                    // sync source is not enabled; nothing is selected or opened in
                                    // that case.
                                    if (app.getFileSyncMgr().getUploadManager().isInPublicDir()
                                            && !app.getFileSyncMgr().isSourceEnabled()) {
                                        activity.showToast(activity.getStringRes(R.string.no_permission_upload_pdl));
                                        break;
                                    }

                                    FolderNavigator navi = activity.getMainApp().getFileSyncMgr().getUploadManager();
                                    // The array is sized and filled in selection order, so index i
                                    // holds the path of selected item i.
                                    String[] pathList = new String[selectManager.getSelectedCount()];
                                    for (int i = 0; i < selectManager.getSelectedCount(); i++) {
                                        pathList[i] = selectManager.getSelectedItem(i).getImagePath();
                                    }
                                    navi.setSelectedPaths(pathList);
                                    // The toast and the switch to the netdisk transfer view wait
                                    // until the navigator reports that the path has been opened.
                                    navi.openPath(activity, new FolderNavigator.OpenCallback() {
                                        @Override
                                        public void onDone() {
                                            activity.showToast(activity.getStringRes(R.string.selected_file_has_been_added_to_transfer_list));
                                            ActivitySwitcher.openNetdiskWithViewType(activity, 2);
                                        }
                                    });
                                }
                                break;

                                case 11: {
                                    selectManager.commitSelection();
                                    selectManager.clearSelection();
                                    selectManager.syncToActivity(activity);
                                    ActivitySwitcher.openAttendanceAppealsEditEmpty(activity);
                                    activity.onBackPressed();
                                }
                                break;

                                case 12: {
                                    selectManager.commitSelection();
                                    selectManager.clearSelection();
                                    selectManager.syncToActivity(activity);
                                    ActivitySwitcher.openModifyFriendRemarkName(activity);
                                    activity.onBackPressed();
                                }
                                break;

                                case 13: {
                                    selectManager.commitSelection();
                                    selectManager.clearSelection();
                                    // Mode 13 hands the committed result over with submitSelection
                                    // instead of syncToActivity.
                                    selectManager.submitSelection(activity);
                                    ActivitySwitcher.openWebBroswerEmpty(activity);
                                    activity.onBackPressed();
                                }
                                break;

                                case 14: {
                                    submitFileList();
                                    finishPickerActivities();
                                    selectManager.clearSelection();
                                    ActivitySwitcher.openCommonAttachEmpty(activity);
                                }
                                break;

                                case 15: {
                                    selectManager.commitSelection();
                                    selectManager.clearSelection();
                                    selectManager.syncToActivity(activity);
                                    ActivitySwitcher.openReportViolationEditEmpty(activity);
                                    activity.onBackPressed();
                                }
                                break;

                                default:
                                    break;
                            }
                        }
                        break;

                        case 2:
                            // Unlike type 0, type 2 never clears the selection after submitting.
                            if (currentMode == 7) {
                                submitFileList();
                                finishPickerActivities();
                                ActivitySwitcher.openWebBroswerEmpty(activity);
                            }
                            else if (currentMode == 8) {
                                submitFileList();
                                finishPickerActivities();
                                ActivitySwitcher.openWorkTaskEmpty(activity);
                            }
                            else if (currentMode == 6) {
                                // Mode 6 of type 2 announces the first image to the media scanner
                                // before opening the editor.
                                scanMediaFile();
                                ActivitySwitcher.openMemorandumRichEditText(activity, -1);
                                activity.onBackPressed();
                            } else {

                                // Every other mode of type 2 sends the manager's default packet
                                // and shows the same waiting dialog.
                                startAllTransfer();
                                showUploadDialog(true);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageItem currentItem = getCurrentItem();
                if (currentItem != null) {
                    // The current item is set before either editor is opened, and the edit screen
                    // reads its path back from getCurrent.
                    selectManager.setCurrent(currentItem);
                    // Mode 2 goes to the head-picture flow without checking that the manager
                    // contains the item.
                    if(selectManager.getMode() == 2){
                        ActivitySwitcher.openModifyMyHeadFromAlbum(activity);
                    }
                    else {
                        if(selectManager.containsItem(currentItem)){
                            ActivitySwitcher.openEditPhoto(activity, selectManager.getCurrent().getImagePath(), 0);
                        }
                        else {
                            activity.showToast(activity.getStringRes(R.string.file_is_inexist));
                            activity.backAndRelease();
                        }
                    }
                }
            }
        });

        uploadDirText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1、据选择信息，生成路径列表放入到文件夹导航
                FolderNavigator navi = activity.getMainApp().getFileSyncMgr().getUploadManager();

                // Same selection-order path list as the mode 10 send branch. Here the upload
                // directory is chosen before anything is uploaded.
                String[] pathList = new String[selectManager.getSelectedCount()];
                for (int i = 0; i < selectManager.getSelectedCount(); i++) {
                    pathList[i] = selectManager.getSelectedItem(i).getImagePath();
                }
                navi.setSelectedPaths(pathList);

                // 2、跳转到文件浏览界面进行"上传目录"的选择
                ActivitySwitcher.openNetdiskSelectDirForUpload(activity);
            }
        });
    }

    /**
     * Asks the app's activity tracker to finish the four picker screens by class name. The send
     * and menu paths call it before switching to the next screen.
     */
    public void finishPickerActivities() {
        ActivityStackManager tracker = activity.getMainApp().getActivityTracker();
        tracker.finishByName(PhotoSelectActivity.class.getName());
        tracker.finishByName(PhotoAlbumActivity.class.getName());
        tracker.finishByName(TakePhotoTmpActivity.class.getName());
        tracker.finishByName(TakePhotoTmpActivity2.class.getName());
    }

    /**
     * Modes 7, 8 and 14 use a fixed preview title and every other mode uses the manager's title.
     * The flag is requested only for modes 0 and 4, and never for type 3.
     */
    private void updateTitle() {
        int currentMode = selectManager.getMode();

        String title = null;
        if (currentMode == 7
                || currentMode == 8
                || currentMode == 14) {
            title = activity.getStringRes(R.string.preview);
        }
        else {
            title = selectManager.getTitle();
        }

        activity.setTitle(title);

        boolean showFlag = (currentMode == 0 || currentMode == 4);
        activity.queryFlag(showFlag && type != 3);

        // In mode 1, header menu item 0 is relabelled done and enabled, and refreshBottomBar hides
        // the bottom bar.
        if(currentMode == 1){
            activity.getHeadMenu().setMenuItem(0, false, R.string.done);
            activity.getHeadMenu().setItemEnabled(0, true);
        }
    }

    /**
     * Rebuilds the bottom bar from the manager's current state. Mode 1 hides both the index and
     * the bar and returns; with no current item the bar is left unchanged.
     */
    private void refreshBottomBar() {
        int currentMode = selectManager.getMode();

        if(currentMode == 1){
            indexText.setVisibility(View.GONE);
            rootLayout.setVisibility(View.GONE);
            return;
        }

        ImageItem imageItem = getCurrentItem();

        if (imageItem != null) {
            final String imagePath = imageItem.getImagePath();
            final int selectedCount = selectManager.getSelectedCount();
            final boolean isOriginal = selectManager.isOriginalPhoto();

            rootLayout.setVisibility(View.VISIBLE);

            boolean showUploadDir = currentMode == 10;
            uploadDirText.setVisibility(showUploadDir ? View.VISIBLE : View.GONE);
            if (showUploadDir) {
                FileItemData curNode = activity.getMainApp().getFileSyncMgr().getUploadManager().getTopNode();
                // With no top node the label shows the prefix followed by an empty name.
                String curKey = curNode == null ? "" : curNode.getFileName();
                uploadDirText.setText(activity.getStringRes(R.string.upload_dir_comma) + curKey);
            }

            // The layout is disabled rather than hidden, so the box still shows the state but
            // tapping it does nothing for type 2.
            boolean toShowSelected = (type != 2);

            selectedLayout.setEnabled(toShowSelected);

            final boolean isSelected = selectManager.isSelected(imagePath);
            selectedBox.setImageResource(isSelected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

            boolean showEdit = (currentMode == 0);
            editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
            if (showEdit) {
                // For example, with two images selected the button is disabled; with one selected
                // it is enabled only on that image's page.
                boolean enabled = (selectedCount == 0) || (selectedCount == 1 && selectManager.isSelected(imagePath));
                this.editButton.setEnabled(enabled);
            }

            // The original-photo toggle appears for every mode except 4, 5, 10, 11, 12, 13 and 15.
            boolean showOriginal = ((currentMode != 4)
                    && (currentMode != 5)
                    && (currentMode != 15)
                    && (currentMode != 13)
                    && (currentMode != 12)
                    && (currentMode != 11)
                    && (currentMode != 10));
            this.originalLayout.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
            if (showOriginal) {
                originalBox.setImageResource(isOriginal ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

                final String cache = "0";
                String text = activity.getStringRes(R.string.original_photo);
                // The size is shown only while the original flag is on. With cached text S, the
                // label becomes the original_photo string followed by "(" + S + ")".
                if (isOriginal) {
                    String old = this.sizeCache.get(imagePath);
                    if (old != null) {
                        text += ("(" + old + ")");
                    } else {
                        // The result may arrive after the user has moved on. The item size is set
                        // and the bar redrawn only if the result path is still the current page,
                        // while the text is cached whenever the map still exists. The redraw then
                        // finds the cache entry, so no new task starts.
                        RecordCallback callback = new RecordCallback() {
                            @Override
                            public void onRecord(final String path, final long fileSize, final String sizeText) {
                                ImageItem item = getCurrentItem();
                                if (item != null) {
                                    if (item.getImagePath().equals(path)) {
                                        item.setSize(fileSize);
                                    }

                                    if (sizeCache != null) {
                                        sizeCache.put(path, sizeText);
                                        if (item.getImagePath().equals(path)) {
                                            refreshBottomBar();
                                        }
                                    }
                                }
                            }
                        };

                        // Until the task reports back, the label shows no size, and each redraw in
                        // that time queues another task for the same path.
                        activity.addTask(new CalcFileMd5Task(imagePath, cache, callback));
                    }
                }

                originalText.setText(text);
            }

            String sendTitle = null;
            switch (currentMode) {
                case 5:
                case 11:
                case 12:
                case 13:
                case 15:
                    sendTitle = activity.getStringRes(R.string.done);
                    break;

                case 7:
                case 8:
                case 10:
                    sendTitle = activity.getStringRes(R.string.upload);
                    break;

                default:
                    sendTitle = activity.getStringRes(R.string.send);
                    break;
            }

            // A count is added only above one. For example, three selected in mode 7 gives the
            // upload string followed by "(3)", and one selected gives the plain upload string.
            sendTitle += ((selectedCount > 1) ? ("(" + selectedCount + ")") : "");
            sendButton.setText(sendTitle);
        }
    }

    /**
     * Shows the position as one-based over the adapter's page count; for example, position 0 of 5
     * pages reads "1/5".
     */
    private void updatePageIndex() {
        selectManager.getMode();

        indexText.setVisibility(View.VISIBLE);

        String text = ((pagerPosition + 1) + "/" + pagerAdapter.getCount());
        indexText.setText(text);
    }

    /**
     * Option 0 pages through all of the manager's items and any other option pages through the
     * selected items only. The adapter's pages are built in the same order as the list
     * getCurrentItem indexes, which keeps pagerPosition valid for both.
     */
    private void initAdapter() {
        if (this.option == 0) {
            int size = selectManager.getItems().size();
            ProfileInfo[] arrayList = new ProfileInfo[size];
            for (int i = 0; i < size; i++) {
                arrayList[i] = new ProfileInfo(selectManager.getItems().get(i).getImagePath());
            }

            pagerAdapter = new NewImagePagerAdapter(activity, arrayList, 0);
        } else {
            itemList = new ArrayList<ImageItem>();

            int size = selectManager.getSelectedCount();
            ProfileInfo[] arrayList = new ProfileInfo[size];
            for (int i = 0; i < size; i++) {
                itemList.add(selectManager.getSelectedItem(i));
                arrayList[i] = new ProfileInfo(selectManager.getSelectedItem(i).getImagePath());
            }

            pagerAdapter = new NewImagePagerAdapter(activity, arrayList, 0);
        }
    }

    private void startTransfer() {
        // Sends the packet that the manager builds with true; listener 7 watches for the reply.
        ProcessMsgPacket pm = selectManager.buildPacket(true);
        activity.sendMessage(pm);
    }

    private void scanMediaFile(){
        // Runs only in the app's save-photo mode and expects at least one item, since
        // LinkedList.getFirst throws NoSuchElementException on an empty list.
        if(activity.getMainApp().isSavePhotoMode()) {
            String path = selectManager.getItems().getFirst().getImagePath();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            activity.sendBroadcast(intent);
        }
    }

    private void startAllTransfer() {
        // A null packet sends nothing, but the caller still opens the waiting dialog, which then
        // closes only through its timeout or pauseView.
        ProcessMsgPacket pm = selectManager.buildDefaultPacket();
        if (pm != null) {
            activity.sendMessage(pm);
        }
    }

    private void submitFileList() {
        // Collects the selected paths in selection order and hands them to the web browser manager
        // in one call.
        List<String> localFilePathList = new LinkedList<String>();
        for (int i = 0; i < selectManager.getSelectedCount(); i++) {
            String filePath = selectManager.getSelectedItem(i).getImagePath();
            localFilePathList.add(filePath);
        }

        activity.getMainApp().getWebBrowserManager().sendSelectedFiles(activity, localFilePathList);
    }

    /**
     * Creates the dialog on first use and never opens a second copy while one is showing. Passing
     * false dismisses it only if it is showing.
     */
    private void showUploadDialog(boolean isShow) {
        if (isShow) {
            if (this.uploadingDialog == null) {
                this.uploadingDialog = new LoadingDialog(this.activity);
            }

            if (!this.uploadingDialog.isShowing()) {
                String hint = this.activity.getStringRes(R.string.image_is_uploading_please_wait);
                LoadingDialog.LoadingDialogCallback callback = new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {
                        activity.showToast(activity.getStringRes(R.string.something_error_during_image_send));
                        return true;
                    }
                };

                // The timeout is 10 * 1000, that is 10000 units of whatever LoadingDialog.show
                // expects.
                this.uploadingDialog.show(hint, 10 * 1000, callback);
            }
        } else {
            if (this.uploadingDialog != null && this.uploadingDialog.isShowing()) {
                this.uploadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Redraws the bar from the manager's current state each time this view is shown.
        this.refreshBottomBar();
    }

    private ImageItem getCurrentItem() {
        // Returns null once releaseSelectManager has run, which makes every handler that checks
        // for a current item do nothing.
        if (selectManager != null) {
            LinkedList<ImageItem> imageList = selectManager.getItems();


            String log = "PhotoPreview, getCurrentItem, opt= " + option + ", pagerPosition= " + this.pagerPosition;
            ImageItem currentItem = null;
            if (this.option == 0) {
                log += ", imageList Size= " + ((imageList == null) ? "null" : imageList.size());

                // The bounds check makes an out-of-range position return null; for example,
                // position 4 with four items gives null.
                if (imageList != null && imageList.size() > pagerPosition) {
                    currentItem = imageList.get(pagerPosition);
                }
            } else {
                log += ", size= " + ((this.itemList == null) ? "null" : this.itemList.size());
                if (itemList != null && itemList.size() > pagerPosition) {
                    currentItem = itemList.get(pagerPosition);
                }
            }

            // A debug line is logged on every call, and this method runs on each redraw and tap.
            Logger2.debug(log);
            return currentItem;
        }

        return null;
    }

    @Override
    protected void registerMessageHandler() {

        // Id 7, sub-command 35: acts only when the chat signal is 0 and the upload dialog is
        // showing, so a reply arriving after pauseView closed the dialog is ignored.
        this.registerListener(7, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {

                ProcessMsgPacket packet = ProcessMsgPacket.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 35: {
                        if (packet.getChatSignal() == 0 && uploadingDialog != null && uploadingDialog.isShowing()) {
                            showUploadDialog(false);
                            // The chat key is read before releaseSelectManager sets the manager to
                            // null.
                            String chatKey = selectManager.getChatInfo()[0];
                            finishPickerActivities();
                            // Ends the upload flow by finishing the pickers, opening the chat,
                            // releasing the manager and finishing this activity, in that order.
                            ActivitySwitcher.switchToChat(activity, chatKey, "");

                            releaseSelectManager();
                            activity.finish();
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        });

        this.registerListener(46, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Id 46, sub-command 1 carries a decoded QR result, with the image path as the
                // first text and the content as the second.
                QrCodeResultPM packet = QrCodeResultPM.fromBundle(msg.getData());
                switch (packet.getSubCMD()) {
                    case 1: {
                        String pmFirstText = packet.getFirstText();
                        String pmSecondText = packet.getSecondText();
                        if (selectManager.getMode() == 1) {
                            // 验证二维码信息
                            if(TextUtils.isEmpty(pmSecondText)){
                                activity.showToastRes(R.string.cannot_verify_qr_code_information);
                                break;
                            }

                            // Content that QRCodeData cannot parse goes to a pending scan handler
                            // if one is set, otherwise to the default result screen.
                            QRCodeData qr = QRCodeData.parse(pmSecondText);
                            if (qr == null) {
                                QRScanBase scanBase = selectManager.getScanBase();
                                if (scanBase != null) {
                                    // 当前是否存在扫一扫的业务，如存在，进行交互的处理
                                    scanBase.switchToQRCodeResultActivity(activity, pmSecondText);
                                    // 当前业务已使用，需清楚当前状态
                                    selectManager.setScanBase(null);
                                } else {
                                    // 如接受数据没有业务处理时，默认进行交互的处理
                                    QRScanBase.defaultDealResultActivity(activity, pmSecondText, false);
                                }

                            }else{
                                // 正确二维码已经解析，进行业务处理
                                qrCodeHandler.handle(qr);
                            }
                        } else {
                            // Outside mode 1, a non-empty result only adds options to the
                            // adapter's menu for that image.
                            if(pagerAdapter != null && !TextUtils.isEmpty(pmSecondText)) {
                                pagerAdapter.showOptionMenu(pmFirstText, pmSecondText);
                            }
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The pager's adapter is unset before the adapter is released, so the pager no longer refers
     * to a released adapter. Setting sizeCache to null also makes late size callbacks skip their
     * cache write.
     */
    public void release() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }

        this.activity = null;

        if (itemList != null) {
            itemList.clear();
        }

        itemList = null;

        if (this.sizeCache != null) {
            this.sizeCache.clear();
        }

        this.sizeCache = null;
    }

    /** Called when the screen is left without sending: the upload dialog is closed. */
    public void pauseView() {
        showUploadDialog(false);
    }

    private void releaseSelectManager() {
        // Releases the shared manager and sets the field to null; afterwards getCurrentItem
        // returns null.
        if (this.selectManager != null) {
            this.selectManager.release();
            this.selectManager = null;
        }
    }
}
