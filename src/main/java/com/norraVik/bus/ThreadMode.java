/*
 * Thread choices for Subscriber.threadMode; NotifyThread is the default.
 */
package com.norraVik.bus;

public enum ThreadMode
{
	NotifyThread,
	MainThread,
	Async,
}
