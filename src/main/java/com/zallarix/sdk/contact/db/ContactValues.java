/*
 * Maps a ContactInfo onto ContentValues keyed by columns of the contacts table.
 */
package com.zallarix.sdk.contact.db;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.zallarix.sdk.contact.model.ContactInfo;

public class ContactValues implements BaseColumns {
    public static final String[] columns = new String[] {
        _ID, "u_id", "local_id", "service_id", "display_name", "sort_key1",
        "last_update_time", "sync1", "sync2",
    };

    /**
     * A zero local or service id and a missing user are left out, so an insert falls back to the
     * column default (0 for the ids, NULL for u_id) and an update keeps the stored value. deleted,
     * sync1 and last_update_time are always written, and sync2 only when VCard info exists.
     * Updating a row to deleted 1 while its service_id is 0 fires the trigger that removes it.
     */
    public static ContentValues toContentValues(ContactInfo contact) {
        ContentValues values = new ContentValues();
        if (contact.getUserInfo() != null) {
            values.put("u_id", contact.getUserInfo().getId());
        }
        if (contact.getLocalId() != 0) {
            values.put("local_id", contact.getLocalId());
        }
        if (contact.getServiceId() != 0) {
            values.put("service_id", contact.getServiceId());
        }
        values.put("deleted", contact.isDeleted() ? 1 : 0);
        values.put("sync1", contact.isSync() ? 1 : 0);
        if (contact.getVCardInfo() != null) {
            values.put("sync2", contact.isSync2() ? 1 : 0);
        }
        values.put("last_update_time", contact.getLastUpdateTime());
        return values;
    }
}
