/*
 * Shows a pull-to-refresh grid of the videos held by the app's shared video selection manager,
 * opens a tapped video in an external viewer, and sends the chosen videos onward when the
 * toolbar's first action is pressed. The owning activity is attached first, and that step fetches
 * the selection manager. createPage then sets the select mode; it must run before onCreateView,
 * because the adapter and the upload-directory row read the mode there. The manager keeps the
 * selection, and the adapter is registered with it. The select mode picks the destination: the web
 * browser manager for modes 3, 4 and 6, the upload navigator for mode 5, and a chat send
 * otherwise.
 */
package com.norraVik.view.webdisk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileSelectVideoSelectActivity;
import com.norraVik.adapter.FileSelectVideoAdapter;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.objmgr.list.FolderNavigator;
import com.norraVik.objmgr.list.VideoSelectManager;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.FileItemData;
import com.norraVik.viewData.VideoItem;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;

public class FileSelectVideoSelectView extends BaseView{
	private FileSelectVideoSelectActivity activity = null;
	private VideoSelectManager videoSelector = null;
	/**
	 * Defaults to 0, which takes the chat-send branch and hides the upload-directory row; it is
	 * copied into the adapter when the adapter is built, so a later createPage call does not reach
	 * the adapter.
	 */
	private int selectMode = 0;
	private PullToRefreshGridView gridView = null;
	private RelativeLayout rootLayout = null;
	private TextView uploadDirText = null;
	private FileSelectVideoAdapter adapter = null;

	public FileSelectVideoSelectView() {
		super();
		this.setLayoutResId(R.layout.file_select_photo_select);
	}

	/**
	 * Only attaches the activity; the caller still has to call createPage before the view is
	 * created.
	 */
	public static FileSelectVideoSelectView create(BaseActivity activity){
        FileSelectVideoSelectView view = new FileSelectVideoSelectView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException if any other activity type is attached.
        this.activity = (FileSelectVideoSelectActivity) activity;
        this.videoSelector = this.activity.getMainApp().getVideoSelectManager();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		
		activity.setToolbarTitle(videoSelector.getKeyword());
		this.gridView = (PullToRefreshGridView) this.rootView.findViewById(R.id.photo_select_pull);
		this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_photo_select_root);
		// Starts hidden; updateUploadDir shows it again only in mode 5.
		this.rootLayout.setVisibility(View.GONE);
		this.uploadDirText = (TextView) this.rootView.findViewById(R.id.tv_upload_dir);
		
