/*
 * Row for one member of a name card list. It carries selection state, a string user id, a card
 * color and contact fields for department, job, email and phone. Both constructors set every
 * string to empty and the color to 0, then mark the row online through the parent's setIsOnline.
 */
package com.norraVik.viewData;

public class NameCardMemberViewData extends CCViewData {
	private boolean m_isSelected; // 当前是否选中
	private String m_UserId; // 用户id
	private int m_cardColor; // 名片颜色

	private String m_department; // 所在部门
	private String m_job; // 职位
	private String m_email; // 电子邮箱
	private String m_phone; // 电话

	public NameCardMemberViewData(int _sortType, int _id) {
		super(_sortType, _id);
		this.m_isSelected = false;
		this.m_UserId = "";
		this.m_cardColor = 0;
		this.m_department = "";
		this.m_job = "";
		this.m_email = "";
		this.m_phone = "";
		this.setIsOnline(true);
	}

	public NameCardMemberViewData(String _hashkey) {
		super(_hashkey);
		this.m_isSelected = false;
		this.m_UserId = "";
		this.m_cardColor = 0;
		this.m_department = "";
		this.m_job = "";
		this.m_email = "";
		this.m_phone = "";
		this.setIsOnline(true);
	}

	public void setIsSelected(boolean _isSelected) {
		this.m_isSelected = _isSelected;
	}

	public boolean isSelected() {
		return this.m_isSelected;
	}

	/**
	 * This string user id is kept apart from the int id given to the constructor, and nothing here
	 * ties the two together.
	 */
	public void setUserId(String _id) {
		this.m_UserId = _id;
	}

	public String getUserId() {
		return this.m_UserId;
	}

	public void setCardColor(int _color) {
		this.m_cardColor = _color;
	}

	public int getCardColor() {
		return this.m_cardColor;
	}

	public String getDepartment() {
		return m_department;
	}

	public void setDepartment(String m_department) {
		this.m_department = m_department;
	}

	public String getJob() {
		return m_job;
	}

	public void setJob(String m_job) {
		this.m_job = m_job;
	}

	public String getEmail() {
		return m_email;
	}

	public void setEmail(String m_email) {
		this.m_email = m_email;
	}

	public String getPhone() {
		return m_phone;
	}

	public void setPhone(String m_phone) {
		this.m_phone = m_phone;
	}

}
