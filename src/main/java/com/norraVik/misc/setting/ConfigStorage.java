package com.norraVik.misc.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.norraVik.misc.CollectionUtil;

import java.util.Hashtable;
import java.util.Map;

@SuppressLint("CommitPrefEdits")
public class ConfigStorage {
	private static final String PREFS_NAME = "cc_config_static_value";

	@NonNull
	private static SharedPreferences getPreferences(@NonNull Context context) {
		// 4: MODE_MULTI_PROCESS
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE | 4);
	}

	private static class StorageProxy
			extends ConfigProxy<Hashtable<String, Object>, Hashtable<String, Object>>
			implements ConfigProxy.FieldFilter{

		/**
		 * The context is unused. The values come straight from the static config fields, filtered
		 * by accept.
		 */
		Hashtable<String, Object> loadValues(Context context) {
			return collectValues(this, null);
		}

		@Override
		public boolean accept(PropertyEntry entry) {
			// Only fields whose Property has storage() set are persisted.
			return entry.property.storage();
		}
	}

	/**
	 * saves the config values marked for storage to the shared preferences
	 * @param context Context
	 */
	public static void saveToPreferences(@NonNull Context context) {
		SharedPreferences prefs = getPreferences(context);
		Hashtable<String, Object> nameValueMap = new StorageProxy().loadValues(context);
		// An empty map leaves the preferences untouched, so earlier saved values stay.
		if(!CollectionUtil.isEmpty(nameValueMap)) {
			SharedPreferences.Editor editor = prefs.edit();
			for (Map.Entry<String, Object> entry : nameValueMap.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Only Integer, Boolean and String values are stored; values of any other type are
				// dropped silently.
				if(value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else if(value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if(value instanceof String) {
					editor.putString(key, (String) value);
				}
			}
			editor.commit(); // use commit to immediately write to disk
		}
	}

	/**
	 * loads the stored config values back into the config fields; called once at app start, so
	 * a value saved by saveToPreferences holds after a restart. Keys with no stored value keep
	 * the field's default.
	 * @param context Context
	 */
	public static void loadFromPreferences(@NonNull Context context) {
		Map<String, ?> stored = getPreferences(context).getAll();
		if(stored != null && !stored.isEmpty()) {
			Hashtable<String, Object> nameValueMap = new Hashtable<>();
			for (Map.Entry<String, ?> entry : stored.entrySet()) {
				if(entry.getValue() != null) {
					nameValueMap.put(entry.getKey(), entry.getValue());
				}
			}
			ConfigProxy.applyValues(nameValueMap, new StorageProxy(), null);
		}
	}
}
