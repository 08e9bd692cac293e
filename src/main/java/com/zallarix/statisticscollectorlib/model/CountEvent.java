/*
 * A single counted event for a user, saved into the countEvent table through the manager's
 * CountEventDB. Equality uses only eventId, entranceId, net and property, so two events that
 * differ only in user or time compare equal.
 */
package com.zallarix.statisticscollectorlib.model;

import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.database.DatabaseManager;

public class CountEvent extends BaseRecord {
    private int eventId = 0;
    private int entranceId = 0;
    private int net = 0;
    private long time = 0;

    public int getEventId() { return eventId; }

    public void setEventId(int eventId) { this.eventId = eventId; }

    public int getEntranceId() { return entranceId; }

    public void setEntranceId(int entranceId) { this.entranceId = entranceId; }

    public int getNet() { return net; }

    public void setNet(int net) { this.net = net; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        // The same reference is equal at once; a null or any other type is not equal.
        if (this != obj) {
            if (obj instanceof CountEvent) {
                CountEvent objEvent = (CountEvent)obj;
                if (eventId != objEvent.getEventId()
                        || entranceId != objEvent.getEntranceId()
                        || net != objEvent.getNet()
                        || !TextUtils.equals(property, objEvent.getProperty())) {
                    equal = false;
                }
            } else
                equal = false;
        }
        return equal;
    }

    @Override
    public boolean save() {
        // Requires an opened manager; getCountEventDb is null before the first open.
        return databaseManager.getCountEventDb().insertEvent(this);
    }

    public CountEvent(DatabaseManager manager) {
        super(manager);
    }
}
