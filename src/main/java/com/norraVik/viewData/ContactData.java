package com.norraVik.viewData;

/**
 * A contact as the UI process keeps it: user id and display name.
 */
public class ContactData {
	private int userId = 0;
	private String name = "";

	public ContactData(int userId, String name) {
		this.userId = userId;
		this.name = (name == null ? "" : name);
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
