/*
 * Turns a ContactInfo into display data for a contact row. setContact stores the contact, picks a
 * palette group from the first character of its sort key, and splits the display name and the
 * company name into two spelling parts each. A derived string keeps its empty default when its
 * source is empty, and the item title follows the display name. toJson returns an empty object.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

import com.zallarix.sdk.contact.model.ContactInfo;
import com.norraVik.misc.InitialLetterUtil;
import com.norraVik.misc.imageEngine.HeadImageEngine;

import org.json.JSONObject;

public class ContactItem extends BaseJsonItem {

	private ContactInfo contact;
	private int sortGroup = 0;
	private String initial = "";
	private String namePart1 = "";
	private String namePart2 = "";
	private String companyPart1 = "";
	private String companyPart2 = "";
	private String companyName = "";
	private String displayName = "";

	public ContactItem(String index) {
		super(index);
	}

	/**
	 * The contact and its sort key must be non-empty, because charAt(0) on the sort key runs
	 * before anything else.
	 */
	public void setContact(ContactInfo contact) {
		this.contact = contact;
		this.sortGroup = HeadImageEngine.getPaletteColor(contact.getSortKey().charAt(0));
		updateNameParts();
	}

	/**
	 * Fields are overwritten only when their source is non-empty, so a second call with a contact
	 * that has no name keeps the earlier name parts.
	 */
	private void updateNameParts() {
		if (!TextUtils.isEmpty(contact.getDisplayName()))
		{
			String[] nameParts = InitialLetterUtil.getSpellings(contact.getDisplayName());
			this.namePart1 = nameParts[0];
			this.namePart2 = nameParts[1];

			// The initial is the upper-cased first character; for example, a display name of "mia"
			// gives "M".
			this.initial = "" + Character.toUpperCase(contact.getDisplayName().charAt(0));
			this.displayName = contact.getDisplayName();
		}

		if ((contact.getOrganizationInfo() != null) && !TextUtils.isEmpty(contact.getOrganizationInfo().getCompany()))
		{
			String[] companyParts = InitialLetterUtil.getSpellings(contact.getOrganizationInfo().getCompany());
			this.companyPart1 = companyParts[0];
			this.companyPart2 = companyParts[1];
			this.companyName = contact.getOrganizationInfo().getCompany();
		}

		// Runs even when the name was empty, so the title becomes the current displayName, which
		// may still be "".
		this.setTitle(this.displayName);
	}

	public ContactInfo getContact() {
		return this.contact;
	}

	public int getSortGroup() {
		return this.sortGroup;
	}

	public String getInitial() {
		return this.initial;
	}

	public String getNamePart1() {
		return this.namePart1;
	}

	public String getNamePart2() {
		return this.namePart2;
	}

	public String getCompanyPart1() {
		return this.companyPart1;
	}

	public String getCompanyName()
	{
		return this.companyName;
	}

	public String getCompanyPart2() {
		return this.companyPart2;
	}

	public String getDisplayName()
	{
		return this.displayName;
	}

	@Override
	public JSONObject toJson() {
		return new JSONObject();
	}
}
