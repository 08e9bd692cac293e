/*
 * Stores count events in the countEvent table and turns rows back into CountEvent objects. Inserts
 * use the parameterized replace statement inherited from DatabaseBase. Deletes and queries build
 * SQL text and run it through execWrite and queryRaw. Column positions are read from the first
 * non-empty query cursor and kept in static fields that every instance shares, guarded by the
 * inherited per-instance initialized flag.
 */
package com.zallarix.statisticscollectorlib.database;

import android.database.Cursor;

import com.zallarix.statisticscollectorlib.model.CountEvent;
import com.zallarix.statisticscollectorlib.util.ByteScrambler;

import java.util.ArrayList;

public class CountEventDB extends DatabaseBase {
    /**
     * Column positions in a "select *" cursor; they stay 0 until queryRecentByUser has read a
     * non-empty result.
     */
    private static int userIdIndex = 0;
    private static int eventIdIndex = 0;
    private static int entranceIdIndex = 0;
    private static int netIndex = 0;
    private static int timeIndex = 0;
    private static int propertyIndex = 0;

    private static final String[] columns = {"user_id", "event_id", "entrance_id", "net", "time", "property"};

    public CountEventDB(DatabaseManager dbmgr) {
        // The table has no primary key or unique column, so "replace into" never hits a conflict
        // and each insert adds a new row, even an identical one.
        super(dbmgr, "countEvent",
                "create table if not exists countEvent (user_id nvarchar(256), event_id integer, entrance_id integer, net integer, time integer, property nvarchar(256));",
                "replace into countEvent values (?,?,?,?,?,?)",
                0, "CountEventDB");
    }

    public boolean insertEvent(CountEvent event) {
        // Values are bound in table column order. The property is stored as the output of
        // ByteScrambler.maskString and read back through unmaskString. Returns false when
        // execWrite caught an exception.
        return insertValues(new Object[] {
                event.getUserId(), event.getEventId(), event.getEntranceId(), event.getNet(),
                event.getTime(), ByteScrambler.maskString(event.getProperty())});
    }

    public void deleteByTime(long time) {
        // Matches the time exactly, so every event logged with that same time value is removed
        // together.
        String sql = "delete from countEvent where time == " + time;
        manager.beginTransaction(false);
        execWrite(sql, null);
        manager.endTransaction();
    }

    /**
     * Returns at most count rows for the user, newest time first. Because queryRaw gives null for
     * zero rows, an unmatched user yields an empty list, never null. String.valueOf turns a null
     * id into the text "null".
     */
    public ArrayList<CountEvent> queryRecentByUser(String userId, int count) {
        ArrayList<CountEvent> rs = new ArrayList<>();
        // quotes are doubled so the id stays a single SQL literal
        String sql = "select * from countEvent where user_id == \'" + String.valueOf(userId).replace("'", "''")
                + "\' order by time desc limit " + count;

        Cursor cursor = queryRaw(sql);
        if (cursor != null) {
            if (!isInitialized()) {
                userIdIndex = cursor.getColumnIndex("user_id");
                eventIdIndex = cursor.getColumnIndex("event_id");
                entranceIdIndex = cursor.getColumnIndex("entrance_id");
                netIndex = cursor.getColumnIndex("net");
                timeIndex = cursor.getColumnIndex("time");
                propertyIndex = cursor.getColumnIndex("property");

                markInitialized();
            }

            // Starts at the first row and advances once per object built, so getCount iterations
            // visit each row exactly once.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String _userId = cursor.getString(userIdIndex);
                int _eventId = cursor.getInt(eventIdIndex);
                int _entranceId = cursor.getInt(entranceIdIndex);
                int _net = cursor.getInt(netIndex);
                long _time = cursor.getLong(timeIndex);
                // Undoes the maskString applied in insertEvent before the value reaches the model.
                String _property = ByteScrambler.unmaskString(cursor.getString(propertyIndex));

                CountEvent countEvent = new CountEvent(manager);
                countEvent.setUserId(_userId);
                countEvent.setEventId(_eventId);
                countEvent.setEntranceId(_entranceId);
                countEvent.setNet(_net);
                countEvent.setTime(_time);
                countEvent.setProperty(_property);
                rs.add(countEvent);

                cursor.moveToNext();
            }

            // The cursor is only closed on this non-null path; a null cursor was already closed by
            // queryRaw.
            cursor.close();
        }
        return rs;
    }
}
