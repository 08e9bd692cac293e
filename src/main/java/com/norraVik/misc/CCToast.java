/*
 * Reuses one Toast and treats it as visible for DURATION milliseconds after each show. A new show
 * inside that window cancels the old one first, and cancel does nothing after the window ends.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.widget.Toast;

public class CCToast {

	final static int DURATION = 3500;

	Toast m_toast = null;
	long m_time = 0;

	public CCToast(Context context) {
		m_toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void show(String text) {
		CCLog.i("CCToast show " + text);
		long now = System.currentTimeMillis();
		// Example: a show at time t and another at t+1000 cancels the first toast before showing
		// the new text.
		if ((now - m_time) <= DURATION) {
			m_toast.cancel();
		}

		m_time = System.currentTimeMillis();
		m_toast.setText(text);
		m_toast.show();
	}

	public void cancel() {
		if (this.isShowing()) {
			m_toast.cancel();
		}
	}

	private boolean isShowing() {
		long now = System.currentTimeMillis();
		return (now - m_time) <= DURATION;
	}
}
