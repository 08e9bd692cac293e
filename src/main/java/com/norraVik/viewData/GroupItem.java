/*
 * Models one department row in a collapsible tree list: its level, parent, expansion and
 * visibility, plus many plain display attributes. Visibility is decided per level through
 * childVisibleStates, a static table shared by every instance. setExpandedAndChildState records
 * whether level+1 may show, and setLevel reads that entry, so a parent must be expanded or
 * collapsed before its children's levels are set. expandChildren then walks the following rows of
 * an UnreadGroupList and changes the visibility of descendants in place.
 */
package com.norraVik.viewData;

import com.norraVik.misc.Logger2;

import java.util.ArrayList;
import java.util.Hashtable;

public class GroupItem extends ListItemData2 {
	public static int DEFAULT_LEVEL = -1000;
	private int groupId;
	/**
	 * Level 0 means unset. setLevel ignores values below 1, and setExpandedAndChildState returns
	 * early for such items.
	 */
	private int level = 0;
	private int childState = 0;
	private int parentId = 0;
	private int position;
	/**
	 * Static and shared by every GroupItem: maps a level to whether rows at that level are
	 * currently shown, and an entry stays until it is overwritten.
	 */
	private static Hashtable<Integer, Boolean> childVisibleStates = new Hashtable<Integer, Boolean>();// 考虑渐层的VISIBLE状态
	private boolean expanded = false;
	private boolean visible = false;
	private boolean selected = false;
	private boolean checkable = false;
	private String title2 = null;
	private String parentName = null;
	private int sortOrder = -1;
	/**
	 * Created in the constructor and appended to by addChildId; getChildIds returns this same live
	 * list.
	 */
	private ArrayList<Integer> childIds = null;
	private boolean enabled = true;
	private boolean pinned = false;
	private int subIndex = -1;
	private int type4 = -2;
	private String label = "";
	private String note = null;
	private String material = null;
	private int msgType = 0;
	private boolean speakSetting = false;
	private int flags = 0;
	private int topFlag = 0;
	private int iconIndex = 0;
	private int memberCount = 0;
	private int mode = 0;
	private boolean muted = false;
	private boolean active = false;
	private int duration = 0;
	private int spanIndex = 0;
	private boolean updated = false;

