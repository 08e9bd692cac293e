/*
 * Hosts the memo creation view as the content view, with a done item in the head menu. Release on
 * switch-out is off until the back key runs saveAndExit, which turns it on and goes back; the
 * pause and restart overrides only call their base versions.
 */
package com.norraVik.activity.memorandum;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.memorandum.MemorandumCreateView;

public class MemorandumCreateActivity extends BaseActivityWithToolBar{

	private MemorandumCreateView createView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		isActivityOf(MemorandumCreateActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		this.createView = MemorandumCreateView.create(this);
		this.showContentView(this.createView);
		
		this.setTitle(R.string.create_memo);
	}

	@Override
	protected void onCreateContent() {
		
	}

	@Override
	public boolean hasRightButton(){
		return true;
	}
	
	@Override
	public void setupMenuItems(){
		this.headMenu.setMenuItem(0, false, R.string.done);
		// Done starts disabled, and nothing in this activity enables it.
		this.headMenu.setItemEnabled(0, false);
	}
	
	public void saveAndExit() {
		this.setReleaseOnSwitchOut(true);
		this.goBack(0);
	}
	
	@Override
	protected boolean handleBackKey(){
		this.saveAndExit();
		return true;
	}

	@Override
	protected void onPauseHook() {
		super.onPauseHook();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
