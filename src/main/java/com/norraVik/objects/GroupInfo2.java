/*
 * Plain mutable holder for a title, note, level and enabled flag, plus an id and a tag array.
 */
package com.norraVik.objects;

public class GroupInfo2
{
    /**
     * id and tags have no setter, so getId returns -1 and getTags returns null.
     */
    private int id = -1;
    private String[] tags = null;
    private String title = "";
    private String note = "";
    private int level = -1;
    private boolean enabled = false;

    public int getId()
    {
        return id;
    }

    public String[] getTags()
    {
        return tags;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public String getNote()
    {
        return note;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
