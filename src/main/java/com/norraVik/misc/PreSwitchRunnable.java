/*
 * Runnable that, when run, passes the string and time it was built with to
 * ActivitySwitcher.clearPendingChat, and does nothing if the string is null.
 */
package com.norraVik.misc;

import com.norraVik.activity.ActivitySwitcher;

public class PreSwitchRunnable implements Runnable {
	private String m_str = null;
	private long m_time = 0;
	
	public PreSwitchRunnable(String _str, long _time) {
		m_str = _str;
		m_time = _time;
	}
	
	@Override
	public void run() {
		if(m_str != null) {
			ActivitySwitcher.clearPendingChat(m_str, m_time);
		}
	}
}
