package com.norraVik.viewData;

/**
 * A forwarding target in the transponder lists. Selected marks it as picked; checked marks a row
 * whose box is ticked in the list.
 */
public class ContactViewData {
	private String hashKey = "";
	private boolean selected = false;
	private boolean checked = false;

	public ContactViewData(String hashKey) {
		this.hashKey = hashKey;
	}

	public String getHashKey() {
		return hashKey;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
