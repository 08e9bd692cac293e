package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.database.DatabaseManager;

/**
 * A measured event for a user: a start and end time, a double value and a status. It is saved into
 * the valueEvent table through the manager's ValueEventDB. status defaults to -1 and the other
 * fields to 0.
 */
public class ValueEvent extends BaseRecord {
    private int eventId = 0;
    private int entranceId = 0;
    private int net = 0;
    private long startTime = 0;
    private long endTime = 0;
    private double value = 0;
    private int status = -1;

    public int getEventId() { return eventId; }

    public void setEventId(int eventId) { this.eventId = eventId; }

    public int getEntranceId() { return entranceId; }

    public void setEntranceId(int entranceId) { this.entranceId = entranceId; }

    public int getNet() { return net; }

    public void setNet(int net) { this.net = net; }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public double getValue() { return value; }

    public void setValue(double value) { this.value = value; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    @Override
    public boolean save() {
        // Requires an opened manager; each save appends a row, because the table has no unique
        // key.
        return databaseManager.getValueEventDb().insertEvent(this);
    }

    public ValueEvent(DatabaseManager manager) {
        super(manager);
    }
}
