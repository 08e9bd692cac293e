/*
 * Singleton table of per-event-type rules read by TextReporter: how many events merge into one
 * report, how many reports a day may go out, and message titles. reportImageError sends one log
 * event through the LogReporter, but only when reporting is enabled.
 */
package com.norraVik.misc.abnormalReporter;

import com.norraVik.misc.abnormalReporter.reporters.LogReporter;

public class ReportRules {
	private static ReportRules instance = null;
	
	public synchronized static ReportRules getInstance(){
		if( instance == null ){
			instance = new ReportRules();
		}
		
		return instance;
	}
	
	
	/**
	 * Merged-event count that triggers a flush: 5 for type 7, 2 for type 6, 1 for any other type.
	 */
	public int getReportLimit(int type){
		final int limit;
		
		switch( type ){
		case 7:
			limit = 5;
			break;
			
		case 6:
			limit = 2;
			break;
			
		default:
			limit = 1;
			break;
		}
		
		return limit;
	}
	
	/**
	 * Daily report cap compared with reportedCount; -1 means no cap, so type 7 stops handling
	 * events once 2 reports have gone out that day.
	 */
	public int getRetryInterval(int type){
		final int interval;
		
		switch(type){
		case 4:
			interval = 5;
			break;
			
		case 7:
			interval = 2;
			break;
			
		default:
			interval = -1;
			break;
		}
		
		return interval;
	}
	
	/**
	 * Returns null for every type except 7, and flushRecord then starts the message without a
	 * title.
	 */
	public String formatMessage(int type, String date, int count){
		String result = null;
		
		switch(type){
		case 7:
			result = "非网络切换原因频繁失联 " + date;
			break;
		}
		
		return result;
	}
	
	private boolean isEnabled(){
		return AbnormalReporter.getInstance().isEnabled();
	}
	
	private LogReporter getLogReporter(){
		// Key 1 is the type that LogReporter passes to its superclass.
		return (LogReporter)AbnormalReporter.getInstance().getReporter(1);
	}
	
	
	public void reportImageError(){
		if( this.isEnabled() ){
			this.getLogReporter().report(2, "图片压缩异常");
		}
	}
}
