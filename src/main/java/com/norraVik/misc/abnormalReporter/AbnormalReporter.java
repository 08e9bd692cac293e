/*
 * Singleton that collects abnormal-event reports through typed reporters and saves them to
 * storage. Construction starts the EventTimer and registers a LogReporter and a TimedReporter,
 * each keyed by its type number. Call initWithApp or initWithService before any report: it
 * supplies the context, the file manager and a cancellable channel, and sets enabled. Until then
 * context and appService are null. Reporters call back into getString, putString and report. App
 * state changes either call onInit or reset the timer and cancel the channel.
 */
package com.norraVik.misc.abnormalReporter;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CrashInfo;
import com.norraVik.misc.abnormalReporter.channels.Cancellable;
import com.norraVik.misc.abnormalReporter.channels.NoopReporter;
import com.norraVik.misc.abnormalReporter.channels.ReportScheduler;
import com.norraVik.misc.abnormalReporter.reporters.BaseReporter;
import com.norraVik.misc.abnormalReporter.reporters.LogReporter;
import com.norraVik.misc.abnormalReporter.reporters.TimedReporter;
import com.norraVik.prefs.AbnormalReporterPrefs;

import java.util.Hashtable;

public class AbnormalReporter {
	private static AbnormalReporter instance = null;
	
	/**
	 * Set only by setupApp or setupService; onAppStateChanged ignores state changes while this is
	 * false.
	 */
	private boolean enabled = false;
	
	private Cancellable channel = null;
	private Context context = null;      // instance of MainApp or CoService
	private FileManager appService = null;
	
	/**
	 * Keyed by BaseReporter.getType(), so a second reporter with the same type replaces the first.
	 */
	private Hashtable<Integer, BaseReporter> reporters = null;
	
	/**
	 * Package-private; outside code reaches the instance only through the static init and state
	 * methods.
	 */
	static synchronized AbnormalReporter getInstance(){
		if( instance == null ){
			instance = new AbnormalReporter();
		}
		
		return instance;
	}
	
	private AbnormalReporter(){
		// Called for its side effect of creating the timer singleton before any reporter exists.
		EventTimer.getInstance();  // init this
		
		this.reporters = new Hashtable<Integer, BaseReporter>();
		
		BaseReporter reporter = new LogReporter(this);
		this.reporters.put(reporter.getType(), reporter);
		
		reporter = new TimedReporter(this);
		this.reporters.put(reporter.getType(), reporter);
	}
	
	public static void initWithApp(MainApp app){
		AbnormalReporter.getInstance().setupApp(app);
	}
	
	/**
	 * Does nothing before the instance exists or before setup has enabled it; going to the
	 * background clears the timer's tasks and cancels the channel.
	 */
	public static void onAppStateChanged(boolean foreground){
		if( instance != null ){
			if( instance.isEnabled() ){
				if( foreground ){
					instance.onInit();
				}
				else{
					instance.stopReporting();
				}
			}
		}
	}
	
	public static void initWithService(CoService service){
		AbnormalReporter.getInstance().setupService(service);
	}
	
	boolean isEnabled(){
		return this.enabled;
	}
	
	private void setupApp(MainApp app){
		this.context = app;
		this.appService = app.getPathManager();
		
		this.channel = new NoopReporter(app);
		this.enabled = true;
	}
	
	private void setupService(CoService service){
		this.context = service;
		this.appService = service.getFileManager();
		
		// A service gets a ReportScheduler channel, while the app gets a NoopReporter.
		this.channel = new ReportScheduler(service);
		this.enabled = true;
	}
	
	BaseReporter getReporter(int type){
		return this.reporters.get(type);
	}
	
	/**
	 * The first key is the reporter type and the second the event type, as BaseReporter passes
	 * them; storage goes through AbnormalReporterPrefs built on the current context.
	 */
	public String getString(int type, int someKey){
		return AbnormalReporterPrefs.create(this.context).getData(type, someKey);
	}
	
	public void putString(int type, int someKey, String data){
		AbnormalReporterPrefs.create(this.context).setData(type, someKey, data);
	}
	
	/**
	 * Wraps the message with CrashInfo.buildErrorReport and hands it, with the level, to the file
	 * manager's storage.
	 */
	public void report(int level, String message){
		String msg = CrashInfo.buildErrorReport(message);
		
		this.appService.getStorage().saveReport(this.appService, level, msg);
	}
	
	
	public void onInit(){}
	
	private void stopReporting(){
		EventTimer.getInstance().reset();
		this.channel.cancel();
	}
}