		this.initListeners();
		// The adapter must exist before setAdapter below, and it shares the manager's video list,
		// so grid positions index the same list the click listener reads.
		this.initAdapter();
		this.updateUploadDir();
		this.gridView.setAdapter(this.adapter);
		return this.rootView;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Going back drops the whole selection, so reopening the picker starts empty.
	        	this.activity.backAndRelease();
	        	this.videoSelector.clearSelection();
                this.videoSelector.getSelection().clear();
	            break;
	        case R.id.item_first:
            	if (this.selectMode == 3) {
            		this.activity.getMainApp().getWebBrowserManager().sendSelectedFiles(this.activity, videoSelector.getSelectedPaths());
                    // Resetting after handing off the paths keeps them from being sent twice.
                    this.videoSelector.reset();
                    ActivitySwitcher.openWebBroswerEmpty(this.activity);
				} else if (this.selectMode == 4) {
					this.activity.getMainApp().getWebBrowserManager().sendSelectedFiles(this.activity, videoSelector.getSelectedPaths());
					this.videoSelector.reset();
					ActivitySwitcher.openWorkTaskEmpty(this.activity);
				} else if (this.selectMode == 6) {
					this.activity.getMainApp().getWebBrowserManager().sendSelectedFiles(this.activity, videoSelector.getSelectedPaths());
					this.videoSelector.reset();
					ActivitySwitcher.openCommonAttachEmpty(this.activity);
				} else if (this.selectMode == 5) {
					MainApp mainApp = this.activity.getMainApp();
					// A public upload folder with the source disabled is refused before any paths
					// are copied, leaving the selection as it is.
					if (mainApp.getFileSyncMgr().getUploadManager().isInPublicDir() && !mainApp.getFileSyncMgr().isSourceEnabled()) {
						this.activity.showToast(this.activity.getStringRes(R.string.no_permission_upload_pdl));
						return true;
					}
					FolderNavigator navigator = this.activity.getMainApp().getFileSyncMgr().getUploadManager();
					// Copies the selected items' paths in selection order; an empty selection
					// gives an empty array.
					String[] paths = new String[videoSelector.getSelectedCount()];
					for (int i=0; i<videoSelector.getSelectedCount(); i++) {
						paths[i] = videoSelector.getSelectedItem(i).getFilePath();
					}
					navigator.setSelectedPaths(paths);
					navigator.openPath(this.activity, new FolderNavigator.OpenCallback() {
						@Override
						public void onDone() {
							activity.showToast(activity.getStringRes(R.string.selected_file_has_been_added_to_transfer_list));
							ActivitySwitcher.openNetdiskWithViewType(activity, 2);
						}
					});
				} else {
					boolean isOK = this.videoSelector.sendVideos(this.activity);
					// On failure the selection is kept and the user stays on this screen.
					if (isOK) {
	                    this.videoSelector.clearSelection();
	                    String groupID = this.activity.getMainApp().getChatMsgMgr().getSessionKey();
	                    ActivitySwitcher.switchToChat(this.activity, groupID, "");
					}
				}
	            break;
        }
        // Returns true for every item id, including ones no case handles, so nothing is passed on
        // to the activity.
        return true;
    }
	
	private void initAdapter() {
		this.adapter = new FileSelectVideoAdapter(this.activity,
                this.videoSelector.getVideos(), this.selectMode);
		this.adapter.setFileSelectView(this);
		this.videoSelector.setAdapter(this.adapter);
    }
	
	private void initListeners(){
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Null entries are skipped without any message.
				VideoItem imageItem = videoSelector.getVideos().get(position);
				if (imageItem != null) {
					openFile(imageItem.getFilePath());
				}
			}
        });
		
		this.uploadDirText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FolderNavigator navigator = activity.getMainApp().getFileSyncMgr().getUploadManager();
				// Builds the same path array as mode 5, so the folder picker knows what will be
				// uploaded once a folder is chosen.
				String[] paths = new String[videoSelector.getSelectedCount()];
				for (int i=0; i<videoSelector.getSelectedCount(); i++) {
					paths[i] = videoSelector.getSelectedItem(i).getFilePath();
				}
				navigator.setSelectedPaths(paths);
				ActivitySwitcher.openNetdiskSelectDirForUpload(activity);
			}
		});
	}
	
	private void updateUploadDir() {
		boolean showLayout = false;
		boolean showText = false;
		showLayout = this.selectMode == 5;
		this.rootLayout.setVisibility(showLayout ? View.VISIBLE : View.GONE);
		// Works out the same as showLayout, so the text and its row are either both visible or
		// both hidden.
		showText = showLayout && (this.selectMode == 5);
		this.uploadDirText.setVisibility(showText ? View.VISIBLE : View.GONE);
		if (showText) {
			FileItemData currentFolder = this.activity.getMainApp().getFileSyncMgr().getUploadManager().getTopNode();
			// With no top node the label ends in an empty name instead of failing.
			String dirName = currentFolder == null ? "" : currentFolder.getFileName();
			this.uploadDirText.setText(this.activity.getStringRes(R.string.upload_dir_comma) + dirName);
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		
	}
	
	public void createPage(int selectMode) {
    	this.selectMode = selectMode;
    }
	
	public int getSelectMode() {
    	return this.selectMode;
    }
	
	private void openFile(String localPath){
		// A null or empty path returns silently; a missing file or a directory gets a toast
		// instead.
		if(localPath == null || localPath.equals("")) return;

		File localFile = new File(localPath);
		if (!localFile.exists() || localFile.isDirectory()) {
			this.activity.showToast(activity.getStringRes(R.string.the_file_is_lost_or_broken));
			return;
		}

		String fileType = FileTypeUtil.getMimeType(localPath);

		Intent intent = new Intent();
		// The new-task flag lets the external viewer start as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(localFile);
		intent.setDataAndType(uri, fileType);
		try {
			this.activity.startActivity(intent);
		} catch (Exception e) {
			this.activity.showToast(activity.getStringRes(R.string.no_app_for_this_file));
		}
	}
}
