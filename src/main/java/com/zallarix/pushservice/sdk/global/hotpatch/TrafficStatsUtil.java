/*
 * Measures how many bytes the app's own UID sends and receives between a start and an end call for
 * a named key. start stores the time and both byte counters in a static in-memory table, and end
 * adds the closing values to that entry. end then records the key in a "keys" JSON list and
 * appends the sample to a per-key JSON array in SharedPreferences. getLog reads the lists back and
 * wraps each sample in Data to sum durations and byte deltas into a text report, and clear empties
 * the stored arrays. end has an effect only after start has run for the same key.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficStatsUtil
{
  private static Hashtable<String, JSONObject> m_cacheDatas = null;

  /**
   * The context is not used here; the table is created lazily on first use and shared by all
   * callers.
   */
  private static void init(Context ctx) {
    if (m_cacheDatas == null)
      m_cacheDatas = new Hashtable();
  }

  private static SharedPreferences getSpInstance(Context ctx) {
    return ctx.getSharedPreferences("trafficStats", 4);
  }

  /**
   * Returns the cumulative transmitted or received bytes for this package's UID, or 0 if the
   * lookup throws; Data treats 0 as an unavailable reading.
   */
  private static long getTrafficStats(Context ctx, boolean isUpload) {
    long _ret = 0L;
    try {
      int uid = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0).uid;
      if (isUpload)
        _ret = TrafficStats.getUidTxBytes(uid);
      else
        _ret = TrafficStats.getUidRxBytes(uid);
    }
    catch (Exception e) {
    }
    return _ret;
  }

  public static void start(Context ctx, String key) {
    init(ctx);
    if ((ctx != null) && (key != null) && (m_cacheDatas != null)) {
      log("start, key=" + key);
      // Dropping any earlier entry first lets a new start replace an unfinished one; if building
      // the JSON throws, the key stays absent and a later end is skipped.
      m_cacheDatas.remove(key);
      try {
        JSONObject itemData = new JSONObject();
        itemData.put("stTime", System.currentTimeMillis());

        itemData.put("stStatS", getTrafficStats(ctx, true));

        itemData.put("stStatR", getTrafficStats(ctx, false));

        m_cacheDatas.put(key, itemData);
      } catch (Exception e) {
      }
    }
  }

  /**
   * The cache entry is not removed here, so a repeated end for the same key appends another sample
   * that reuses the same start values.
   */
  public static void end(Context ctx, String key) {
    init(ctx);
    if ((ctx != null) && (key != null) && (m_cacheDatas != null) && 
      (m_cacheDatas.containsKey(key))) {
      log("end, key=" + key);
      try {
        JSONObject itemData = m_cacheDatas.get(key);
        itemData.put("edTime", System.currentTimeMillis());

        itemData.put("edStatS", getTrafficStats(ctx, true));

        itemData.put("edStatR", getTrafficStats(ctx, false));

        List<String> keys = readKeysFromSP(ctx);
        // The key is added only once, so the key list holds no duplicates however many samples a
        // key has.
        if (!keys.contains(key)) {
          keys.add(key);
          writeKeysToSP(ctx, keys);
        }

        JSONArray array = readDataFromSP(ctx, key);

        // Putting at index length() appends the sample after the existing ones.
        array.put(array.length(), itemData);

        writeDataToSP(ctx, key, array);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void log(Context ctx) {
    log(getLog(ctx));
  }

  /**
   * Stored arrays and the key list are overwritten with empty arrays rather than removed; the
   * in-memory table is left untouched, so pending starts survive.
   */
  public static void clear(Context ctx) {
    init(ctx);
    if (m_cacheDatas != null) {
      List<String> ks = readKeysFromSP(ctx);
      for (String k : ks) {
        writeDataToSP(ctx, k, null);
      }
      writeKeysToSP(ctx, null);
      log("clear");
    }
  }

  /**
   * Returns an empty string when ctx is null.
   */
  public static String getLog(Context ctx) {
    init(ctx);
    if (ctx == null) {
      return "";
    }
    StringBuilder builderI = new StringBuilder();
    List<String> keys = readKeysFromSP(ctx);
    for (String key : keys) {
      JSONArray datas = readDataFromSP(ctx, key);
      long allTimes = 0L;
      long allDataD = 0L;
      long allDataU = 0L;
      try {
        StringBuilder builderII = new StringBuilder();
        // Each key's lines are collected in builderII and appended only after the loop completes,
        // so an exception on any sample drops that key's whole section from the report.
        for (int i = 0; i < datas.length(); i++) {
          JSONObject itemJO = datas.getJSONObject(i);
          Data data = new Data(itemJO);
          allTimes += data.getTimeOffset();
          allDataD += data.getDataDown();
          allDataU += data.getDataUpload();

          builderII.append("[" + (i + 1) + "] " + data.toString() + "\n");
        }

        builderI.append("----------- " + key + " ------------\n");
        // The header line shows the sample count, the summed duration, and the summed download and
        // upload bytes, followed by the numbered per-sample lines.
        builderI.append("次数：" + datas.length() + ", 总时间：" + toReadableTime(allTimes) + ", 总下载量：" + toReadableData(allDataD) + ", 总上传量：" + toReadableData(allDataU) + "\n" + builderII.toString() + "\n\n");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return builderI.toString();
  }

  /**
   * Yields an empty list when nothing is stored or the stored text fails to parse.
   */
  private static List<String> readKeysFromSP(Context ctx) {
    List<String> _ret = new LinkedList<String>();
    try {
      String str = getSpInstance(ctx).getString("keys", null);
      log("readKeysFromSP, str=" + str);
      if (!TextUtils.isEmpty(str)) {
        JSONArray array = new JSONArray(str);
        for (int i = 0; i < array.length(); i++)
          _ret.add(array.getString(i));
      }
    }
    catch (Exception e) {
    }
    return _ret;
  }

  /**
   * A null list stores an empty JSON array; commit writes synchronously.
   */
  private static void writeKeysToSP(Context ctx, List<String> kList) {
    JSONArray array = new JSONArray();
    if (kList != null) {
      try {
        for (int i = 0; i < kList.size(); i++) {
          array.put(i, kList.get(i));
        }
      }
      catch (Exception e)
      {
      }
    }
    log("writeKeysToSP, str=" + array);
    getSpInstance(ctx).edit().putString("keys", array.toString()).commit();
  }

  private static JSONArray readDataFromSP(Context ctx, String key) {
    JSONArray _ret = new JSONArray();
    if (!TextUtils.isEmpty(key)) {
      // Samples for key "x" live under the preference name "data_x".
      String mfkey = "data_" + key;
      String str = getSpInstance(ctx).getString(mfkey, null);
      if (!TextUtils.isEmpty(str)) {
        try {
          _ret = new JSONArray(str);
        } catch (Exception e) {
        }
      }
    }
    return _ret;
  }

  private static void writeDataToSP(Context ctx, String key, JSONArray datas) {
    if (!TextUtils.isEmpty(key)) {
      // A null array is stored as an empty JSON array, which is how clear empties a key.
      if (datas == null) {
        datas = new JSONArray();
      }
      String mfkey = "data_" + key;
      try {
        getSpInstance(ctx).edit().putString(mfkey, datas.toString()).commit();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Multi-line text is split so each line becomes its own debug log entry.
   */
  private static void log(String o) {
    if (!TextUtils.isEmpty(o))
      for (String str : o.split("\n"))
        Log.d("TrafficStatsUtil", str);
  }

  /**
   * Picks the largest unit that keeps the value under its next threshold. For example, 90000 ms
   * becomes 90 s, which is not under 60, then 1.5, which prints as "1.50min". Values under 1000
   * print with Java's double form, so 500 gives "500.0ms".
   */
  static String toReadableTime(double time)
  {
    String _ret = "";
    try {
      if (time < 1000.0D) {
        _ret = time + "ms";
      }
      else {
        time /= 1000.0D;
        if (time < 60.0D) {
          _ret = String.format("%.3fs", new Object[] { Double.valueOf(time) });
        }
        else {
          time /= 60.0D;
          if (time < 60.0D) {
            _ret = String.format("%.2fmin", new Object[] { Double.valueOf(time) });
          }
          else {
            time /= 60.0D;
            if (time < 24.0D) {
              _ret = String.format("%.3fh", new Object[] { Double.valueOf(time) });
            }
            else {
              time /= 24.0D;
              _ret = String.format("%.3fday", new Object[] { Double.valueOf(time) });
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      _ret = time + "ms";
    }

    return _ret;
  }

  /**
   * Uses binary units, so 1536 gives 1.5 and prints "1.50KB". Anything 1024 KB or more is shown in
   * MB, and 500 prints as "500.0B".
   */
  static String toReadableData(double data) {
    String _ret = "";
    try {
      if (data < 1024.0D) {
        _ret = data + "B";
      }
      else {
        data /= 1024.0D;
        if (data < 1024.0D) {
          _ret = String.format("%.2fKB", new Object[] { Double.valueOf(data) });
        }
        else {
          data /= 1024.0D;
          _ret = String.format("%.2fMB", new Object[] { Double.valueOf(data) });
        }
      }
    }
    catch (Exception e)
    {
      _ret = data + "B";
    }

    return _ret;
  }

  /**
   * Holds one stored sample, where R counters are received bytes (download) and S counters are
   * sent bytes (upload). Any field missing from the JSON stays 0, because the constructor stops at
   * the first failing read.
   */
  static class Data
  {
    public long m_stTime = 0L;
    public long m_edTime = 0L;
    public long m_stDs = 0L;
    public long m_edDs = 0L;
    public long m_stUs = 0L;
    public long m_edUs = 0L;

    public Data(JSONObject object) {
      try {
        this.m_stTime = object.getLong("stTime");
        this.m_edTime = object.getLong("edTime");
        this.m_stDs = object.getLong("stStatR");
        this.m_edDs = object.getLong("edStatR");
        this.m_stUs = object.getLong("stStatS");
        this.m_edUs = object.getLong("edStatS");
      } catch (Exception e) {
      }
    }

    @Override
    public String toString() {
      StringBuilder _ret = new StringBuilder();
      try {
        _ret.append(new SimpleDateFormat("MM-dd,HH:mm:ss.SSS").format(new Date(this.m_stTime)) + " -> " + new SimpleDateFormat("MM-dd,HH:mm:ss.SSS").format(new Date(this.m_edTime)));

        _ret.append(" : " + TrafficStatsUtil.toReadableTime(this.m_edTime - this.m_stTime) + ", ");

        // A zero counter is treated as unreadable, so the raw start and end values are printed in
        // brackets instead of a size.
        if ((this.m_stDs != 0L) && (this.m_edDs != 0L))
          _ret.append("下载数据量=" + TrafficStatsUtil.toReadableData(this.m_edDs - this.m_stDs) + ", ");
        else
          _ret.append("下载数据量有误[" + this.m_stDs + "/" + this.m_edDs + "], ");

        if ((this.m_stUs != 0L) && (this.m_edUs != 0L))
          _ret.append("上传数据量=" + TrafficStatsUtil.toReadableData(this.m_edUs - this.m_stUs) + " ");
        else
          _ret.append("上传数据量有误[" + this.m_stUs + "/" + this.m_edUs + "] ");
      }
      catch (Exception e)
      {
        _ret = new StringBuilder();
        _ret.append("数据有误");
      }

      return _ret.toString();
    }

    public long getTimeOffset() {
      return this.m_edTime - this.m_stTime;
    }

    public long getDataDown() {
      long _ret = 0L;
      // Returns 0 unless both readings are non-zero; for example, a start of 1000 and an end of
      // 4072 give 3072 bytes.
      if ((this.m_stDs != 0L) && (this.m_edDs != 0L)) {
        _ret = this.m_edDs - this.m_stDs;
      }
      return _ret;
    }

    public long getDataUpload() {
      long _ret = 0L;
      if ((this.m_stUs != 0L) && (this.m_edUs != 0L)) {
        _ret = this.m_edUs - this.m_stUs;
      }
      return _ret;
    }
  }
}
