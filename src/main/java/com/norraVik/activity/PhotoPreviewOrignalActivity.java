/*
 * Shows a photo from the photo_url extra and remembers the context it was opened from, so leaving
 * can restore the previous preview. sourceType picks the return path. 0 reopens the photo preview
 * with fingerprint, file name, hash key, name, index and file list. 1 reopens a preview by index
 * alone. Any other value makes back do nothing. Selection changes are routed to the same exit.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.PhotoPreviewOrignalView;

import java.util.ArrayList;

public class PhotoPreviewOrignalActivity extends BaseActivity
{

	private PhotoPreviewOrignalView previewView = null;
	private int sourceType;
	private String fingerPrint;
	private String fileName;
	private String hashKey;
	private String name;
	private int index;
	private ArrayList<String> fileNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(PhotoPreviewOrignalActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(true);

		// These defaults are mostly overwritten below. Bundle.getString and getStringArrayList
		// return null for missing keys, so absent extras leave these fields null rather than "".
		this.sourceType = 0;
		this.fingerPrint = "";// 指纹
		this.fileName = "";
		this.hashKey = "";
		this.name = "";
		this.index = 0;// index of photo
		
		// Assumes the intent has extras; getExtras returns null otherwise.
		Bundle extras = this.getIntent().getExtras();
		
		String photoUrl = extras.getString("photo_url");
		
		sourceType = extras.getInt("type", 0);
		fingerPrint = extras.getString("finger_print");
		fileName = extras.getString("file_name");
		hashKey = extras.getString("hash_key");

		name = extras.getString("name");
		// getInt without a default returns 0 when index is missing.
		index = extras.getInt("index");

		fileNames = extras.getStringArrayList("list_fn");
		
		this.previewView = PhotoPreviewOrignalView.newInstance(this);
		this.previewView.setUrl(photoUrl);
		this.setCurrentView(this.previewView);

	}
	
	@Override
	protected boolean handleBackKey()
	{
		this.finishPreview();
		return true;
	}

	public void finishPreview()
	{
		// Example: type 1 with index 3 calls openPhotoPreviewByIndex(this, 3) and then pops. Type
		// 2 returns at once, so the activity stays open and the keyboard is not hidden.
		if (sourceType == 0)
		{
			// The application object, not this activity, is passed as the navigation context here.
			PageNavigator.openPhotoPreview(this.getMainApp(), fingerPrint, fileName, hashKey, name, index, fileNames);
		} else if (sourceType == 1)
		{
			PageNavigator.openPhotoPreviewByIndex(this, index);
		} else
		{
			return;
		}

		this.onBackPressed();
		this.hideKeyboard();
	}

	@Override
	public void onSelectionChanged(int index)
	{
		this.finishPreview();
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected void onForeground()
	{
	}

	@Override
	protected void onBackground()
	{
	}

}
