/*
 * Holds the paths, names and flags of one locally picked attachment as plain mutable fields, and
 * turns it into a stored chat message on demand. Only toAttachment uses the service: when both
 * hashKey and fingerprint are set, it opens the message table for hashKey and asks it for the
 * message with that fingerprint.
 */
package com.norraVik.objects.other;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;

/**
 * A locally picked attachment. hashKey and fingerprint locate its ChatMsg in the cache.
 */
public class LocalAttachInfo {

	/**
	 * Used only by toAttachment, to reach the database manager.
	 */
	private CoService m_service = null; 
	
	private String path = null;
	private String thumbPath = null;
	private String m_cachePath = null;
	private String oriName = null;
	private boolean isOri = false;
	private String hashKey = null;
	private String m_fingerprint = null;
	private String m_extraInfo = null;
	private boolean m_isFlagged;
	
	public LocalAttachInfo(CoService service){
		m_service = service;
	}
	
	@Override
	public String toString() {
		// Leaves out the cache path, the extra info and the flagged state.
		return "[path=" + path + ", oriName=" + oriName + ", thumPath=" + thumbPath + ", isOri=" + isOri
				+ ", fp=" + m_fingerprint + ", m_hashkey=" + hashKey + "]";
	}
	
	public void setPath(String path) {
		
		this.path = path;
	}
	
	public String getPath() {
		
		return path;
	}
	
	public void setOriName(String oriName) {
		
		this.oriName = oriName;
	}
	
	public String getOriName() {
		
		return oriName;
	}
	
	public void setThumbPath(String thumbPath) {
		
		this.thumbPath = thumbPath;
	}
	
	public String getThumbPath() {
		
		return thumbPath;
	}
	
	public String getCachePath() {
		return m_cachePath;
	}

	public void setCachePath(String mCachePath) {
		this.m_cachePath = mCachePath;
	}

	public void setOri(boolean isOri) {
		
		this.isOri = isOri;
	}
	
	public boolean isOri() {
		
		return isOri;
	}
	
	public void setHashKey(String hashKey){
		
		this.hashKey = hashKey;
	}
	
	public String getHashKey(){
		
		return hashKey;
	}
	
	public void setFingerprint(String fp){
		
		this.m_fingerprint = fp;
	}
	
	public String getFingerprint(){
		
		return m_fingerprint;
	}
	
	public ChatMsg toAttachment(){
		
		ChatMsg attachment = null;
		// TextUtils.isEmpty treats null and "" alike, so both keys must hold text. Otherwise no
		// lookup is made and null is returned. A caller therefore cannot tell an unset key from a
		// failed lookup by the result alone.
		if(!TextUtils.isEmpty(hashKey) && !TextUtils.isEmpty(m_fingerprint)){
			attachment = m_service.getDatabaseManager().getMsgTable(this.hashKey).getMsgByFingerprint(m_service, m_fingerprint);
		}
		
		return attachment;
	}

	public void setExtraInfo(String info) {
		this.m_extraInfo = info;
	}
	public String getExtraInfo() {
		return m_extraInfo;
	}

	public boolean isFlagged() {
		return m_isFlagged;
	}

	public void setFlagged(boolean isFlagged) {
		this.m_isFlagged = isFlagged;
	}

}
