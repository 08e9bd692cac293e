/*
 * Keeps string payloads in the statistics table as an encoded blob together with the insertion
 * time, and SQLite assigns an autoincrement id. The stored time is passed to
 * ByteScrambler.encodeBytes on insert, and queryRecent passes the same row's time to decodeBytes.
 * A row's time therefore has to stay paired with its content.
 */
package com.zallarix.statisticscollectorlib.database;

import android.database.Cursor;

import com.zallarix.statisticscollectorlib.model.StatisticsData;
import com.zallarix.statisticscollectorlib.util.ByteScrambler;
import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class StatisticsDB extends DatabaseBase {
    private static int idIndex = 0;
    private static int contentIndex = 0;
    private static int timeIndex = 0;

    private static final String[] columns = {"id", "content", "time"};

    public StatisticsDB(DatabaseManager dbmgr) {
        super(dbmgr, "statistics",
                "create table if not exists statistics (id integer primary key autoincrement, content blob, time integer);",
                "replace into statistics values (?,?,?)",
                0, "StatisticsDB");
    }

    /**
     * The time is taken once and used both as the encoding argument and as the stored column,
     * which keeps the pair that decoding needs. The null id lets SQLite assign the next id.
     */
    public void insertContent(String content) {
        long time = System.currentTimeMillis();
        byte[] orgBytes = null;
        try {
            orgBytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logError("StatisticsDB replace UnsupportedEncodingException");
        }

        insertValues(new Object[]{null, ByteScrambler.encodeBytes(orgBytes, time), time});
    }

    public void deleteById(long id) {
        // id is the primary key, so this removes at most one row.
        String sql = "delete from statistics where id == " + id;

        manager.beginTransaction(false);
        execWrite(sql, null);
        manager.endTransaction();
    }

    /**
     * Returns up to count rows with no ORDER BY, so row order is whatever SQLite yields. Returns
     * null rather than an empty list when the table has no rows.
     */
    public ArrayList<StatisticsData> queryRecent(int count) {
        ArrayList<StatisticsData> rs = new ArrayList<>();
        String sql = "select * from statistics limit " + count;

        Cursor cursor = queryRaw(sql);
        if (cursor == null)
            return null;
        if (!isInitialized()) {
            idIndex = cursor.getColumnIndex("id");
            contentIndex = cursor.getColumnIndex("content");
            timeIndex = cursor.getColumnIndex("time");

            markInitialized();
        }

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            long id = cursor.getLong(idIndex);
            byte[] orgBytes = cursor.getBlob(contentIndex);
            long time = cursor.getLong(timeIndex);

            String content = "";
            try {
                // A null blob becomes the empty string. A decoding exception is logged and also
                // leaves the empty string.
                content = (orgBytes == null) ? "" : new String(ByteScrambler.decodeBytes(orgBytes, time), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logError("StatisticsDB read UnsupportedEncodingException");
            }

            StatisticsData data = new StatisticsData();
            data.setId(id);
            data.setContent(content);
            data.setTime(time);
            rs.add(data);

            LogUtil.logDebug("StatisticsDB readAll statisticsData: " + data.getId());

            cursor.moveToNext();
        }

        cursor.close();
        return rs;
    }
}
