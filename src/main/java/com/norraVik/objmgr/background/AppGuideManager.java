/*
 * Keeps two lazily filled caches keyed by integer id, one of app trackers and one of guide
 * objects, and moves their contents to the database and to the other process. saveChanges writes
 * chosen cached entries inside one database transaction. The send methods pack trackers into a
 * PropagandaCommand and post it. The handler registered for message 36 reacts to sub-command 1 by
 * storing the guide's version in AppGuidePrefs and requesting a max-version update. clean empties
 * both caches.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.objects.other.AppGuideTracker;
import com.norraVik.prefs.AppGuidePrefs;
import com.norraVik.processPM.PropagandaCommand;
import com.norraVik.protocol.appguide.UpdateGuideMaxVersion;

import java.util.List;

public class AppGuideManager extends BaseBackground {
	
	/**
	 * App trackers keyed by app id; sendAllAppObjects reads them by position through getAt.
	 */
	private HashList<Integer,AppGuideTracker> appObjects = null;
	private HashList<Integer, AppGuideObject> guideObjects = null;

	public AppGuideManager(CoService coService_){
		super(coService_);
		
		appObjects = new HashList<Integer,AppGuideTracker>();
		guideObjects = new HashList<Integer, AppGuideObject>();

	}
	
	public void saveChanges(List<Integer> appList_, List<Integer> guideList_) {
		
		// Returns early when both lists are null or empty, so no transaction is opened with
		// nothing to write.
		if ( (appList_ == null || appList_.size() == 0) &&  (guideList_ == null || guideList_.size() == 0) ) {
			return;
		}
		m_service.getDatabaseManager().beginTransaction(true);
		// Ids that are not in the cache are skipped. Trackers are saved through the app guide
		// table, while guide objects save themselves.
		if (appList_ != null) {
			for (Integer imid : appList_) {
				AppGuideTracker	tracker = appObjects.get(imid);
				if (tracker != null) {
					m_service.getDatabaseManager().getAppGuideTable().saveInfo(tracker);
				}
			}
		}
		
		if (guideList_ != null) {
			for (Integer imid : guideList_) {
				AppGuideObject guideObject = guideObjects.get(imid);
				if (guideObject != null) {
					guideObject.save();
				}
			}
		}
		
		m_service.getDatabaseManager().endTransaction();
	}
	
	/**
	 * Creates and caches a tracker on first lookup, so this never returns null and repeated calls
	 * return the same instance.
	 */
	public AppGuideTracker getAppObject(int imid_) {
		AppGuideTracker tracker = appObjects.get(Integer.valueOf(imid_));
		if (tracker == null) {
			tracker = new AppGuideTracker(m_service, imid_);
			appObjects.append(Integer.valueOf(imid_), tracker);
		}
		
		return tracker;
	}
	
	public AppGuideObject getGuideObject(int objId_) {
		AppGuideObject guideObject = guideObjects.get(Integer.valueOf(objId_));
		if (guideObject == null) {
			guideObject = new AppGuideObject(m_service, objId_);
			guideObjects.append(Integer.valueOf(objId_), guideObject);
		}
		
		return guideObject;
	}
	
	/**
	 * Removes the object from the cache before calling delete on it; an id that is not cached does
	 * nothing.
	 */
	public void deleteGuide(int objId_) {
		AppGuideObject obj = guideObjects.remove(Integer.valueOf(objId_));
		if (obj != null) {
			obj.delete();
		}
	}
	
	public List<AppGuideTracker> getAppObjects() {
		return appObjects.values();
	}
	
	public List<AppGuideObject> getGuideObjects() {
		return guideObjects.values();
	}
	
	/**
	 * Sub-command 0 carries every cached tracker: the box size is the cache size and slot i holds
	 * the tracker at position i.
	 */
	public void sendAllAppObjects() {
		PropagandaCommand propagandaCmd = PropagandaCommand.newWithSubCmd(0);
		propagandaCmd.setBoxSize(appObjects.size());
		for (int i = 0; i < appObjects.size(); ++i) {
			AppGuideTracker appTracker = appObjects.getAt(i);
			propagandaCmd.fillFromAppItem(i, appTracker);
		}
		
		m_service.postProcessMessage(propagandaCmd);
	}
	
	/**
	 * Sub-command 2 carries only the given ids, in list order. Ids not yet cached are created
	 * through getAppObject, so the cache grows. For example, [7, 9] gives box size 2 with tracker
	 * 7 in slot 0 and tracker 9 in slot 1. The list must not be null.
	 */
	public void sendAppObjects(List<Integer> imIds_) {
		PropagandaCommand propagandaCmd = PropagandaCommand.newWithSubCmd(2);
		propagandaCmd.setBoxSize(imIds_.size());
		for (int i = 0; i < imIds_.size(); ++i) {
			AppGuideTracker appTracker = getAppObject(imIds_.get(i).intValue());
			propagandaCmd.fillFromAppItem(i, appTracker);
		}
		
		m_service.postProcessMessage(propagandaCmd);
	}
	
	/**
	 * Single-id form of sendAppObjects: box size 1, slot 0.
	 */
	public void sendAppObject(int imId_) {
		PropagandaCommand propagandaCmd = PropagandaCommand.newWithSubCmd(2);
		propagandaCmd.setBoxSize(1);
		propagandaCmd.fillFromAppItem(0, getAppObject(imId_));
		
		m_service.postProcessMessage(propagandaCmd);
	}

	
	@Override
	public void registerActivityMsgHandlers() {
		
		m_service.registerMsgHandler(36, new NotifyDispatcher.NotifyCallback() {
			
			@Override
			public void onMessage(Message msg_) {
				
				PropagandaCommand propagandaCmd = PropagandaCommand.fromBundle(msg_.getData());
				switch (propagandaCmd.getSubCMD()) {
					
				case 1: {
					int appId = propagandaCmd.getAppId(0);
					int objId = propagandaCmd.getObjId(0);
					// Acts only when both the app and the guide are already cached, so the
					// getGuideObject call below finds an existing object and creates nothing.
					if (!appObjects.containsKey(Integer.valueOf(appId)) || !guideObjects.containsKey(Integer.valueOf(objId))) {
						break;
					}
					
					AppGuideObject guideObject = getGuideObject(objId);
					// The update flag picks the preference: a single update version, or a version
					// stored per app id.
					if (guideObject.isUpdateFlag()) {
						
						AppGuidePrefs.getInstance(m_service).setUpdateVersion(guideObject.getVersionStr());
					} else {
						AppGuidePrefs.getInstance(m_service).setVersion(appId, guideObject.getVersionStr());
					}
					// The max-version request is sent in both branches and carries the same flag.
					UpdateGuideMaxVersion.requestUpdateMaxVersion(m_service, appId, guideObject.getVersionStr(), guideObject.isUpdateFlag());
					break;
				}
				
				default:
					break;
				}
				
			}
		});
	}

	@Override
	public void clean() {
		// Drops both caches without saving them.
		appObjects.clear();
		guideObjects.clear();
		
	}
	
	@Override
	public String toString() {
		// Only the app trackers appear in the string.
		return StringUtils.mapToString(appObjects);
	}
}
