/*
 * Base for named operations: execute times onExecute by wall clock, logs its start and elapsed
 * milliseconds, and returns the subclass result unchanged. A null name is logged as "unknown".
 */
package com.norraVik.login;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;

abstract class TimedOperation {
	CoService service = null;

	private String name = null;
	private long elapsedMillis = 0;

	TimedOperation(String name, CoService service) {
		this.service = service;
		this.name = name == null ? "unknown" : name;
	}
	
	int execute() {
		elapsedMillis = System.currentTimeMillis();

		Logger2.debug(name + " operation start execute.");

		int result = onExecute();

		elapsedMillis = System.currentTimeMillis() - elapsedMillis;
		
		Logger2.debug(name + " operation finish. consume " + elapsedMillis + " ms.");

		return result;
	}
	
	protected abstract int onExecute();
}
