/*
 * Holds one list of group entries under type 101. For the list whose id is 1, entries whose
 * isVisible is false are hidden. It caches the count of hidden entries and converts between
 * positions among visible entries and indices in the full list.
 */
package com.norraVik.viewData;

/**
 * 某一个ID的COGroup类型的下的所有组
 */
public class CoGroupSpViewData extends CCViewBaseGroupData<CoGroupViewData>{
	
	/**
	 * Cached result of getInVisiblieCount, valid only while m_isNeedUpdateVisibleViewCount is
	 * false. Changing an entry's visibility does not mark it stale, so
	 * setNeedUpdateVisibleViewCount must be called after such a change.
	 */
	private int m_inVisibleViewCount = 0;
	private boolean m_isNeedUpdateVisibleViewCount = true;
	
	private boolean m_isExpanded = false;
	public CoGroupSpViewData(int _id){
		super(101, _id);
	}

	public CoGroupSpViewData(String _hashKey) {
		super(_hashKey);
	}

	public int getVisibleViewCount(){
		return getViewDataSize() - getInVisiblieCount();
	}
	
	private int getInVisiblieCount(){
		// Only the list with id 1 hides entries; every other list counts all of its entries as
		// visible.
		if (getID() != 1) {
			return 0;
		}
		if (!m_isNeedUpdateVisibleViewCount) {
			return m_inVisibleViewCount;
		}
		m_isNeedUpdateVisibleViewCount = false;
		m_inVisibleViewCount = 0;
		int _size = m_viewArr.size();
		for (int _idx = 0; _idx < _size; _idx++) {
			CoGroupViewData _coGroupViewData = m_viewArr.getAt(_idx);
			if(!_coGroupViewData.isVisible()){
				m_inVisibleViewCount++;
			}		
		}	
		return m_inVisibleViewCount;
	}
	
	public void setNeedUpdateVisibleViewCount(){
		m_isNeedUpdateVisibleViewCount = true;
	}
	
	@Override
	protected void onViewArrChange() {
		// 列表改变后需重新统计不可见数量
		setNeedUpdateVisibleViewCount();
	}
	
	/**
	 * Maps a position among visible entries to its index in the full list. Example: with
	 * visibility V,H,V,V and position 1, one hidden entry lies at or before index 1, so the loop
	 * steps to index 2, which is visible, and returns 2. Each hidden entry met while stepping
	 * extends the walk by one.
	 */
	public int getRealPosition(int _position) {
		if (getID() != 1) {
			return _position;
		}
		
		int _hElements = getHiddenCountUpTo(_position);
		int _diff = 0;
		for (int _i = 0; _i < _hElements; _i++) {
			_diff++;
			CoGroupViewData _coGroupViewData = m_viewArr.getAt(_position + _diff);
			if(!_coGroupViewData.isVisible()){
				_i--;
			}			
		}
		return _position + _diff;
	}
	
	private int getHiddenCountUpTo(int location) {
		int count = 0;
		// The count includes the entry at location itself.
		for (int i = 0; i <= location; i++) {
			CoGroupViewData _coGroupViewData = m_viewArr.getAt(i);
			if(!_coGroupViewData.isVisible()){
				++count;
			}			
		}
		return count;
	}	
	
	public void setIsExpanded(boolean _isExpanded){
		m_isExpanded = _isExpanded;
	}
	
	public boolean isExpanded(){
		return m_isExpanded;
	}
	
	/**根据ID获取在列表中的位置**/
	public int indexOfKey(int _spID){
		return m_viewArr.indexOfKey(_spID);
	}
	
	/**根据ID获取在可见项中的位置，不存在或不可见时返回-1**/
	public int indexOfVisibleKey(int _spID){
		// Example: with visibility V,H,V and the key at index 2, the result is 1, the number of
		// visible entries before it.
		int _pos = m_viewArr.indexOfKey(_spID);
		if(_pos < 0 || _pos >= m_viewArr.size()){
			return -1;
		}else if(!m_viewArr.getAt(_pos).isVisible()){
			return -1;
		}
		
		int _visibleIndex = 0;
		for(int _i = 0; _i < _pos; _i ++){
			CoGroupViewData _groupData = m_viewArr.getAt(_i);
			if(_groupData.isVisible()){
				_visibleIndex ++;
			}
		}
		return _visibleIndex;
	}
	
}
