/*
 * Groups the member entries of one co-group under type 102 and finds a member's list position by
 * its key.
 */
package com.norraVik.viewData;

public class CoGroupMemberSpViewData extends CCViewBaseGroupData<CoGroupMemberViewData>{
	public CoGroupMemberSpViewData(String _hashKey){
		super(_hashKey);
	}
	
	public CoGroupMemberSpViewData(int _cogroupID){
		super(102, _cogroupID);
	}
	
	/**根据ID获取在列表中的位置**/
	public int indexOfKey(int _spID){
		return m_viewArr.indexOfKey(_spID);
	}
	
}
