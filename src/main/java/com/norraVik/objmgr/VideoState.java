/*
 * Holds on/off and pause flags for video, plus a frame rate and a lazily created config; reset
 * restores all four to their defaults.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.misc.config.ItemIdConfig;

public class VideoState {
	public boolean enabled = false;
	public boolean paused = false;

	private ItemIdConfig audioConfig = null;
	private int frameRate = 30;

	public void reset() {
		enabled = false;
		paused = false;

		audioConfig = null;
		frameRate = 30;
	}
	
	public void setEnabled(boolean b) {
		enabled = b;
	}
	
	public void setPaused(boolean b) {
		paused = b;
	}
	
	/**
	 * Synchronized so that concurrent first calls share one config instead of each creating its
	 * own. After reset clears it, the next call builds a new one.
	 */
	public synchronized ItemIdConfig getOrCreateConfig(CoService service) {
		if(audioConfig == null) {
			audioConfig = new ItemIdConfig(service);
		}
		return audioConfig; 
	}
	
	public void setFrameRate(int fr) {
		frameRate = fr;
	}
}
