/*
 * Keeps a map from string keys to ints in a static HashList cache, mirrored to the "data" entry of
 * one preferences file as text. Every public static method first runs ensureLoaded, which reads
 * the file once when the cache is null. Each one then changes the cache and writes the whole map
 * back through save. getValue is a one-time read: it removes the key before returning its value.
 */
package com.norraVik.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.misc.HashList;

import java.util.List;

public class NotificationKeyPrefs extends PrefsBase {
    private static NotificationKeyPrefs instance = null;

    /**
     * Returns the live cache object. Changes made through it are written to the file only when a
     * later call runs save.
     */
    public static HashList<String, Integer> getCache(Context context) {
        NotificationKeyPrefs.ensureLoaded(context);
        return cache;
    }

    public static void putValue(Context context, String key, int value) {
        NotificationKeyPrefs.ensureLoaded(context);
        if (cache.containsKey(key)) {
            // The stored Integer is unboxed and compared with value; an equal value returns
            // without writing.
            if (cache.get(key) == value) {
                return;
            }
        }

        cache.append(key, value);
        NotificationKeyPrefs.getInstance(context).save();
    }

    public static Integer getValue(Context context, String key){
        NotificationKeyPrefs.ensureLoaded(context);
        if(!cache.containsKey(key)){
            return null;
        }

        // The key is removed and the file rewritten, so a second getValue for the same key returns
        // null.
        int retValue = cache.remove(key).intValue();
        NotificationKeyPrefs.getInstance(context).save();

        return retValue;
    }

    public static void removeValues(Context context, List<String> keyList) {
        // A null or empty list returns before loading or saving.
        if(keyList == null || keyList.size() == 0) {
            return;
        }
        NotificationKeyPrefs.ensureLoaded(context);
        for(String key : keyList) {
            cache.remove(key);
        }

        NotificationKeyPrefs.getInstance(context).save();
    }

    public static void clearAll(Context context){
        NotificationKeyPrefs.ensureLoaded(context);
        cache.clear();
        NotificationKeyPrefs.getInstance(context).save();
    }

    private static void ensureLoaded(Context context) {
        // The file is read only while cache is null. After the first load, all calls work from
        // memory and overwrite the file on save.
        if(cache == null){
            NotificationKeyPrefs.getInstance(context).load();
        }
    }

    private static HashList<String, Integer> cache = null;

    /**
     * Created on first use with the context of that first call; later contexts are ignored.
     */
    private static synchronized NotificationKeyPrefs getInstance(Context context) {
        if (NotificationKeyPrefs.instance == null) {
            NotificationKeyPrefs.instance = new NotificationKeyPrefs(context);
        }
        return NotificationKeyPrefs.instance;
    }

    private NotificationKeyPrefs(Context context) {
        super(context, "notification_key_ID");
    }

    private void save() {
        super.putString("data", NotificationKeyPrefs.serialize(cache));
    }

    private void load() {
        cache = NotificationKeyPrefs.deserialize(super.getStringDefault("data", null));
    }

    // 格式: 每项 key\tvalue, 各项之间以 \n 分隔
    private static String serialize(HashList<String, Integer> data) {
        // An empty map saves as "", which deserialize turns back into an empty map.
        if (data == null || data.size() == 0) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();
        // Entries {"a"→1, "b"→2}, for example, become "a\t1\nb\t2". The first entry is written
        // without a leading newline.
        strBuilder.append(data.keyAt(0) + "\t" + data.getAt(0)); // key value
        for (int key_id = 1; key_id < data.size(); ++key_id) {
            strBuilder.append("\n" + data.keyAt(key_id) + "\t" + data.getAt(key_id)); // key value
        }
        return strBuilder.toString();
    }

    // 解析 serialize 生成的格式
    private static HashList<String, Integer> deserialize(String jsonArrayString) {
        HashList<String, Integer> ret = new HashList<String, Integer>();
        if (TextUtils.isEmpty(jsonArrayString)) {
            return ret;
        }

        try {
            String[] dataArray = jsonArrayString.split("\n");
            for (String data : dataArray) {
                String[] end_2_key_value = data.split("\t");
                // A line that does not split into exactly two parts on a tab is skipped.
                if (end_2_key_value != null && end_2_key_value.length == 2) { // key + value
                    ret.append(end_2_key_value[0], Integer.valueOf(end_2_key_value[1]));
                }
            }
        } catch (Exception e) {}

        return ret;
    }
}
