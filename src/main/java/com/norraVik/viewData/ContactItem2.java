package com.norraVik.viewData;

import com.norraVik.misc.InitialLetterUtil;

/**
 * A phone-book contact offered for import: name, phone number, the index letter it is listed
 * under and whether it is picked.
 */
public class ContactItem2 {
	private String name = "";
	private String phone = "";
	private String catalog = "#";
	private boolean selected = false;

	public ContactItem2(String name, String phone) {
		this.name = (name == null ? "" : name);
		this.phone = (phone == null ? "" : phone);
		this.catalog = "" + InitialLetterUtil.getInitialLetter(this.name);
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Index letter "A" to "Z", a digit, or "#".
	 */
	public String getCatalog() {
		return catalog;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
