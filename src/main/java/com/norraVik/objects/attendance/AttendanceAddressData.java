/*
 * Holds one attendance location: a name, an AddressData, a range that defaults to 100, and an
 * index. It converts to and from a JSONObject under the keys addrName, addrContent and addrRange.
 * getAttendanceAddressDataJSONObject writes the keys that setAttendanceAddressDataStr reads back.
 * On reading, the content value is taken as a string and parsed into a new JSONObject.
 */
package com.norraVik.objects.attendance;

import android.support.annotation.Nullable;

import com.norraVik.misc.Logger2;
import com.norraVik.objects.AddressData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceAddressData implements Serializable {

    /**
     * These keys are shared by writing and reading, so renaming one breaks the round trip with
     * JSON that was already produced.
     */
    private static final String ADDR_NAME = "addrName";
    private static final String ADDR_CONTENT = "addrContent";
    private static final String ADDR_RANGE = "addrRange";

    /**
     * 地点名字
     */
    private String mAddressName;
    /**
     * 地址数据
     */
    private AddressData mAddressData;
    /**
     * 地点范围
     */
    private int mAddressRank = 100;

    private int mIndex;

    public AttendanceAddressData(){
    }

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String name) {
        this.mAddressName = name;
    }

    @Nullable
    public AddressData getAddressData() {
        return mAddressData;
    }

    public void setAddressData(AddressData addressData) {
        this.mAddressData = addressData;
    }

    public int getAddressRank() {
        return mAddressRank;
    }

    public void setAddressRank(int addressRank) {
        this.mAddressRank = addressRank;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    /**
     * The copy gets the same AddressData reference rather than a new one, so changing that
     * location through either object shows in both.
     */
    public AttendanceAddressData copy(){
        AttendanceAddressData attendanceAddressData = new AttendanceAddressData();

        attendanceAddressData.setIndex(this.mIndex);
        attendanceAddressData.setAddressName(this.mAddressName);
        attendanceAddressData.setAddressData(this.mAddressData);
        attendanceAddressData.setAddressRank(this.mAddressRank);

        return attendanceAddressData;
    }

    public JSONObject getAttendanceAddressDataJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ADDR_NAME, mAddressName);
            // With no address data, addrContent becomes an empty string and an error is logged.
            // Reading that back fails when the empty string is parsed as a JSONObject, and the
            // catch in setAttendanceAddressDataStr then handles it.
            if (mAddressData != null) {
                jsonObject.put(ADDR_CONTENT, mAddressData.getLocationJson());
            }
            else {
                jsonObject.put(ADDR_CONTENT, "");
                Logger2.error("attendance~", "mAddressData is null");
            }
            jsonObject.put(ADDR_RANGE, mAddressRank);
        }
        catch (JSONException e) {
            Logger2.error("attendance~", e);
        }

        return jsonObject;
    }

    /**
     * Fields are assigned in key order, and the first JSONException stops the rest. For example,
     * if the content fails to parse, the name is already updated, mAddressData is a fresh empty
     * AddressData, and the range keeps its old value.
     */
    public void setAttendanceAddressDataStr(JSONObject jsonObject) {
        try {
            this.mAddressName = jsonObject.getString(ADDR_NAME);
            this.mAddressData = new AddressData();
            this.mAddressData.setLocationByJsonStr(new JSONObject(jsonObject.getString(ADDR_CONTENT)));
            this.mAddressRank = jsonObject.getInt(ADDR_RANGE);
        }
        catch (JSONException e) {
            Logger2.error("attendance~", e);
        }
    }
}
