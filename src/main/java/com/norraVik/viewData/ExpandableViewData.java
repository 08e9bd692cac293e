/*
 * Adds list-row state to ImageViewData for an expandable entry: an unread counter, selected and
 * pinned flags, a view type, an author and a description. Every field is set through its own
 * setter, and nothing here checks how the fields relate to one another.
 */
package com.norraVik.viewData;

public class ExpandableViewData extends ImageViewData {

    /**
     * Starts at -1 rather than 0, so a row whose count was never set can be told apart from a row
     * with zero unread.
     */
    private int unreadCount = -1;

    private boolean selected = false;
    private boolean pinned = false;
    private int viewType = 1;
    private String author = "";
    private String description = "";

    public ExpandableViewData(String title) {
        super(title);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return this.viewType;
    }
}
