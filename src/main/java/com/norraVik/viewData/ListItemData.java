/*
 * Extends ListItemData2 with the values of one list row: level, name, remark, depth, order, a kind
 * byte, a url, expanded, selected and visible flags, and group settings such as notify type,
 * member count and a group flag. Each value is stored and returned through its accessor;
 * isMediaType derives its answer from the level.
 */
package com.norraVik.viewData;

import com.norraVik.misc.ValueUtil;

public class ListItemData extends ListItemData2
{
	private int notifyType = 0;
	private String material = null;
	private boolean allowMemberRemark = false;
	private int memberCount = 0;
	private byte groupFlag = 0;
	private int level;
	private String name;
	/**
	 * name, remark, url and material stay null until set, so readers must handle null.
	 */
	private String remark;
	private int depth;
	private boolean expanded;
	private boolean selected;
	private boolean visible;
	private int order;
	private byte kind;
    private String url;

	public ListItemData(int resId)
	{
		// Passes 1 and the resource id to the base class. depth and order start at -1 until set;
		// the other fields start at zero, false or null.
		super(1, resId);
		this.level = 0;
		this.name = null;
		this.depth = -1;
		this.expanded = false;
		this.visible = false;
		this.order = -1;
		this.kind = 0;
        this.url = null;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return this.level;
	}

	/**
	 * Package-private, unlike setExpanded, so only classes in this package can read the flag.
	 */
	boolean isExpanded()
	{
		return this.expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getRemark()
	{
		return this.remark;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public int getOrder()
	{
		return this.order;
	}

	public void setKind(byte kind)
	{
		this.kind = kind;
	}

	public byte getKind()
	{
		return this.kind;
	}

	boolean isMediaType()
	{
		// True only when the level is 3 or 4, checked through ValueUtil.contains; calling setLevel
		// changes the result.
		return ValueUtil.contains(this.level, new int[] {
				3,
				4
		});
	}

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public boolean isAllowMemberRemark() {
		return allowMemberRemark;
	}

	public void setAllowMemberRemark(boolean allowMemberRemark) {
		this.allowMemberRemark = allowMemberRemark;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public byte getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(byte groupFlag) {
		this.groupFlag = groupFlag;
	}
}
