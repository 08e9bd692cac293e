/*
 * Shows a full-screen photo preview chosen by the preview_type extra: types 1 and 6 preview chat
 * images, and types 4 and 5 preview an array of image paths. Creation fails only when the intent
 * has no extras. Back returns to the chat for type 1 and to the last activity for 4, 5 and 6, and
 * destroy releases the preview view.
 */
package com.norraVik.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.view.PhotoPreviewViewFromChat;

public class ChatPhotoPreviewViewActivity extends BaseActivityWithToolBar {

    private PhotoPreviewViewFromChat previewView = null;
    private int previewType;
    private String chatHashKey;
    private String chatName;
    private int imageIndex;

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        setReleaseOnSwitchOut(false);
        return processIntent();
    }

    private boolean processIntent() {
        Bundle b = this.getIntent().getExtras();
        if (b == null) {
            return false;
        }
        previewType = b.getInt("preview_type");
        Logger2.debug("richEditText", "PhotoPreviewActivity, processIntent, mPreviewType = " + previewType + ", mBundle= " + b);
        // Any other type shows no view but still returns true.
        switch (previewType) {
            case 1:
            case 6: {
                String fingerPrint = b.getString("finger_print");
                chatHashKey = b.getString("chat_hash_key");
                chatName = b.getString("chat_name");
                int index = b.getInt("msg_index");
                // Chat previews take the fingerprint, chat key and message index, then file names,
                // original sizes, and the snap start and duration, with both longs defaulting to
                // -1.
                previewView = PhotoPreviewViewFromChat.createFromChat(this, fingerPrint, chatHashKey, index);
                previewView.setPreviewData(b.getStringArrayList("list_fn"), b.getIntegerArrayList("list_ori_size"));
                previewView.setSnapChat(b.getLong("snap_start_time", -1l), b.getLong("snap_duration", -1l));
                checkScreenOrientation();
                this.showContentView(previewView);
                // Both shown branches check orientation before showing the view and paint the
                // status bar black.
                setStatusBarColor(R.color.black);
                break;
            }

            case 4:
            case 5: {
                imageIndex = b.getInt("image_index");
                String[] pathArray = b.getStringArray("images");
                previewView = PhotoPreviewViewFromChat.createFromUrls(this, imageIndex, pathArray, previewType);
                checkScreenOrientation();
                this.showContentView(previewView);
                setStatusBarColor(R.color.black);
                break;
            }
        }

        return true;

    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switch (previewType) {
            case 1:
                // Type 1 sets forward mode, reopens the chat with the stored key and name, then
                // calls openChatIfPending with 0; unlisted types only turn release on.
                this.getMainApp().getChatMsgMgr().setForwardMode(true);
                ActivitySwitcher.switchToChat(this, this.chatHashKey, this.chatName);
                ActivitySwitcher.openChatIfPending(this, 0);
                break;

            case 4:
            case 5:
            case 6:
                this.switchToLastActivity();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only type 1 resizes its adapter on a configuration change, and only once a view exists.
        if (previewType == 1 && previewView != null) {
            previewView.updateAdapterSize();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (previewView != null) {
            previewView.release();
        }
        previewView = null;
    }

    @Override
    protected boolean hasHeadMenu() {
        return true;
    }

    @Override
    protected void setupHeadMenuButtons() {
        // Hides the toolbar for the preview.
        setToolbarVisible(false);
    }

    @Override
    protected void initViews() {

    }
}
