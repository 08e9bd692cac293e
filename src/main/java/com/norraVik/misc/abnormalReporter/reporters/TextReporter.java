/*
 * Reporter whose event is one string: handle keeps the first argument, non-empty content is
 * merged, and limits, daily caps and titles come from ReportRules per event type.
 */
package com.norraVik.misc.abnormalReporter.reporters;

import android.text.TextUtils;

import com.norraVik.misc.abnormalReporter.AbnormalReporter;
import com.norraVik.misc.abnormalReporter.ReportRules;

public class TextReporter extends BaseReporter {
	private String content = null;
	
	TextReporter(AbnormalReporter manager, int type){
		super(manager, type);
	}
	
	void report(int type, String content){
		this.process(type, content);
	}

	@Override
	protected void handle(int type, Object... args) throws Exception {
		// With no arguments or a null first argument, content becomes null, so hasContent is false
		// and nothing is recorded; a non-String first argument throws ClassCastException, which
		// process catches before dropping the event.
		this.content = (args.length == 0 || args[0] == null) ? null : (String)args[0];
	}

	@Override
	protected int getReportLimit(int type){
		return ReportRules.getInstance().getReportLimit(type);
	}
	
	@Override
	protected int getRetryInterval(int type){
		return ReportRules.getInstance().getRetryInterval(type);
	}
	
	@Override
	protected boolean hasContent() {
		return !TextUtils.isEmpty(this.content);
	}

	@Override
	protected String getContent() {
		return this.content;
	}

	@Override
	protected String formatMessage(int type, String data, int count) {
		return ReportRules.getInstance().formatMessage(type, data, count);
	}
}
