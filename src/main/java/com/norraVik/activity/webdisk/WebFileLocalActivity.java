/*
 * Shows a local file given by the "filePath" extra while keeping the folder context it was opened
 * from: folder type, root folder path and name, and current folder path. When back is pressed and
 * FileSelectActivity is second in the activity tracker, the file selector is reopened on page 1
 * with that context. Otherwise the previous activity is shown.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.WebFileLocalView;

import java.io.File;

public class WebFileLocalActivity extends BaseActivityWithToolBar
{

	private WebFileLocalView localView = null;
	private int folderType = 0;
	private String rootFolderPath = null;//根文件夹路径
	private String rootFolderName = null;//文件夹名称
	private String curFolderPath = null;//当前文件夹路径

	@Override
	public void onCreate(Bundle saveInstanceState){
		this.isActivityOf(WebFileLocalActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.localView = WebFileLocalView.newInstance(this);
		this.registerMessageHandlers();

		this.showContentView(this.localView);
		this.setTitle(R.string.web_file_view);
	}

	@Override
	public boolean hasHeadMenu(){
		return false;
	}

	@Override
	public void setupHeadMenuButtons(){

	}

	@Override
	protected void onBasePause(){
	}

	@Override
	protected void onBaseStop(){
	}

	@Override
	protected void initViews(){

	}

	@Override
	public void backAndRelease(){
		String currentStackActivity = getMainApp().getActivityTracker().getSecondName();
		if (currentStackActivity != null && currentStackActivity.equals(FileSelectActivity.class.getName())){
			// Runs first so that a current folder that is empty, missing or a plain file is
			// replaced by the root folder before it is passed on.
			this.isSwitchingOutOfApp();
			ActivitySwitcher.openFileSelect(this, 1, this.folderType, this.rootFolderPath, this.rootFolderName, this.curFolderPath);
			this.onBackPressed();
			return;
		}
		this.switchToLastActivity();
	}

	private void registerMessageHandlers(){
		// The default folder type 3 is the same default FileSelectActivity uses for its
		// "folderType" extra.
		this.folderType = getIntent().getIntExtra("folderType", 3);
		this.rootFolderPath = getIntent().getStringExtra("rootFolderPath");
		this.rootFolderName = getIntent().getStringExtra("rootFolderName");
		this.curFolderPath = getIntent().getStringExtra("curFolderPath");
		this.localView.setFilePath(getIntent().getStringExtra("filePath"));
	}

	// 当前文件夹为空或不存在时回到根文件夹
	private void isSwitchingOutOfApp(){
		if (this.curFolderPath == null || this.curFolderPath.equals("")){
			this.curFolderPath = this.rootFolderPath;
		} else{
			File file = new File(this.curFolderPath);
			if (!file.exists() || file.isFile()){
				this.curFolderPath = this.rootFolderPath;
			}
		}
	}

}
