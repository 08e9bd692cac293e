/*
 * Phone helpers. A lazily created single instance registers one call-state listener with the
 * telephony service and relays each state change to the callbacks added through addListener.
 * startCallListening has to run before any callback fires, and stopCallListening unregisters the
 * listener and forgets all callbacks. The static methods work on their own: they read the call and
 * SIM state, check the format of a mobile number, open the call-option menu or a voice channel,
 * dial a number, and open the contacts app to add an entry.
 */
package com.norraVik.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.menu.optionmenu.PhoneCallMenu;

import java.util.ArrayList;

public class PhoneUtil {
	private static PhoneUtil phoneUtil = null;

	private TelephonyManager phoneManager = null;

	private CallStateListener phoneListener = null;

	private ArrayList<PhoneStateCallback> listeners = new ArrayList<PhoneStateCallback>();

	private PhoneUtil() {
	}

	/**
	 * Creates the instance on first use; later calls return the same one.
	 */
	public static PhoneUtil getInstance() {
		if (phoneUtil == null) {
			phoneUtil = new PhoneUtil();
		}

		return phoneUtil;
	}

	/**
	 * Null is ignored and duplicates are not checked, so one callback added twice is called twice
	 * for each change.
	 */
	public void addListener(PhoneStateCallback listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Each call unregisters the stored listener, then creates and registers a new one and replaces
	 * the stored one. Only the stored one is unregistered by stopCallListening.
	 */
	public void startCallListening(Context context) {
		if (phoneManager != null && phoneListener != null) {
			phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new CallStateListener();
		phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		Logger2.debug("开始监听是否有电话打入");
	}

	/**
	 * Does nothing if listening never started. Otherwise it unregisters the listener and drops
	 * every callback, so callers must add theirs again after a restart; the manager and listener
	 * fields stay set.
	 */
	public void stopCallListening() {
		if (phoneManager != null && phoneListener != null) {
			Logger2.debug("停止监听是否有电话打入");
			phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			listeners.clear();
		}
	}

	public static int getCallState(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Defaults to off-hook, so a missing telephony service reads as a call in progress rather
		// than idle.
		int callState = TelephonyManager.CALL_STATE_OFFHOOK;
		if(phoneManager != null) {
			callState = phoneManager.getCallState();
		}
		return callState;
	}

	/**
	 * Non-static, so it reads the enclosing instance's callback list each time a state arrives.
	 */
	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Any state outside the three known values is reported as idle.
			int callState = TelephonyManager.CALL_STATE_IDLE;
			try {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Logger2.debug("CCPhoneUtil TelephonyManager.CALL_STATE_RINGING");
					callState = TelephonyManager.CALL_STATE_RINGING;
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					Logger2.debug("CCPhoneUtil TelephonyManager.CALL_STATE_OFFHOOK");
					callState = TelephonyManager.CALL_STATE_OFFHOOK;
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					Logger2.debug("CCPhoneUtil TelephonyManager.CALL_STATE_IDLE");
					callState = TelephonyManager.CALL_STATE_IDLE;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

            // Callbacks run in list order with the mapped state and the number as delivered; the
            // loop re-reads the size, so callbacks added during the loop are also called.
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).onPhoneStateChanged(callState, incomingNumber);
            }
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Does nothing when messageID is empty. The type argument selects which limits of the
	 * enterprise data apply; if calling or signing is allowed the menu opens, otherwise messageID
	 * goes to handlePhoneNumber.
	 */
	public static void showPhoneMenu(BaseActivity baseActivity, int type, @Nullable String messageID, @Nullable String authToken, @Nullable String signToken) {
		UserViewData user = baseActivity.getMainApp().getEnterpriseData();

		// Enterprise data is not loaded yet, so a wait message is shown and nothing else happens.
		if (user == null) {
			baseActivity.showToast(baseActivity.getStringRes(R.string.msg_loading_please_hold_on));
			return;
		}

		user.checkLimits(baseActivity);

		if (!TextUtils.isEmpty(messageID)) {
			boolean isShowCall = (user.getShowPhoneLimit(type) == BooleanExtended.TRUE);
			boolean isShowSign = (user.getSignLimit(type) == BooleanExtended.TRUE);

			if (isShowCall || isShowSign) {
				// PhoneCallMenu receives a non-null token for each allowed option and null for
				// each one that is not allowed. A null token becomes "", and a sign token of "-"
				// also becomes "".
				if (isShowCall) {
					if (authToken == null) {
						authToken = "";
					}
				} else {
					if (authToken != null) {
						authToken = null;
					}
				}
				if (isShowSign) {
					if (signToken == null || "-".equals(signToken)) {
						signToken = "";
					}
				} else {
					if (signToken != null) {
						signToken = null;
					}
				}
				PhoneCallMenu.create(baseActivity, messageID, authToken, signToken);
			} else {
				handlePhoneNumber(baseActivity, messageID);
			}
		}
	}

	public static void handlePhoneNumber(BaseActivity baseActivity, String phoneNumber)
    {
        // Hash type 0 maps to channel type 0, and every other value maps to 1.
        int hashType = BaseChatObject.parseHashType(phoneNumber);
        int type = (hashType == 0) ? 0 : 1;

        baseActivity.getMainApp().getRealTimeVoice().createOrEnterRtvChannel(baseActivity, phoneNumber, type);
    }

    /**
      * 判断手机有可用SIM卡
      */
    public static boolean isSimReady(Context context) 
    {
    	boolean bReady = false;
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm != null)
    	{
    		int phoneType = tm.getPhoneType();
    		int netType = tm.getNetworkType();
    		int simState = tm.getSimState();
    		Logger2.info("当前设备PhoneType = " + phoneType + ", netType=" + netType + ", simState=" + simState);
    		
    		// Only an absent SIM returns false, so every other state, unknown or locked included,
    		// counts as ready; phone and network type are only logged.
    		bReady = simState != TelephonyManager.SIM_STATE_ABSENT;
    	}
    	
    	return bReady;
    }
	
