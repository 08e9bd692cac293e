/*
 * Carries per-app guide entries in a Bundle under type code 36. fillFromAppItem writes an app id,
 * two version numbers and a serialized guide object for slot i, using keys formed as a name plus
 * the index, such as "m_appID0". Readers fetch each field with the same i.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.objects.other.AppGuideTracker;

public class PropagandaCommand extends TypedPM {
	public static PropagandaCommand newWithSubCmd(int cmd) {
		PropagandaCommand pm = new PropagandaCommand(36);
		pm.setSubCMD(cmd);
		return pm;
	}
	
	public static PropagandaCommand fromBundle(Bundle bundle) {
		return new PropagandaCommand(bundle);
	}
	
	private PropagandaCommand(int type) {
		super(type);
	}
	
	private PropagandaCommand(Bundle bundle) {
		super(bundle);
	}
	
	public void setBoxSize(int size) {
		m_bundle.putInt("m_propagandaBoxSize", size);
	}
	
	public int getBoxSize() {
		// Unlike the other getters, an unset box size reads as 1 rather than 0.
		return m_bundle.getInt("m_propagandaBoxSize", 1);
	}
	
	public void fillFromAppItem(int i, AppGuideTracker item) {
		setAppId(i, item.getAppId());		
		setMaxVersion(i, item.getMinVersion());
		setMaxUpdateVersion(i, item.getMaxVersion());
		setAppGuideObject(i, item.selectUpdate());
	}
	
	public void setAppId(int i, int appId) {
		m_bundle.putInt("m_appID" + i, appId);
	}

	public int getAppId(int i) {
		return m_bundle.getInt("m_appID" + i);
	}
	

	private void setMaxVersion(int i, long version) {
		m_bundle.putLong("m_max_version" + i, version);
	}
	
	public long getMaxVersion(int i) {
		return m_bundle.getLong("m_max_version" + i);
	}

	private void setMaxUpdateVersion(int i, long version){
		m_bundle.putLong("m_max_update_version"+i,version);
	}
	public long getMaxUpdateVersion(int i){
		return m_bundle.getLong("m_max_update_version"+i);
	}

	private void setAppGuideObject(int i, AppGuideObject app) {
		// The object is stored as Serializable; getAppGuideObject casts it back and returns null
		// when slot i was never filled.
		m_bundle.putSerializable("obj" + i, app);
	}
	
	public AppGuideObject getAppGuideObject(int i) {
		return (AppGuideObject) m_bundle.getSerializable("obj" + i);
	}
	
	public void setObjId(int i, int id) {
		m_bundle.putInt("m_objID" + i, id);
	}
	
	public int getObjId(int i) {
		return m_bundle.getInt("m_objID" + i);
	}
}
