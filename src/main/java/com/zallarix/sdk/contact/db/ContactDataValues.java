/*
 * Turns each contact detail model into a ContentValues row whose keys match the data table created
 * in ContactDatabaseHelper. Every factory sets the owning contact_id and a fixed mimetype_id that
 * tells row kinds apart, then copies the model's fields into the generic data1 to data5 columns in
 * an order specific to that kind. Name and organization rows may also carry two search keys in
 * extra1 and extra2, and photo rows carry a sync flag.
 */
package com.zallarix.sdk.contact.db;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zallarix.sdk.contact.model.EmailInfo;
import com.zallarix.sdk.contact.model.NameInfo;
import com.zallarix.sdk.contact.model.NoteInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.model.PhotoInfo;

public class ContactDataValues implements BaseColumns {
    /**
     * Column list over the data table's id, kind and five value columns; it leaves out contact_id,
     * extra1, extra2 and sync.
     */
    public static final String[] columns = new String[] {
        _ID, "mimetype_id", "data1", "data2", "data3", "data4", "data5",
    };

    /**
     * Name row, mimetype_id 1: display name in data1, family name in data2, given name in data3. A
     * search key that is null or empty is not put at all, so an insert leaves that extra column
     * NULL and an update keeps its stored value.
     */
    public static ContentValues nameValues(long contactId, NameInfo name) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype_id", 1);
        values.put("data1", name.getDisplayName());
        values.put("data2", name.getFamilyName());
        values.put("data3", name.getGivenName());
        if (!TextUtils.isEmpty(name.getSearchKey1())) {
            values.put("extra1", name.getSearchKey1());
        }
        if (!TextUtils.isEmpty(name.getSearchKey2())) {
            values.put("extra2", name.getSearchKey2());
        }
        return values;
    }

    /**
     * Organization row, mimetype_id 2, fills all five slots in the order title, department,
     * company, address, URL; search keys follow the same skip-if-empty rule as names.
     */
    public static ContentValues organizationValues(long contactId, OrganizationInfo organization) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype_id", 2);
        values.put("data1", organization.getTitle());
        values.put("data2", organization.getDepartment());
        values.put("data3", organization.getCompany());
        values.put("data4", organization.getAddress());
        values.put("data5", organization.getUrl());
        if (!TextUtils.isEmpty(organization.getSearchKey1())) {
            values.put("extra1", organization.getSearchKey1());
        }
        if (!TextUtils.isEmpty(organization.getSearchKey2())) {
            values.put("extra2", organization.getSearchKey2());
        }
        return values;
    }

    public static ContentValues phoneValues(long contactId, PhoneInfo phone) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype_id", 3);
        values.put("data1", phone.getNumber());
        values.put("data2", phone.getType());
        values.put("data3", phone.getLabel());
        values.put("data4", phone.getNormalizedNumber());
        return values;
    }

    public static ContentValues emailValues(long contactId, EmailInfo email) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype_id", 4);
        values.put("data1", email.getAddress());
        values.put("data2", email.getType());
        values.put("data3", email.getLabel());
        return values;
    }

    public static ContentValues noteValues(long contactId, NoteInfo note) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype_id", 5);
        values.put("data1", note.getNote());
        return values;
    }

    public static ContentValues photoValues(long contactId, PhotoInfo photo) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        // A photo whose type is 1 is stored with mimetype_id 7; any other type gives 6.
        values.put("mimetype_id", photo.getType() == 1 ? 7 : 6);
        values.put("data1", photo.getPath());
        // The boolean is stored as 1 or 0 to fit the integer sync column.
        values.put("sync", photo.isSync() ? 1 : 0);
        return values;
    }
}
