/*
 * Shows the photo album picker and routes the user back to where image selection started. The
 * image-select manager's mode decides the target: mode 0 reopens the saved chat, modes 1–8 and
 * 10–15 return to the last activity, and any other mode goes to the main screen. Each back path
 * clears the selection first. The base pause and stop hooks are overridden with empty bodies.
 */
package com.norraVik.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.view.PhotoAlbumView;

public class PhotoAlbumActivity extends BaseActivityWithToolBar {
    private static Bitmap placeholderBitmap = null;
    private PhotoAlbumView albumView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static, so each new album screen replaces the bitmap shared by all instances.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_list_image);
        // Set before the base onCreate, unlike most sibling screens.
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        this.albumView = PhotoAlbumView.newInstance(this);
        showContentView(this.albumView);
        setTitle(R.string.album);
    }

    @Override
    protected boolean shouldRefreshMisc() {
        return false;
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        ImageSelectManager imgSelectMgr = getMainApp().getImageSelectManager();
        // Cleared before the mode switch, so every route below leaves with an empty selection.
        imgSelectMgr.clearSelection();
        switch (imgSelectMgr.getMode()) {
            case 0:
                // Index 0 and 1 go to switchToChat in the same positions the preview screen uses
                // for hash key and chat name.
                String[] chatInfo = getMainApp().getImageSelectManager().getChatInfo();
                ActivitySwitcher.switchToChat(this, chatInfo[0], chatInfo[1]);
                ActivitySwitcher.openChatIfPending(this, 1);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                switchToLastActivity();
                break;
            // Reached for mode 9 and for any mode outside 0–15; for example, mode 9 opens the main
            // screen.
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
    protected void onBasePause() {
    }

    @Override
    protected void onBaseStop() {
    }
}
