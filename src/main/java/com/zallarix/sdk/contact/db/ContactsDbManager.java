/*
 * Persists contacts and their detail rows in a local SQLite store with three tables: contacts,
 * data, and a users table that maps an account string to a numeric u_id. Server copies and device
 * edits both go through insertOrUpdate and insertOrUpdateContacts, which choose between the two
 * cases by whether the contact has a service id but no local id. They then save the contacts row,
 * rewrite detail rows through handleDataRow and recompute pinyin sort keys. Local edits clear sync
 * flags so buildUploadModel and getUnsyncedPhotos can later gather pending work, and
 * markAddComplete, markContactsSynced and markPhotoUploaded set those flags again after an upload.
 * Queries first resolve the account string to a u_id and return nothing when no users row exists.
 */
package com.zallarix.sdk.contact.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.AddCompleteModel;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.EmailInfo;
import com.zallarix.sdk.contact.model.NameInfo;
import com.zallarix.sdk.contact.model.NoteInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.model.PhotoInfo;
import com.zallarix.sdk.contact.model.UploadModel;
import com.zallarix.sdk.contact.model.UserInfo;
import com.zallarix.sdk.contact.model.VCardInfo;
import com.zallarix.sdk.contact.util.PhoneNumbers;
import com.zallarix.sdk.contact.util.PrefsUtil;
import com.zallarix.sdk.contact.util.SdkLog;
import com.zallarix.sdk.contact.view.widget.indexrecyclerview.pinyin.PinyinIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reference counting comes from SQLiteClosable: release() drops one reference, and when the count
 * reaches zero onAllReferencesReleased closes the helper and clears the singleton, so a later
 * getInstance builds a fresh manager.
 */
public class ContactsDbManager extends SQLiteClosable {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed object
     * published by another thread.
     */
    private static volatile ContactsDbManager instance;

    /**
     * Shared by every method for database access; it is null after onAllReferencesReleased until
     * getInstance constructs a new manager.
     */
    private static ContactDatabaseHelper dbHelper;

