/*
 * Holds one section of an attendance day map. Each section keeps its owning
 * AttendanceDayMapViewData, a numeric id, display text, a count, tag arrays, and selected and
 * hidden flags. The visibility flags interact: hide only turns hidden on, while selecting a
 * section turns it back off, so a selected section is never left hidden by setSelected.
 */
package com.norraVik.viewData;

import android.support.annotation.NonNull;

public class ListSectionData {

    /**
     * Set once by the constructor and has no setter, so a section stays tied to the map it was
     * created for.
     */
    private AttendanceDayMapViewData owner = null;
    private int sectionId = 0;
    private boolean selected = false;
    private boolean hidden = false;

    private String title = "";
    private int count = 0;
    private String[] tags = null;
    private String[] extraTags = null;
    private String subtitle = "";

    public ListSectionData(int id, @NonNull AttendanceDayMapViewData owner) {
        this.sectionId = id;
        this.owner = owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getExtraTags() {
        return extraTags;
    }

    public void setExtraTags(String[] extraTags) {
        this.extraTags = extraTags;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * No method sets hidden back to false except setSelected(true).
     */
    public void hide() {
        this.hidden = true;
    }

    /**
     * Deselecting leaves hidden as it was. Only selecting forces the section visible.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            this.hidden = false;
        }
    }

    public int getSectionId() {
        return sectionId;
    }

    public AttendanceDayMapViewData getOwner() {
        return owner;
    }
}
