package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.database.EnterpriseHumanInfoDao;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.processPM.ItemListMessage;

/**
 * The logged-in account (object type 99). Its entries are the companies the account belongs to,
 * keyed by company id; the alias holds the account's email.
 */
public class GroupObject extends ChatSession {
	private String digitId = "";
	private String nickname = "";
	private String signature = "";
	private String phone = "";
	/**
	 * The cell phone bound to the account for login and verification.
	 */
	private String cellphone = "";
	private String address = "";
	private String description = "";
	private String website = "";
	private int gender = 0;
	/**
	 * Account name the user logs in with.
	 */
	private String ownerAccount = "";
	private byte accountType = 0;
	/**
	 * Current enterprise, -1 until one is set.
	 */
	private int enterpriseId = -1;
	private int loginReturnType = 0;

	// 个人资料查询的结果
	private String statusCode = "";
	private byte[] propBytes = null;
	private int queryId = 0;
	private boolean inviteOnly = false;
	/**
	 * Short messages the account may still send.
	 */
	private int smsRemain = 0;

	private ConcurrentObjectList<Integer> linkedUids = new ConcurrentObjectList<Integer>();

	public GroupObject(CoService service, int id) {
		super(service, 99, id);
	}

	public String getDigitId() {
		return digitId;
	}

	public void setDigitId(String digitId) {
		this.digitId = (digitId == null ? "" : digitId);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = (nickname == null ? "" : nickname);
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = (signature == null ? "" : signature);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = (phone == null ? "" : phone);
	}

	public String getGroupName() {
		return cellphone;
	}

	public void setThumbnailName(String cellphone) {
		this.cellphone = (cellphone == null ? "" : cellphone);
	}

	public void setAddress(String address) {
		this.address = (address == null ? "" : address);
	}

	public void setDescription(String description) {
		this.description = (description == null ? "" : description);
	}

	public void setWebsite(String website) {
		this.website = (website == null ? "" : website);
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAccountNumber() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = (ownerAccount == null ? "" : ownerAccount);
	}

	public void setAccountType(byte accountType) {
		this.accountType = accountType;
	}

	public int getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public int getLoginReturnType() {
		return loginReturnType;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = (statusCode == null ? "" : statusCode);
	}

	public void setPropBytes(byte[] propBytes) {
		this.propBytes = propBytes;
	}

	public void setQueryId(int queryId) {
		this.queryId = queryId;
	}

	public void setInviteOnly(boolean inviteOnly) {
		this.inviteOnly = inviteOnly;
	}

	public void setOwnerId(int smsRemain) {
		this.smsRemain = smsRemain;
	}

	public int getBalance() {
		return smsRemain;
	}

	public void addLinkedUid(int uid) {
		this.linkedUids.addIfAbsent(uid);
	}

	/**
	 * An account that belongs to no company.
	 */
	public boolean isPersonalAccount() {
		return this.entries.size() == 0;
	}

	/**
	 * The account's name in that company, or its own name when the company gives none.
	 */
	public String getMirrorDept(int companyId) {
		MemberEntry2 entry = getEntry(companyId);
		String nameInCompany = (entry == null ? null : entry.getContactName());
		return TextUtils.isEmpty(nameInCompany) ? getDraftText() : nameInCompany;
	}

	/**
	 * Key of the account's own storage: the account id.
	 */
	public String getAccountKey() {
		return String.valueOf(id);
	}

	public int getUserKey() {
		return id;
	}

	public int getUserDetail() {
		return getStatus();
	}

	/**
	 * Writes the account row to the database.
	 */
	public void commit() {
		service.getDatabaseManager().getSessionTable().saveUser(service.getObjectManager(), id);
	}

	/**
	 * Replaces the stored company rows of the account with its current entries.
	 */
	public void syncMembersToService() {
		EnterpriseHumanInfoDao table = service.getDatabaseManager().getShareTable();
		service.getDatabaseManager().beginTransaction(true);
		table.deleteByUid(id);
		for (MemberEntry2 entry : getEntryList()) {
			table.save(entry);
		}
		service.getDatabaseManager().endTransaction();
	}

	/**
	 * Hands the account, with its companies, to the UI process.
	 */
	public void sendGroupToProcess() {
		service.postProcessMessage(createPacket(true));
	}

	@Override
	public boolean isAccepted(SearchFilter filter) {
		return filter.mIsAcceptUser;
	}

	@Override
	protected void writeFieldsToPacket(ItemListMessage p, int index, boolean pEnabled) {
		super.writeFieldsToPacket(p, index, pEnabled);

		p.setSignature(index, this.signature);
		p.setSummary(index, this.description);
		p.setNickname(index, this.nickname);
		p.setContentType(index, this.digitId);
		p.setCategory(index, this.phone);
		p.setName(index, this.address);
		p.setAvatarUrl(index, this.website);
		p.setLevel(index, this.gender);
		p.setRank(index, this.smsRemain);
		p.setSelected(index, this.inviteOnly);
		p.setSequence(index, this.queryId);
		p.setBatchId(index, this.enterpriseId);
		p.setSelectable(index, isPersonalAccount());
		p.setMode(index, this.accountType);
	}
}
