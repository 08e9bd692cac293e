/*
 * Selectable member entry on CCViewData; both constructors mark it online, and it adds a selected
 * flag that starts false.
 */
package com.norraVik.viewData;

public class TransponderMemberViewData extends CCViewData{
	private boolean m_isSelected = false;
	
	public TransponderMemberViewData(int _type, int _id) {
		super(_type, _id);
		setIsOnline(true);
	}
	public TransponderMemberViewData(String _hashkey) {
		super(_hashkey);
		setIsOnline(true);
	}

	public void setIsSelected( boolean _isSelected) {	m_isSelected = _isSelected;	}
	public boolean isSelected() {	return m_isSelected;	}
}
