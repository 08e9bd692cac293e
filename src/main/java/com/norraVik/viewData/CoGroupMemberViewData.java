/*
 * Member entry of a co-group that adds a remark name, a digit id and a checked state to the
 * inherited view data.
 */
package com.norraVik.viewData;

/**
 * 某一个ID的COGroup的成员
 */
public class CoGroupMemberViewData extends CCViewData {

	
	/**
	 * Hides the parent's name field. Because setName and getName below override the parent's, a
	 * member's name lives here and the parent's copy stays empty.
	 */
	private String m_name = "";
	private String m_remarkName = "";//备注名
	private String m_digitId = "";//数字ID
	private boolean m_isChecked = false;
	
	public CoGroupMemberViewData(int _type, int _id) {
		super(_type, _id);
	}
	
	public CoGroupMemberViewData(String _hashKey) {
		super(_hashKey);
	}
	
	public void setName(String _name){
		m_name=_name;
	}
	
	public String getName(){
		return m_name;
	}

	public void setRemarkName(String _remark){
		m_remarkName = _remark;
	}
	
	public String getRemarkName(){
		return m_remarkName;
	}
	
	public void setDigitId(String _digid){
		m_digitId = _digid;
	}
	
	public String getDigitId(){
		return m_digitId;
	}

	/**
	 * 选中状态
	 * @return
	 */
	public boolean isChecked() {
		return m_isChecked;
	}

	public void setChecked(boolean _isChecked) {
		this.m_isChecked = _isChecked;
	}
	
}
