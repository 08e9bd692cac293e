/*
 * Shows one memo photo at full size in a PhotoPreviewOrignalView, using the "url" intent extra. It
 * returns to the memo photo preview at the position given by the "index" extra. The back key and
 * onSwitchBack both go through switchToMemoPreview, and a MemorandumPhotoHandler bound to this
 * activity is registered under event code 22.
 */
package com.norraVik.activity.memorandum;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PageNavigator;
import com.norraVik.misc.Logger2;
import com.norraVik.view.PhotoPreviewOrignalView;

public class MemorandumPhotoOriginalViewActivity extends BaseActivity{

	private PhotoPreviewOrignalView photoView = null;
	private String url = null;
	/**
	 * Stays -1 when the intent carries no "index" extra, and is then passed to the preview
	 * unchanged.
	 */
	private int index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(MemorandumPhotoOriginalViewActivity.class);
		super.onCreate(savedInstanceState);
		setInitFlag(true);
		
		url = getIntent().getStringExtra("url");
		index = getIntent().getIntExtra("index", -1);
		
		photoView = PhotoPreviewOrignalView.newInstance(this);
		photoView.setUrl(url);
		
		setCurrentView(photoView);
	}

	@Override
	protected boolean onBackKey() {
		switchToMemoPreview();
		return true;
	}
	
	//切换到备忘录照片预览界面
	public void switchToMemoPreview() {
		Logger2.debug("memo originalView switchToMemoPreviewAc");
		PageNavigator.switchToMemorandumPhotoPreview(getMainApp(), index);
		onBackPressed();
		onLeave();
	}	
	
	@Override
	public void onSwitchBack(int switchBackCode) {
		Logger2.debug("memo originalView switchToLastActivity");
		switchToMemoPreview();
	}

	@Override
	protected void initEvents() {
		registerHandler(22, new MemorandumPhotoHandler(this));
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onRelease() {
		
	}
}
