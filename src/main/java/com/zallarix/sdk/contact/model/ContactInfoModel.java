/*
 * Pairs a contact with a sort-letters string and an add-time string. All three are read and set
 * through plain accessors, with no conversion or checks.
 */
package com.zallarix.sdk.contact.model;

public class ContactInfoModel {
	private String sortLetters;
	private ContactInfo contactInfo;
	private String addTime;

	public ContactInfo getContactInfo() {
		return contactInfo;
	}
	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
