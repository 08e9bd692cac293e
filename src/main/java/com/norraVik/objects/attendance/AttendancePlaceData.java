/*
 * Holds one attendance place: id, range, work start and end, tolerance, sort order and an optional
 * AddressData. The location, address and place-name accessors fall back to empty values while no
 * AddressData is set.
 */
package com.norraVik.objects.attendance;

import com.norraVik.objects.AddressData;

import org.json.JSONObject;

public class AttendancePlaceData {
    private int id;
    private int range;
    private AddressData addressData;
    private int workStart;
    private int workEnd;
    private int tolerance;

    private int sortOrder = 0; //0为默认排序

    public AttendancePlaceData(int id) {
        this.id = id;
    }

    public int getId() { return this.id; }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void setWorkStart(int workStart) {
        this.workStart = workStart;
    }

    public int getWorkStart() { return workStart; }

    public void setWorkEnd(int workEnd) {
        this.workEnd = workEnd;
    }

    public int getWorkEnd() { return workEnd; }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public int getTolerance() { return this.tolerance; }

    public void setSortOrder(int sortOrder){
        this.sortOrder = sortOrder;
    }
    public int getSortOrder(){
        return this.sortOrder;
    }

    public void setAddressData(AddressData addressData){
        this.addressData = addressData;
    }
    public AddressData getAddressData(){
        return this.addressData;
    }

    /**
     * With no AddressData this returns "{}", the text of an empty JSONObject.
     */
    public String getLocationJsonStr(){
        return (this.addressData == null) ? new JSONObject().toString() : this.addressData.getLocationJsonStr();
    }
    /**
     * Creates the AddressData on first use so a location can be loaded before any address is set;
     * after that the same instance is updated.
     */
    public void setLocationByJson(JSONObject json){
        if(this.addressData == null){
            this.addressData = new AddressData();
        }
        this.addressData.setLocationByJsonStr(json);
    }
    /**
     * Both name accessors return "" instead of null when no AddressData exists.
     */
    public String getAddress(){
        return (this.addressData == null) ? "" : this.addressData.getAddress();
    }
    public String getPlaceName(){
        return (this.addressData == null) ? "" : this.addressData.getPlaceName();
    }
}
