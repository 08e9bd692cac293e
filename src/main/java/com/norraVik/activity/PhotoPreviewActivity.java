/*
 * Previews album or chat images in one of three modes taken from the intent's "preview_type"
 * extra. canFinishCreate builds the preview view for that mode and fails creation when the intent
 * has no extras. The same preview type then drives the head menu and the back route. For type 2
 * the back route also depends on the image-select manager's mode. The confirm flag is set from
 * outside through queryFlag and read when the head menu is set up. onDestroy releases the preview
 * view.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.view.PhotoPreviewView;

public class PhotoPreviewActivity extends BaseActivityWithToolBar {
    /**
     * Read only on the back path to the chat; set only for preview types 2 and 3.
     */
    private String chatName;
    /**
     * Written by queryFlag; the menu item shows the value it had when setupHeadMenuButtons last
     * ran.
     */
    private boolean confirmEnabled = false;
    private String hashKey;
    /**
     * 0 when the extra is missing, since Bundle.getInt defaults to 0.
     */
    private int previewType;
    private PhotoPreviewView previewView = null;

    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        isActivityOf(PhotoPreviewActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        // Returning false from registerMessageHandlers stops creation when the intent carries no
        // extras.
        setReleaseOnSwitchOut(false);
        return registerMessageHandlers();
    }

    /**
     * Returns true whenever extras exist, even for a type with no case; for example, type 1 gives
     * true with no view and no title.
     */
    private boolean registerMessageHandlers() {
        boolean handled = false;
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            this.previewType = intentBundle.getInt("preview_type");
            Logger2.debug("richEditText", "PhotoPreviewActivity, processIntent, mPreviewType = " + this.previewType + ", mBundle= " + intentBundle);
            switch (this.previewType) {
                case 0:
                    // Type 0 takes its start index and option from the extras.
                    this.previewView = PhotoPreviewView.create(this, 0, intentBundle.getInt("image_index"), intentBundle.getInt("preview_opt"));
                    showContentView(this.previewView);
                    setTitle(R.string.album);
                    break;
                case 2:
                    this.hashKey = intentBundle.getString("chat_hash_key");
                    this.chatName = intentBundle.getString("chat_name");
                    // Type 2 always starts at index 0 with option 0.
                    this.previewView = PhotoPreviewView.create(this, 2, 0, 0);
                    showContentView(this.previewView);
                    setTitle(R.string.album);
                    break;
                case 3:
                    this.hashKey = intentBundle.getString("chat_hash_key");
                    this.chatName = intentBundle.getString("chat_name");
                    this.previewView = PhotoPreviewView.create(this, 3, intentBundle.getInt("image_index"), intentBundle.getInt("preview_opt"));
                    showContentView(this.previewView);
                    setTitle(R.string.album);
                    break;
            }
            // Set after the switch, so an unknown type still counts as handled.
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // Types with a preview view get one cancel-labelled item; any other type hides the toolbar
        // instead.
        switch (this.previewType) {
            case 0:
            case 2:
            case 3:
                this.headMenu.setMenuItem(0, false, R.string.cancel);
                // Enabled state follows the confirm flag at setup time.
                this.headMenu.setItemEnabled(0, this.confirmEnabled);
                // Type 3 always disables the item, whatever the flag says.
                if (this.previewType == 3) {
                    this.headMenu.setItemEnabled(0, false);
                    return;
                }
                return;
            default:
                setToolbarVisible(false);
                return;
        }
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        ImageSelectManager imgSelectMgr = getMainApp().getImageSelectManager();
        // Each branch opens its target before onBackPressed runs at the end.
        switch (this.previewType) {
            case 0:
                ActivitySwitcher.openPhotoSelect(this);
                break;
            case 2:
                if (this.previewView != null) {
                    // Pauses playback before leaving for any of the type 2 targets.
                    this.previewView.pauseView();
                }
                int srcType = imgSelectMgr.getMode();
                // Mode 7 skips both nested branches and reaches openWebBroswerEmpty below. Mode 8
                // opens the work task screen, mode 14 the attachment screen, and mode 6 the memo
                // editor; any other mode opens the chat. Only the mode 6 and chat routes clear the
                // selection.
                if (srcType != 7) {
                    if (srcType != 8) {
                        if (srcType == 14) {
                            ActivitySwitcher.openCommonAttachEmpty(this);
                            break;
                        } else if (srcType == 6) {
                            ActivitySwitcher.openMemorandumRichEditText(this, -1);
                            imgSelectMgr.clearSelection();
                            break;
                        } else {
                            ActivitySwitcher.switchToChat(this, this.hashKey, this.chatName);
                            imgSelectMgr.clearSelection();
                            break;
                        }
                    } else {
                        ActivitySwitcher.openWorkTaskEmpty(this);
                        break;
                    }
                }
                // Reached only when the mode is 7.
                ActivitySwitcher.openWebBroswerEmpty(this);
                break;
            case 3:
                if (this.previewView != null) {
                    this.previewView.pauseView();
                }
                // Type 3 returns to the memo editor in mode 6 and to the chat otherwise, and
                // clears the selection in both cases.
                if (imgSelectMgr.getMode() == 6) {
                    ActivitySwitcher.openMemorandumRichEditText(this, -1);
                } else {
                    ActivitySwitcher.switchToChat(this, this.hashKey, this.chatName);
                }
                imgSelectMgr.clearSelection();
                break;
            default:
                ActivitySwitcher.openMainDefault(this);
                break;
        }
        onBackPressed();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onDestroy() {
        // Releases the view before the base destroy, then drops the reference.
        if (this.previewView != null) {
            this.previewView.release();
        }
        this.previewView = null;
        super.onDestroy();
    }

    /**
     * Stores the flag only; the menu reflects it when setupHeadMenuButtons runs again.
     */
    public void queryFlag(boolean flag) {
        this.confirmEnabled = flag;
    }
}
