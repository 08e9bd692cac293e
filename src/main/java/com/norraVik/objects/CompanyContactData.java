/*
 * Holds one company's contact state (member ids, per-department member data, selected members,
 * page and phase counters) and turns a refresh request into a numeric request code.
 * refreshMembersAndSend picks that code from the phase and its flags and asks
 * GetCompanyContactUids for member ids. refreshToForeground then uses the same code to build a
 * ContactSortPM packet from the data already held and send it through CoService. Lists are created
 * lazily by their getters or by getOrAddDepartment, so the send paths skip work while the backing
 * data is still null.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.protocol.GetCompanyContactUids;

public class CompanyContactData {

	private int companyId = -1;
	private ConcurrentObjectList<Integer> memberIds = null;
	private HashList<Integer, DepartMemberData> departments = null;

	private int pageIndex = 0;
	/**
	 * Phase 0 and any other value pick different request codes; 1 is consumed by the next refresh,
	 * which resets state and moves it to 2.
	 */
	private int phase = 0;	
	private ConcurrentObjectList<Integer> selectedMembers = null;
	private int version = 0;
	
	public CompanyContactData(int companyId) {
		this.companyId = companyId;
	}

	public int getCompanyId() {
		return this.companyId;
	}

	public int getVersion(){
		return this.version;
	}
	
	public void setVersion(int v){
		this.version = v;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public int getPhase() {
		return this.phase;
	}

	/**
	 * Created on first access; until then removeSelectedMember and sendSelectedIds do nothing.
	 */
	public ConcurrentObjectList<Integer> getSelectedMembers() {
		if (this.selectedMembers == null) {
			this.selectedMembers = new ConcurrentObjectList<Integer>();
		}
		return this.selectedMembers;
	}

	public void removeSelectedMember(int memberId) {
		if (this.selectedMembers != null) {
			this.selectedMembers.remove(memberId);
		}
	}

	/**
	 * Empties member and department lists in place; selectedMembers and version are kept.
	 */
	public void resetState() {
		this.pageIndex = 0;
		this.phase = 0;
		this.clearData();
	}

	public void clearData() {
		if (this.memberIds != null) {
			this.memberIds.clear();
		}
		if (this.departments != null) {
			this.departments.clear();
		}
	}

	public ConcurrentObjectList<Integer> getMemberIds() {
		if (this.memberIds == null) {
			this.memberIds = new ConcurrentObjectList<Integer>();
		}
		return this.memberIds;
	}

	public void refreshMembers(boolean forPage, boolean forSelect) {
		this.refreshMembersAndSend(forPage, forSelect, true);
	}

	/**
	 * With forPage true the code is 2, or 6 when forSelect is false, and addSelf is ignored. With
	 * forPage false, phase 0 yields 3 (addSelf), 8 (forSelect) or 10, and any other phase yields
	 * 4, 9 or 11. Example: phase 1, forPage false, forSelect true, addSelf false resets state,
	 * moves the phase to 2 and sends code 9.
	 */
	public void refreshMembersAndSend(boolean forPage, boolean forSelect,
			boolean addSelf) {
		int result = 2;

		// Reset happens before the phase becomes 2, so the code below is chosen as for phase 2.
		if (this.phase == 1) {
			this.resetState();
			this.phase = 2;
		}

		if (!forSelect) {
			result = 6;
		}

		// 请求类型由阶段与参数组合决定
		if (!forPage) {
			if (this.phase == 0) {
				if (addSelf) {
					result = 3;
				} else if (forSelect) {
					result = 8;
				} else {
					result = 10;
				}
			} else {
				if (addSelf) {
					result = 4;
				} else if (forSelect) {
					result = 9;
				} else {
					result = 11;
				}
			}
		}

		GetCompanyContactUids.requestContactUids(result, this.companyId);
		this.refreshToForeground(result, false);
	}

	public void refreshToForeground(int requestUidType, boolean withNames) {		 
		Logger2.wtf("companyContact~",
				"CompanyContactData(refreshCompanyMemberToFG) : " + requestUidType + " , " + withNames);
		if (withNames) {
			this.refreshDepartNames();
		}

		ContactSortPM psPacket = null;
		// Codes 2 and 6 classify the company-wide member ids and differ only in the last flag; 3
		// and 4 send department members; 8 to 11 send per-department selection flags. Cases 8 and
		// 10 pass true as the first argument, and 8 and 9 pass true as the second. Unknown codes
		// send nothing.
		switch (requestUidType) {
		case 2:
			if (this.memberIds != null) {
				psPacket  = ContactSortPM.createType3(15);
				psPacket.setGroupIndex(0, this.companyId);
				psPacket.classifyContactsByMode(CoService.getInstance(), this.companyId, this.memberIds, true);
				CoService.sendMessage(psPacket);
				
			}	
			break;			
		case 3:
			this.sendDepartMembers(true);			
			break;
		case 4:
			this.sendDepartMembers(false);
			break;
		case 6:
			if (this.memberIds != null) {
				psPacket  = ContactSortPM.createType3(15);
				psPacket.setGroupIndex(0, this.companyId);
				psPacket.classifyContactsByMode(CoService.getInstance(), this.companyId, this.memberIds, false);
				CoService.sendMessage(psPacket);
				
			}
			break;

		case 8:
			sendSelectMembers(true, true);
			break;
		case 9:
			sendSelectMembers(false, true);
			break;
		case 10:
			sendSelectMembers(true, false);
			break;
		case 11:
			sendSelectMembers(false, false);
			break;

		default:
			break;
		}
	}

	private void refreshDepartNames() {
		if (this.departments == null) {
			Logger2.wtf("companyContact~",
					"CompanyContactData(refreshNameOfCompanyContactsByDepart) : company depart data is null");
			return;
		}

		int count = this.departments.size();
		for (int i = 0; i < count; i++) {
			this.departments.getAt(i).refreshNames();
		}
	}

	/**
	 * Packet type 16 carries the members of every department; with no department added yet only a
	 * log line is written.
	 */
	private void sendDepartMembers(boolean byMemberType) {
		if (this.departments == null) {
			Logger2.wtf("debug", "CompanyContactData(refreshCompanyMemberToFGByDepart) : sps is null: " + byMemberType);
			return;
		}	
		
		ContactSortPM psPacket = ContactSortPM.createType3(16);
		Logger2.wtf("companyContact~", "CompanyContactData(refreshCompanyMemberToFGByDepart) : " + this.departments.size() + " , " + byMemberType);
		psPacket.setGroupIndex(0, this.companyId);
		psPacket.putIdsAndMembers(byMemberType, this.departments, CoService.getInstance().getObjectManager());
		CoService.sendMessage(psPacket);
	}
		
	private void sendSelectMembers(boolean forDepart, boolean addSelf) {
		if (this.departments == null) {
			Logger2.wtf("debug", "CompanyContactData(refreshCompanyMemberToFGBySelect) : sps is null: " + forDepart);
			return;
		}	
		
		ContactSortPM psPacket = ContactSortPM.createType3(40);
		Logger2.wtf("companyContact~", "CompanyContactData(refreshCompanyMemberToFGBySelect) : " + this.departments.size() + " , " + forDepart);
		psPacket.setGroupIndex(0, this.companyId);
		psPacket.putMemberFlags(forDepart, this.departments, addSelf);
		CoService.sendMessage(psPacket);
	}

	public void sendSelectedIds() {
		if (this.selectedMembers != null) {
			ContactSortPM psPacket = ContactSortPM.createType3(30);
			psPacket.classifyContactsByMode(CoService.getInstance(), this.companyId, this.selectedMembers, true);
			CoService.sendMessage(psPacket);
		}
	}

	/**
	 * Returns the existing entry for departId, else inserts a new one before the first department
	 * with a larger position, so equal positions keep insertion order. Example: positions 1, 3, 5
	 * and posi 3 insert at index 2, after the existing 3. The companyId argument, not this
	 * object's field, goes into the new entry.
	 */
	public DepartMemberData getOrAddDepartment(int companyId, int departId, int posi) {
		if (this.departments == null) {
			this.departments = new HashList<Integer, DepartMemberData>();
		}
		DepartMemberData data = this.departments.get(departId);
		if (data == null) {
			data = new DepartMemberData(companyId, departId);
			data.setPosition(posi);
			// insert by order
			int index = 0;
			int size = departments.size();
			for (; index < size; index++) {
				if (posi < departments.getAt(index).getPosition()) {
					break;
				}
			}
			departments.insert(departId, index, data);
		}
		
		return data;
	}
}
