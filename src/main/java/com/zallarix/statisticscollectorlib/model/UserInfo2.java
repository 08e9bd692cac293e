package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.database.DatabaseManager;

/**
 * Profile record for one user, saved into the userInfo table, where user_id is the primary key.
 * userType and gender default to -1 and age and times to 0 until they are set.
 */
public class UserInfo2 extends BaseRecord {
    private int userType = -1;
    private int age = 0;
    private int gender = -1;
    private long regTime = 0;
    private long time = 0;

    public int getUserType() { return userType; }

    public void setUserType(int userType) { this.userType = userType; }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    public int getGender() { return gender; }

    public void setGender(int gender) { this.gender = gender; }

    public long getRegTime() { return regTime; }

    public void setRegTime(long regTime) { this.regTime = regTime; }

    public long getTime() { return time; }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean save() {
        // Requires an opened manager. A save with an existing user id replaces that user's row.
        return databaseManager.getUserInfoDb().insertUser(this);
    }

    public UserInfo2(DatabaseManager manager) {
        super(manager);
    }
}
