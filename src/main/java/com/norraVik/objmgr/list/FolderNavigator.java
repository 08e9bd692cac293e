/*
 * Drives the folder picker that chooses where selected files are uploaded. A stack of folder ids
 * records the path taken, and after each change refreshChildren rebuilds the child folder ids of a
 * directory fetched from the host NetdiskFileListFG and notifies the adapter if one is set.
 * openPath then uploads the selected paths into the top node's folder, or into a personal or
 * hidden root key when no node is found. It asks for confirmation first on networks that
 * NetWorkStateMgr.isSupportedNetType accepts.
 */
package com.norraVik.objmgr.list;

import android.widget.BaseAdapter;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.newDialog.CommonDialog;

public class FolderNavigator {

	private FileItemData currentNode;
	
	private NetdiskFileListFG host = null;
	
	// list
	private String[] selectedPaths = null;
	
	// nav
	private ConcurrentObjectList<String> pathStack = null;
	private ConcurrentObjectList<String> childIds = null;
	
	private BaseAdapter adapter = null;
	
	private boolean showHidden = false;
	
	public FolderNavigator(NetdiskFileListFG host) 
	{
		this.host = host;
		
		this.selectedPaths = null;
		
		this.pathStack = new ConcurrentObjectList<String>();
		
		this.childIds = new ConcurrentObjectList<String>();
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void setSelectedPaths(String[] paths) {
		// Stores a copy, so later changes to the caller's array do not alter what is uploaded.
		this.selectedPaths = paths.clone();
	}
	
	public void reset() {
		this.selectedPaths = null;
		
		this.pathStack.clear();
		this.childIds.clear();
		
		// Without an adapter, later refreshes notify nothing until setAdapter is called again.
		this.adapter = null;
		
		this.showHidden = false;
	}
	
	public FileItemData getCurrentNode() {
		return this.currentNode;
	}
	
	public void setCurrentNode(FileItemData node) {
		this.currentNode = node;
	}
	
	public void setPathStack(ConcurrentObjectList<String> stack) {
		// The caller's list object itself is kept, so both sides share later pushes and pops.
		if (stack == null) {
			this.pathStack = new ConcurrentObjectList<String>();
		} else {
			this.pathStack = stack;
		}
		
		refreshChildren();
	}
	
	public boolean containsPath(String path) {
		return this.pathStack != null && this.pathStack.contains(path);
	}
	
	public void setShowHidden(boolean isShowHidden) {
		this.showHidden = isShowHidden;
	}
	
	public boolean isShowHidden() {
		return this.showHidden;
	}
	
	public void refreshChildren() {
		// childIds is emptied first, so an empty stack or a directory unknown to the host leaves
		// zero children. Those two early returns skip the adapter notification.
		this.childIds.clear();
		
		if (this.pathStack.size() == 0) {
			return;
		}
		
		String id = this.pathStack.removeLast();
		FileItemData fileItem = this.host.getDirInfo(id);
		if (fileItem == null) {
			return;
		}
		
		for (int i=0; i<fileItem.getChildCount(); i++) {
			FileItemData sub = fileItem.getDayItem(i);
			// Only entries whose folder flag is 1 are listed.
			if (sub.getFolderFlag() == 1) {
				this.childIds.add(sub.getKey());                     
			}
		}
		
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts the selected upload paths, not the child folders.
	 */
	public int getItemCount() {
		return this.selectedPaths == null ? 0 : this.selectedPaths.length;
	}
	
	public int getChildCount() {
		return this.childIds.size();
	}
	
	public ConcurrentObjectList<String> getPathStack() {
		return this.pathStack;
	}
	
	public FileItemData getTopNode() {
		if (this.pathStack.size() == 0) {
			return null;
		}
		return this.host.onMemberDelete(this.pathStack.removeLast());
	}
	
	/**
	 * Whether the upload target is a company (public) folder, where uploading needs the
	 * permission the host reports with isSourceEnabled(). Without a chosen folder the target is
	 * the personal root ("-2&-200&0"); personal (-2) and hidden (-3) keys are never public, and
	 * nothing is public while no company is the current source (-1).
	 */
	public boolean isInPublicDir() {
		FileItemData top = getTopNode();
		if (top == null || this.host.getSourceType() == -1) {
			return false;
		}
		String key = top.getKey();
		return key != null && !key.startsWith("-2&") && !key.startsWith("-3&");
	}

	public void pushPath(String id) {
		this.pathStack.add(id);
		refreshChildren();
	}
	
	public void popPath() {
		if (this.pathStack.size() <= 1) {
			return;
		}
		
		this.pathStack.getFirst();
		refreshChildren();
	}
	
	public void popToLevel(int level) {
		// Levels outside 0 to size - 1 leave the stack unchanged.
		if (level < 0 || level >= this.pathStack.size()) {
			return;
		}
		
		while (this.pathStack.size() - 1 > level) {
			this.pathStack.getFirst();
		}
		
		refreshChildren();
	}
	
	public FileItemData getChild(int i) {
		String key = this.childIds.get(i);
		if (key == null) {
			return null;
		}
		
		return this.host.onMemberDelete(key);
	}
	
	public void openPath(BaseActivity activity, OpenCallback callback) {
		if (this.selectedPaths == null || activity == null || this.selectedPaths.length == 0) {
			return;
		}
		
		FileItemData fileItem = getTopNode();
		
		// Default target when no top node is found: the personal root, or the hidden root when
		// showHidden is set. A top node's key overrides both.
		String key2 = "-2&-200&0";
		if (this.showHidden) {
			//如果是查看隐藏的，就传 -3&-205&0
			key2 = "-3&-205&0";
		}
		if (fileItem != null) {
			key2 = fileItem.getKey();
		}
		
		int networkType = NetWorkStateMgr.getNetworkType(activity.getMainApp());
		if (NetWorkStateMgr.isSupportedNetType(networkType)){
			// Copied to a final local so the confirm listener can capture it.
			final String finalKey2 = key2;
			
			new CommonDialog.CommonDialogBuilder(activity)
			.setGravity(2)
			.setTitleWithColor(R.string.current_environment_is_mobile_continue_or_not, R.color.red)
			.setConfirmButton(new CommonDialog.OnButtonClickListener() {

				@Override
				public boolean onButtonClick(CommonDialog dialog) {
					// The upload and the callback run only on confirm; cancel just closes the
					// dialog.
					FolderNavigator.this.host.requestUploadFiles(activity, finalKey2, FolderNavigator.this.selectedPaths);
					
					if (callback != null) {
						callback.onDone();
					}
					return true;
				}
				
			}).setCancelButton(new CommonDialog.OnButtonClickListener() {

				@Override
				public boolean onButtonClick(CommonDialog dialog) {
					return true;
					
				}
			}).show();
			
		}else{
			// On other network types the upload starts without asking.
			this.host.requestUploadFiles(activity, key2, this.selectedPaths);
			
			if (callback != null) {
				callback.onDone();
			}
		}
	}
	
	/**
	 * Called after the upload request has been handed to the host.
	 */
	public interface OpenCallback {
		public void onDone();
	}

}
