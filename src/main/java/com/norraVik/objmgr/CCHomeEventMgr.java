/*
 * Turns the system close-dialogs broadcast into a home-pressed callback. The constructor builds
 * one HomeReceiver whose inner listener logs and forwards to the listener register last stored;
 * register attaches the receiver to an activity, and unregister detaches it from the same
 * activity.
 */
package com.norraVik.objmgr;

import android.content.Intent;
import android.content.IntentFilter;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.HomeReceiver;
import com.zallarix.pushservice.sdk.misc.CCLog;

public class CCHomeEventMgr {
	public interface OnHomePressedListener{
		public void onHomePressed();
	}
	
	private OnHomePressedListener m_lser = null;
	
	private IntentFilter m_homeFilter = null;
	private HomeReceiver m_homeReceiver = null;
	
	public CCHomeEventMgr(){
		m_homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		
		m_homeReceiver = new HomeReceiver(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				CCLog.d("CCHomeEventMgr, onHomePressed");
				
				if(m_lser != null){
					m_lser.onHomePressed();
				}
			}
		});
	}
	
	public void register(BaseActivity _act, OnHomePressedListener _lser){
		m_lser = _lser;
		
		_act.registerReceiver(m_homeReceiver, m_homeFilter);
		CCLog.i("CCHomeEventMgr, register, act="+_act.getClassName());
	}
	
	public void unregister(BaseActivity _act){
		// Android throws IllegalArgumentException here if the receiver is not currently registered
		// with this activity.
		_act.unregisterReceiver(m_homeReceiver);
		CCLog.i("CCHomeEventMgr, unregister, act="+_act.getClassName());
	}
	



}
