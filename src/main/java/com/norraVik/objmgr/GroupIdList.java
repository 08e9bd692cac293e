/*
 * Keeps an ordered list of group ids, along with eight int counters, a page index and loaded and
 * syncing flags for the service's group data. The id list round-trips through a packed form of
 * five bytes per group. toBytes asks the object manager for each group's depth to write its type
 * byte, while fromBytes reads back only the ids. addId and removeByType also look up each group
 * through the object manager, and the value they get back decides whether an id is kept.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HexUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.Department;

public class GroupIdList{
	private CoService service = null;

	private int typeA = 0;
	private int typeB = 0;
	private int typeC = 0;
	private int typeD = 0;
	private int typeE = 0;
	private int typeF = 0;
	private int typeG = 0;
	private int typeH = 0;		
	private boolean loaded = false;
	
	private ConcurrentObjectList<Integer> idList = null;
	private int pageIndex = 0;
	private boolean syncing = false;
	
	public GroupIdList(CoService service) {
		this.service = service;
		
		this.idList = new ConcurrentObjectList<Integer>();
	}
	
	/**
	 * Clears counters B through H, the ids and both flags. typeA and pageIndex keep their values.
	 */
	public void reset() {
		this.typeB = 0;
		this.typeC = 0;
		this.typeD = 0;
		this.typeE = 0;
		this.typeF = 0;
		this.typeG = 0;
		this.typeH = 0;
		
		this.idList.clear();
		this.loaded = false;
		this.syncing = false;
	}
	
	public void setLoaded(boolean val) {
		this.loaded = val;
	}

	public boolean isLoaded() {
		return this.loaded;
	}
	
	public void setTypeB(int val) {
		this.typeB = val;
	}

	public int getTypeB() {
		return this.typeB;
	}

	public void setTypeA(int val) {
		this.typeA = val;
	}

	public int getTypeA() {
		return this.typeA;
	}	
	
	
	public void setTypeC(int val) {
		this.typeC = val;
	}

	public int getTypeC() {
		return this.typeC;
	}	

	public void setTypeD(int val) {
		this.typeD = val;
	}

	public int getTypeD() {
		return this.typeD;
	}
	
	public void setTypeE(int val) {
		this.typeE = val;
	}

	public int getTypeE() {
		return this.typeE;
	}
	
	public void setTypeF(int val) {
		this.typeF = val;
	}

	public int getTypeF() {
		return this.typeF;
	}
	
	public void setTypeG(int val) {
		this.typeG = val;
	}

	public int getTypeG() {
		return this.typeG;
	}
	
	public void setTypeH(int val) {
		this.typeH = val;
	}

	public int getTypeH() {
		return this.typeH;
	}	

	/**
	 * When not yet loaded, typeC and typeD are zeroed before the group member table reloads
	 * through the service.
	 */
	public void flushIfNotLoaded() {
		if (!this.loaded) {
			this.typeD = 0;
			this.typeC = 0;
			
			this.service.getDatabaseManager().getGroupMemberTable().load(this.service);
		}
	}
	
	// 每个群占5字节: 4字节群ID + 1字节类型
	public byte[] toBytes() {
		// Stays null for an empty list rather than becoming a zero-length array.
		byte[] result = null;
		
		int size = this.idList.size();
		if (size > 0) {
			result = new byte[size * 4 + size];
			
			for (int i=0; i<size; i++) {
				int cgid = this.idList.get(i);
				Department coGroup = this.service.getObjectManager().getCoGroup(cgid);
				
				// Record i starts at byte i*5. For i = 2 the id fills bytes 10 to 13, and the type
				// byte at (i+1)*4+i lands on 14.
				System.arraycopy(HexUtil.intToBytes(cgid), 0, result, i * 4 + i, 4);
				result[(i + 1) * 4 + i] = Department.fromProtocolType(coGroup.getDepth());
			}
		}
		
		return result;
	}
	
	public int getIdAt(int idx) {
		return this.idList.get(idx);
	}
	
	public int size() {
		return this.idList.size();
	}

	public void fromBytes(byte[] data) {
		// A null array or a length not divisible by five only logs an error, and the current ids
		// stay as they are.
		if (data != null && data.length % 5 == 0) {
			this.idList.clear();
			
			byte[] cgidbuf = new byte[4];
			int size = data.length / 5;
			for (int i=0; i<size; i++) {
				// The fifth byte of each record is skipped, so group types are not restored from
				// the data.
				System.arraycopy(data, i * 4 + i, cgidbuf, 0, 4);

				int cgid = HexUtil.bytesToInt(cgidbuf);
				
				this.idList.add(cgid);
			}
			
		} else {
			Logger2.error("非访客身份的企业群列表初始化错误");
		}
	}
	
	public void addId(int cgid) {
		Department coGroup = this.service.getObjectManager().getCoGroup(cgid);
		byte depth = Department.fromProtocolType(coGroup.getDepth());
		// Only groups whose protocol type is 0, 1 or 2 are added.
		if (depth >= 0 && depth <= 2) {
			this.idList.add(cgid);
		}
	}
	
	public void clearIds() {
		this.idList.clear();
	}
	
	public void removeByType(int forCoGroupT) {
		CCObjectManager objManager = this.service.getObjectManager();
		
		// resetUnreadCount is called on every listed group and its return value decides removal,
		// so groups that stay in the list also have it called.
		for (Integer cgid : this.idList.toList()) {
			int type = objManager.getCoGroup(cgid).resetUnreadCount();
			if (type == forCoGroupT) {
				this.idList.remove(cgid);
			}
		}
	}	

	public boolean containsId(int cgid) {
		return this.idList.contains(cgid);
	}

	public int getPageIndex() {
		return this.pageIndex;
	}	
	
	public void setPageIndex(int val) {
		this.pageIndex = val;
	}
	
	public void setSyncing(boolean val) {
		this.syncing = val;
	}
	
	public boolean isSyncing()	{
		return this.syncing;
	}
}
