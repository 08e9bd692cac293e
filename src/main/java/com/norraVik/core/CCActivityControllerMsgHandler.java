/*
 * Routes background messages by id to every callback registered for that id, in registration
 * order. Ids with no callbacks are ignored.
 */
package com.norraVik.core;

import android.os.Message;

import java.util.ArrayList;
import java.util.Hashtable;

public class CCActivityControllerMsgHandler extends CCControllerMsgHandler {

	public interface BackGroundMsgCallBack {
		public void onBackGroundMsg(Message _msg);
	}

	private Hashtable<Integer, ArrayList<BackGroundMsgCallBack>> m_table = null;

	public CCActivityControllerMsgHandler() {
		m_table = new Hashtable<Integer, ArrayList<BackGroundMsgCallBack>>();
	}

	public void registerHandler(int _mid, BackGroundMsgCallBack _cb) {
		ArrayList<BackGroundMsgCallBack> _arr = m_table.get(_mid);
		if (_arr == null) {
			_arr = new ArrayList<BackGroundMsgCallBack>();
			m_table.put(_mid, _arr);
		}
		// Registering the same callback twice for one id makes it run twice per message.
		_arr.add(_cb);
	}

	@Override
	public void onHandle(int _mid, Message _msg) {
		ArrayList<BackGroundMsgCallBack> _arr = m_table.get(_mid);
		if (_arr != null) {
			for (BackGroundMsgCallBack _cb : _arr) {
				_cb.onBackGroundMsg(_msg);
			}
		}
	}

}
