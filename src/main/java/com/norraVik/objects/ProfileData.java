/*
 * Plain data holder for a profile: an id fixed at construction plus name, contact, text, image and
 * flag fields, each read and written through a matching getter and setter with no checks or
 * conversion. Strings left unset stay null except imagePath and remark, which start as ""; index
 * starts at -1, and rank, type and status at 0.
 */
package com.norraVik.objects;

public class ProfileData {
	/**
	 * No setter exists, so the id stays as passed to the constructor.
	 */
	private int id;
	private String name;
	private String alias;
	private String email;
	private String phone;
	/**
	 * Unset int fields such as age, score, count and level read as 0.
	 */
	private int age;
	private String title;
	private String summary;
	private String description;
	private String url;
	private String imagePath = "";
	/**
	 * Stored as a byte, so callers must pass values within -128 to 127.
	 */
	private byte type = 0;
	private int score;
	private int rank = 0;
	private String remark = "";
	private int count;
	private int level;
	private byte status = 0;
	/**
	 * False until setEnabled is called, like the other flags.
	 */
	private boolean enabled;
	private boolean selected = false;
	private boolean locked = false;
	/**
	 * -1 stands for an unset index.
	 */
	private int index = -1;
	private boolean pinned = false;

	public ProfileData(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Setters store the reference given, null included; name, alias, email and the other text
	 * fields return null until set.
	 */
	public void setName(String l_name) {
		name = l_name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String l_alias) {
		alias = l_alias;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String l_email) {
		email = l_email;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int l_age) {
		age = l_age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String l_phone) {
		phone = l_phone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String l_title) {
		title = l_title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String l_summary) {
		summary = l_summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String l_description) {
		description = l_description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String l_url) {
		url = l_url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String l_imagePath) {
		imagePath = l_imagePath;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte l_type) {
		type = l_type;
	}

	public void setScore(int l_score) {
		score = l_score;
	}

	public int getScore() {
		return score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String l_remark) {
		remark = l_remark;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int l_count) {
		count = l_count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int l_level) {
		level = l_level;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int l_rank) {
		rank = l_rank;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte l_status) {
		status = l_status;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean l_enabled) {
		enabled = l_enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean l_selected) {
		selected = l_selected;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean l_locked) {
		locked = l_locked;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int l_index) {
		index = l_index;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean l_pinned) {
		pinned = l_pinned;
	}

}
