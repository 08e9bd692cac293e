/*
 * Holds the static actions that setting items name as strings, which ConfigProxy.runAction finds
 * by reflection, so renaming a method breaks the item that names it. Most actions build a
 * MapMessage carrying a sub-command and send it through the host activity, and DebugCommandHandler
 * acts on it in CoService. The others open the log screen or call the host's syncData hook.
 */
package com.norraVik.misc.setting;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.processPM.MapMessage;

/**
 * Actions of the setting items; they are looked up by method name via reflection.
 */
@SuppressWarnings("UnusedDeclaration")
public class ConfigFGMgr {
	public static void cleanServerData(SettingHost host) {
		MapMessage mm = MapMessage.createSubCmd1();
		host.getHostActivity().sendMessage(mm);
	}

	public static void testCrash(SettingHost host) {
		// 测试异步线程崩溃
		Thread crashThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int crash = 1 / 0;
			}
		});
		crashThread.start();
	}

	public static void uploadLocalLog(SettingHost host) {
		MapMessage mm = MapMessage.createSubCmd3();
		host.getHostActivity().sendMessage(mm);
	}

	public static void uploadLog(SettingHost host) {
		ActivitySwitcher.openGetNormalLog(host.getHostActivity());
	}

	public static void normalUpdate(SettingHost host) {
		MapMessage mm = MapMessage.createWithSubCmd(4);
		host.getHostActivity().sendMessage(mm);
	}

	public static void syncData(SettingHost host) {
		host.syncData();
	}
}