	public static boolean isValidMobile(String mobile) {
		if ( TextUtils.isEmpty( mobile ) ) {
			return false;
		} else {
			// Eleven digits: a 1, then 3, 5 or 8 plus any digit, 4 plus 5, 7 or 9, 66, 7 plus 0,
			// 1, 3, 5, 6, 7 or 8, or 9 plus 8 or 9, then eight more digits. E.g. 13812345678
			// matches and 12345678901 does not.
			String Regex = "^1([358]\\d|4[579]|66|7[0135678]|9[89])\\d{8}$";
			return mobile.matches(Regex);
		}
	}
	
	@SuppressLint("MissingPermission")
	public static void callPhone(BaseActivity baseActivity, String phoneNumber)
    {
        // A null activity or number returns silently.
        if(baseActivity == null || phoneNumber == null)
        {
            return;
        }

        // Without a SIM, the same failure message is shown and no intent is started.
        if (!isSimReady(baseActivity))
        {
        	baseActivity.showToast(baseActivity.getStringRes(R.string.fail_to_find_phone_call_app));
        	return;
        }

        try {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission. A refusal lands in
			// the catch, where the user is told the call could not be made.
			Intent pendingIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber) );
			baseActivity.startActivity(pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
			baseActivity.showToast(baseActivity.getStringRes(R.string.fail_to_find_phone_call_app));
		}
    }
	
	@SuppressWarnings("deprecation")
	public static void addContact(BaseActivity baseActivity, String name, String company, String email, String phone, String secondaryPhone, String tertiaryPhone, String title) {
        // Opens the contacts app's insert screen prefilled with the given fields, using the older
        // person directory type.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/person");
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, secondaryPhone);
        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, tertiaryPhone);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);

        baseActivity.startActivity(intent);
    }

	@SuppressWarnings("deprecation")
	public static void addPhoneToContacts(BaseActivity baseActivity, String phone) {
        // ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create one. Each setType
        // replaces the previous type, so the raw-contact item type is the one sent.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        baseActivity.startActivity(intent);
    }

	/**
	 * phoneState is one of the TelephonyManager call-state values, and senderTel is the number as
	 * the telephony service passed it to the listener.
	 */
	public interface PhoneStateCallback {
		public void onPhoneStateChanged(int phoneState, String senderTel);
	}
}
