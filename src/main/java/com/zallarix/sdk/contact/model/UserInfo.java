package com.zallarix.sdk.contact.model;

/**
 * The account a contact belongs to. userId is the account id string; the BaseModel id is its row
 * in the users table (0 until resolved).
 */
public class UserInfo extends BaseModel {
	private static final long serialVersionUID = -1913245604458412264L;
	private String userId;

	public UserInfo(long id, String userId) {
		super(id);
		this.userId = userId;
	}

	public UserInfo(String userId) {
		this(0, userId);
	}

	public UserInfo() {
		this(null);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
