/*
 * Empty abstract base shared by the listener and notify dispatchers.
 */
package com.norraVik.core;

public abstract class BaseDispatcher {

	public BaseDispatcher() {

	}
}
