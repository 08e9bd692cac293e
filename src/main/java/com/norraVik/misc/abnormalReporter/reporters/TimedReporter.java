/*
 * Text reporter registered under type 2 that receives timer callbacks and reports their first
 * argument together with a time range.
 */
package com.norraVik.misc.abnormalReporter.reporters;

import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.abnormalReporter.AbnormalReporter;
import com.norraVik.misc.abnormalReporter.ReportCallback;

public class TimedReporter extends TextReporter implements ReportCallback {
	public TimedReporter(AbnormalReporter manager) {
		super(manager, 2);
	}
	
	@Override
	public void onReport(long when, int type, Object... data) {
		String message = (data.length == 0 || data[0] == null) ? "" : data[0].toString();
		StringBuilder tt = new StringBuilder(message);
		
		// The range runs from the callback's when value to the current time, both as HH:mm:ss,
		// such as "msg [10:00:00~10:00:05]"; with no message only the bracketed range is sent.
		tt.append((tt.length() == 0) ? "" : " ").append(
				"[" + TimeUtil.formatMillisTime(when, "HH:mm:ss") + 
				"~" + TimeUtil.formatMillisTime(System.currentTimeMillis(), "HH:mm:ss") + "]"
			);
		
		this.report(type, tt.toString());
	}
}
