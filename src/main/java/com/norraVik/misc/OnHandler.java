/*
 * Callback taking two ints and an object.
 */
package com.norraVik.misc;

public interface OnHandler {
	public void onHandler(int _what, int _error, Object _obj);
}
