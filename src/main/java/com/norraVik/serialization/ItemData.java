/*
 * Holds a keyed list item with a title, a summary and several flags, and can be passed through a
 * Parcel. writeToParcel and the private Parcel constructor must use the same field order, because
 * reading is by position.
 */
package com.norraVik.serialization;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemData implements Parcelable {
    /**
     * Rebuilds items through the private Parcel constructor and creates typed arrays for the
     * Parcel framework.
     */
    public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
        @Override
        public ItemData createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        private ItemData fromParcel(Parcel source) {
            return new ItemData(source);
        }

        @Override
        public ItemData[] newArray(int size) {
            return newArrayOf(size);
        }

        private ItemData[] newArrayOf(int size) {
            return new ItemData[size];
        }
    };
    private String key;
    private String title;
    private String summary;
    private boolean selected = false;

    /**
     * -1 until setIndex is called, and it is kept when the item is parceled.
     */
    private int index = -1;
    private boolean checked = false;
    private boolean pinned = false;
    private boolean changed = false;

    /**
     * Reads fields in the exact order writeToParcel writes them. Each boolean is one byte, and any
     * nonzero byte reads as true.
     */
    private ItemData(Parcel source) {
        key = source.readString();
        title = source.readString();
        summary = source.readString();
        selected = source.readByte() != 0;

        index = source.readInt();
        checked = source.readByte() != 0;
        pinned = source.readByte() != 0;
        changed = source.readByte() != 0;
    }

    public ItemData(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean check) {
        this.pinned = check;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Returns true only when the stored value really changes. Setting false when it is already
     * false returns false and changes nothing.
     */
    public boolean updateChanged(boolean changed) {
        if (this.changed == changed) {
            return false;
        } else {
            this.changed = changed;
            return true;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes 1 or 0, so the constructor can read them back with its
        // nonzero check.
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeByte((byte) (selected ? 1 : 0));

        dest.writeInt(index);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeByte((byte) (changed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
