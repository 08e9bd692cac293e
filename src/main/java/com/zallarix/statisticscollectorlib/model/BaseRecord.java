/*
 * Base for records that carry a user id and a property string and can save themselves. The
 * DatabaseManager passed in is kept so that a subclass's save can reach its own table object.
 */
package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.database.DatabaseManager;

public class BaseRecord {
    protected DatabaseManager databaseManager = null;

    protected String userId = null;
    protected String property = null;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getProperty() { return property; }

    public void setProperty(String property) { this.property = property; }

    /**
     * The default saves nothing and reports false; CountEvent, UserInfo2 and ValueEvent override
     * it to insert through their table.
     */
    public boolean save() {
        return false;
    }

    public BaseRecord(DatabaseManager manager) {
        databaseManager = manager;
    }
}
