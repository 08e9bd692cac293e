/*
 * Models a company department as a tree node: parent ids, two child id lists, role-grouped member
 * ids, depth and display attributes, plus conversions between database and protocol department
 * types. addChild feeds both child lists, but they are trimmed separately. The static collectTree
 * walks one of them depth first, sorting by sort weight and assigning computed levels.
 * writeFieldsToPacket stores the node in an ItemListMessage slot after the base fields.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ItemListMessage;

public class Department extends TagInfo implements Cloneable{
	
	// 数据库类型 -> 协议类型
	public static int toProtocolType(int depart_dbtype) {
		int result = 0;
		switch(depart_dbtype){
			case 0:
				result = 2;			
				break;
			case 1:
				result = 4;
				break;
			case 2:
				result = 3;
				break;
		}
		return result;
	}
	
	// 协议类型 -> 数据库类型
	public static byte fromProtocolType(int depart_protocolType) {
		int result = -1;
		switch(depart_protocolType){
		case 2:
			result = 0;			
			break;
		case 3:
			result = 2;
			break;
		case 4:
			result = 1;
		}
		return (byte) result;
	}
	
	@Override
	public boolean isDirty() {
		// Ids -1, 0 and -2 count as dirty regardless of base state, so needsRefreshTask returns
		// false for them.
		if (this.id == -1 || this.id == 0 || this.id == -2) {
			return true;
		}
		return super.isDirty();
	}
	
	public int resetUnreadCount() {
		return this.enterpriseId;
	}

	// 企业组的ID
	private int enterpriseId = -1;

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}	

	// 树结构定义
	private int parentId = -2;
	private int originParentId = -2;
	private int depth = 0;
	private int computedLevel = 0;

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setOriginParentId(int originParentId) {
		this.originParentId = originParentId;
	}

	public int getOriginParentId() {
		return originParentId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Only ever increases depth, so repeated marks keep the largest value seen; setDepth is the
	 * way to lower it.
	 */
	public void raiseDepth(int n) {
		if (n > this.depth) {
			this.depth = n;
		}
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return this.depth;
	}

	private int status = 0;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status ;
	}

	/**
	 * Removal is split: removeChild touches only children and removeSortedChild only
	 * sortedChildren.
	 */
	public void addChild(int childId) {
		this.children.add(childId);
		this.sortedChildren.add(childId);
	}

	public void removeChild(int childId) {
		this.children.remove(childId);
	}

	public void removeSortedChild(int childId) {
		this.sortedChildren.remove(childId);
	}
	
	public int getChildCount() {
		return this.children.size();
	}

	public int getSortedChildCount() {
		return this.sortedChildren.size();
	}
	
	public int getChild(int index) {
		return this.children.get(index);
	}

	private int getSortedChild(int index) {
		return this.sortedChildren.get(index);
	}

	public void clearChildren() {
		this.children.clear();
		this.sortedChildren.clear();
	}

	/**
	 * Members are bucketed by role id; a role's GroupRole is created on first use and appended
	 * after existing roles.
	 */
	public void addMember(int roleId, int memberId) {
		GroupRole gr = this.subGroups.get(roleId);
		if (gr == null) {
			gr = new GroupRole(this.service, roleId);
			this.subGroups.append(roleId, gr);
		}
		gr.addMember(memberId);
	}

	/**
	 * Finds the first role group whose hasMemberInfo reports the id. That group is dropped only if
	 * its member count is zero, and the scan stops after that match.
	 */
	public void removeMember(int memberId) {
		for (int i = 0; i < this.subGroups.size(); i++) {
			GroupRole gr = this.subGroups.getAt(i);
			if (gr.hasMemberInfo(memberId)) {
				if (gr.getMemberCount() == 0) {
					this.subGroups.removeAt(i);
				}
				Logger2.debug("NsCoGroupMemberManager 企业群成员被移除");
				break;
			}
		}
	}

	public boolean containsMember(int memberId) {
		for (int i = 0; i < this.subGroups.size(); i++) {
			GroupRole gr = this.subGroups.getAt(i);
			if (gr.containsMember(memberId)) {
				return true;
			}
		}

		return false;
	}

	public void removeGroup(int roleId) {
		this.subGroups.remove(roleId);
	}

	/**
	 * Builds a new list on each call by concatenating the members of every role group in subGroups
	 * order.
	 */
	public ConcurrentObjectList<Integer> getAllMemberIds() {
		ConcurrentObjectList<Integer> result = new ConcurrentObjectList<Integer>();

		for (int i = 0; i < this.subGroups.size(); i++) {
			GroupRole gr = this.subGroups.getAt(i);
			for (int j = 0; j < gr.getMemberCount(); j++) {
				result.add(gr.getMemberAt(j));
			}
		}

		return result;
	}
	
	/**
	 * Maps each member id to 3 when its role group has role 2, and to 2 otherwise.
	 */
	public HashList<Integer, Integer> getMemberTypes() {
		HashList<Integer, Integer> result = new HashList<Integer, Integer>();

		for (int i = 0; i < this.subGroups.size(); i++) {
			GroupRole gr = this.subGroups.getAt(i);
			int memberType = 2; 
			for (int j = 0; j < gr.getMemberCount(); j++) {
				if (gr.getRole() == 2){
					memberType = 3;
				}
				result.append(gr.getMemberAt(j), memberType);
			}
		}

		return result;
	}
	
	
	public HashList<Integer, GroupRole> getSubGroups() {
		return this.subGroups;
	}

	// UI标志
	private boolean expanded = false;

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public int getComputedLevel() {
		return this.computedLevel;
	}

	public void setComputedLevel(int computedLevel) {
		this.computedLevel = computedLevel;
	}

	public byte[] getRawData() {
		return null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean isLoaded) {
		loaded = isLoaded;
	}

	/**
	 * Any mode change marks the department changed until clearChanged is called.
	 */
	@Override
	public void setMode(int mode) {
		super.setMode(mode);
		this.changed = true;
	}
	
	// 基本属性
	private String displayName = "";

	/**
	 * children is walked by the full tree pass; sortedChildren is walked when collectTree is asked
	 * to consider visibility.
	 */
	private ConcurrentObjectList<Integer> children = null;
	private ConcurrentObjectList<Integer> sortedChildren = null;
	private HashList<Integer, GroupRole> subGroups = null;
	private boolean loaded = false;
	private boolean changed = false;
	private int displayOrder = -1;

	private boolean selectable = false;
	private boolean visible = true;

	public Department(CoService service, int id) {
		super(service, 3, id);
		children = new ConcurrentObjectList<Integer>();
		sortedChildren = new ConcurrentObjectList<Integer>();
		subGroups = new HashList<Integer, GroupRole>();
	}

	public String getName() {
		return this.name;
	}

	public void setName(String n) {
		this.name = n;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getDisplayOrder() {
		return this.displayOrder;
	}

	// Ascending by sortWeight. Child ids with no Department in the manager sort last.
	private final ObjectComparator<Integer> bySortWeight = new ObjectComparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				Department d1 = service.getObjectManager().getCoGroup(o1);
				Department d2 = service.getObjectManager().getCoGroup(o2);
				if (d1 == null || d2 == null) {
					return (d1 == null ? 1 : 0) - (d2 == null ? 1 : 0);
				}
				return d1.getSortWeight() - d2.getSortWeight();
			}
		};

	public void sortChildren() {
		this.children.sort(this.bySortWeight);
	}
	
	private void sortSortedChildren() {
		this.sortedChildren.sort(this.bySortWeight);
	}

	public boolean isChanged() {
		return this.changed;
	}

	public void clearChanged() {
		this.changed = false;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	private int sortKey;

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public int getSortKey() {
		return this.sortKey;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** 在表中的排序权值 */
	private int sortWeight = -1;

	public void setSortWeight(int sortWeight) {
		this.sortWeight = sortWeight;
	}

	public int getSortWeight() {
		return this.sortWeight;
	}

	@Override
	protected boolean needsRefreshTask() {
		return !isDirty();
	}

	/**
	 * Returns 0 without a lookup when enterpriseId is -1 or 2; otherwise it reads the type from
	 * the enterprise profile held by the object manager.
	 */
	private byte getEnterpriseType() {
		byte type = 0;
		if (this.enterpriseId != -1
				&& this.enterpriseId != 2) {
			ProfileData enterprise = service.getObjectManager()
					.getEnterpriseInfo(this.enterpriseId);
			type = enterprise.getType();
		}
		return type;
	}

	@Override
	public void writeFieldsToPacket(ItemListMessage packet, int index,
			boolean byId) {
		// Base fields are written first. The rest fill the same index, with spanIndex taking
		// displayOrder, active taking visible and marker taking the enterprise type.
		super.writeFieldsToPacket(packet, index, byId);

		// Packet setter names do not match the fields they carry (loaded→visible, depth→duration,
		// selectable→muted, sortKey→colorIndex, originParentId→batchId, enterpriseId→retryCount, the
		// material in displayName→tag).
		// The reader must use the same slots.
		packet.setVisible(index, this.loaded);

		packet.setName(index, this.name);
		packet.setTag(index, this.displayName);
		packet.setSpanIndex(index, this.displayOrder);
		packet.setDuration(index, this.depth);
		packet.setMuted(index, this.selectable);
		packet.setColorIndex(index, this.sortKey);
		packet.setActive(index, this.visible);
		packet.setBatchId(index, this.originParentId);
		packet.setRetryCount(index, this.enterpriseId);
		packet.setMarker(index, getEnterpriseType());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (Department) super.clone();
	}

	// 工具方法
	public static void collectTree(HashList<Integer, EntryRecord> result,
			Department cg, boolean considerVisible) {
		collectTreeLevel(result, cg, cg.getId() == 0 ? 0
				: 1, considerVisible);
	}

	/**
	 * Pre-order walk: each department is sorted, levelled and recorded before its children, so
	 * result lists parents ahead of descendants. Example: root 0 with children 5 (weight 2) and 7
	 * (weight 1) yields 0, 7, 5, with 7 and 5 at level 1. Child ids with no Department are
	 * skipped.
	 */
	private static void collectTreeLevel(
			HashList<Integer, EntryRecord> result, Department cg,
			int level, boolean considerVisible) {

		cg.setComputedLevel(level);
		if (considerVisible) {
			cg.sortSortedChildren();
		} else {
			cg.sortChildren();
		}
		
		int nextLevel = level + 1;

		int gId = cg.getId();
		// An id already in result ends this branch, which keeps cycles and shared children from
		// being listed twice; the level and sort above have still been applied.
		if (result.containsKey(gId)) {
			Logger2.error("department~", "CoGroupSp(outCoGroupRecursive) : " + gId);
			return;
		}

		EntryRecord er = new EntryRecord();
		er.setTypeId(gId);
		result.append(gId, er);

		CCObjectManager objManager = CoService.getInstance().getObjectManager();
		if (considerVisible) {
			int count = cg.getSortedChildCount();
			for (int i = 0; i < count; i++) {
				Department c = objManager.getCoGroup(cg.getSortedChild(i));
				if (c != null) {
					collectTreeLevel(result, c, nextLevel, true);
				}
			}
		} else {
			int count = cg.getChildCount();
			for (int i = 0; i < count; i++) {
				Department c = objManager.getCoGroup(cg.getChild(i));
				if (c != null) {
					collectTreeLevel(result, c, nextLevel, false);
				}
			}
		}
	}
	
	@Override
	public boolean isAccepted(SearchFilter filter) {
		return filter.mIsAcceptCoGroup && ValueUtil.contains(filter.mEnterpriseIdForSearch, new int[] { -1, enterpriseId });
	}
	
}