    /**
     * Double-checked locking: the first check avoids taking the lock once the instance exists, and
     * the second stops two threads that both saw null from building two managers. Only the context
     * of the first successful call is used.
     */
    public static ContactsDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactsDbManager.class) {
                if (instance == null) {
                    instance = new ContactsDbManager(context);
                }
            }
        }
        return instance;
    }

    private ContactsDbManager(Context context) {
        dbHelper = ContactDatabaseHelper.getInstance(context);
    }

    public void release() {
        releaseReference();
    }

    /**
     * Checks instance again under the class lock so it does not interleave with getInstance. The
     * helper is closed and both statics are cleared, so the next getInstance builds a new manager
     * and asks ContactDatabaseHelper for a helper again.
     */
    @Override
    protected void onAllReferencesReleased() {
        SdkLog.logDebug("ContactsDbManager", "onAllReferencesReleased()");
        if(instance != null) {
            synchronized (ContactsDbManager.class) {
                if(instance != null) {
                    dbHelper.close();
                    dbHelper = null;
                    instance = null;
                }
            }
        }
    }

    /**
     * Saves one contact and all its details in one transaction. It returns the local _id; the
     * existing local id, with nothing written, when the server copy is not newer; or -1 on
     * failure. lastModifiedTime shifts the saved server time by the local time elapsed since it
     * was recorded. For example, a server time of 5,000,000, a recorded local time of 4,000,000
     * and a current time of 4,300,000 give 5,300,000.
     */
    public long insertOrUpdate(ContactInfo contact) {
        // 同步过来的更新, 记为服务器状态
        boolean bFromServer = false;

        // 一个极大概率为服务器最新状态的时间戳(单位ms)
        long lastModifiedTime = PrefsUtil.getLong(Account.getCurrentAccountId(), "last_serve_update_time", 0L)
                + System.currentTimeMillis() - PrefsUtil.getLong(Account.getCurrentAccountId(), "local_modified_time", 0L);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 如果本地id为空, 则根据serviceid判断是insert还是update
        if(contact.getId() == 0 && contact.getServiceId() != 0) {
            // The server case needs both conditions, so a contact that already has a local id
            // always takes the local path, even if it also carries a service id.
            bFromServer = true;
            long serviceId = contact.getServiceId();
            // Reads at most one row (limit "1"), by position: 0 local _id, 1 u_id, 2
            // last_update_time. The service id is a long, so only digits and a possible minus sign
            // enter the selection.
            Cursor c1 = db.query("contacts", new String[]{"_id", "u_id", "last_update_time"},
                    "service_id=" + serviceId, null, null, null, null, "1");
            if(c1 != null) {
                try {
                    if(c1.moveToFirst()) {
                        long localId = c1.getLong(0);
                        // Equal timestamps also keep the local copy. For example, a stored 2000
                        // against an incoming 2000 returns the local id before any transaction
                        // starts.
                        if(c1.getLong(2) >= contact.getLastUpdateTime()) {
                            // 本地数据更新点晚于同步下来的数据, 直接放弃.
                            return localId;
                        }
                        // 此处记录下localId, 用于修改; 并且记住userid
                        contact.setId(localId);
                        if (contact.getUserInfo() == null) {
                            contact.setUserInfo(new UserInfo());
                        }
                        // The stored u_id is carried over, so the update path keeps the row
                        // attached to its user; getOrCreateUserId runs only for inserts.
                        contact.getUserInfo().setId(c1.getLong(1));
                    }
                } finally {
                    c1.close();
                }
            }
            // 此处的更新应当标记为服务器同步过来的
            contact.setDeleted(false);
            contact.setSync(true);  // 由服务器更新过来的, 已认为经过本地持久化和更新
            contact.setSync2(true);
        } else {
            // Local case: the contact is marked not synced and stamped with the server-aligned
            // estimate, so a later server copy with an older timestamp is discarded by the check
            // above.
            contact.setSync(false);
            contact.setSync2(true);  // 只有未同步的vcard(头像)才标记为待上传
            // sync2 is cleared only for a photo that is present and not yet synced, so an edit
            // that does not touch the photo leaves no photo upload pending.
            if(contact.getVCardInfo() != null && !contact.getVCardInfo().isSync()) {
                contact.setSync2(false);
            }
            contact.setLastUpdateTime(lastModifiedTime);
        }

        // The transaction covers the contacts row, the detail rows and the sort keys, so a failure
        // in any of them rolls back all three.
        db.beginTransaction();
        try {
            long contactId = contact.getId();
            // Id 0 at this point means no local row matched, in either case.
            if (contactId == 0) {
                // Only new rows resolve the user from the account string; an existing row already
                // has its u_id, from the lookup above or from the caller.
                if (contact.getUserInfo() != null && contact.getUserInfo().getId() == 0) {
                    // userid根据字符串local to global, 如果内部表中已经存在该用户名, 则使用该id;
                    // 否则应该在内部表中创建该用户
                    long globalId = getOrCreateUserId(db, contact.getUserInfo().getUserId());
                    contact.getUserInfo().setId(globalId);
                }
                // The new _id is written back onto the contact before saveContactDetails, because
                // every detail row is keyed by it.
                contactId = db.insert("contacts", null, ContactValues.toContentValues(contact));
                contact.setId(contactId);
                contact.setNew(true);
            } else {
                // Rewrites the whole contacts row from the contact object.
                updateContactInfo(db, contact);
                // Server updates delete every detail row first, so details the server no longer
                // sends disappear; saveContactDetails then inserts a row for each detail whose id
                // is 0.
                if (bFromServer) {
                    // 直接删除本地data表中的该联系人所有detail, 并全部重新插入
                    db.delete("data", "contact_id=" + contactId, null);
                }
            }
            saveContactDetails(db, contact);
            // Runs after the contacts row is written, so the display_name and sort keys computed
            // from the name override whatever ContactValues stored.
            fixContactSortKeyAndDisplayName(db, contact);

            db.setTransactionSuccessful();
            return contactId;
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager", "failed to insertOrUpdate(): id="
                    + contact.getId(), e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return -1;
    }

    /**
     * Batch form of insertOrUpdate. Whether the batch comes from the server is decided by the
     * first element alone, so a batch must not mix server and local contacts. An empty or null
     * list returns true. Any failure rolls back the whole batch and returns false.
     */
    public boolean insertOrUpdateContacts(List<ContactInfo> clist) {
        if(clist == null || clist.size() == 0) {
            return true;
        }
        // 同步过来的更新, 记为服务器状态
        boolean bFromServer = false;

        // 一个极大概率为服务器最新状态的时间戳(单位ms)
        long lastModifiedTime = PrefsUtil.getLong(Account.getCurrentAccountId(), "last_serve_update_time", 0L)
                + System.currentTimeMillis() - PrefsUtil.getLong(Account.getCurrentAccountId(), "local_modified_time", 0L);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 如果本地id为空, 则根据serviceid判断是insert还是update
        if(clist.get(0).getId() == 0 && clist.get(0).getServiceId() != 0) {
            bFromServer = true;
            matchExistingContacts(db, clist);
        }

        db.beginTransaction();

        // Holds the id of the contact being processed, so the failure log names the contact that
        // threw.
        long contactId = 0;

        try {
            for (ContactInfo contact : clist) {
                // Contacts whose stored copy is as new or newer were marked invalid and are
                // skipped; in the local case isValid is never consulted.
                if (bFromServer && !contact.isValid()) {
                    continue;
                }

                if (bFromServer) {
                    // 此处的更新应当标记为服务器同步过来的
                    contact.setDeleted(false);
                    contact.setSync(true);  // 由服务器更新过来的, 已认为经过本地持久化和更新
                    contact.setSync2(true);
                } else {
                    contact.setSync(false);
                    contact.setSync2(true);  // 只有未同步的vcard(头像)才标记为待上传
                    if(contact.getVCardInfo() != null && !contact.getVCardInfo().isSync()) {
                        contact.setSync2(false);
                    }
                    contact.setLastUpdateTime(lastModifiedTime);
                }

                contactId = contact.getId();
                if (contactId != 0) {
                    // Existing rows follow the same update rules as insertOrUpdate, including the
                    // server-side wipe of detail rows before they are inserted again.
                    updateContactInfo(db, contact);
                    if (bFromServer) {
                        // 直接删除本地data表中的该联系人所有detail, 并全部重新插入
                        db.delete("data", "contact_id=" + contactId, null);
                    }
                } else {
                    if (contact.getUserInfo() != null && contact.getUserInfo().getId() == 0) {
                        // userid根据字符串local to global, 如果内部表中已经存在该用户名, 则使用该id;
                        // 否则应该在内部表中创建该用户
                        long globalId = getOrCreateUserId(db, contact.getUserInfo().getUserId());
                        contact.getUserInfo().setId(globalId);
                    }
                    // As in insertOrUpdate, the new _id is stored on the contact before its
                    // details are saved.
                    contactId = db.insert("contacts", null, ContactValues.toContentValues(contact));
                    contact.setId(contactId);
                    contact.setNew(true);
                }

                saveContactDetails(db, contact);
                fixContactSortKeyAndDisplayName(db, contact);
            }

            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager", "failed to insertOrUpdate(): id="
                    + contactId, e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Looks up all service ids with one IN query. For each local row found, it either marks the
     * incoming contact stale or copies the local _id and u_id onto it. Every contact is first
     * reset to valid, so contacts with no local row stay valid with id 0 and are inserted. With
     * duplicate service ids the map keeps the last contact, so only that one is matched. The list
     * must be non-empty for the trailing-comma removal.
     */
    private void matchExistingContacts(SQLiteDatabase db, List<ContactInfo> clist) {
        // 先将clist按serviceId建立hash映射, 并生成查询用的string
        HashMap<Long, ContactInfo> map = new HashMap<Long, ContactInfo>();
        StringBuilder idString = new StringBuilder();
        for (ContactInfo contact : clist) {
            // Example: service ids 12 and 40 build "12,40,", which becomes "12,40" once the
            // trailing comma is removed.
            idString.append(contact.getServiceId()).append(",");
            contact.setValid(true);
            map.put(contact.getServiceId(), contact);
        }
        // 去掉最后一个逗号
        idString.deleteCharAt(idString.length()-1);

        // Columns are read by position: 0 _id, 1 service_id, 2 u_id, 3 last_update_time.
        Cursor c = db.query("contacts", new String[]{"_id", "service_id", "u_id", "last_update_time"},
                "service_id IN (" + idString.toString() + ")", null, null, null, null);
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    // Rows whose service id has no entry in the map are ignored.
                    ContactInfo contact = map.get(c.getLong(1));
                    if (contact != null) {
                        // As in insertOrUpdate, equal timestamps keep the local copy.
                        if (c.getLong(3) >= contact.getLastUpdateTime()) {
                            // 本地数据更新点晚于同步下来的数据, 直接放弃.
                            contact.setValid(false);
                            continue;
                        }
                        // 此处记录下localId, 用于修改; 并且记住userid
                        contact.setId(c.getLong(0));
                        if (contact.getUserInfo() == null) {
                            contact.setUserInfo(new UserInfo());
                        }
                        contact.getUserInfo().setId(c.getLong(2));
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * 保存某contact的所有data信息, 使用contact id来关联contact和data.
     * @throws RuntimeException
     */
    private void saveContactDetails(SQLiteDatabase db, ContactInfo contact) throws RuntimeException {
        // Each detail kind follows the same pattern. A deleted detail yields null values, which
        // handleDataRow turns into a delete when the detail has a row id and into nothing when it
        // does not. Otherwise ContactDataValues builds the values, and the row is inserted or
        // updated by id.
        if(contact != null) {
            long contactId = contact.getId();
            NameInfo nameInfo = contact.getNameInfo();
            if(nameInfo != null) {
                ContentValues cv = null;
                if (!nameInfo.isDeleted()) {
                    // Pinyin search keys are refreshed from the display name before the values are
                    // built; when the indexer returns no entries, the detail keeps whatever keys
                    // it already had.
                    String[] keys = getSearchKeys(nameInfo.getDisplayName());
                    if (keys != null) {
                        nameInfo.setSearchKey1(keys[0]);
                        nameInfo.setSearchKey2(keys[1]);
                    }
                    cv = ContactDataValues.nameValues(contactId, nameInfo);
                }
                handleDataRow(db, nameInfo.getId(), cv);
            }
            OrganizationInfo orgInfo = contact.getOrganizationInfo();
            if(orgInfo != null) {
                ContentValues cv = null;
                if (!orgInfo.isDeleted()) {
                    String org = orgInfo.getCompany();
                    // Organization keys come from the company only, and only when it is non-empty.
                    if(!TextUtils.isEmpty(org)) {
                        String[] keys = getSearchKeys(org);
                        if (keys != null) {
                            orgInfo.setSearchKey1(keys[0]);
                            orgInfo.setSearchKey2(keys[1]);
                        }
                    }
                    cv = ContactDataValues.organizationValues(contactId, orgInfo);
                }
                handleDataRow(db, orgInfo.getId(), cv);
            }
            // getPhoneInfo and getEmailInfo are dereferenced without a null check, so ContactInfo
            // must return lists, possibly empty.
            if(contact.getPhoneInfo().size() != 0) {
                for (PhoneInfo info : contact.getPhoneInfo()) {
                    ContentValues cv = null;
                    if (!info.isDeleted()) {
                        // The normalized number is recomputed on each save, so it follows the
                        // current number.
                        info.setNormalizedNumber(PhoneNumbers.normalize(info.getNumber()));
                        cv = ContactDataValues.phoneValues(contactId, info);
                    }
                    handleDataRow(db, info.getId(), cv);
                }
            }
            if(contact.getEmailInfo().size() != 0) {
                for (EmailInfo info : contact.getEmailInfo()) {
                    ContentValues cv = null;
                    if (!info.isDeleted()) {
                        cv = ContactDataValues.emailValues(contactId, info);
                    }
                    handleDataRow(db, info.getId(), cv);
                }
            }
            NoteInfo noteInfo = contact.getNoteInfo();
            if(noteInfo != null) {
                ContentValues cv = null;
                if (!noteInfo.isDeleted()) {
                    cv = ContactDataValues.noteValues(contactId, noteInfo);
                }
                handleDataRow(db, noteInfo.getId(), cv);
            }
            // A photo is saved like the other details; markPhotoUploaded later marks its data row
            // as synced.
            VCardInfo vcardInfo = contact.getVCardInfo();
            if(vcardInfo != null) {
                ContentValues cv = null;
                if (!vcardInfo.isDeleted()) {
                    cv = ContactDataValues.photoValues(contactId, vcardInfo);
                }
                handleDataRow(db, vcardInfo.getId(), cv);
            }
        }
    }

    /**
     * 处理data表中的一条数据记录, 根据id/values区分为4种情况:
     * 1> id为0, vs不为空 ===> Insert data record
     * 2> id不为0, vs不为空 ===> Update data record
     * 3> id为0, vs为空 ===> No operation
     * 4> id不为0, vs为空 ===> Delete data record
     * @return 该记录的id
     * @throws RuntimeException
     */
    private long handleDataRow(SQLiteDatabase db, long id, ContentValues vs) throws RuntimeException {
        // Insert returns the new row id, and SQLiteDatabase.insert gives -1 when it fails without
        // throwing. Update and delete return the id passed in, and the no-op case returns 0.
        try {
            if (id == 0 && vs != null) {
                // Insert
                return db.insert("data", null, vs);
            } else if (id != 0 && vs != null) {
                // Update
                db.update("data", vs, "_id=" + id, null);
            } else if (id != 0) {
                // Delete
                db.delete("data", "_id=" + id, null);
            }
        } catch (RuntimeException e) {
            // The exception is logged and rethrown so the caller's transaction rolls back instead
            // of committing.
            SdkLog.logError("ContactsDbManager", "failed to innerDataRowHandler(): " + vs);
            throw e;
        }
        return id;
    }

    /**
     * Edits one detail row and marks its contact as locally changed, in the same transaction. It
     * returns the row id (the new one after an insert) or -1. A contactId of 0 returns -1 before
     * anything is written.
     */
    public long updateDataRow(long contactId, long id, ContentValues values) {
        if (contactId == 0) {
            return -1;
        }

        // Server-aligned timestamp computed as in insertOrUpdate, so the stale check there treats
        // this edit as newer than an older server copy.
        long updateTime = PrefsUtil.getLong(Account.getCurrentAccountId(), "last_serve_update_time", 0L)
                + System.currentTimeMillis() - PrefsUtil.getLong(Account.getCurrentAccountId(), "local_modified_time", 0L);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Null values with a non-zero id delete the row. Null values with id 0 write nothing
            // to data, but the contact is still marked changed below.
            id = handleDataRow(db, id, values);

            ContentValues cv = new ContentValues();
            // 本地更新, 将sync1设为0; 头像(mimetype 7)的更新同时将sync2设为0
            cv.put("sync1", 0);
            // mimetype_id 7 is the photo kind throughout this class; clearing sync2 queues the
            // contact for getUnsyncedPhotos, which selects sync2=0. A delete passes no values, so
            // deleting a photo row leaves sync2 as it was.
            if (values != null) {
                Integer type = values.getAsInteger("mimetype_id");
                if (type != null && type == 7) {
                    cv.put("sync2", 0);
                }
            }
            cv.put("last_update_time", updateTime);
            // With no matching contacts row this update touches nothing, and the call still
            // commits and returns the data row id.
            db.update("contacts", cv, "_id=" + contactId, null);

            db.setTransactionSuccessful();
            return id;
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager", "", e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return -1;
    }

    /**
     * Failures are logged and rethrown so the surrounding transaction rolls back.
     */
    private void updateContactInfo(SQLiteDatabase db, ContactInfo contact) throws RuntimeException {
        try {
            db.update("contacts", ContactValues.toContentValues(contact), "_id=" + contact.getId(), null);
        } catch (RuntimeException e) {
            SdkLog.logError("ContactsDbManager", "failed to updateContactInfo(): id=" + contact.getId());
            throw e;
        }
    }

    /**
     * Derives the list letter and the full-pinyin key from the name and writes them, with
     * display_name, onto the contacts row; contacts without a NameInfo keep their stored values.
     */
    private void fixContactSortKeyAndDisplayName(SQLiteDatabase db, ContactInfo contact) throws RuntimeException {
        if(contact != null) {
            NameInfo nameInfo = contact.getNameInfo();
            if(nameInfo != null) {
                ContentValues sortKey = new ContentValues();
                PinyinIndexer.IndexEntry indexEntry = findIndexEntry(nameInfo.getDisplayName());
                // sort_key1 is one character: the first character of the first index entry's key
                // when it is A to Z and the entry type is not 3, otherwise '_'. Example: an entry
                // key "LI" gives "L", while a key starting with a digit or a lowercase letter
                // gives "_".
                char c = '_';
                if (indexEntry != null && indexEntry.type != 3) {
                    c = indexEntry.key.charAt(0);
                    if (c >= 'A' && c <= 'Z') {
                        //do nothing
                    } else {
                        c = '_';
                    }
                }
                sortKey.put("sort_key1", String.valueOf(c));
                sortKey.put("display_name", nameInfo.getDisplayName());
                // sort_key2 is written only when a full pinyin key exists, so an empty result
                // leaves the previous sort_key2 in place for queryContactList's ordering.
                String key = getSortKey(nameInfo.getDisplayName());
                if (!TextUtils.isEmpty(key)) {
                    sortKey.put("sort_key2", key);
                }
                try {
                    db.update("contacts", sortKey, "_id=" + contact.getId(), null);
                } catch (RuntimeException e) {
                    SdkLog.logError("ContactsDbManager", "failed to fixContactSortKeyAndDisplayName(): id="
                            + contact.getId());
                    throw e;
                }
            }
        }
    }

    /**
     * Returns the first entry the indexer gives for the name, or null when it gives none.
     */
    private PinyinIndexer.IndexEntry findIndexEntry(String displayName) {
        PinyinIndexer.IndexEntry entry = null;
        List<PinyinIndexer.IndexEntry> list = PinyinIndexer.getInstance().getIndexEntries(displayName);
        if (list != null && list.size() != 0) {
            entry = list.get(0);
        }
        return entry;
    }

    /**
     * Generate the sort key (the full qua pinyin) for a contact's name.
     * @return full representation of the pinyin of a name
     */
    private String getSortKey(String name) {
        // Null when the indexer yields no entries; the caller then skips sort_key2.
        String key = null;
        List<PinyinIndexer.IndexEntry> entryList = PinyinIndexer.getInstance().getIndexEntries(name);
        if (entryList != null && entryList.size() != 0) {
            key = PinyinIndexer.getFullPinyin(entryList);
        }
        return key;
    }

    /**
     * Generate the search keys (the full qua pinyin and its initials) for a contact's name field.
     * @return a string array of the size of 2, element 0 is always the full qua pinyin, element 1
     * is always the initials of the pinyin
     */
    private String[] getSearchKeys(String name) {
        // Null when the indexer yields no entries, so callers must check before reading the two
        // elements.
        String[] keys = null;
        List<PinyinIndexer.IndexEntry> entryList = PinyinIndexer.getInstance().getIndexEntries(name);
        if (entryList != null && entryList.size() != 0) {
            keys = new String[2];
            keys[0] = PinyinIndexer.getFullPinyin(entryList);
            keys[1] = PinyinIndexer.getInitials(entryList);
        }
        return keys;
    }

    /**
     * Soft-deletes the contact by setting deleted=1, clearing sync1 and stamping the
     * server-aligned time; buildUploadModel later reports its service id in the delete list. List
     * and search queries filter on deleted=0, so the contact disappears from them at once.
     * Negative ids return -1; an id with no row updates nothing and is still returned.
     */
    public long fakeDelete(long localId) {
        if (localId < 0) {
            return -1;
        }

        long lastModifiedTime = PrefsUtil.getLong(Account.getCurrentAccountId(), "last_serve_update_time", 0L)
                + System.currentTimeMillis() - PrefsUtil.getLong(Account.getCurrentAccountId(), "local_modified_time", 0L);

        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        cv.put("sync1", 0);
        cv.put("last_update_time", lastModifiedTime);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A single update, so no transaction is opened.
            db.update("contacts", cv, "_id=" + localId, null);
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager",
                    "failed to fakeDelete(): id=" + localId, e);
            e.printStackTrace();
            return -1;
        }
        return localId;
    }

    /**
     * Permanently deletes contacts rows, either by local _id or, when localIds is false, by
     * service id through a subquery. Example: ids 3 and 7 with localIds false give DELETE FROM
     * contacts WHERE _id IN (SELECT _id FROM contacts WHERE service_id IN (3,7)). Only the
     * contacts table is named in the statement, and the method returns true in every case,
     * including a logged failure.
     */
    public boolean deleteContacts(List<Long> list, boolean localIds) {
        if(list == null || list.size() == 0) {
            return true;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        StringBuilder idString = new StringBuilder();
        for (long id : list) {
            idString.append(id).append(",");
        }
        // 去掉最后一个逗号
        idString.deleteCharAt(idString.length()-1);

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DELETE FROM ").append("contacts")
                .append(" WHERE ")
                .append("_id ")
                .append("IN (");
        // This extra opening parenthesis pairs with the closing one under the second localIds
        // check; both checks must stay in step or the SQL is unbalanced.
        if(!localIds) {
            strBuilder.append("SELECT _id FROM ").append("contacts")
                    .append(" WHERE ")
                    .append("service_id ")
                    .append("IN (");
        }
        strBuilder.append(idString.toString());
        if(!localIds) {
            strBuilder.append(")");
        }
        strBuilder.append(")");

        try {
            db.execSQL(strBuilder.toString());
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager",
                    "failed to delete: " + list, e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns a cursor of the account's contacts whose name, company, phone or email matches key,
     * one row per contact for its best-ranked match. It returns null when the account string has
     * no users row. The columns are MIN(priority), priority, _id, display_name, sort_key1 and
     * search_info, ordered by priority. key must not be null.
     */
    public Cursor searchContacts(String email, String key, CancellationSignal cancellationSignal) {
        Cursor retCursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long userId = 0;
        // The account string is bound as an argument; the numeric u_id found is then concatenated
        // into every branch.
        Cursor c1 = db.query("users", new String[]{"_id"}, "userId=?",
                new String[]{email}, null, null, null, "1");
        if (c1 != null) {
            try {
                if (c1.moveToFirst()) {
                    userId = c1.getLong(0);
                }
            } finally {
                c1.close();
            }
        }
        if (userId <= 0) {
            return retCursor;
        }

        boolean inSingleSearch = false;
        // A key made only of characters 0x00 to 0x7f is treated as pinyin or Latin input: name and
        // company match by prefix on extra1 or extra2, and the email branch is added. Any other
        // character switches name and company to a substring match on the stored text.
        if (key.matches("[\\x00-\\x7f]+")) {
            inSingleSearch = true;
        }

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT * FROM (");

        sqlBuilder.append("SELECT MIN(priority), * FROM (");

        // Branch priorities decide which match a contact shows: 0 name, 1 company, 2 phone, 3
        // email. search_info is empty for a name match and otherwise holds the matched company,
        // number or address.
        sqlBuilder.append("SELECT 0 AS priority, contacts._id, contacts.display_name, " +
                "contacts.sort_key1, \"\" AS search_info");
        sqlBuilder.append(" FROM contacts, data");
        sqlBuilder.append(" WHERE contacts._id").append("=").append("data.contact_id");
        sqlBuilder.append(" AND contacts.deleted=0");
        sqlBuilder.append(" AND contacts.u_id").append("=").append(userId);
        // search by name
        sqlBuilder.append(" AND data.mimetype_id").append("=").append(1);
        if (inSingleSearch) {
            sqlBuilder.append(" AND (");
            sqlBuilder.append("data.extra1").append(" LIKE ");
            // appendEscapedSQLString wraps the pattern in single quotes and doubles any quote
            // inside it, so the key stays inside the literal.
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, key + "%");
            sqlBuilder.append(" OR ");
            sqlBuilder.append("data.extra2").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, key + "%");
            sqlBuilder.append(")");
        } else {
            sqlBuilder.append(" AND data.data1").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, "%" + key + "%");
        }

        sqlBuilder.append(" UNION ");

        sqlBuilder.append("SELECT 1 AS priority, contacts._id, contacts.display_name, " +
                "contacts.sort_key1, data.data3 AS search_info");
        sqlBuilder.append(" FROM contacts, data");
        sqlBuilder.append(" WHERE contacts._id").append("=").append("data.contact_id");
        sqlBuilder.append(" AND contacts.deleted=0");
        sqlBuilder.append(" AND contacts.u_id").append("=").append(userId);
        // search by organization
        sqlBuilder.append(" AND data.mimetype_id").append("=").append(2);
        if (inSingleSearch) {
            sqlBuilder.append(" AND (");
            sqlBuilder.append("data.extra1").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, key + "%");
            sqlBuilder.append(" OR ");
            sqlBuilder.append("data.extra2").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, key + "%");
            sqlBuilder.append(")");
        } else {
            sqlBuilder.append(" AND data.data3").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, "%" + key + "%");
        }

        // The phone branch runs only for an all-digit key or a '+' followed by digits. For
        // example, "+4420" and "555" qualify, while "55-5" does not. charAt(0) is read whenever
        // the key is not all digits.
        if (TextUtils.isDigitsOnly(key)
                || (key.charAt(0) == '+' && TextUtils.isDigitsOnly(key.substring(1, key.length())))) {
            sqlBuilder.append(" UNION ");
            sqlBuilder.append("SELECT 2 AS priority, contacts._id, contacts.display_name, " +
                    "contacts.sort_key1, phone.search_info");
            sqlBuilder.append(" FROM (");
            sqlBuilder.append("(").append("SELECT _id, display_name, sort_key1")
                    .append(" FROM ").append("contacts")
                    .append(" WHERE ").append("u_id").append("=").append(userId)
                    .append(" AND ").append("deleted").append("=")
                    .append("0").append(")");
            sqlBuilder.append(" AS contacts");
            sqlBuilder.append(" INNER JOIN ");
            // Per contact, MIN(data2) picks the matching phone row with the smallest data2, and
            // SQLite takes data1 from that same row. Numbers match by prefix only.
            sqlBuilder.append("(").append("SELECT MIN(data2), contact_id, data1 AS " +
                    "search_info")
                    .append(" FROM ").append("data")
                    .append(" WHERE ").append("mimetype_id").append("=")
                    .append(3)
                    .append(" AND ").append("data1").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, key + "%");
            sqlBuilder.append(" GROUP BY contact_id")
                    .append(")");
            sqlBuilder.append(" AS phone");
            sqlBuilder.append(" ON contacts._id").append("=")
                    .append("phone.").append("contact_id");
            sqlBuilder.append(")");
        }

        if (inSingleSearch) {
            sqlBuilder.append(" UNION ");
            sqlBuilder.append("SELECT 3 AS priority, contacts._id, contacts.display_name, " +
                    "contacts.sort_key1, email.search_info");
            sqlBuilder.append(" FROM (");
            sqlBuilder.append("(").append("SELECT _id, display_name, sort_key1")
                    .append(" FROM ").append("contacts")
                    .append(" WHERE ").append("u_id").append("=").append(userId)
                    .append(" AND ").append("deleted").append("=")
                    .append("0").append(")");
            sqlBuilder.append(" AS contacts");
            sqlBuilder.append(" INNER JOIN ");
            // Email matching runs only for ASCII keys; MAX(_id) keeps, per contact, the matching
            // address row with the largest _id, and addresses match by prefix.
            sqlBuilder.append("(").append("SELECT MAX(_id), contact_id, data1 AS search_info")
                    .append(" FROM ").append("data")
                    .append(" WHERE ").append("mimetype_id").append("=")
                    .append(4)
                    .append(" AND ").append("data1").append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(sqlBuilder, key + "%");
            sqlBuilder.append(" GROUP BY contact_id")
                    .append(")");
            sqlBuilder.append(" AS email");
            sqlBuilder.append(" ON contacts._id").append("=")
                    .append("email.").append("contact_id");
            sqlBuilder.append(")");
        }

        // GROUP BY _id with MIN(priority) collapses a contact that matches several branches into
        // the row of its lowest priority; UNION has already removed rows that are exactly alike.
        sqlBuilder.append(") GROUP BY _id");

        sqlBuilder.append(") ORDER BY priority ASC");

        // On API 16 and later, the support CancellationSignal is unwrapped to the platform signal
        // that rawQuery accepts. Earlier versions can only check once, before the query starts,
        // and throw if it is already cancelled.
        if (Build.VERSION.SDK_INT >= 16) {
            retCursor = db.rawQuery(sqlBuilder.toString(), null
                    , cancellationSignal != null ? (android.os.CancellationSignal) cancellationSignal
                            .getCancellationSignalObject() : null);
        } else {
            if (cancellationSignal != null) {
                cancellationSignal.throwIfCanceled();
            }
            retCursor = db.rawQuery(sqlBuilder.toString(), null);
        }

        return retCursor;
    }

    /**
     * Stores each model's sid as the service_id of the row with the model's id and sets sync1=1,
     * so buildUploadModel stops listing those contacts as additions.
     */
    public boolean markAddComplete(List<AddCompleteModel> list) {
        if(list == null || list.size() == 0) {
            return true;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One compiled statement is rebound for every model inside a single transaction; a failure
        // on any model rolls back all of them and returns false.
        SQLiteStatement st = db.compileStatement(
                "UPDATE contacts SET service_id=?,sync1=1 WHERE _id=?");

        db.beginTransaction();
        try {
            for (AddCompleteModel model : list) {
                st.bindLong(1, model.getSid());
                st.bindLong(2, model.getId());

                st.execute();
            }

            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager", "", e);
            e.printStackTrace();
        } finally {
            // The statement is closed before the transaction ends, in both outcomes.
            st.close();
            db.endTransaction();
        }
        return false;
    }

    /**
     * Sets sync1=1 on every contacts row whose service id is in the list, using one statement and
     * no transaction. Example: ids 8 and 15 produce UPDATE contacts SET sync1=1 WHERE service_id
     * IN (8,15).
     */
    public boolean markContactsSynced(List<Long> list) {
        if(list == null || list.size() == 0) {
            return true;
        }

        StringBuilder sqlBuilder = new StringBuilder(" IN (");
        // Always true here, because an empty list returned above.
        if(list.size() > 0) {
            for (Long id : list) {
                sqlBuilder.append(id.longValue()).append(",");
            }
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        }
        sqlBuilder.append(")");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement st = db.compileStatement(
                "UPDATE contacts SET sync1=1 WHERE service_id" + sqlBuilder.toString());

        try {
            st.execute();
            return true;
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager", "", e);
            e.printStackTrace();
        } finally {
            st.close();
        }
        return false;
    }

    /**
     * Gathers every contact of the account with sync1=0 into three lists: service ids of
     * soft-deleted contacts, contacts without a service id to add, and contacts with one to
     * update. Added and updated contacts are then filled from data rows of kinds 1 name, 2
     * organization, 3 phone, 4 email, 5 note and 7 photo. It returns null when the account has no
     * users row or the contacts query gives no cursor.
     */
    public UploadModel buildUploadModel(String email) {
        long userId = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c1 = db.query("users", new String[]{"_id"}, "userId=?",
                new String[]{String.valueOf(email)}, null, null,
                null);
        if (c1 != null) {
            try {
                if (c1.moveToFirst()) {
                    userId = c1.getLong(0);
                }
            } finally {
                c1.close();
            }
        }
        if (userId == 0) {
            // 此userid未建立联系人
            return null;
        }

        UploadModel model = null;
        // Columns are read by position: 0 _id, 1 service_id, 2 deleted, 3 last_update_time.
        Cursor c2 = db.query("contacts", new String[]{"_id", "service_id",
                        "deleted", "last_update_time"},
                "u_id=" + userId + " AND sync1=0",
                null, null, null, null);
        if (c2 != null) {
            List<Long> delList = new ArrayList<Long>();
            List<Long> idList = new ArrayList<Long>();
            List<ContactInfo> addList = new ArrayList<ContactInfo>();
            List<ContactInfo> updateList = new ArrayList<ContactInfo>();
            SparseArray<ContactInfo> contactMap = new SparseArray<ContactInfo>();
            try {
                while (c2.moveToNext()) {
                    long id = c2.getLong(0);
                    long sid = c2.getLong(1);
                    int deleted = c2.getInt(2);
                    // Deleted contacts contribute only their service id and get no details; a
                    // contact deleted before it ever got a service id contributes 0.
                    if (deleted == 1) {
                        delList.add(sid);
                        continue;
                    }

                    ContactInfo info = new ContactInfo();
                    info.setId(id);
                    info.setLastUpdateTime(c2.getLong(3));
                    if (sid == 0) {
                        addList.add(info);
                    } else {
                        info.setServiceId(sid);
                        updateList.add(info);
                    }
                    idList.add(id);
                    // SparseArray keys are the local ids cast to int, so every lookup below
                    // depends on local ids fitting in an int.
                    contactMap.put((int) id, info);
                }
            } finally {
                c2.close();
            }

            // When every pending contact is a deletion, none of the detail queries run.
            if (idList.size() != 0) {
                StringBuilder sqlBuilder = new StringBuilder();
                // One IN clause over the pending local ids is reused by the six detail queries
                // below.
                sqlBuilder.append("contact_id").append(" IN (");
                for (long id : idList) {
                    sqlBuilder.append(id).append(",");
                }
                sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                sqlBuilder.append(")");

                Cursor c3 = db.query("data", new String[]{
                        "contact_id", "data1"},
                        "mimetype_id=1 AND "
                                + sqlBuilder.toString(), null, null, null, null);
                if (c3 != null) {
                    try {
                        while (c3.moveToNext()) {
                            ContactInfo info = contactMap.get((int) c3.getLong(0));
                            if (info == null) {
                                continue;
                            }
                            // Name, organization and note are single-valued, so when several rows
                            // of one kind exist the last row read wins; phones and emails
                            // accumulate.
                            info.setNameInfo(new NameInfo(c3.getString(1)));
                        }
                    } finally {
                        c3.close();
                    }
                }

                Cursor c4 = db.query("data", new String[]{
                        "contact_id", "data1", "data2",
                        "data3", "data4", "data5"},
                        "mimetype_id=2 AND "
                                + sqlBuilder.toString(), null, null, null, null);
                if (c4 != null) {
                    try {
                        while (c4.moveToNext()) {
                            ContactInfo info = contactMap.get((int) c4.getLong(0));
                            if (info == null) {
                                continue;
                            }
                            info.setOrganizationInfo(new OrganizationInfo(c4.getString(1),
                                    c4.getString(2), c4.getString(3), c4.getString(4), c4.getString(5)));
                        }
                    } finally {
                        c4.close();
                    }
                }

                Cursor c5 = db.query("data", new String[]{
                        "contact_id", "data1", "data2",
                        "data3"},
                        "mimetype_id=3 AND "
                                + sqlBuilder.toString(), null, null, null, null);
                if (c5 != null) {
                    try {
                        while (c5.moveToNext()) {
                            ContactInfo info = contactMap.get((int) c5.getLong(0));
                            if (info == null) {
                                continue;
                            }
                            info.addPhoneInfo(new PhoneInfo(c5.getString(1), c5.getInt(2),
                                    c5.getString(3)));
                        }
                    } finally {
                        c5.close();
                    }
                }

                Cursor c6 = db.query("data", new String[]{
                        "contact_id", "data1", "data2",
                        "data3"},
                        "mimetype_id=4 AND "
                                + sqlBuilder.toString(), null, null, null, null);
                if (c6 != null) {
                    try {
                        while (c6.moveToNext()) {
                            ContactInfo info = contactMap.get((int) c6.getLong(0));
                            if (info == null) {
                                continue;
                            }
                            info.addEmailInfo(new EmailInfo(c6.getString(1), c6.getInt(2),
                                    c6.getString(3)));
                        }
                    } finally {
                        c6.close();
                    }
                }

                Cursor c7 = db.query("data", new String[]{
                        "contact_id", "data1"},
                        "mimetype_id=5 AND "
                                + sqlBuilder.toString(), null, null, null, null);
                if (c7 != null) {
                    try {
                        while (c7.moveToNext()) {
                            ContactInfo info = contactMap.get((int) c7.getLong(0));
                            if (info == null) {
                                continue;
                            }
                            info.setNoteInfo(new NoteInfo(c7.getString(1)));
                        }
                    } finally {
                        c7.close();
                    }
                }

                // Only photo rows already marked sync=1, such as those markPhotoUploaded has set,
                // are attached, carrying their data1 value; rows with sync=0 are left to
                // getUnsyncedPhotos.
                Cursor c8 = db.query("data", new String[]{
                        "contact_id", "data1"},
                        "mimetype_id=7 AND "
                                + "sync=1 AND " + sqlBuilder.toString(), null, null,
                        null, null);
                if (c8 != null) {
                    try {
                        while (c8.moveToNext()) {
                            ContactInfo info = contactMap.get((int) c8.getLong(0));
                            if (info == null) {
                                continue;
                            }
                            info.setVCardInfo(new VCardInfo(c8.getString(1)));
                            info.getVCardInfo().setSync(true);
                        }
                    } finally {
                        c8.close();
                    }
                }
            }

            // The model is built even when all three lists are empty.
            model = new UploadModel();
            model.setDelContacts(delList);
            model.setAddContacts(addList);
            model.setUpdateContacts(updateList);
        }
        return model;
    }

    /**
     * Records a finished photo upload in one transaction: the photo's data row gets data1 set to
     * the path and sync=1, and its contact gets sync2=1. A PhotoInfo not marked synced returns 0
     * with no write; otherwise the method returns the data row id, or -1 on failure.
     */
    public long markPhotoUploaded(PhotoInfo info) {
        if (!info.isSync()) {
            return 0L;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement st1 = null;
        SQLiteStatement st2 = null;
        db.beginTransaction();
        try {
            st1 = db.compileStatement(
                    "UPDATE data SET data1=?,sync=1 WHERE _id=" + info.getId());
            // String.valueOf turns a null path into the text "null" rather than binding SQL NULL.
            st1.bindString(1, String.valueOf(info.getPath()));
            st1.execute();
            // The ids are longs concatenated into the SQL; an id with no row makes that update a
            // no-op without an error.
            st2 = db.compileStatement(
                    "UPDATE contacts SET sync2=1 WHERE _id=" + info.getContactId());
            st2.execute();
            db.setTransactionSuccessful();
            return info.getId();
        } catch (RuntimeException e) {
            SdkLog.logErrorWithThrowable("ContactsDbManager", "", e);
            e.printStackTrace();
        } finally {
            if (st1 != null) {
                st1.close();
            }
            if (st2 != null) {
                st2.close();
            }
            db.endTransaction();
        }
        return -1;
    }

    /**
     * Lists one PhotoInfo per contact of the account with sync2=0, adding the row id and stored
     * path of an unsynced photo data row when one exists. It returns null when the account has no
     * users row, and an empty list when no contact is pending.
     */
    public List<PhotoInfo> getUnsyncedPhotos(String email) {
        List<PhotoInfo> list = null;
        long userId = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c1 = db.query("users", new String[]{"_id"}, "userId=?",
                new String[]{String.valueOf(email)}, null, null,
                null);
        if (c1 != null) {
            try {
                if (c1.moveToFirst()) {
                    userId = c1.getLong(0);
                }
            } finally {
                c1.close();
            }
        }
        if (userId == 0) {
            // 此userid未建立联系人
            return list;
        }

        Cursor c2 = db.query("contacts", new String[]{"_id",
                        "service_id"},
                "u_id=" + userId + " AND sync2=0",
                null, null, null, null);
        if (c2 != null) {
            list = new ArrayList<PhotoInfo>();
            SparseArray<PhotoInfo> contactMap = new SparseArray<PhotoInfo>();
            try {
                while (c2.moveToNext()) {
                    long id = c2.getLong(0);
                    PhotoInfo info = new PhotoInfo();
                    info.setContactId(id);
                    info.setServiceId(c2.getLong(1));

                    list.add(info);
                    contactMap.put((int) id, info);
                }
            } finally {
                c2.close();
            }

            if (list.size() != 0) {
                // This query is not restricted to the account; rows of other contacts are dropped
                // by the map lookup. A contact with several unsynced photo rows ends up with the
                // last one read, and a contact with none keeps a PhotoInfo with no id or path set
                // from data.
                Cursor c3 = db.query("data",
                        new String[]{"_id", "contact_id", "data1"},
                        "mimetype_id=7 AND sync=0", null, null, null, null);
                if (c3 != null) {
                    try {
                        while (c3.moveToNext()) {
                            PhotoInfo info = contactMap.get((int) c3.getLong(1));
                            if (info == null) {
                                continue;
                            }
                            info.setId(c3.getLong(0));
                            info.setType(1);
                            info.setPath(c3.getString(2));
                            info.setSync(false);
                        }
                    } finally {
                        c3.close();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Loads one contact row and all its data rows into a ContactInfo. A non-null cursor always
     * yields an object, so an id with no row returns an empty ContactInfo rather than null. Fields
     * are read by position in ContactValues.columns and ContactDataValues.columns.
     */
    public ContactInfo getContact(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContactInfo contact = null;
        Cursor c = db.query("contacts", ContactValues.columns, "_id=?",
                new String[]{id + ""}, null, null, null);
        if (c != null) {
            contact = new ContactInfo();
            try {
                if (c.moveToFirst()) {
                    contact.setId(id);
                    contact.setUserInfo(new UserInfo(c.getLong(1), null));
                    contact.setLocalId(c.getLong(2));
                    contact.setServiceId(c.getLong(3));
                    contact.setDisplayName(c.getString(4));
                    contact.setSortKey(c.getString(5));
                    contact.setLastUpdateTime(c.getLong(6));
                    contact.setSync(c.getInt(7) == 1);
                    contact.setSync2(c.getInt(8) == 1);
                }
            } finally {
                c.close();
            }

            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("contact_id").append("=").append(id);
            c = db.query("data", ContactDataValues.columns,
                    sqlBuilder.toString(), null, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            // Position 1 of each data row is the kind. Phones and emails with an
                            // empty value are skipped, and kinds other than 1 to 5 and 7 are
                            // ignored.
                            switch (c.getInt(1)) {
                                case 1:
                                    contact.setNameInfo(new NameInfo(c.getLong(0), c.getString(2), c.getString(3),
                                            c.getString(4)));
                                    break;
                                case 2:
                                    contact.setOrganizationInfo(new OrganizationInfo(c.getLong(0),
                                            c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                                            c.getString(6)));
                                    break;
                                case 3:
                                    String number = c.getString(2);
                                    if (!TextUtils.isEmpty(number)) {
                                        contact.addPhoneInfo(new PhoneInfo(c.getLong(0), c.getString(2), c.getInt(3),
                                                c.getString(4)));
                                    }
                                    break;
                                case 4:
                                    String email = c.getString(2);
                                    if (!TextUtils.isEmpty(email)) {
                                        contact.addEmailInfo(new EmailInfo(c.getLong(0), c.getString(2), c.getInt(3),
                                                c.getString(4)));
                                    }
                                    break;
                                case 5:
                                    contact.setNoteInfo(new NoteInfo(c.getLong(0), c.getString(2)));
                                    break;
                                case 7:
                                    contact.setVCardInfo(new VCardInfo(c.getLong(0), c.getString(2)));
                                    break;
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        }
        return contact;
    }

    /**
     * Returns one row per non-deleted contact of the account, with title and company from its
     * organization row when it has one, or null when the account has no users row. order 1 sorts
     * by last_update_time, newest first; any other value sorts by sort_key1 and then sort_key2.
     */
    public Cursor queryContactList(String email, int order) {
        Cursor retCursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long userId = 0;
        Cursor c1 = db.query("users", new String[]{"_id"}, "userId=?",
                new String[]{email}, null, null, null, "1");
        if (c1 != null) {
            try {
                if (c1.moveToFirst()) {
                    userId = c1.getLong(0);
                }
            } finally {
                c1.close();
            }
        }
        if (userId <= 0) {
            return retCursor;
        }

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT ");

        // Min(priority) make sure that org is preferred over pure contact info.
        sqlBuilder.append("MIN(priority), * FROM(");
        // Branch 0 holds only contacts with an organization row (kind 2), while branch 1 lists
        // every contact with empty title and company, so contacts without an organization still
        // appear.
        sqlBuilder.append("SELECT 0 AS priority, contacts._id, contacts.service_id, " +
                "contacts.display_name, ")
                .append("data.data1 AS title, data.data3 as company, " +
                        "contacts.sort_key1, contacts.sort_key2, contacts.last_update_time, " +
                        "contacts.sync1, contacts.sync2");
        sqlBuilder.append(" FROM contacts, data");
        sqlBuilder.append(" ON contacts._id").append("=").append("data.contact_id");
        sqlBuilder.append(" AND mimetype_id").append("=").append(2);
        sqlBuilder.append(" AND contacts.u_id").append("=").append(userId);
        sqlBuilder.append(" AND contacts.deleted=0");

        sqlBuilder.append(" UNION ");

        sqlBuilder.append("SELECT 1 AS priority, _id, service_id, display_name, \"\" AS title, " +
                "\"\" AS company, sort_key1, sort_key2, last_update_time, sync1, sync2 FROM contacts");
        sqlBuilder.append(" WHERE contacts.u_id").append("=").append(userId);
        sqlBuilder.append(" AND contacts.deleted=0");

        sqlBuilder.append(") GROUP BY _id");

        if (order == 1) {
            sqlBuilder.append(" ORDER BY last_update_time DESC");
        } else {
            sqlBuilder.append(" ORDER BY sort_key1, sort_key2");
        }

        retCursor = db.rawQuery(sqlBuilder.toString(), null);

        return retCursor;
    }

    /**
     * Returns the users._id for the account string, inserting a users row when none exists. It
     * runs inside the caller's transaction, so a rolled-back save also removes a user created for
     * it; an insert that fails without throwing returns -1.
     */
    private long getOrCreateUserId(SQLiteDatabase db, String userId) throws RuntimeException {
        long id = 0;
        Cursor c1 = db.query("users", new String[]{"_id"}, "userId=?",
                new String[]{userId}, null, null, null, "1");
        if (c1 != null) {
            try {
                if (c1.moveToFirst()) {
                    id = c1.getLong(0);
                    // Returning from inside try still closes the cursor through finally.
                    return id;
                }
            } finally {
                c1.close();
            }
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put("userId", userId);
        try {
            id = db.insert("users", null, initialValues);
        } catch (RuntimeException e) {
            SdkLog.logError("ContactsDbManager", "failed to getIdOfUserId(): " + userId);
            throw e;
        }
        return id;
    }
}