	public GroupItem(int index) {
		// Passes 3 as the first superclass argument, where HeaderItem passes 2 to the same
		// constructor.
		super(3, index);
		childIds = new ArrayList<Integer>();
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int id) {
		this.groupId = id;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Level 1 is always visible. Deeper levels take the shared flag for their level and are hidden
	 * when no entry exists. For example, after a shown level-2 parent expands, entry 3 is true, so
	 * setLevel(3) makes the item visible.
	 */
	public void setLevel(int level) {
		if (level < 1)
			return;
		this.level = level;
		if (level == 1) {
			this.visible = true;
		} else {
			// The null branch only recreates the table and leaves visible unchanged for this call.
			if (childVisibleStates != null) {
				if(childVisibleStates.get(level)!=null){
					visible = childVisibleStates.get(level);
				}else{
					visible = false;
				}
				
			} else {
				childVisibleStates = new Hashtable<Integer, Boolean>();
			}
		}
	}

	/**
	 * Changes only the id; setParent keeps parentName in step with it.
	 */
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentId() {
		return this.parentId;
	}

	/**
	 * Sets the parent department id together with the parent's name.
	 */
	public void setParent(int parentId, String parentName) {
		this.parentId = parentId;
		this.parentName = parentName;
	}

	public String getParentName() {
		return this.parentName;
	}

	public boolean isExpanded() {
		return expanded;
	}

	// 当前部门的下层部门是否全部显示（直接）
	public void setExpandedAndChildState(int childstate) {
		// Any nonzero childstate counts as expanded. Collapsing always hides level+1. Expanding
		// shows level+1 only if this level itself is shown, with level 1 counting as shown, so a
		// hidden ancestor keeps its whole subtree hidden.
		if (getLevel() < 1) {
			return;
		}
		if (childVisibleStates == null) {
			childVisibleStates = new Hashtable<Integer, Boolean>();
			Logger2.error("FG企业群页面 hashChildVisibleState值为null");
		}
		if (childstate == 0) {// 当前部门的下层部门不全部显示（直接）
			expanded = false;
			childVisibleStates.put(getLevel() + 1, false);
		} else {// 当前部门的下层部门全部显示（直接）
			expanded = true;

			if (getLevel() == 1) {// 是顶层部门
				childVisibleStates.put(getLevel() + 1, true);
			} else {// 非顶层部门
				// A missing entry for this level means no state was recorded for it; the code
				// falls back to hidden and logs the level and index.
				Boolean state = childVisibleStates.get(getLevel());
				if (state != null) {
					childVisibleStates.put(getLevel() + 1, state);// 当前部门显示则其下层部门都能显示
				} else {
					childVisibleStates.put(getLevel() + 1, false);
					Logger2.error("FG企业群页面错误 level：" + getLevel() + " id:" + getIndex());
				}

			}

		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Position is this group's row in the list, and the walk starts at the next row. This item's
	 * expanded flag and the shared table are updated before the following rows.
	 */
	public void expandChildren(boolean expand, UnreadGroupList list, int position) {
		setExpandedAndChildState(expand ? 1 : 0);
		updateChildrenVisibility(expand, list, position + 1, this);

	}

	/**
	 * Relies on depth-first row order, so descendants follow their parent contiguously and the
	 * first row at the same or a shallower level ends the subtree. Expanding shows direct children
	 * and recurses, so an expanded child reveals its own children while a collapsed child hides
	 * its subtree; collapsing hides every deeper row. For example, with rows at levels 1,2,3,2,1
	 * and the parent at row 0, expanding shows rows 1 and 3, shows row 2 only if row 1 is
	 * expanded, and stops at row 4.
	 */
	private void updateChildrenVisibility(boolean expand, UnreadGroupList list, int startPosition, GroupItem group) {
		int itemCount = list.getItemCount();
		if (expand) {

			for (int i = startPosition; i < itemCount; ++i) {
				GroupItem g = list.getItemAt(i);

				if (getLevel() >= g.getLevel()) {
					break;
				}
				if (g.getLevel() - group.getLevel() == 1) {
					g.setVisible(true);
					g.updateChildrenVisibility(g.isExpanded(), list, i + 1, g);// 更新子部门的子部门
				}
			}
		} else {
			for (int i = startPosition; i < itemCount; ++i) {
				GroupItem g = list.getItemAt(i);

				if (group.getLevel() >= g.getLevel()) {
					break;
				}
				g.setVisible(false);
			}
		}

	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Private, so outside code changes visibility only through setLevel and expandChildren.
	 */
	private void setVisible(boolean vis) {
		this.visible = vis;
	}

	public void setChildState(int state) {
		this.childState = state;
	}

	/**
	 * True only when childState is 0; any other value counts as having children.
	 */
	public boolean hasNoChildren() {

		return childState == 0;
	}



	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getTitle2() {
		return this.title2;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public ArrayList<Integer> getChildIds() {
		return this.childIds;
	}

	public void addChildId(int id) {
		childIds.add(id);
	}

	public boolean isCheckable() {
		return this.checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * The type goes into type4 and is read back through getType5; it is -2 until set.
	 */
	public void setTypeAndLabel(int type, String label)
	{
		this.type4 = type;
		this.label = label;
	}

	public int getType5()
	{
		return this.type4;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isPinned() {
		return this.pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Stored only; expandChildren takes its position as a parameter rather than reading this
	 * field.
	 */
	public int getPosition()
	{
		return this.position;
	}

	public void setPosition(int position)
	{
		this.position  = position;
	}

	public int getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isSpeakSetting() {
		return speakSetting;
	}

	public void setSpeakSetting(boolean speakSetting) {
		this.speakSetting = speakSetting;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getTopFlag() {
		return topFlag;
	}

	public void setTopFlag(int topFlag) {
		this.topFlag = topFlag;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSpanIndex() {
		return spanIndex;
	}

	public void setSpanIndex(int spanIndex) {
		this.spanIndex = spanIndex;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	/**
	 * Sets only the flag; unlike setExpandedAndChildState, it leaves the shared visibility table
	 * and the child rows untouched.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
