package com.norraVik.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A one-shot worker thread of the CoService process, known by its name (for example "loginOP").
 * launch runs doWork on a new thread; while it runs, cancelOp, reportCrash and onDestroyed find it
 * by that name. A second launch under the same name replaces the first in the registry.
 */
public abstract class CoServiceHelper extends WorkerThread {
	private static final Map<String, CoServiceHelper> running = new HashMap<String, CoServiceHelper>();

	private String name = null;

	public CoServiceHelper(String name) {
		this.name = name;
	}

	public abstract void doWork();

	public void launch() {
		synchronized (running) {
			running.put(this.name, this);
		}
		start();
	}

	@Override
	protected boolean runTask() {
		Thread.currentThread().setName(this.name);
		try {
			doWork();
		} finally {
			synchronized (running) {
				if (running.get(this.name) == this) {
					running.remove(this.name);
				}
			}
		}
		return true;
	}

	// 取消指定名字的工作线程：从登记中移除并中断它
	public static void cancelOp(String name) {
		CoServiceHelper op;
		synchronized (running) {
			op = running.remove(name);
		}
		if (op != null) {
			Logger2.info("CoServiceHelper, cancelOp, " + name);
			Thread t = op.thread;
			if (t != null) {
				t.interrupt();
			}
			op.detach();
		}
	}

	// 工作线程执行中出现不可恢复的错误时调用
	public static void reportCrash(String name) {
		Logger2.error("CoServiceHelper, reportCrash, " + name);
		cancelOp(name);
	}

	// CoService 销毁时取消所有仍在运行的工作线程
	public static void onDestroyed() {
		List<String> names;
		synchronized (running) {
			names = new ArrayList<String>(running.keySet());
		}
		for (String name : names) {
			cancelOp(name);
		}
	}
}
