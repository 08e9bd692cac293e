/*
 * Connects an activity to a background service through Messengers. Outgoing commands become
 * Messages that carry the command id and the bundle, with replyTo pointing at a client Messenger.
 * That Messenger's handler passes replies by message id to callbacks registered through
 * registerBackGroundMsgHandler. Commands sent while no service Messenger is set are queued, and
 * reSendFailPM delivers them once init has supplied one.
 */
package com.norraVik.core;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.BaseProcessPM;

import java.util.ArrayList;

public class CCActivityController {
	private Messenger m_serviceMessenger = null;
	private Messenger m_clientMessenger = null;
	private BaseActivity m_act = null;
	private CCActivityControllerMsgHandler m_msghandler = null;
	private ArrayList<BaseProcessPM> m_senFailMsg = null;

	public CCActivityController(BaseActivity _act) {
		m_act = _act;
		m_msghandler = null;
		m_senFailMsg = new ArrayList<BaseProcessPM>();
//接收后台回复的信使
		m_clientMessenger = new Messenger(new Handler() {
			@Override
			public void handleMessage(Message _msg) {
				if (m_msghandler != null) {
					m_msghandler.onHandle(_msg.what, _msg);
				}
			}
		});
	}

	public void init(Messenger _msger) {
		m_serviceMessenger = _msger;
	}

	/**
	 * Call this after init, so the queued commands reach the service. The queue is emptied
	 * afterwards.
	 */
	public void reSendFailPM() {
		for (BaseProcessPM _msg : m_senFailMsg) {
			CCLog.e("重发通知后台消息 " + BaseProcessPM.getCMDString(_msg.getCMD()));
			sendMessageToBackGroundProcess(_msg);
		}
		m_senFailMsg.clear();
	}

	public void release() {
		m_serviceMessenger = null;
	}

	public void sendMessageToBackGroundProcess(BaseProcessPM _msg) {
		if (m_serviceMessenger == null) {
			CCLog.e("m_serverMessenger(Service信使) 为空，不能执行sendMessageToBackGroundProcess");
			m_senFailMsg.add(_msg);
			return;
		}

		Message _send = Message.obtain(null, _msg.getCMD(), null);
		_send.setData(_msg.getBundle());
		// Without replyTo the service would have no Messenger to answer this controller.
		_send.replyTo = m_clientMessenger;

		try {
			// 传送通知服务线程的信息
			m_serviceMessenger.send(_send);
		} catch (RemoteException e) {
			// A RemoteException is only printed. The command is not queued for resending.
			e.printStackTrace();
		}
	}

	public void registerBackGroundMsgHandler(int _mid, CCActivityControllerMsgHandler.BackGroundMsgCallBack _cb) {
		// The dispatcher is created on the first registration and shared by all later ones.
		if (m_msghandler == null) {
			m_msghandler = new CCActivityControllerMsgHandler();
		}
		m_msghandler.registerHandler(_mid, _cb);
	}
}
