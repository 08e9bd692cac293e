/*
 * Reads contacts from the Android contacts provider and copies their details into ContactInfo
 * objects. queryContacts creates one ContactInfo per requested id. It then runs six provider
 * queries in a fixed order (name, organization, website, phone, email, note), each with the same
 * id filter and a different mimetype argument. Each query finds its target object through a shared
 * SparseArray keyed by id, so all rows for one contact land on the same object, and long text is
 * cut to per-field limits. Two small helpers give the sort key column and a filter URI for contact
 * searches.
 */
package com.zallarix.sdk.contact.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.EmailInfo;
import com.zallarix.sdk.contact.model.LabelInfo;
import com.zallarix.sdk.contact.model.NameInfo;
import com.zallarix.sdk.contact.model.NoteInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;
import com.zallarix.sdk.contact.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactQuery {
    public static final String[] projection = // 联系人查询字段
        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

    /**
     * SORT_KEY_PRIMARY exists from API level 11, so older devices get null.
     */
    public static String getSortKeyColumn() {
        return Build.VERSION.SDK_INT >= 11 ? ContactsContract.Contacts.SORT_KEY_PRIMARY : null;
    }

    /**
     * A null or empty filter gives the plain contacts URI. Otherwise the text is percent-encoded
     * as one path segment of the filter URI, e.g. "Ann Lee" becomes .../filter/Ann%20Lee.
     */
    public static Uri buildContactFilterUri(String due) {
        return TextUtils.isEmpty(due) ? ContactsContract.Contacts.CONTENT_URI
            : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(due));
    }

    /**
     * 查询手机联系人
     * @param ids 手机联系人ID
     */
    public static List<ContactInfo> queryContacts(Context context, List<Long> ids) {
        // Stays null when ids is null or empty, and no provider query is made then.
        List<ContactInfo> result = null;
        if (ids != null && ids.size() != 0) {
            result = new ArrayList<ContactInfo>();
            SparseArray<ContactInfo> contactInfoSparseArray = new SparseArray<ContactInfo>();
            StringBuilder part = new StringBuilder(" IN (");
            // Each id adds one ContactInfo to the result, in input order, whether or not the
            // provider has any row for it. With a duplicate id the list gets two objects, but the
            // map keeps only the later one, so only that one is filled.
            for (Long id: ids) {
                part.append(id).append(",");

                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setLocalId(id);
                // Every object is tagged with the current account id, turned into a string.
                contactInfo.setUserInfo(new UserInfo("" + Account.getCurrentAccountId()));
                result.add(contactInfo);
                contactInfoSparseArray.put(id.intValue(), contactInfo);
            }
            // Drops the trailing comma: ids 3 and 7 give " IN (3,7,", then " IN (3,7", and after
            // the closing parenthesis " IN (3,7)".
            part.deleteCharAt(part.length() - 1);
            // The ids are written into the SQL text and only the mimetype is a bound argument, so
            // one clause serves all six queries with a different selection argument each time.
            String whereClause = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Nickname.CONTACT_ID + part.append(")").toString();

            // 查询联系人姓名
            String[] columns = new String[] {
                ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
            };
            // Name query: the last non-empty display name seen for a contact wins, cut to 100
            // characters; an empty name leaves the object without NameInfo.
            Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                columns,
                whereClause,
                new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
                null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // The cast matches the int key used when filling the map; rows whose id is
                        // not in the map are skipped.
                        ContactInfo contactInfo = contactInfoSparseArray.get((int) cursor.getLong(0));
                        if (contactInfo == null) {
                            continue;
                        }
                        String displayName = cursor.getString(1);
                        if (!TextUtils.isEmpty(displayName)) {
                            if (displayName.length() > 100) {
                                displayName = displayName.substring(0, 100); // 截取最多100个字符的名称
                            }
                            contactInfo.setNameInfo(new NameInfo(displayName));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // 查询公司/部门/职位
            columns = new String[] {
                ContactsContract.CommonDataKinds.Organization.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.TITLE, // 职位
                ContactsContract.CommonDataKinds.Organization.DEPARTMENT, // 部门
                ContactsContract.CommonDataKinds.Organization.COMPANY, // 公司
                ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION, // 地址
            };
            // Organization query: OFFICE_LOCATION is stored as the address. Each row builds a new
            // OrganizationInfo that replaces any earlier one for the contact.
            cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                columns,
                whereClause,
                new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
                null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContactInfo contactInfo = contactInfoSparseArray.get((int) cursor.getLong(0));
                        if (contactInfo == null) {
                            continue;
                        }
                        OrganizationInfo organization = new OrganizationInfo();
                        String s = cursor.getString(1);
                        if (!TextUtils.isEmpty(s)) {
                            if (s.length() > 300) {
                                s = s.substring(0, 300); // 截取最多300个字符的职位名称
                            }
                            organization.setTitle(s);
                        }
                        s = cursor.getString(2);
                        if (!TextUtils.isEmpty(s)) {
                            if (s.length() > 300) {
                                s = s.substring(0, 300); // 截取最多300个字符的部门名称
                            }
                            organization.setDepartment(s);
                        }
                        s = cursor.getString(3);
                        if (!TextUtils.isEmpty(s)) {
                            if (s.length() > 300) {
                                s = s.substring(0, 300); // 截取最多300个字符的公司名称
                            }
                            organization.setCompany(s);
                        }
                        s = cursor.getString(4);
                        if (!TextUtils.isEmpty(s)) {
                            if (s.length() > 500) {
                                s = s.substring(0, 500); // 截取最多500个字符的地址
                            }
                            organization.setAddress(s);
                        }

                        // A row for which isEmpty() is true leaves the contact's current
                        // organization in place.
                        if (!organization.isEmpty()) {
                            contactInfo.setOrganizationInfo(organization);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // 查询网址
            columns = new String[] {
                ContactsContract.CommonDataKinds.Website.CONTACT_ID,
                ContactsContract.CommonDataKinds.Website.URL,
            };
            // The website query must run after the organization query, because that query replaces
            // the OrganizationInfo object and would drop a URL set earlier.
            cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                columns,
                whereClause,
                new String[] { ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE },
                null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContactInfo contactInfo = contactInfoSparseArray.get((int) cursor.getLong(0));
                        if (contactInfo == null) {
                            continue;
                        }
                        OrganizationInfo organization = contactInfo.getOrganizationInfo();
                        // Only the first non-empty URL is kept; once a URL is set, later website
                        // rows for the contact are ignored. A contact with a website but no
                        // organization gets a new OrganizationInfo holding only the URL.
                        if (organization == null || organization.getUrl() == null) {
                            String url = cursor.getString(1);
                            if (!TextUtils.isEmpty(url)) {
                                if (url.length() > 500) {
                                    url = url.substring(0, 500); // 截取最多500个字符的网址
                                }
                                if (organization == null) {
                                    organization = new OrganizationInfo();
                                    contactInfo.setOrganizationInfo(organization);
                                }
                                organization.setUrl(url);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // 查询手机号码
            columns = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
            };
            // Phone query on the phone content URI; TYPE is converted to the SDK's own type code,
            // which then picks the stored label.
            cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                columns,
                whereClause,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
                null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContactInfo contactInfo = contactInfoSparseArray.get((int) cursor.getLong(0));
                        if (contactInfo == null) {
                            continue;
                        }
                        // A number is added while the contact holds ten or fewer, so up to eleven
                        // are kept; numbers over 50 characters are cut.
                        if (contactInfo.getPhoneInfo().size() <= 10) {
                            String number = cursor.getString(1);
                            if (!TextUtils.isEmpty(number)) {
                                if (number.length() > 50) {
                                    number = number.substring(0, 50); // 截取最多50个字符的号码
                                }
                                int type = LabelInfo.PhoneLabel.typeMapFromSystemToOurs(cursor.getInt(2));
                                String label = LabelInfo.PhoneLabel.getLabel(context, type);
                                contactInfo.addPhoneInfo(new PhoneInfo(number, type, label));
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // 查询邮箱
            columns = new String[] {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
            };
            // Email query reads only the address; the cap works as for phones, keeping up to
            // eleven addresses of at most 500 characters.
            cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                columns,
                whereClause,
                new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
                null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContactInfo contactInfo = contactInfoSparseArray.get((int) cursor.getLong(0));
                        if (contactInfo == null) {
                            continue;
                        }
                        if (contactInfo.getEmailInfo().size() <= 10) {
                            String email = cursor.getString(1);
                            if (!TextUtils.isEmpty(email)) {
                                if (email.length() > 500) {
                                    email = email.substring(0, 500); // 截取最多500个字符的邮箱
                                }
                                // No type column is read, so every email gets type 0 and the same
                                // fixed label.
                                contactInfo.addEmailInfo(new EmailInfo(email, 0, "邮箱"));
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // 查询备注
            columns = new String[] {
                ContactsContract.CommonDataKinds.Note.CONTACT_ID,
                ContactsContract.CommonDataKinds.Note.NOTE,
            };
            // Note query: the last non-empty note for a contact wins, cut to 1000 characters.
            cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                columns,
                whereClause,
                new String[] { ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE },
                null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContactInfo contactInfo = contactInfoSparseArray.get((int) cursor.getLong(0));
                        if (contactInfo == null) {
                            continue;
                        }
                        String note = cursor.getString(1);
                        if (!TextUtils.isEmpty(note)) {
                            if (note.length() > 1000) {
                                note = note.substring(0, 1000); // 截取最多1000个字符的备注
                            }
                            contactInfo.setNoteInfo(new NoteInfo(note));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Each object carries the fields found above; any kind with no provider row stays unset.
        return result;
    }
}
