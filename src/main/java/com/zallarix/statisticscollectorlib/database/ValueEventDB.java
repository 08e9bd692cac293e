/*
 * Stores value events in the valueEvent table and rebuilds ValueEvent objects from it. Each row
 * carries a start and end time, a real value and a status. Inserts use the inherited parameterized
 * replace statement, and deletes and per-user queries build SQL text. Column positions are cached
 * in static fields shared by all instances once a non-empty cursor has been read.
 */
package com.zallarix.statisticscollectorlib.database;

import android.database.Cursor;

import com.zallarix.statisticscollectorlib.model.ValueEvent;
import com.zallarix.statisticscollectorlib.util.ByteScrambler;

import java.util.ArrayList;

public class ValueEventDB extends DatabaseBase {
    /**
     * Column positions in a "select *" cursor; they stay 0 until queryRecentByUser has read a
     * non-empty result.
     */
    private static int userIdIndex = 0;
    private static int eventIdIndex = 0;
    private static int entranceIdIndex = 0;
    private static int netIndex = 0;
    private static int startTimeIndex = 0;
    private static int endTimeIndex = 0;
    private static int valueIndex = 0;
    private static int statusIndex = 0;
    private static int propertyIndex = 0;

    private static final String[] columns = {"user_id", "event_id", "entrance_id", "net", "start_time", "end_time", "value", "status", "property"};

    public ValueEventDB(DatabaseManager dbmgr) {
        super(dbmgr, "valueEvent",
                "create table if not exists valueEvent (user_id nvarchar(256), event_id integer, entrance_id integer, net integer, start_time integer, end_time integer, value real, status integer, property nvarchar(256));",
                "replace into valueEvent values (?,?,?,?,?,?,?,?,?)",
                0, "ValueEventDB");
    }

    public boolean insertEvent(ValueEvent event) {
        // The nine values are bound in table column order, with property masked. Returns false
        // when execWrite caught an exception.
        return insertValues(new Object[] {
                event.getUserId(), event.getEventId(), event.getEntranceId(), event.getNet(),
                event.getStartTime(), event.getEndTime(), event.getValue(), event.getStatus(),
                ByteScrambler.maskString(event.getProperty())});
    }

    public void deleteByStartTime(long startTime) {
        // Matches start_time exactly, so every event that began at that same instant is removed
        // together.
        String sql = "delete from valueEvent where start_time == " + startTime;

        manager.beginTransaction(false);
        execWrite(sql, null);
        manager.endTransaction();
    }

    /**
     * Returns at most count rows for the user, latest start_time first. It returns an empty list,
     * never null, when nothing matches. A null id becomes the text "null" through String.valueOf.
     */
    public ArrayList<ValueEvent> queryRecentByUser(String userId, int count) {
        ArrayList<ValueEvent> rs = new ArrayList<>();
        // quotes are doubled so the id stays a single SQL literal
        String sql = "select * from valueEvent where user_id == \'" + String.valueOf(userId).replace("'", "''")
                + "\' order by start_time desc limit " + count;

        Cursor cursor = queryRaw(sql);
        if (cursor != null) {
            if (!isInitialized()) {
                userIdIndex = cursor.getColumnIndex("user_id");
                eventIdIndex = cursor.getColumnIndex("event_id");
                entranceIdIndex = cursor.getColumnIndex("entrance_id");
                netIndex = cursor.getColumnIndex("net");
                startTimeIndex = cursor.getColumnIndex("start_time");
                endTimeIndex = cursor.getColumnIndex("end_time");
                valueIndex = cursor.getColumnIndex("value");
                statusIndex = cursor.getColumnIndex("status");
                propertyIndex = cursor.getColumnIndex("property");

                markInitialized();
            }

            // Starts at the first row and steps once per object built, for getCount rows.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String _userId = cursor.getString(userIdIndex);
                int _eventId = cursor.getInt(eventIdIndex);
                int _entranceId = cursor.getInt(entranceIdIndex);
                int _net = cursor.getInt(netIndex);
                long _startTime = cursor.getLong(startTimeIndex);
                long _endTime = cursor.getLong(endTimeIndex);
                double _value = cursor.getDouble(valueIndex);
                int _status = cursor.getInt(statusIndex);
                // Undoes the maskString applied in insertEvent.
                String _property = ByteScrambler.unmaskString(cursor.getString(propertyIndex));

                ValueEvent valueEvent = new ValueEvent(manager);
                valueEvent.setUserId(_userId);
                valueEvent.setEventId(_eventId);
                valueEvent.setEntranceId(_entranceId);
                valueEvent.setNet(_net);
                valueEvent.setStartTime(_startTime);
                valueEvent.setEndTime(_endTime);
                valueEvent.setValue(_value);
                valueEvent.setStatus(_status);
                valueEvent.setProperty(_property);
                rs.add(valueEvent);

                cursor.moveToNext();
            }

            cursor.close();
        }
        return rs;
    }
}
