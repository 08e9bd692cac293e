/*
 * Shares contacts with a session through CardSyncApi after making sure each contact has a
 * server-side id and, when its card image is a local file, uploading that card first. The
 * single-contact path reads a static contact stored by setCurrentContact, runs as a BackgroundTask
 * started through xUtils' x.task(), and reports through the caller's callback. The list path runs
 * on the calling thread and returns the outcome. Both paths sync the contact store with the server
 * when an id is 0, then re-read the contact from ContactsDbManager to get the assigned id.
 */
package com.zallarix.sdk.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.api.HttpException;
import com.zallarix.sdk.contact.db.ContactsDbManager;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.VCardInfo;
import com.zallarix.sdk.contact.task.BackgroundTask;

import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.x;

public class ContactShareHelper
{
	/**
	 * Shared static state that shareContact reads when its task runs, not when shareContact is
	 * called, so a setCurrentContact call made in between can change what is shared.
	 */
	private static ContactInfo currentContact = null;

	public static void setCurrentContact(ContactInfo currentContact) {
		ContactShareHelper.currentContact = currentContact;
	}

	public static void shareContact(final Context context, final String session, Callback.CommonCallback<Boolean> callback)
	{
		BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				if (currentContact == null)
				{
					SdkLog.logError("ShareContactHelper", "no contact to share");
					return false;
				}
				if (!Account.isValidAccount()) {
					SdkLog.logError("ShareContactHelper", "invalid account");
					return false;
				}

				// Local copy, so reloading the contact after a sync replaces only this variable
				// and never the shared field.
				ContactInfo contact = currentContact;
				long serviceId = contact.getServiceId();

				// An unsynced contact triggers a full sync, and a serviceId that was already
				// nonzero is kept. If the sync fails, sharing goes on only when serviceId was
				// already nonzero.
				if (!contact.isSync())
				{
					// 同步到服务器
					long id = contact.getId();
					if (CardSyncApi.syncContacts(context))
					{
						contact = ContactsDbManager.getInstance(context).getContact(id);
						if (serviceId == 0)
						{
							serviceId = contact.getServiceId();
							if (serviceId == 0) {
								return false;
							}
						}
					}
					else if (serviceId == 0)
					{
						return false;
					}
				}

				// isSync2 false means the card may still need uploading. Only a card whose path is
				// local is sent, and a failed upload stops the share.
				if (!contact.isSync2()) {
					VCardInfo vCard = contact.getVCardInfo();
					if (vCard != null && !TextUtils.isEmpty(vCard.getPath()) && FileUtils.isLocalPath(vCard.getPath())) {
						// 同步vCard
						if (!CardSyncApi.replaceContactCard(context, vCard)) {
							return false;
						}
					}
				}

				// The id is sent as decimal text; for example, serviceId 42 becomes "42".
				return CardSyncApi.shareCustom(String.valueOf(serviceId), session);
			}
		};
		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * Returns false if the sync fails or throws, or if any contact still has serviceId 0
	 * afterwards. Entries of the caller's list are replaced in place with reloaded contacts, so
	 * the list must be mutable. A failed card upload is logged but does not stop the share.
	 */
	public static boolean uploadContacts(Context context, List<ContactInfo> contacts, String session)
	{
		ContactsDbManager cdm = ContactsDbManager.getInstance(context);

		boolean needUpdate = false;
		// A single zero id is enough to force one server sync for the whole list.
		for (ContactInfo c: contacts) {
			if (0 == c.getServiceId()) {
				needUpdate = true;
			}
		}

		if (needUpdate) { // 需要从服务器更新contacts
			try {
				if (!CardSyncApi.syncContacts(context)) {
					return false;
				}
				for (int i = 0; i < contacts.size(); i++) {
					ContactInfo c = contacts.get(i);
					if (0 == c.getServiceId()) {
						contacts.set(i, cdm.getContact(c.getId()));
					}
				}
			} catch (HttpException | JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		StringBuilder cids = new StringBuilder();
		boolean result = false;
		for (ContactInfo c: contacts) {
			long cid = c.getServiceId();
			if (0 == cid) {
				SdkLog.logError("ShareContactHelper", "invalid serviceId for id: " + c.getId());
				return false;
			}
			// When the in-memory card is null, the card of the stored contact is used instead. A
			// successful upload marks only this in-memory object through setSync2.
			if (!c.isSync2()) {
				VCardInfo info = c.getVCardInfo();
				if (info == null) {
					info = cdm.getContact(c.getId()).getVCardInfo();
				}
				if (info != null && !TextUtils.isEmpty(info.getPath()) && FileUtils.isLocalPath(info.getPath())) {
					if (!CardSyncApi.replaceContactCard(context, info)) {
						SdkLog.logError("ShareContactHelper", "failed to sync card info for id: " + c.getId());
					} else {
						c.setSync2(true);
					}
				}
			}
			// Ids are joined with a trailing comma; for example, ids 12 and 34 give "12,34,".
			cids.append(String.valueOf(cid)).append(",");
		}
		// A network or JSON error here leaves result false.
		try {
			result = CardSyncApi.shareCustom(cids.toString(), session);
		} catch (HttpException | JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
