package com.norraVik.objects.other;

import com.norraVik.core.CoService;
import com.norraVik.misc.VersionUtils;
import com.norraVik.prefs.AppGuidePrefs;

import java.util.List;

/**
 * Chooses which app guide to show for one appId, using its version bounds and the versions already
 * stored in AppGuidePrefs.
 */
public class AppGuideTracker 
{
	private CoService service = null;
	
	private int appId = 0;
	/**
	 * At the Long.MAX_VALUE default, normal guides are blocked (minVersion < curVersion fails) and
	 * no online-update guide can exceed maxVersion.
	 */
	private long minVersion = Long.MAX_VALUE;
	private long maxVersion = Long.MAX_VALUE;
	
	private int state = 0;	// use it as wanted
	
	public AppGuideTracker(CoService service, int appId)
	{
		this.service = service;
		this.appId = appId;
	}
	
	/* --- property setter/getter ----
	 	detail:
			appId: app whose guides are monitored
	   		minVersion: guides with version <= minVersion are not reported
	    	maxVersion: online-update guides with version <= maxVersion are not reported
	  ---- */
	
	public int getAppId()
	{
		return this.appId;
	}
	
	public void setMinVersion(String version)
	{
		this.minVersion = AppGuideObject.parseVersionString(version);
	}
	
	public void setMinVersion(long version)
	{
		this.minVersion = version;
	}
	
	public long getMinVersion()
	{
		return this.minVersion;
	}
	
	public long getMaxVersion()
	{
		return this.maxVersion;
	}
	
	public void setMaxVersion(String version)
	{
		this.maxVersion = AppGuideObject.parseVersionString(version);
	}
	
	public void setMaxVersion(long version)
	{
		this.maxVersion = version;
	}
	
	public void setState(int state)
	{
		this.state = state;
	}
	
	public int getState()
	{
		return this.state;
	}
	
	// select the newest unseen guide of appId, falling back to the nearest online-update guide
	public AppGuideObject selectUpdate()
	{
		List<AppGuideObject> appGuideList = this.service.getObjectManager().getBgE().getGuideObjects();
		if (appGuideList.size() == 0) {
			return null;
		}
		
		long curVersion = VersionUtils.getVersionCode(this.service);
		long localVersion = AppGuideObject.parseVersionString(AppGuidePrefs.getInstance(service).getVersion(appId));
		
		AppGuideObject selectedAppGuide = null;
		// Normal guides are considered only when both minVersion and the locally stored version
		// are below the running version code.
		if (this.minVersion < curVersion && localVersion < curVersion) {
			long selectedVersion = 0;
			for (int i = 0; i < appGuideList.size(); ++i) {
				
				AppGuideObject appGuide = appGuideList.get(i);
				if (appGuide.getAppID() == this.appId							// appid 
						&& !appGuide.isUpdateFlag() 							// is not online update
						&& appGuide.getVersion() <= curVersion 					// make sure it is not higher than current version 
						&& appGuide.getVersion() > this.minVersion 				// bigger than the user already knows
						&& appGuide.getVersion() > localVersion					// bigger than local version already know
						&& appGuide.getVersion() > selectedVersion				// find one that is newest
						) {
					
					selectedAppGuide = appGuide;
					selectedVersion = appGuide.getVersion();
				}
			}
			
			if (selectedAppGuide != null) {
				return selectedAppGuide;
			}
		}
		
		// online is the lowest priority
		if (this.appId != 0) {
			return null;
		}
		
		long minOnlineVersion = Long.MAX_VALUE;
		String localOnlineVersionStr = AppGuidePrefs.getInstance(this.service).getUpdateVersion();
		long localOnlineVersion = AppGuideObject.parseVersionString(localOnlineVersionStr);
		for (int i = 0; i < appGuideList.size(); ++i) {
			AppGuideObject appGuide = appGuideList.get(i);
			
			// not online appguide
			if (appGuide.getAppID() != this.appId || !appGuide.isUpdateFlag()) {
				continue;
			}
			
			long appGuideVersion = appGuide.getVersion();
			// Only a guide for exactly the running version qualifies. Among equal versions the
			// first one found is kept, since later ones are not smaller.
			if (appGuideVersion == curVersion 					// should be current version (can not be too bigger or too smaller)
					&& appGuideVersion > this.maxVersion 		// bigger than the user don't want to know
					&& appGuideVersion > localOnlineVersion		// bigger than local online version already know
					&& appGuideVersion < minOnlineVersion) {	// get smallest
				
				selectedAppGuide = appGuide;
				minOnlineVersion = selectedAppGuide.getVersion();
			}
		}
		
		return selectedAppGuide;
			
	}
	
	// register into tracker manager
	public void register()
	{
		this.service.getObjectManager().getBgE().getAppObject(this.appId);
	}
	
	@Override
	public String toString()
	{
		return "[" + this.appId + ", " + this.minVersion + ", " + this.state + "]";
	}
	
}
