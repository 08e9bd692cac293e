/*
 * Runs a one-second counter on a background thread and reports its progress to a listener on the
 * activity's main looper. start launches the thread, which posts a start message, one message per
 * elapsed second, and then either an overtime or an end message. stop clears m_isKeepOn so the
 * loop ends early. The thread clears m_thread as it exits, which allows start to run again.
 */
package com.norraVik.misc;

import android.os.Handler;
import android.os.Message;

import com.norraVik.activity.BaseActivity;

public class OverTimeHandler {
	/**
	 * Message codes passed from the counting thread to m_handler.
	 */
	private static final int FLAG_START = 0;
	private static final int FLAG_END = 1;
	private static final int FLAG_OVERTIME = 2;
	private static final int FLAG_SECONDS = 3;
	private static final int FLAG_ERROR = 99;

	private Handler m_handler = null;
	private volatile Thread m_thread = null;
	private OnOverTimeHandlerListener m_lser = null;
	private int m_overTime = 0;
	private volatile boolean m_isKeepOn = true;

	public OverTimeHandler(BaseActivity _act) {
		// Bound to the activity's main looper, so every listener callback runs on that thread.
		m_handler = new Handler(_act.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FLAG_START:
					if (m_lser != null)
						m_lser.onStart();
					break;
				case FLAG_END:
				case FLAG_OVERTIME:
					if (m_lser != null)
						m_lser.onFinish(msg.what == FLAG_OVERTIME);
					break;
				case FLAG_SECONDS:
					if (m_lser != null)
						m_lser.onPerSecondCounting(msg.arg1);
					break;
				case FLAG_ERROR:
					if (m_lser != null)
						m_lser.onError();
					break;
				}
			}
		};
	}

	/**
	 * Ignored while a count is running; negative limits become 0.
	 */
	public void start(int _overTime) {
		if (m_thread == null) {
			m_overTime = _overTime < 0 ? 0 : _overTime;
			m_isKeepOn = true;
			m_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					m_handler.sendEmptyMessage(FLAG_START);
					int _curTime = 0;
					// The check happens before each tick, so a limit of 3 gives ticks 1 to 4
					// before overtime is reported.
					while (_curTime <= m_overTime && m_isKeepOn) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							m_thread = null;
							m_handler.sendEmptyMessage(FLAG_ERROR);
							return;
						}
						_curTime++;
						// The 3 here equals FLAG_SECONDS, and arg1 carries the elapsed seconds.
						m_handler.sendMessage(Message.obtain(null, 3, _curTime, 0));
					}

					// m_isKeepOn is still true only if the limit was reached rather than stop
					// being called.
					if (m_isKeepOn) {
						// 超时
						m_handler.sendEmptyMessage(FLAG_OVERTIME);
					} else {
						// 中止
						m_handler.sendEmptyMessage(FLAG_END);
					}
					m_thread = null;
				}
			});
			m_thread.start();
		}
	}

	/**
	 * Only sets the flag; the thread sees it after its current one-second sleep and then sends
	 * FLAG_END.
	 */
	public void stop() {
		if (m_thread != null) {
			m_isKeepOn = false;
		}
	}

	/**
	 * The listener is read when each message is delivered, so changing it during a run affects
	 * later callbacks.
	 */
	public void setOnOverTimeHandlerListener(OnOverTimeHandlerListener _lser) {
		m_lser = _lser;
	}

	public interface OnOverTimeHandlerListener {
		public void onStart();

		public void onFinish(boolean _isOverTime);

		public void onPerSecondCounting(int _seconds);

		public void onError();
	}
}
