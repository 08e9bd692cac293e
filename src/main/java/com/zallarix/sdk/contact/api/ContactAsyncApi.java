/*
 * Runs local contact database work off the caller's thread. Each method wraps one
 * ContactsDbManager or ContactQuery call in a LocalTask, attaches the caller's callback and starts
 * it with x.task(), without any network request. Note and vCard saves write the row id returned by
 * updateDataRow back onto the passed object, so a later save of the same object targets that row.
 */
package com.zallarix.sdk.contact.api;

import android.content.ContentValues;
import android.content.Context;

import com.zallarix.sdk.contact.db.ContactDataValues;
import com.zallarix.sdk.contact.db.ContactQuery;
import com.zallarix.sdk.contact.db.ContactsDbManager;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.NoteInfo;
import com.zallarix.sdk.contact.model.VCardInfo;
import com.zallarix.sdk.contact.task.LocalTask;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 联系人异步api
 */
public class ContactAsyncApi {
	/**
	 * 通过联系人id获取联系人信息
	 * 
	 * @param context
	 * @param contactId
	 * @param callback
	 */
	public static void getContactAsync(final Context context, final long contactId, Callback.CommonCallback<ContactInfo> callback) {
		// Looks the contact up in the local database by its local id and passes the result to the
		// callback.
		LocalTask<ContactInfo> refreshTask = new LocalTask<ContactInfo>() {
			@Override
			protected ContactInfo doBackground() throws Throwable {
				ContactsDbManager dbManager = ContactsDbManager.getInstance(context);
				return dbManager.getContact(contactId);
			}
		};

		refreshTask.setCallback(callback);
		x.task().start(refreshTask);
	}

	/**
	 * 异步的保存联系人
	 * 
	 * @param contacts
	 * @param callback
	 */
	public static void saveContactsAsync(final Context context, final List<ContactInfo> contacts, Callback.CommonCallback<Boolean> callback) {
		LocalTask<Boolean> task = new LocalTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				// All contacts go through insertOrUpdateContacts in one call, and its boolean is
				// passed to the callback as is.
				return ContactsDbManager.getInstance(context).insertOrUpdateContacts(contacts);
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 异步的获取对应id的联系人列表
	 * 
	 * @param ids
	 * @param callback
	 */
	public static void getContactsByIdsAsync(final Context context, final List<Long> ids, Callback.CommonCallback<List<ContactInfo>> callback) {
		LocalTask<List<ContactInfo>> task = new LocalTask<List<ContactInfo>>() {
			@Override
			protected List<ContactInfo> doBackground() throws Throwable {
				// The list comes from ContactQuery rather than ContactsDbManager and holds the
				// contacts matching the given local ids.
				return ContactQuery.queryContacts(context, ids);
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 异步的删除对应的联系人
	 * 
	 * @param contact
	 * @param callback
	 */
	public static void deleteContactAsync(final Context context, final ContactInfo contact, Callback.CommonCallback<Boolean> callback) {
		LocalTask<Boolean> task = new LocalTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				ContactsDbManager manager = ContactsDbManager.getInstance(context);
				// The task yields true whatever fakeDelete does; only an exception thrown by it
				// changes the outcome.
				manager.fakeDelete(contact.getId());
				return true;
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 异步保存联系人备注
	 * 
	 * @param contactId
	 *            联系人id
	 * @param note
	 *            备注信息，其中可能没有数据
	 * @param callback
	 */
	public static void saveNoteAsync(final Context context, final long contactId, final NoteInfo note, Callback.CommonCallback<Boolean> callback) {
		LocalTask<Boolean> task = new LocalTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				ContentValues values = ContactDataValues.noteValues(contactId, note);
				// The note's current id selects the row to update. A positive returned id is
				// stored on the note, so the next save of this note updates the same row; the task
				// yields true either way.
				long id = ContactsDbManager.getInstance(context).updateDataRow(contactId, note.getId(), values);
				if (id > 0) {
					note.setId(id);
				}

				return true;
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 异步保存联系人vCard
	 * 
	 * @param contactId
	 *            联系人id
	 * @param vCard
	 *            vCard信息，其中可能没有数据
	 * @param callback
	 */
	public static void saveVCardAsync(final Context context, final long contactId, final VCardInfo vCard, Callback.CommonCallback<Boolean> callback) {
		LocalTask<Boolean> task = new LocalTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				// The vCard is stored through the photo row values, keyed by the vCard's id. A
				// positive returned id is written back onto it, and the task always yields true.
				ContentValues values = ContactDataValues.photoValues(contactId, vCard);
				long id = ContactsDbManager.getInstance(context).updateDataRow(contactId, vCard.getId(), values);
				if (id > 0) {
					vCard.setId(id);
				}

				return true;
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}
}
