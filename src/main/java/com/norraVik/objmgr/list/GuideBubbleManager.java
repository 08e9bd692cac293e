/*
 * Caches, per key, whether a guide bubble should be shown for the current uid, and reads and
 * writes the stored flag through VersionControl. setUid must be called first with a non-negative
 * uid; until then reads return false and writes do nothing. The cache is not keyed by uid, so
 * clearCache should follow a uid change, or values for the old uid are returned.
 */
package com.norraVik.objmgr.list;

import android.content.Context;

import com.norraVik.misc.Logger2;
import com.norraVik.prefs.VersionControl;

import java.util.Hashtable;

public class GuideBubbleManager {

	/**
	 * Stays -1 until setUid is called; any negative value blocks every operation.
	 */
	private int uid;
	/**
	 * A Hashtable, so a null key throws NullPointerException.
	 */
	private Hashtable<String, Boolean> guideShown;
	
	public GuideBubbleManager(){
		this.uid = -1;
		this.guideShown = new Hashtable<String, Boolean>();
	}
	
	public void setUid(int uid){
		this.uid = uid;
	}
	
	public boolean isNeedShowGuide(Context context, String key){
		if(uid < 0){
			Logger2.error("debugTest", "FunctionGuideMgr(isNeedShowGuideBubble) :uid not init ");
			return false;
		}
		boolean ret = false;
		
		Boolean flag = this.guideShown.get(key);
		// Only the first call for a key reads storage; later calls return the cached answer, even
		// if storage changes elsewhere.
		if(flag != null)
			ret = flag.booleanValue();
		else{
			ret = VersionControl.getAppInstance(context).isVersionFlagSet(key, uid);
			this.guideShown.put(key, ret);
		}
		
		return ret;
	}
	
	public void setGuideShown(Context context, String key){
		if(uid < 0){
			Logger2.error("debugTest", "FunctionGuideMgr(setShownGuideBubble) :uid not init ");
			return ;
		}
		Boolean b;
		b = this.guideShown.get(key);
		
		// Requires an earlier isNeedShowGuide or isNeedShowGuideDefault call for this key; without
		// a cached value nothing is written.
		if(b == null){
			Logger2.error("debugTest", "FunctionGuideMgr(setShownGuideBubble) :no init quit operation ");
			return ;
		}else{
			if(!b){
				Logger2.error("debugTest", "FunctionGuideMgr(setShownGuideBubble) :guide ever");
				return ;
			}else{
				// Only a cached true is flipped to false and persisted with setVersionFlag; a
				// cached false is left as it is.
				b = false;
				this.guideShown.put(key, b);
				VersionControl.getAppInstance(context).setVersionFlag(key, uid);
			}
		}
	}
	
	public boolean isNeedShowGuideDefault(Context context, String key, boolean defaultValue){
		if(uid < 0){
			Logger2.error("debugTest", "FunctionGuideMgr(isNeedShowGuideBubble) :uid not init ");
			return false;
		}
		boolean ret = false;
		
		Boolean flag = this.guideShown.get(key);
		if(flag != null)
			ret = flag.booleanValue();
		else{
			// defaultValue reaches VersionControl only when the cache has no entry; once an answer
			// is cached, it wins.
			ret = VersionControl.getAppInstance(context).isVersionFlagSet(key, uid, defaultValue);
			this.guideShown.put(key, ret);
		}
		
		return ret;
	}
	
	public void setGuideShownValue(Context context, String key, boolean value){
		if(uid < 0){
			Logger2.error("debugTest", "FunctionGuideMgr(setShownGuideBubble 3 params) :uid not init ");
			return ;
		}
		Boolean b;
		b = this.guideShown.get(key);
		
		// Unlike setGuideShown, this writes even with no cached entry, and skips only when the
		// cache already holds value.
		if(b != null && b == value ){
			Logger2.error("debugTest", "FunctionGuideMgr(setShownGuideBubble 3 params) :no init quit operation ");
			return ;
		}else{
			b = value;
			this.guideShown.put(key, b);
			VersionControl.getAppInstance(context).setVersionFlag(key, uid, value);
		}
	}
	
	public void clearCache(){
		this.guideShown.clear();
	}
}
