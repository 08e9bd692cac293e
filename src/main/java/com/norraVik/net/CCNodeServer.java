/*
 * Keeps one TCP connection to a node server and drives it through repeated onLoop calls. Each pass
 * sends at most one queued request buffer, sends a server-time request on a timer, and, when no
 * input is waiting, counts idle passes to send heartbeats and to detect a lost link. Arriving
 * bytes go into the shared ReadBuffer and are handed to the protocol handler. connect must succeed
 * before onLoop does any work, because it sets the running flag and looks up the heartbeat and
 * time protocols. Net-down and first-packet events are posted to a handler on the service's main
 * looper.
 */
package com.norraVik.net;

import com.norraVik.core.CoService;
import com.norraVik.jni.CCJNI;
import com.norraVik.misc.CCHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.OnHandler;
import com.norraVik.protocol.CCBaseProtocol;
import com.norraVik.protocol.NsCCLogout;
import com.norraVik.protocol.NsGetServerTime;
import com.norraVik.protocol.NsHeartBeat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CCNodeServer {
	private final static int TIMEOUT = 3000;
	/**
	 * Number of idle passes between heartbeats. Because the counter is post-incremented before the
	 * compare, a heartbeat goes out on the 257th idle pass (count values 0 through 256), and then
	 * the count restarts at 0.
	 */
	private final static int HEART_BIT_COUNT = 256;
	/**
	 * Milliseconds between server-time requests. connect seeds m_synServerTime with the connect
	 * time, so the first request goes out about 60 s after connecting.
	 */
	private final static long GET_SERVER_INTERVAL = 60000;

	/**
	 * Shared by every instance. It is created on the first getCCJNI call and passed to each
	 * ReadBuffer.
	 */
	private static CCJNI s_de = null;

	private CoService m_service = null;
	private ReadBuffer m_returnData = null; // 连接接收的数据

	private Socket m_socket = null;
	private InputStream m_reader = null;
	private OutputStream m_writer = null;

	private CCProtocolHandler m_protocolhandler = null;

	private boolean m_isRunning = false;
	/**
	 * Starts true, so isConnected stays false until connect succeeds. onLoop sets it again on any
	 * send or read failure, on heartbeat loss or on a network change.
	 */
	private boolean m_isNetDown = true;
	/**
	 * Set by connect and cleared after the first successful read, so message 1 is posted once per
	 * connection.
	 */
	private boolean m_isFirstPack = false;

	private NsGetServerTime m_getServerTime = null;
	private long m_synServerTime = 0;

	private NsHeartBeat m_heartBeat = null;
	private int m_countHeartBeat = 0;

	private CCHandler m_handler = null;
	/**
	 * Makes sure the net-down message is posted once per outage. It is cleared as soon as a pass
	 * finds the network up.
	 */
	private boolean m_isSendNetDownMsg = false;
	/**
	 * Last command logged, so repeated sends of the same command log only once.
	 */
	private int m_preSendCMDs = 0;

	public CCNodeServer(CoService _service) {
		m_socket = null;
		m_protocolhandler = new CCProtocolHandler();
		m_returnData = new ReadBuffer(getCCJNI());
		m_service = _service;
		m_handler = new CCHandler(m_service.getMainLooper());
		// Logs out, stops the network loop thread, moves the state machine to state 0 and notifies
		// the service that the network is down.
		m_handler.registerCallBack(new OnHandler() {
			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj) {
				NsCCLogout.sendNsCCLogout(m_service);
				m_service.getNetWorkMgrLoop().stopThread();
				m_service.getCCStateMachine().changeToState(0);
				m_service.onNetDown();
			}
		});
		m_handler.registerCallBack(new OnHandler() {
			@Override
			public void onHandler(int _arg1, int _arg2, Object _obj) {
				m_service.getCCStateMachine().changeToState(1);
			}
		});
	}

	public static CCJNI getCCJNI() {
		if (s_de == null) {
			s_de = new CCJNI();
		}
		return s_de;
	}

	public synchronized CCProtocolHandler getCCProtocolHandler() {
		return m_protocolhandler;
	}

	/*
	 * @summary: 连接函数Node Server,返回true表示成功, false表示失败
	 */
	public synchronized boolean connect(String _nsip, int _port) {
		// Every failure path returns false with m_isNetDown still true, so isConnected and onLoop
		// treat the server as unreachable.
		boolean _ret = false;

		try {
			m_socket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(_nsip, _port);
			m_socket.connect(isa, TIMEOUT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			CCLog.d("网络错误UnknownHostException " + _nsip);
			return _ret;
		} catch (IOException e) {
			e.printStackTrace();
			return _ret;
		}

		try {
			m_reader = m_socket.getInputStream();
			m_writer = m_socket.getOutputStream();
		} catch (IOException e) {
			CCLog.d("网络IO错误 " + _nsip);
			e.printStackTrace();
			return _ret;
		}

		if (m_socket != null && m_socket.isConnected()) {
			CCLog.d("连接 Node sever " + _nsip + " 成功");

			m_isNetDown = false;
			m_isRunning = true;
			m_isFirstPack = true;

			// registerCCProtocol must have stored these protocols under these ids before connect
			// runs. onLoop uses both with no null check.
			m_heartBeat = (NsHeartBeat) m_protocolhandler.getCCProtocol(1032);
			m_getServerTime = (NsGetServerTime) m_protocolhandler.getCCProtocol(1029);
			m_synServerTime = System.currentTimeMillis();
			_ret = true;
		} else {
			CCLog.e("连接 Node sever失败");
		}

		return _ret;
	}

	/**
	 * Stops the loop thread before closing the socket and streams. An IOException from one close
	 * skips the closes after it, but the queue, buffer, flags and state reset below still run.
	 */
	public synchronized void disconnect() {
		m_isRunning = false;
		m_service.getNetWorkMgrLoop().stopThread();
		try {
			if (m_socket != null) {
				m_socket.close();
				m_socket = null;
			}
			if (m_writer != null) {
				m_writer.close();
				m_writer = null;
			}
			if (m_reader != null) {
				m_reader.close();
				m_reader = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		m_protocolhandler.clearSendTask();
		m_returnData.clear();

		m_isNetDown = true;
		m_isFirstPack = false;

		m_service.getCCStateMachine().changeToState(0);
		CCLog.d("CCNodeServer 断开连接成功");
	}

	public synchronized boolean isConnected() {
		// A java.net.Socket keeps reporting isConnected as true after it is closed, so in practice
		// the socket field and the net-down flag decide the result.
		return (m_socket != null && m_isNetDown == false && (m_socket.isConnected() || m_socket.isInputShutdown() || m_socket.isClosed()));
	}

	/*
	 * @summary: 发送buffer中的打包好的protocol数据
	 */
	private boolean request(SendBuffer _request) {
		boolean _ret = false;
		if (!isConnected()) {
			CCLog.d("发送 cmd 0x" + Integer.toHexString(_request.GetCmd()) + "失败,网络不可用");
		} else {
			try {
				int _cmd = _request.GetCmd();
				if (m_preSendCMDs != _cmd) {
					CCLog.d("发送 cmd 0x" + Integer.toHexString(_cmd));
					m_preSendCMDs = _cmd;
				}

				m_writer.write(_request.getArray(), 0, _request.getfill());
				m_writer.flush();
				_ret = true;
			} catch (IOException e) {
				CCLog.d("向服务器发送协议失败 ： message=" + e.getMessage());
				e.printStackTrace();
				CCLog.d("发送 cmd 0x" + Integer.toHexString(_request.GetCmd()) + "失败");
			}
		}

		return _ret;
	}

	/*
	 * @summary: 发送 1.发送本地任务 2.读取服务端返回的数据 3.处理返回的数据
	 * 
	 * 状态机会每次调用 同步
	 */
	public synchronized boolean onLoop(NetWorkStateMgr _netWorkStateMgr) {
		boolean _ret = false;

		if (m_isRunning == false) {
			CCLog.d("CCNodeServer 关闭");
			return _ret;
		}

		try {
			// 先判断网络是否可用
			if (m_isNetDown == true) {
				CCLog.d("网络不可用...");

				if (m_isSendNetDownMsg == false) {
					m_handler.sendMessage(0, 0, 0, null);
					m_isSendNetDownMsg = true;
				}

				return _ret;
			} else {
				if (m_isSendNetDownMsg) {
					m_isSendNetDownMsg = false;
				}
			}

			// 先发送请求
			SendBuffer _sendBuff = m_protocolhandler.getRequestBuffer();
			if (_sendBuff != null && request(_sendBuff) != true) {
				m_isNetDown = true; // 发送失败网络断开
				CCLog.e("m_isNetDown=true  2");
				return _ret;
			}

			// 定时同步服务器时间
			if ((System.currentTimeMillis() - m_synServerTime) > GET_SERVER_INTERVAL) {
				m_synServerTime = System.currentTimeMillis();
				m_getServerTime.send();
			}

			// 没有可读数据时处理心跳与网络状态
			if (m_reader.available() <= 0) {
				if (m_countHeartBeat++ == HEART_BIT_COUNT) {
					// 每HEART_BIT_COUNT次NODE Server心跳
					m_countHeartBeat = 0;

					// 检查是否超过最大心跳丢包次数,是则关闭
					if (m_heartBeat.isLostMaxHeartCount()) {
						m_isNetDown = true; // 超过最大心跳包丢包次数,网络断开
						CCLog.e("m_isNetDown=true  3");
						return _ret;
					}

					// 发送心跳
					m_heartBeat.send();

					m_service.getFileMgr().getLogToFileMgr().checkLogcatTmpFile();
				}

				if (!isConnected()) {
					m_isNetDown = true;
					CCLog.e("m_isNetDown=true  4");
					return _ret;
				}

				// A reported network change marks the link down and clears the change flag. The
				// next pass then posts the net-down message.
				if (_netWorkStateMgr.isNetStatusChanged()) {
					m_isNetDown = true;
					CCLog.e("m_isNetDown=true  5");

					_netWorkStateMgr.cleanNetStateChangeFlag();
				}
				return _ret;
			}

			// 读socket 返回
			m_returnData.readBytes(m_reader);
			m_heartBeat.resetIsLostMaxHeartCount(); // 收到数据,重置心跳丢失计数
			if (m_isFirstPack) {
				m_handler.sendMessage(1, 0, 0, null);
				m_isFirstPack = false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			m_isNetDown = true;
			CCLog.e("m_isNetDown=true  6");

			return _ret;
		}

		// Sits outside the try, so it is reached only after a successful read.
		_ret = m_protocolhandler.handle(m_returnData);
		return _ret;
	}

	/**
	 * Not synchronized, unlike onLoop. It sends queued buffers until the queue is empty or a send
	 * fails.
	 */
	public void onLoopFinish() {
		SendBuffer _sendBuff = m_protocolhandler.getRequestBuffer();
		while (_sendBuff != null && request(_sendBuff) == true) {
			_sendBuff = m_protocolhandler.getRequestBuffer();
		}
	}

	public synchronized void registerCCProtocol(CCBaseProtocol _protocol) {
		m_protocolhandler.registerCCProtocol(_protocol);
	}

}
