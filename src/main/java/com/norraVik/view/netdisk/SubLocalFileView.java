/*
 * Shows the local storage entry rows of the netdisk screen: camera, video, download, internal
 * storage and up to three SD card slots. onCreateView looks up the seven rows and gives them one
 * shared click listener built from this view. It then asks StorageUtils for the device's volumes,
 * fills the internal and SD card fields, and shows only the SD card rows that a volume with index
 * 1, 2 or 3 claims. The NetdiskActivity must be attached before onCreateView runs, because the
 * volume lookup and the fallback path both go through it.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.misc.StorageUtils;
import com.norraVik.view.BaseView;
import com.norraVik.widget.ImageTextRelativeLayout;

public class SubLocalFileView extends BaseView {
    /**
     * Typed copy of the attached activity, set by attachActivity and used for getMainApp() when
     * volumes are loaded.
     */
    NetdiskActivity activity = null;

    ImageTextRelativeLayout cameraLayout = null;
    ImageTextRelativeLayout videoLayout = null;
    ImageTextRelativeLayout downloadLayout = null;
    ImageTextRelativeLayout internalLayout = null;
    ImageTextRelativeLayout sdcard1Layout = null;
    ImageTextRelativeLayout sdcard2Layout = null;
    ImageTextRelativeLayout sdcard3Layout = null;

    /**
     * Volume chosen for each row. internalDisk is never null after loadStorageDevices; an SD card
     * field stays null when no volume reports its index.
     */
    StorageUtils.VolumeInfo internalDisk = null;
    StorageUtils.VolumeInfo sdcard1Disk = null;
    StorageUtils.VolumeInfo sdcard2Disk = null;
    StorageUtils.VolumeInfo sdcard3Disk = null;


    public SubLocalFileView() {
        setLayoutResId(R.layout.netdisk_sub_localfile_layout);
    }

    /**
     * Acts only on a different activity, so attaching the same one twice does not repeat
     * super.attachActivity. The cast throws ClassCastException for anything but a NetdiskActivity.
     * After onDestroyView clears the field, even the same activity attaches again in full.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (NetdiskActivity) activity;
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call sets rootView, which every lookup below reads.
        super.onCreateView(inflater, container, savedInstanceState);
        this.cameraLayout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_camera);
        this.videoLayout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_video);
        this.downloadLayout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_download_file);
        this.internalLayout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_internal);
        this.sdcard1Layout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_sdcard_1);
        this.sdcard2Layout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_sdcard_2);
        this.sdcard3Layout = (ImageTextRelativeLayout) rootView.findViewById(R.id.rl_sdcard_3);

        this.bindClickListeners();

        this.loadStorageDevices();

        return rootView;
    }

    private void loadStorageDevices() {
        // Walks every volume once. If two volumes report the same SD index, the later one replaces
        // the earlier in that slot. If several are removable, the last one becomes internalDisk.
        for (StorageUtils.VolumeInfo dr : StorageUtils.getStorageVolumes(this.activity.getMainApp())) {
            // isRemovable() true marks the internal volume, as in LocalFileView.
            if (dr.isRemovable()) {
                this.internalDisk = dr;

            } else {
                // Index 0 or below shows no SD card row. Indexes 1 to 3 each fill only their own
                // slot.
                int sdcardIndex = dr.getIndex();

                // each index fills only its own SD card slot
                if (sdcardIndex == 1) {
                    this.sdcard1Layout.setVisibility(View.VISIBLE);
                    // Inside this branch sdcardIndex is 1, so the row text is "SDCard".
                    this.sdcard1Layout.setText(sdcardIndex == 1 ? "SDCard" : "SDCard0");
                    this.sdcard1Disk = dr;
                }
                if (sdcardIndex == 2) {
                    this.sdcard2Layout.setVisibility(View.VISIBLE);
                    this.sdcard2Layout.setText("SDCard1");
                    this.sdcard2Disk = dr;
                }
                if (sdcardIndex == 3) {
                    this.sdcard3Layout.setVisibility(View.VISIBLE);
                    this.sdcard3Layout.setText("SDCard2");
                    this.sdcard3Disk = dr;
                }
            }
        }

        // no internal storage reported: fall back to the default path
        if (this.internalDisk == null) {
            // Builds a volume from the path manager's root path, so internalDisk is set after
            // every call even when no volume took the branch above.
            String internalPath = this.activity.getMainApp().getPathManager().getRootPath();
            this.internalDisk = new StorageUtils.VolumeInfo(internalPath, true, false, 0);
        }
    }

    private void bindClickListeners() {
        // One listener instance, constructed with this view, serves all seven rows.
        LocalFileClickListener l = new LocalFileClickListener(this);
        this.cameraLayout.setOnClickListener(l);
        this.videoLayout.setOnClickListener(l);
        this.downloadLayout.setOnClickListener(l);
        this.internalLayout.setOnClickListener(l);
        this.sdcard1Layout.setOnClickListener(l);
        this.sdcard2Layout.setOnClickListener(l);
        this.sdcard3Layout.setOnClickListener(l);
    }

    /**
     * Clears references after the base teardown. A later onCreateView looks up the rows and loads
     * volumes again, and attachActivity must run first because activity becomes null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.cameraLayout = null;
        this.videoLayout = null;
        this.downloadLayout = null;
        this.internalLayout = null;
        this.sdcard1Layout = null;
        this.sdcard2Layout = null;
        this.sdcard3Layout = null;

        this.internalDisk = null;
        this.sdcard1Disk = null;
        this.sdcard2Disk = null;
        this.sdcard3Disk = null;

        this.activity = null;
    }
}
