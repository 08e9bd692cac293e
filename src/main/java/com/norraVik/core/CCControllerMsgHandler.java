/*
 * Abstract receiver of background messages. CCActivityController calls onHandle with each reply's
 * what value and the Message itself.
 */
package com.norraVik.core;

import android.os.Message;

public abstract class CCControllerMsgHandler {
	public abstract void onHandle(int _mid, Message _msg);
}
