/*
 * Holds a callback interface for signalling completion without arguments.
 */
package com.norraVik.objmgr;

public class ObjectCallbacks {
	public interface Callback2 {
		void onDone();
	}
}
