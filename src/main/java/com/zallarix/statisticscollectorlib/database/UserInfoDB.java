/*
 * Stores one row per user in the userInfo table and rebuilds UserInfo2 objects from it. user_id is
 * the primary key, so saving the same user again replaces the earlier row. The property column
 * goes through ByteScrambler on the way in and out. Column positions are cached in static fields
 * on the first non-empty read.
 */
package com.zallarix.statisticscollectorlib.database;

import android.database.Cursor;

import com.zallarix.statisticscollectorlib.model.UserInfo2;
import com.zallarix.statisticscollectorlib.util.ByteScrambler;

import java.util.ArrayList;

public class UserInfoDB extends DatabaseBase {
    private static int userIdIndex = 0;
    private static int userTypeIndex = 0;
    private static int ageIndex = 0;
    private static int genderIndex = 0;
    private static int regTimeIndex = 0;
    private static int timeIndex = 0;
    private static int propertyIndex = 0;

    private static final String[] columns = {"user_id", "user_type", "age", "gender", "reg_time", "time", "property"};

    public UserInfoDB(DatabaseManager dbmgr){
        // With user_id as primary key, "replace into" deletes any row with the same id and inserts
        // the new one, so a user has at most one row.
        super(dbmgr, "userInfo",
                "create table if not exists userInfo (user_id nvarchar(256) primary key, user_type integer, age integer, gender integer, reg_time integer, time integer, property nvarchar(256));",
                "replace into userInfo values (?,?,?,?,?,?,?)",
                0, "UserInfoDB");
    }

    /**
     * Values are bound in table column order; returns false when execWrite caught an exception.
     */
    public boolean insertUser(UserInfo2 user) {
        return insertValues(new Object[] {
                user.getUserId(), user.getUserType(), user.getAge(), user.getGender(),
                user.getRegTime(), user.getTime(), ByteScrambler.maskString(user.getProperty())});
    }

    public void deleteByUserId(String userId) {
        // quotes are doubled so the id stays a single SQL literal
        String sql = "delete from userInfo where user_id == \'" + String.valueOf(userId).replace("'", "''") + "\'";

        manager.beginTransaction(false);
        execWrite(sql, null);
        manager.endTransaction();
    }

    /**
     * Returns every user, or null when the table is empty, since queryWhere hands back null for
     * zero rows.
     */
    public ArrayList<UserInfo2> queryAll() {
        ArrayList<UserInfo2> rs = new ArrayList<>();
        // Selects the fixed column list in table order, through the inherited queryAll and
        // queryWhere with no condition.
        Cursor cursor =  queryAll("userInfo", columns);
        if (cursor == null)
            return null;
        if (!isInitialized()) {
            userIdIndex = cursor.getColumnIndex("user_id");
            userTypeIndex = cursor.getColumnIndex("user_type");
            ageIndex = cursor.getColumnIndex("age");
            genderIndex = cursor.getColumnIndex("gender");
            regTimeIndex = cursor.getColumnIndex("reg_time");
            timeIndex = cursor.getColumnIndex("time");
            propertyIndex = cursor.getColumnIndex("property");

            markInitialized();
        }

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String _userId = cursor.getString(userIdIndex);
            int _userType = cursor.getInt(userTypeIndex);
            int _age = cursor.getInt(ageIndex);
            int _gender = cursor.getInt(genderIndex);
            long _regTime = cursor.getLong(regTimeIndex);
            long _time = cursor.getLong(timeIndex);
            // Undoes the maskString applied in insertUser.
            String _property = ByteScrambler.unmaskString(cursor.getString(propertyIndex));

            UserInfo2 userInfo2 = new UserInfo2(manager);
            userInfo2.setUserId(_userId);
            userInfo2.setUserType(_userType);
            userInfo2.setAge(_age);
            userInfo2.setGender(_gender);
            userInfo2.setRegTime(_regTime);
            userInfo2.setTime(_time);
            userInfo2.setProperty(_property);
            rs.add(userInfo2);

            cursor.moveToNext();
        }

        cursor.close();
        return rs;
    }
}
