package com.norraVik.view.netdisk;

import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.StorageUtils;

/**
 * Clicks on the storage rows of SubLocalFileView: the album and the videos open their pickers,
 * the download folder and the storage volumes open the file picker, all for an upload to the net
 * disk (source type 10, picker type 5).
 */
class LocalFileClickListener implements View.OnClickListener {
    private final SubLocalFileView owner;

    LocalFileClickListener(SubLocalFileView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.activity == null) {
            return;
        }

        if (v == this.owner.cameraLayout) {
            this.owner.activity.getMainApp().getImageSelectManager().setSourceType(10);
            ActivitySwitcher.openPhotoAlbum(this.owner.activity);
        } else if (v == this.owner.videoLayout) {
            ActivitySwitcher.openFileSelectVideoAlbum(this.owner.activity, 5);
        } else if (v == this.owner.downloadLayout) {
            String path = this.owner.activity.getMainApp().getPathManager().getPath("U_DOWNLOAD");
            ActivitySwitcher.openFileSelect(this.owner.activity, 5, 2, path,
                    this.owner.activity.getStringRes(R.string.downloaded_file), path);
        } else {
            StorageUtils.VolumeInfo disk = null;
            if (v == this.owner.internalLayout) {
                disk = this.owner.internalDisk;
            } else if (v == this.owner.sdcard1Layout) {
                disk = this.owner.sdcard1Disk;
            } else if (v == this.owner.sdcard2Layout) {
                disk = this.owner.sdcard2Disk;
            } else if (v == this.owner.sdcard3Layout) {
                disk = this.owner.sdcard3Disk;
            }

            if (disk != null) {
                String path = disk.getPath().endsWith("/") ? disk.getPath() : disk.getPath() + "/";
                ActivitySwitcher.openFileSelect(this.owner.activity, 5, v == this.owner.internalLayout ? 3 : 4, path,
                        disk.getDisplayName(), path);
            }
        }
    }
}
