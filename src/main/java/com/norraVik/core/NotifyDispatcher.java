/*
 * Routes a Message to the single callback registered for its type; registering a type again
 * replaces the earlier callback, and an unregistered type is only logged as an error.
 */
package com.norraVik.core;

import android.os.Message;

import com.norraVik.misc.Logger2;

import java.util.Hashtable;

public class NotifyDispatcher extends BaseDispatcher{

	public interface NotifyCallback{
		public void onMessage(Message msg);
	}
	
	private Hashtable<Integer, NotifyCallback> listeners = null;
	
	public NotifyDispatcher(){
		super();
		
		this.listeners = new Hashtable<Integer, NotifyCallback>();
	}
	
	public void register(int type, NotifyCallback listener){
		this.listeners.put(type, listener);
	}

	public void dispatch(int type, Message msg) {
		NotifyCallback listener = this.listeners.get(type);
		if(listener != null){
			listener.onMessage(msg);
		}else{
			Logger2.error("未注册前台通知ID "+type);
		}
	}
}
