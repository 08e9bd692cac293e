/*
 * Extends SettingItem with the values of one row: rank, color index, flags, label, type byte,
 * priority, level, title, subtitle, summary, hint, footer, icon index and tag list. It also
 * carries application fields such as id, status, manager id, limit, two reasons and a group id.
 * The display-name accessors are overridden to read and write this class's own subtitle field, and
 * every other value is stored and returned through its accessor.
 */
package com.norraVik.viewData;

public class ListRowData extends SettingItem
{
	private int applyId = 0;
	private byte applyStatus = 0;
	private int managerFid = 0;
	private int limit = 0;
	/**
	 * reason and reviewerReason are null until set, unlike the text fields that start as "".
	 */
	private String reason = null;
	private String reviewerReason = null;
	private int groupId = 0;
    private int rank;
    private int colorIndex;

    private int flags;
    private String label;
    private byte typeByte;
    private int priority;
    private int level;
    private String title;
    private String[] tagList;
    private String subtitle;
    private String summary;
    private String hint;
    private String footer;
    private int iconIndex;

    public ListRowData(int resId)
    {
        // Most int fields start at -1 and the text fields at "". typeByte and the apply fields
        // start at 0, the two reasons at null, and tagList stays null.
        super(resId);
        this.rank = -1;
        this.colorIndex = -1;
        this.flags = -1;
        this.label = "";
        this.typeByte = 0;
        this.priority = -1;
        this.level = -1;
        this.title = "";
        this.subtitle = "";
        this.summary = "";
        this.hint = "";
        this.footer = "";
        this.iconIndex = -1;
    }

    public int getRank()
    {
        return this.rank;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public int getColorIndex()
    {
        return this.colorIndex;
    }

    public void setColorIndex(int colorIndex)
    {
        this.colorIndex = colorIndex;
    }

    public int getFlags()
    {
        return this.flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public byte getTypeByte()
    {
        return this.typeByte;
    }

    public void setTypeByte(byte typeByte)
    {
        this.typeByte = typeByte;
    }

    public int getPriority()
    {
        return this.priority;
    }

    /**
     * Sets the field that getPriority returns.
     */
    public void setPriority2(int priority)
    {
        this.priority = priority;
    }

    public int getLevel()
    {
        return this.level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * getTitle3 and setTitle4 read and write the same title field.
     */
    public String getTitle3()
    {
        return this.title;
    }

    public void setTitle4(String title)
    {
        this.title = title;
    }

    /**
     * Returns subtitle rather than an inherited value; setDisplayName writes the same field, so a
     * value set there is returned here.
     */
    @Override
    public String getDisplayName()
    {
        return this.subtitle;
    }

    @Override
    public void setDisplayName(String name)
    {
        this.subtitle = name;
    }

	public String getSummary()
	{
		return this.summary;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	/**
	 * No method of this class assigns hint after the constructor, so this returns "".
	 */
	public String getHint()
	{
		return this.hint;
	}

    public String[] getTagList()
    {
        // No method of this class assigns tagList, so this returns null.
        return this.tagList;
    }

    public String getFooter()
    {
        return this.footer;
    }

    public void setFooter(String footer)
    {
        this.footer = footer;
    }

    public void setIconIndex(int iconIndex)
    {
        this.iconIndex = iconIndex;
    }

    public int getIconIndex()
    {
        return this.iconIndex;
    }

	public int getApplyId() {
		return applyId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

	public byte getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(byte applyStatus) {
		this.applyStatus = applyStatus;
	}

	public int getManagerFid() {
		return managerFid;
	}

	public void setManagerFid(int managerFid) {
		this.managerFid = managerFid;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReviewerReason() {
		return reviewerReason;
	}

	public void setReviewerReason(String reviewerReason) {
		this.reviewerReason = reviewerReason;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
