/*
 * Edits a violation report: a 200-character text box plus a grid of up to 6 images held by the
 * app's ImageSelectManager. Grid clicks preview an existing image, open the album/camera picker on
 * the add slot, or warn when the limit is reached. Upload progress and results arrive on message
 * 29 and update both the manager and the grid adapter. The header item submits text and uploaded
 * URLs as LoginSettingsMessage sub-command 11, and the reply on message 25 toasts the server text
 * and leaves the screen. setSignData must be called before submitting.
 */
package com.norraVik.view.reportViolation;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.reportViolation.ReportViolationActivity;
import com.norraVik.adapter.sign.SignEditOfImagesAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.serialization.ReportViolationData;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsFunctionHandler;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;
import com.norraVik.widget.nineGrid.NineGridView;
import com.norraVik.widget.nineGrid.OnItemClickListener;

@ViewLayoutId(R.layout.act_report_violation_edit)
public class ReportViolationEditView extends BaseView {
    public static ReportViolationEditView create(BaseActivity activity) {
        ReportViolationEditView myView = new ReportViolationEditView();
        myView.attachActivity(activity);
        return myView;
    }
    
    /**
     * Builds the payload that submitReport fills in; without this call, submitting only shows a
     * data-error toast.
     */
    public void setSignData(String groupFbid, int inviteeUin) {
        this.reportData = new ReportViolationData(groupFbid, inviteeUin);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.imageGrid = (NineGridView) this.rootView.findViewById(R.id.listGV);
        
        this.contentEdit = (EditText) this.rootView.findViewById(R.id.contentEt);
        
        this.picCountText = (TextView) this.rootView.findViewById(R.id.tvPicCount);
        // The app-wide image manager is taken here and released in onDestroyState.
        this.uploadManager = this.activity.getMainApp().getImageSelectManager();
        // The refresh override also rewrites the count label from the manager's image count
        // against the fixed limit. Example: 2 images formats n_of_all with 2 and 6.
        this.imageAdapter = new SignEditOfImagesAdapter(this.activity, 6) {
            @Override
            public void refresh() {
                super.refresh();
                if (ReportViolationEditView.this.uploadManager != null) {
                    ReportViolationEditView.this.picCountText.setText(String.format(//
                            ReportViolationEditView.this.activity.getStringRes(R.string.n_of_all), //
                            ReportViolationEditView.this.uploadManager.getImageCount(), 6));
                }
            }
        };
        this.imageGrid.setAdapter(this.imageAdapter);
        
        this.contentEdit.setFilters(TextFilters.maxLengthFilter(200));
        
        // The soft keyboard is closed first. A position below the image count previews the images.
        // A position at or past it warns once 6 images exist; otherwise only the slot exactly at
        // the count opens the picker. Example: with 3 images, tapping 1 previews image 1 and
        // tapping 3 opens the picker.
        this.imageGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ReportViolationEditView.this.activity.closeSoftInput(ReportViolationEditView.this.contentEdit);
                int imageCount = ReportViolationEditView.this.uploadManager.getImageCount();
                
                if (position < imageCount) {
                    // All paths are collected so the preview can page through every image,
                    // starting at the tapped one; it opens only if that path is still in the
                    // manager's image map.
                    String[] paths = new String[imageCount];
                    for (int i = 0; i < imageCount; i++) {
                        paths[i] = ReportViolationEditView.this.uploadManager.getImage(i).getImagePath();
                    }
                    
                    if (ReportViolationEditView.this.uploadManager.getImageMap().containsKey(paths[position])) {
                        ActivitySwitcher.openChatPhotoPreviewViewArray(ReportViolationEditView.this.activity, position, paths,
                                5);
                    }
                } else {
                    if (imageCount >= 6) {
                        ReportViolationEditView.this.activity.showFormattedToast(R.string.max_upload_n_pic, 6);
                    } else if (position == imageCount) {
                        ReportViolationEditView.this.showPickImageDialog();
                    }
                }
            }
        });
        
        return this.rootView;
    }
    
    @Override
    public void onShow() {
        super.onShow();
        if (this.imageAdapter != null) {
            this.imageAdapter.refresh();
        }
    }
    
    @Override
    public void onDestroyState() {
        // The adapter is released before the grid and manager fields are cleared, and the base
        // teardown runs last.
        if (this.imageAdapter != null) {
            this.imageAdapter.release();
        }
        this.imageGrid.setOnItemClickListener(null);
        this.imageGrid = null;
        this.uploadManager.release();
        this.uploadManager = null;
        this.imageAdapter = null;
        this.contentEdit = null;
        super.onDestroyState();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_first:
                this.submitReport();
                break;
            
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            
            default:
                break;
        }
        return true;
    }
    
    // ///////////////////////////////////////////////////////////
    // -----------------------select pic dialog------------------
    private void showPickImageDialog() {
        // Labels are keyed by the index the dialog reports: 0 for album, 1 for camera.
        HashList<Integer, String> itemLabels = new HashList<Integer, String>();
        itemLabels.append(0, this.activity.getStringRes(R.string.modify_head_icon_from_album));
        itemLabels.append(1, this.activity.getStringRes(R.string.take_photo));
        
        new CommonDialogBuilder(this.activity)//
                .setGravity(2)//
                .setItemLabels(itemLabels)//
                .setOnIndexChangedListener(new OnIndexChangedListener() {
                    
                    @Override
                    public void onIndexChanged(int index) {
                        ImageSelectManager imageSelectManager = ReportViolationEditView.this.activity.getMainApp().getImageSelectManager();
                        // Source type and the limit are set before either screen opens;
                        // maxSelectCount is static, so the 6 applies to every later user of
                        // ImageSelectManager.
                        imageSelectManager.setSourceType(15);
                        ImageSelectManager.maxSelectCount = 6;
                        
                        // Only the album path clears the previous selection; the camera path keeps
                        // it.
                        if (index == 0) {
                            imageSelectManager.clearSelection();
                            ActivitySwitcher.openPhotoAlbum(ReportViolationEditView.this.activity);
                        } else {
                            ActivitySwitcher.openTakePhotoTmpEmpty(ReportViolationEditView.this.activity);
                        }
                    }
                }).show();
    }
    
    // ///////////////////////////////////////////////////////////
    // --------------------------submit report--------------------------
    private void submitReport() {
        // Checks run in order: missing report data, uploads still running (null URLs), then no
        // images (empty array). The text may be empty; at least one uploaded image is required.
        this.activity.closeSoftInput(this.contentEdit);
        if (this.reportData == null) {
            this.activity.showToastRes(R.string.data_error_please_retry);
            return;
        }
        
        String content = this.contentEdit.getText().toString();
        
        String[] urls = this.uploadManager.getUploadedUrls();
        
        if (urls == null) {
            this.activity.showToastRes(R.string.is_uploading_sign_images);
            Logger2.wtf("sign~", "ReportViolationEditView(submit) : is uploading images");
            
        } else if (urls.length == 0) {
            this.activity.showToastRes(R.string.upload_report_info_please);
        } else {
            this.reportData.setReportContent(content);
            this.reportData.setUrlList(urls);
            
            LoginSettingsMessage pmMessage = LoginSettingsMessage.create(11);
            // The report is stored under its class's simple name as the key.
            pmMessage.setSerializable(ReportViolationData.class.getSimpleName(), this.reportData);
            this.activity.sendMessage(pmMessage);
        }
    }
    
    // /////////////////////////////////////////////////////////
    // -----------------message handler-------------------------
    @Override
    protected void registerMessageHandler() {
        this.registerListener(29, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Sub-command 7 reports progress: the path comes from the label and the percentage
                // from the rank. Sub-command 8 reports the result: the state comes from weight and
                // the URL from alias.
                ChatGroupCmd pm = ChatGroupCmd.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 7:
                        String path = pm.getLabel();
                        int progress = pm.getRank();
                        Logger2.wtf("sign~", "ReportViolationEditView(SUB_UPLOAD_SIGN_IMAGE_PROGRESS) : " + progress);
                        ReportViolationEditView.this.imageAdapter.updateProgress(path, progress);
                        break;
                    case 8:
                        path = pm.getLabel();
                        int state = pm.getWeight();
                        String url = pm.getAlias();
                        Logger2.wtf("sign~", "ReportViolationEditView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + state + " , " + path);
                        // Success stores the URL against the path and shows 100; anything else
                        // marks the path failed and passes -1 as the progress.
                        if (state == ChatGroupCmd.KIND_1) {
                            ReportViolationEditView.this.uploadManager.setUploadedUrl(path, url);
                            ReportViolationEditView.this.imageAdapter.updateProgress(path, 100);
                        } else {
                            ReportViolationEditView.this.uploadManager.markUploadFailed(path);
                            ReportViolationEditView.this.imageAdapter.updateProgress(path, -1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        
        this.registerListener(25, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // For sub-command 11, the value under "/21" is read and unused. A non-empty text
                // under "/22" is toasted. A JsFunctionHandler matching ReportViolationActivity's
                // class name is added as a navigation item before switching to the last activity.
                LoginSettingsMessage pmMessage = LoginSettingsMessage.fromBundle(msg.getData());
                switch (pmMessage.getSubCMD()) {
                    case 11:
                        pmMessage.getInt("/21");
                        String message = pmMessage.getString("/22");
                        if (!TextUtils.isEmpty(message)) {
                            ReportViolationEditView.this.activity.showToast(message);
                        }
                        
                        ReportViolationEditView.this.activity.addNavigationItem(new JsFunctionHandler() {
                            @Override
                            public boolean handle(String funcName) {
                                return ReportViolationActivity.class.getName().equals(funcName);
                            }
                        });
                        
                        ReportViolationEditView.this.activity.switchToLastActivity();
                        
                        break;
                    
                    default:
                        break;
                }
                
            }
        });
    }
    
    // ----------------------data----------------------------------
    private ReportViolationData reportData;
    
    // -------------------ui objects-------------------------
    private SignEditOfImagesAdapter imageAdapter = null;
    private NineGridView imageGrid = null;
    /**
     * Limited to 200 characters by the filter set in onCreateView.
     */
    private EditText contentEdit = null;
    private TextView picCountText = null;
    
    // ---------------------helper---------------------------
    private ImageSelectManager uploadManager = null;
    
}
