/*
 * Copies config values between processes. pushToActivity reads all entries, with no filter or
 * conversion, into a map and sends it as a MapMessage through the activity. applyRemoteValues
 * writes such a map into the fields of the receiving process, and DebugCommandHandler calls it for
 * sub-command 2.
 */
package com.norraVik.misc.setting;

import android.content.Context;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.processPM.MapMessage;

import java.util.Hashtable;

@SuppressWarnings("UnusedDeclaration")
public class ConfigSync {
	private static class SyncProxy extends ConfigProxy<Hashtable<String, Object>, Hashtable<String, Object>> {

		void pushValues(Hashtable<String, Object> nameValueList) {
			applyValues(nameValueList, null, null);
		}

		Hashtable<String, Object> loadValues(Context context) {
			return collectValues(null, null);
		}
	}

	public static void pushToActivity(BaseActivity activity) {
		Hashtable<String, Object> nameValueList = new SyncProxy().loadValues(activity);
		if(!CollectionUtil.isEmpty(nameValueList)) {
			activity.sendMessage(MapMessage.createWithMap(nameValueList));
		}
	}

	static void applyRemoteValues(Hashtable<String, Object> nameValueList) {
		if(!CollectionUtil.isEmpty(nameValueList)) {
			new SyncProxy().pushValues(nameValueList);
		}
	}
}
