/*
 * Group of TransponderMemberViewData entries with an expanded flag that starts false.
 */
package com.norraVik.viewData;

public class TransponderSpViewData extends CCViewBaseGroupData<TransponderMemberViewData>{
	private boolean m_isExpanded = false;
	
	public TransponderSpViewData(int _type, int _id) {
		// The parent always receives type 103; _type is not read.
		super(103, _id);
	}
	public TransponderSpViewData(String _hashkey) {
		super(_hashkey);
	}	

	public void setIsExpanded( boolean _isExpanded) {	m_isExpanded = _isExpanded;	}
	public boolean isExpanded() {	return m_isExpanded;	}
}
