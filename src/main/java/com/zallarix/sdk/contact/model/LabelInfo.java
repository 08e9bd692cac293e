/*
 * Converts phone types between three encodings: the platform ContactsContract Phone constants,
 * this SDK's type codes 0 to 4, and two string-array resources indexed by those codes. One array
 * holds display labels and the other holds server keys. Failed lookups fall back to TYPE_TEL or
 * TYPE_MOBILE instead of throwing.
 */
package com.zallarix.sdk.contact.model;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.util.SdkLog;

import org.xutils.x;

public class LabelInfo {
	public static final String TAG = "LabelInfo";
	
	/**
	 * Has no members.
	 */
	public static class EmailLabel {
		
	}
	
	public static class PhoneLabel {
		public static final int TYPE_MOBILE = 0;
		public static final int TYPE_TEL = 1;
		public static final int TYPE_HOME_TEL = 2;
		public static final int TYPE_FAX = 3;
		public static final int TYPE_EXT = 4;	
		
		/**
		 * Several platform types collapse into one code: both fax types become TYPE_FAX, and any
		 * unlisted type becomes TYPE_TEL. TYPE_EXT is never produced.
		 */
		public static int typeMapFromSystemToOurs(int type) {
			int i;
			switch(type) {
			case Phone.TYPE_HOME:
				i = TYPE_HOME_TEL;
				break;
			case Phone.TYPE_MOBILE:
				i = TYPE_MOBILE;
				break;
			case Phone.TYPE_FAX_HOME:
			case Phone.TYPE_FAX_WORK:
				i = TYPE_FAX;
				break;
			case Phone.TYPE_OTHER:
			default:
				i = TYPE_TEL;
				break;
			}
			return i;
		}

		/**
		 * Round trips can lose detail: a home fax comes back as TYPE_FAX_WORK, and TYPE_TEL,
		 * TYPE_EXT or an unknown code all become TYPE_OTHER.
		 */
		public static int typeMapFromOursToSystem(int type) {
			int i;
			switch(type) {
				
			case TYPE_HOME_TEL:
				i = Phone.TYPE_HOME;
				break;
			case TYPE_MOBILE:
				i = Phone.TYPE_MOBILE;
				break;
			case TYPE_FAX:
				i = Phone.TYPE_FAX_WORK;
				break;
			default:
				i = Phone.TYPE_OTHER;
				break;
			}
			return i;
		}
		
		/**
		 * Returns the label's index in the display array, using exact matching. A null or
		 * unmatched label gives TYPE_TEL.
		 */
		public static int getType(Context context, String label) {
			if (label != null) {
				String[] labels = context.getResources().getStringArray(ContactResources.string.sdkContactPhoneLabel);
				for (int i = 0; i < labels.length; i++) {
					if (label.equals(labels[i])) {
						return i;
					}
				}
			}
			return TYPE_TEL;
		}
		
		public static String getLabel(Context context, int type) {
			String[] labels = context.getResources().getStringArray(ContactResources.string.sdkContactPhoneLabel);
			String result;
			// An out-of-range type is logged and replaced by the entry at TYPE_MOBILE (index 0),
			// so the array must not be empty.
			if (type >= 0 && type < labels.length) {
				result = labels[type];
			} else {
				SdkLog.logError(TAG, "failed to get the phone label of type: " + type);
				result = labels[TYPE_MOBILE];
			}
			return result;
		}
		
		public static String getServePhoneKey(int type) {
			// Resources come from x.app() instead of a caller's Context. This lets JSON
			// serialization call it without a Context, but it depends on xUtils having an
			// application set.
			String[] labels = x.app().getResources().getStringArray(ContactResources.string.sdkContactServePhoneLabel);
			String result;
			if (type >= 0 && type < labels.length) {
				result = labels[type];
			} else {
				SdkLog.logError(TAG, "failed to get the phone label of type: " + type);
				result = labels[TYPE_MOBILE];
			}
			return result;
		}
	
		/**
		 * Inverse of getServePhoneKey: returns the index of the exactly matching server key. A
		 * null or unknown key is logged and gives TYPE_MOBILE.
		 */
		public static int getLocalPhoneKeyFromServe(String serveKey) {
			String[] labels = x.app().getResources().getStringArray(ContactResources.string.sdkContactServePhoneLabel);
			for (int i = 0; i < labels.length; i++) {
				if (labels[i].equals(serveKey)) {
					return i;
				}
			}
			SdkLog.logError(TAG, "failed to get the phone label of type: " + serveKey);
			return TYPE_MOBILE;
		}
	}
}
