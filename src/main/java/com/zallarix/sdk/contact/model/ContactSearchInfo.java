/*
 * Wraps one contact together with a selection flag. The flag starts false and changes only through
 * setIsSelected.
 */
package com.zallarix.sdk.contact.model;

public class ContactSearchInfo {
	private ContactInfo contactInfo;
	private boolean isSelected = false;
	
	public ContactSearchInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
		this.isSelected = false;
	}
	
	public void setIsSelected(boolean selected) {
		isSelected = selected;
	}
	
	public boolean getIsSelected() {
		return isSelected;
	}
	
	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}	
}
