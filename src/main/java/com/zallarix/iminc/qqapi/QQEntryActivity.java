/*
 * Handles QQ share results. onActivityResult passes one matching result to
 * Tencent.handleResultData with the inner listener, which shows a toast for cancel, error or
 * success. The activity's own IUiListener methods only log. QQApiManager passes a new instance of
 * this class as the share listener on each share.
 */
package com.zallarix.iminc.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQEntryActivity extends Activity implements IUiListener{
	/**
	 * These toast callbacks are used only by the handleResultData call in onActivityResult.
	 */
	IUiListener listener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(QQEntryActivity.this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onError(UiError e) {
			Toast.makeText(QQEntryActivity.this, R.string.errcode_fail, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onComplete(Object obj) {
			Toast.makeText(QQEntryActivity.this, R.string.errcode_success, Toast.LENGTH_LONG).show();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int errorCode, Intent intent){
    	Logger2.info("recommendAppToFriend", "QQEntryActivity, requestCode= " + requestCode + ", errorCode= " + errorCode);
    	// Only request code 10100 together with result code 11101 goes to the SDK. Every other
    	// result reaches only the superclass.
    	if(requestCode == 10100){
    		if(errorCode == 11101){
    			// makes sure the shared Tencent instance exists before handling the result
        		QQApiManager.getInstance(this).getTencent();
        		Tencent.handleResultData(intent, listener);
        	}
    	}
        super.onActivityResult(requestCode, errorCode, intent);
    }
    
    /**
     * The outer listener callbacks only write to the log and keep no state.
     */
    @Override
    public void onCancel() {
    	Logger2.info("recommendAppToFriend", "QQEntryActivity, onCancel");
    }

    @Override
    public void onComplete(Object o) {
    	Logger2.info("recommendAppToFriend", "QQEntryActivity, onComplete");
    }

    @Override
    public void onError(UiError uiError) {
    	Logger2.info("recommendAppToFriend", "QQEntryActivity, onError errorCode=" + uiError.errorCode
    			+ " errorDetail" + uiError.errorDetail + " errorMessage" + uiError.errorMessage);
    }

}
