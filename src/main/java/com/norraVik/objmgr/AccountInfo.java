package com.norraVik.objmgr;

/**
 * The logged-in account as the UI process knows it from the login reply: ids, names, the
 * enterprise in use and the flags the login screens act on.
 */
public class AccountInfo {
	private final int userId;
	private final String digitId;
	private final String accountId;
	private final int enterpriseId;
	private final boolean personalAccount;

	private String userName = "";
	private String nickname = "";
	private int accountType = 0;
	private boolean needChangeSafetyPwd = false;

	public AccountInfo(int userId, String digitId, String accountId, int enterpriseId, boolean personalAccount) {
		this.userId = userId;
		this.digitId = digitId;
		this.accountId = accountId;
		this.enterpriseId = enterpriseId;
		this.personalAccount = personalAccount;
	}

	public int getUserId() {
		return userId;
	}

	public String getDigitId() {
		return digitId;
	}

	/**
	 * The account name the user logs in with.
	 */
	public String getAccountId() {
		return accountId;
	}

	public int getEnterpriseId() {
		return enterpriseId;
	}

	public boolean isPersonalAccount() {
		return personalAccount;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setNeedChangeSafetyPwd(boolean needChangeSafetyPwd) {
		this.needChangeSafetyPwd = needChangeSafetyPwd;
	}
}
