/*
 * Adds sign-in display state to an attendance entry: title, description, position, ordering,
 * counts, a limit, a checked flag, status code, time, an address and two string arrays. The
 * constructor passes the id to AttendanceData, so the parent link and the approval and cancel
 * codes come from there. Every member here is a plain getter or setter except getAddressText.
 */
package com.norraVik.viewData;

import com.norraVik.objects.AddressData;

public class SignRecord extends AttendanceData {
    private int sortOrder;
    private int count;
    private int position;
    private int subState;
    private String title;
    private String desc;
    private int limit;
    /**
     * Both arrays start null, and the setters keep the caller's array reference, so later edits to
     * that array show through the getters.
     */
    private String[] selectedIds = null;
    private String[] choices = null;
    private AddressData address;
    /**
     * False until setChecked runs; the int fields start at 0 and the strings at null.
     */
    private boolean checked = false;
    private int statusCode;
    private int time;

    public SignRecord(int id) {
        super(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }

    /**
     * Returns null while no address is set, instead of throwing.
     */
    public String getAddressText() {
        return address == null ? null : address.getAddress();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String[] getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(String[] selectedIds) {
        this.selectedIds = selectedIds;
    }

    public String[] getChoices() {
        return choices;
    }

    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAddress(AddressData address) {
        this.address = address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
