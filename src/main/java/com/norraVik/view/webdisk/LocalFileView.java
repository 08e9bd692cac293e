/*
 * Shows a chooser of local sources: photo album, video, downloads, internal storage, up to three
 * SD card slots and a transfer-to-PC entry. refreshStorageList rebuilds the storage rows from
 * StorageUtils when the view is created, when setStorageType is called and on every onShow. One
 * shared click listener maps the tapped row to a type code and a path. It then opens the matching
 * picker through ActivitySwitcher and passes storageType along.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.LocalFileActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StorageUtils;
import com.norraVik.misc.StorageUtils.VolumeInfo;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.view.BaseView;
import com.norraVik.widget.ImageTextRelativeLayout;

import java.util.List;

public class LocalFileView extends BaseView{

	private LocalFileActivity localFileActivity = null;
	
	/**
	 * Passed to every picker, and it chooses the image source type for the album. It defaults to
	 * 0.
	 */
	private int storageType = 0;
	
	private RelativeLayout upperLine1Layout = null;
	private RelativeLayout upperLine2Layout = null;
	private ImageTextRelativeLayout transferToPcLayout = null;
	private ImageTextRelativeLayout photoAlbumLayout = null;
	private ImageTextRelativeLayout videoLayout = null;
	private ImageTextRelativeLayout downloadLayout = null;
	private ImageTextRelativeLayout internalStorageLayout = null;
	private VolumeInfo internalStorageInfo = null;
	private ImageTextRelativeLayout sdcard1Layout = null;
	private RelativeLayout sdcard1SeparatorLayout = null;
	private VolumeInfo sdcard1Info = null;
	private ImageTextRelativeLayout sdcard2Layout = null;
	private RelativeLayout sdcard2SeparatorLayout = null;
	private VolumeInfo sdcard2Info = null;
	private ImageTextRelativeLayout sdcard3Layout = null;
	private RelativeLayout sdcard3SeparatorLayout = null;
	private VolumeInfo sdcard3Info = null;
	
	public LocalFileView(){
		super();
		this.setLayoutResId(R.layout.local_file_view);
	}
	
	public static LocalFileView create(LocalFileActivity activity){
		LocalFileView localFileView = new LocalFileView();

		localFileView.attachActivity(activity);
		
		return localFileView;
	}

	/**
	 * rootView is assigned from super before any lookup. All rows must be found before
	 * bindClickListeners and refreshStorageList run, because both use them without null checks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.upperLine1Layout = (RelativeLayout)this.rootView.findViewById(R.id.rl_upper_line_1);
		this.upperLine2Layout = (RelativeLayout)this.rootView.findViewById(R.id.rl_upper_line_2);
		this.transferToPcLayout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_transform_to_computer);
		this.photoAlbumLayout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_photo_album);
		this.videoLayout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_video);
		this.downloadLayout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_download_file);
		this.internalStorageLayout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_inernal_storage);
		this.sdcard1Layout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_sdcard_1);
		this.sdcard2Layout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_sdcard_2);
		this.sdcard3Layout = (ImageTextRelativeLayout)this.rootView.findViewById(R.id.layout_sdcard_3);
		this.sdcard1SeparatorLayout = (RelativeLayout)this.rootView.findViewById(R.id.separate_sdcard1);
		this.sdcard2SeparatorLayout = (RelativeLayout)this.rootView.findViewById(R.id.separate_sdcard2);
		this.sdcard3SeparatorLayout = (RelativeLayout)this.rootView.findViewById(R.id.separate_sdcard3);

		
    	this.bindClickListeners();
    	
    	this.refreshStorageList();
    	
		return this.rootView;
	}


	/**
	 * Does nothing until onCreateView has run, because upperLine1Layout is still null. So
	 * setStorageType can be called early without failing.
	 */
	private void refreshStorageList() {
		// The upper lines, the transfer row and all SD card rows are hidden, and their infos
		// cleared, before the rebuild. internalStorageInfo is not cleared, so it keeps the
		// previous refresh's value unless a removable volume replaces it.
		if(this.upperLine1Layout != null){
			this.upperLine1Layout.setVisibility(View.GONE);
			this.upperLine2Layout.setVisibility(View.GONE);
			this.transferToPcLayout.setVisibility(View.GONE);
			this.sdcard1Layout.setVisibility(View.GONE);
			this.sdcard1SeparatorLayout.setVisibility(View.GONE);
			this.sdcard1Info = null;
			this.sdcard2Layout.setVisibility(View.GONE);
			this.sdcard2SeparatorLayout.setVisibility(View.GONE);
			this.sdcard2Info = null;
			this.sdcard3Layout.setVisibility(View.GONE);
			this.sdcard3SeparatorLayout.setVisibility(View.GONE);
			this.sdcard3Info = null;
			
			List<VolumeInfo> storageList = StorageUtils.getStorageVolumes(this.localFileActivity.getMainApp());
			
			// printStr collects details of every volume, but it is logged only in the branch where
			// the second volume list exists.
			String printStr = "testStorageInfo, storage size= " + storageList.size();
			
			ConcurrentObjectList<VolumeInfo> flymeStorageList = null;
			// Only when this check passes is there a second volume list, used to correct SD card
			// indexes.
			if(StorageUtils.isFlyme()) {
				flymeStorageList = StorageUtils.getVolumes(this.localFileActivity, true);
			}
			
			for(VolumeInfo storage:storageList){
				printStr = printStr + ", isInternal= " + storage.isRemovable() + ", path= " + storage.getPath();
				// A removable volume becomes the internal-storage entry. Every other volume fills
				// the SD card slots by its index.
				if(storage.isRemovable()) {
					this.internalStorageInfo = storage;
				} else {
					int externalNum= storage.getIndex();
					printStr = printStr + ", externalNum= " + externalNum;
					
					if(flymeStorageList != null) {
						// Looks for a volume with the same path in the second list and takes its
						// index. If several match, the last one wins. With no match, the original
						// index stays.
						for(int _i = 0 ; _i < flymeStorageList.size(); _i++) {
							VolumeInfo externalInfo = flymeStorageList.get(_i);
							
							printStr = printStr + ", _i= " + _i + ", externalPath= " + externalInfo.getPath();
							
							// 修改index
							if(storage.getPath().equals(externalInfo.getPath())) {
								externalNum = externalInfo.getIndex(); 
							}
						}
						
						// Writes the corrected index back, so the volume object keeps it after
						// this refresh.
						storage.setIndex(externalNum);
						Logger2.info(printStr + ", externalNumFlyMe= " + externalNum);
					}
					
					// An index of n makes the first n slots visible and points each of them at
					// this volume. For example, index 2 shows slot 1 as "SDCard0" and slot 2 as
					// "SDCard1"; "SDCard" is used only for index 1. Rows are hidden at the start
					// of each refresh, and a later volume overwrites earlier slot infos.
					if(externalNum > 0){
						this.sdcard1Layout.setVisibility(View.VISIBLE);
						this.sdcard1SeparatorLayout.setVisibility(View.VISIBLE);
						this.sdcard1Layout.setText(externalNum == 1 ? "SDCard" : "SDCard0");
						this.sdcard1Info = storage;
					}
					if(externalNum > 1){
						this.sdcard2Layout.setVisibility(View.VISIBLE);
						this.sdcard2SeparatorLayout.setVisibility(View.VISIBLE);
						this.sdcard2Layout.setText("SDCard1");
						this.sdcard2Info = storage;
					}
					if(externalNum > 2){
						this.sdcard3Layout.setVisibility(View.VISIBLE);
						this.sdcard3SeparatorLayout.setVisibility(View.VISIBLE);
						this.sdcard3Layout.setText("SDCard2");
						this.sdcard3Info = storage;
					}
				}
			}
			// With no removable volume found now or earlier, an entry is built from the app's root
			// path so the internal-storage row always has a path to open.
			if(this.internalStorageInfo == null) {  // 遇到过的情况是虚拟一个出来用
				String internalPath = this.localFileActivity.getMainApp().getPathManager().getRootPath();
				this.internalStorageInfo = new VolumeInfo(internalPath, true, false, 0);
			}
		}
		
	}

	/**
	 * Type codes: -1 means no picker, 0 is album, 1 is video, 2 is downloads, 3 is internal
	 * storage and 4 is any SD card. The transfer row switches to a chat and then stops as type -1.
	 */
	private void bindClickListeners() {
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String path = "";
				String displayName = "";
				int type = 0;
				
				if(v == transferToPcLayout){
					type = -1;
					ActivitySwitcher.switchToChat(localFileActivity, BaseChatObject.makeHashKey(0, localFileActivity.getMainApp().getEnterpriseData().getIndex()), "");
				}else if(v == photoAlbumLayout){
					type = 0;
				}else if(v == videoLayout){
					type = 1;
				}else if(v == downloadLayout){
					type = 2;
					path = localFileActivity.getMainApp().getPathManager().getPath("U_DOWNLOAD");
					displayName = localFileActivity.getStringRes(R.string.downloaded_file);
				}else if(v == internalStorageLayout){
					type = 3;
					path = internalStorageInfo.getPath();
					displayName = internalStorageInfo.getDisplayName();
				}else if(v == sdcard1Layout){
					type = 4;
					path = sdcard1Info.getPath();
					displayName = sdcard1Info.getDisplayName();
				}else if(v == sdcard2Layout){
					type = 4;
					path = sdcard2Info.getPath();
					displayName = sdcard2Info.getDisplayName();
				}else if(v == sdcard3Layout){
					type = 4;
					path = sdcard3Info.getPath();
					displayName = sdcard3Info.getDisplayName();
				}else{
					type = -1;
				}
				if(type != -1){
					// Album and video open even with an empty path. The other types need a
					// non-empty path, which is then given a trailing slash. For example,
					// "/storage/x" becomes "/storage/x/".
					if(type == 0 || type == 1 || ( path != null && !path.equals("") )){
							if( !path.endsWith("/"))
								path = path + "/";
						if(type == 0){//photo album
							ImageSelectManager imageSelect = localFileActivity.getMainApp().getImageSelectManager();
							// Maps storageType to the image source type: 1→3, 0→4, 3→7, 4→8, 6→14,
							// 5→10. Any other value, such as 2, leaves the current source type
							// unchanged.
							if(LocalFileView.this.storageType == 1){
								imageSelect.setSourceType(3);
							}else if(LocalFileView.this.storageType == 0){
								imageSelect.setSourceType(4);
							}else if(LocalFileView.this.storageType == 3){
								imageSelect.setSourceType(7);
							}else if(LocalFileView.this.storageType == 4){
								imageSelect.setSourceType(8);
							}else if(LocalFileView.this.storageType == 6){
								imageSelect.setSourceType(14);
							}else if(LocalFileView.this.storageType == 5){
								localFileActivity.getMainApp().getImageSelectManager().setSourceType(10);
							}
							ActivitySwitcher.openPhotoAlbum(localFileActivity);
						}else if(type == 1){ // video
							ActivitySwitcher.openFileSelectVideoAlbum(localFileActivity,LocalFileView.this.storageType);
						}else{// file
							ActivitySwitcher.openFileSelect(localFileActivity, LocalFileView.this.storageType, type, path, displayName, path);
						}
					}
				}
				
			}
			
		};
		
		this.transferToPcLayout.setOnClickListener(clickListener);
		this.photoAlbumLayout.setOnClickListener(clickListener);
		this.videoLayout.setOnClickListener(clickListener);
		this.downloadLayout.setOnClickListener(clickListener);
		this.internalStorageLayout.setOnClickListener(clickListener);
		this.sdcard1Layout.setOnClickListener(clickListener);
		this.sdcard2Layout.setOnClickListener(clickListener);
		this.sdcard3Layout.setOnClickListener(clickListener);
		
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity is skipped.
		if(this.localFileActivity != activity){
			super.attachActivity(activity);
			this.localFileActivity = (LocalFileActivity)activity;
		}
	}

	/**
	 * Rebuilds the rows at once if the view exists. Otherwise the rebuild waits for onCreateView.
	 */
	public void setStorageType(int type) {
		this.storageType = type;
		this.refreshStorageList();
	}
	
	@Override
	public void onShow(){
		super.onShow();
		// The entries are built from the storage volumes, which can change (an SD card mounted or
		// removed) while the screen was away.
		this.refreshStorageList();
	}
}
