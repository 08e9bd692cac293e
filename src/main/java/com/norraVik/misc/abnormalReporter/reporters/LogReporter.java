/*
 * Text reporter registered under type 1; it makes report public so code outside this package, such
 * as ReportRules, can send text events.
 */
package com.norraVik.misc.abnormalReporter.reporters;

import com.norraVik.misc.abnormalReporter.AbnormalReporter;

public class LogReporter extends TextReporter {
	public LogReporter(AbnormalReporter manager) {
		super(manager, 1);
	}
	
	@Override
	public void report(int type, String content) {
		super.report(type, content);
	}
}
