/*
 * Shows a memo's details and asks for its content on every start. The memorandum manager, fetched
 * once in onCreate, supplies the current memo id and memo; when a memo is held, a content request
 * naming that one memo is sent. The delete icon goes to the application's action dispatcher, and
 * back turns on release before going back.
 */
package com.norraVik.activity.memorandum;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.manager.MemorandumManager;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.memorandum.MemorandumDetailView;
import com.norraVik.viewData.MemorandumData;

public class MemorandumDetailActivity extends BaseActivityWithToolBar{

	private MemorandumDetailView detailView = null;
	private MemorandumData memo = null;
	private MemorandumManager memoManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(MemorandumDetailActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		this.detailView = MemorandumDetailView.create(this);
		this.showContentView(this.detailView);
		
		this.setTitle(R.string.memo_detail);
		
		this.memoManager = this.getMainApp().getMemorandumManager();
	}
	
	@Override
	public boolean hasRightButton(){
		return true;
	}
	
	@Override
	public void setupMenuItems() {
		headMenu.setMenuItem(0, true, R.drawable.bar_btn_delete);
	}
	
	@Override
	protected void onCreateContent() {
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();

		int memoId = this.memoManager.getCurrentMemoId();
		// Only an id of 0 or more reads the current memo; otherwise the field is left as it was,
		// which is null on a first start, and then no request goes out.
		if (memoId > -1){
			this.memo = this.memoManager.getCurrentMemo();
		}
		
		Logger2.debug("lihua:", "MemorandumDetailActivity, onStart, memoId:" + memoId + " , " + (this.memo == null));
		if (this.memo != null){
			MemorandumPM pmId = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_CONTENT);
			// The request holds a count and an indexed list of ids: count 1 with slot 0 set asks
			// for exactly this memo.
			pmId.setMemoNum(1);
			pmId.setMemoID(0, this.memo.getMemoId());
			this.sendMessage(pmId);
		}
	}
	
	@Override
	protected void onRightButtonClick(){
		this.getMainApp().getActionDispatcher().dispatchRightButtonClick();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void backAndRelease(){
		this.setReleaseOnSwitchOut(true);
		this.goBack(0);
	}
	
	@Override
	protected boolean handleBackKey(){
		this.backAndRelease();
		return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.memo = null;
		this.detailView = null;
	}
}
