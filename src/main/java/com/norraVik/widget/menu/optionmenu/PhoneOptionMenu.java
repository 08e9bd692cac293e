/*
 * Shows an action dialog for a phone number: call it, copy it, and, in some cases, save it to the
 * contacts. show returns null and opens nothing when the number is empty. Otherwise the
 * constructor fills items through buildItems and opens the dialog. A tap is routed into
 * onItemSelected, and the save option opens a second dialog to create a new contact or add the
 * number to an existing one. When phoneType is 1, both dialogs show the number followed by a hint
 * string.
 */
package com.norraVik.widget.menu.optionmenu;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.PhoneUtil;
import com.norraVik.widget.newDialog.CommonDialog;

public class PhoneOptionMenu extends BaseOptionMenu {

	// params
	private String phoneNumber = null;
	private String contactName = null;
	private int phoneType;

	public static PhoneOptionMenu show(BaseActivity activity, String phone, String contactName, int phoneType) {
		return (TextUtils.isEmpty(phone)) ? null : new PhoneOptionMenu(activity, phone, contactName, phoneType);
	}
	
	private PhoneOptionMenu(BaseActivity activity, String phoneNumber, String contactName, int phoneType) {
		super(activity);
		
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
		this.phoneType = phoneType;
		
		// The items have to be filled before the builder is given them on the next line.
		buildItems();
		
		CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemsWithValues(items,indexMap)
				.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
					@Override
					public void onIndexChanged(int which) { onItemSelected(which); }
				});
		if(this.phoneType == 1)
			builder.setMessage(phoneNumber + activity.getStringRes(R.string.maybe_a_phone)).setTitleGravity(R.color.gray);
		
		builder.show();
	}
	
	/*
	 * protected function
	 */
	@Override
	protected void onItemSelected(int itemId) {
		//call a phone
		switch(itemId) {
			case 0:
				// When the SIM is not ready, a toast is shown instead of starting the call.
				if (!PhoneUtil.isSimReady(activity)) {
					activity.showToast(activity.getStringRes(R.string.fail_to_find_phone_call_app));
				} else {
					PhoneUtil.callPhone(activity, phoneNumber);
				}
				break;
			// copy the phone number to the phone board
			case 1:
				// Uses the android.text ClipboardManager, which sets the number as plain text.
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
		        cmb.setText(phoneNumber);
		        activity.showToast(activity.getStringRes(R.string.the_phone_number_has_been_copied_to_board));
				break;
			// show options
			case 2:
				showContactOptions();
				break;
			default:
				break;
		}
	}

	@Override
	protected void buildItems() {
		// With phoneType 1 the dialog message already shows the number, so the call label leaves
		// it out.
		if(phoneType == 1) {
			//"make a phone call"
			items.append(0, activity.getStringRes(R.string.make_a_phone_call));
		} else {
			//"make a phone call" followed by the number
			items.append(0, activity.getStringRes(R.string.make_a_phone_call) + " " + phoneNumber);
		}
		items.append(1, activity.getStringRes(R.string.copy_the_phone_number));
		// The save option is left out only when the name is empty and phoneType is not 1. For
		// example, phoneType 0 with no name gives just the call and copy options.
		if(TextUtils.isEmpty(contactName) && phoneType != 1) {
			; 
		} else {
			items.append(2, activity.getStringRes(R.string.save_to_phone_contact));
		}
		
    }
	
	private void showContactOptions() {
		HashList<Integer,String> contactItems = new HashList<Integer,String>();
		// create a contact or add number to an exisit contact
		contactItems.append(0, activity.getStringRes(R.string.create_new_contact));
		contactItems.append(1, activity.getStringRes(R.string.add_to_created_contact));
		
		// build the dialog
		CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(contactItems)
				.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
					@Override
					public void onIndexChanged(int which) {
						// Keys 0 and 1 are appended in order, so each tapped position equals its
						// key.
						switch(which){
							// create a contact
							case 0:
								// A new contact gets the name and number, with every other field
								// passed as an empty string.
								PhoneUtil.addContact(activity, contactName, "", "", phoneNumber, "", "", "");
								break;
							// add number to an exisit one
							case 1:
								PhoneUtil.addPhoneToContacts(activity, phoneNumber);
								break;
							default:
								break;
						}	
					}	
				});
		if(phoneType == 1)
			builder.setMessage(phoneNumber + activity.getStringRes(R.string.maybe_a_phone)).setTitleGravity(R.color.gray);

		builder.show();
	}

}
