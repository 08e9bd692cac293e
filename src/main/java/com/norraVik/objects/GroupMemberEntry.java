package com.norraVik.objects;

/**
 * A staff member of an enterprise as the activate-staff list shows it: user id, name, phone, the
 * time an invitation was sent (-1 when none was) and whether the account is activated.
 */
public class GroupMemberEntry {
	private int userId = 0;
	private String name = "";
	private String phone = "";
	private int timestamp = -1;
	private int gender = 0;
	private boolean activated = false;

	public GroupMemberEntry(int userId, String name, String phone, int timestamp, boolean activated) {
		this.userId = userId;
		this.name = name;
		this.phone = phone;
		this.timestamp = timestamp;
		this.activated = activated;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getGender() {
		return gender;
	}

	public boolean isNoticeSent() {
		return timestamp > 0;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}
}
