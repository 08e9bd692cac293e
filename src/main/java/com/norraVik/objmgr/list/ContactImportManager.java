package com.norraVik.objmgr.list;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.staff.ContactMemberAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.viewData.ContactItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the phone book for the import-staff page. Contacts are kept sorted by index letter ("#"
 * and digits first, then A to Z), with the first row of every letter recorded in the section map,
 * keyed by the letter's char code, which is what ContactMemberAdapter looks up.
 */
public class ContactImportManager {
    /** The add-staff page accepts at most this many entries at once. */
    public static final int MAX_SELECTED = 50;

    public interface LoadListener {
        /**
         * Runs on the UI thread once the phone book was read. authorized is false when reading
         * failed, e.g. because the contacts permission was refused.
         */
        void onContactsLoaded(boolean authorized, int count);
    }

    private BaseActivity activity;
    private final HashList<Integer, Integer> sectionData = new HashList<>();
    private final HashList<String, ContactItem2> contactList = new HashList<>();
    private final ArrayList<ContactItem2> selectedList = new ArrayList<>();
    private ContactMemberAdapter adapter = null;
    private LoadListener loadListener = null;
    private volatile boolean released = false;

    public ContactImportManager(BaseActivity activity) {
        this.activity = activity;
    }

    public HashList<Integer, Integer> getSectionData() {
        return sectionData;
    }

    public HashList<String, ContactItem2> getContactList() {
        return contactList;
    }

    public void setAdapter(ContactMemberAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /** Reads the phone book on a worker thread; the listener is told on the UI thread. */
    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContactItem2> contacts = new ArrayList<>();
                boolean ok = readContacts(contacts);
                final boolean authorized = ok;
                final BaseActivity host = activity;
                if (released || host == null) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        applyContacts(contacts);
                        if (loadListener != null) {
                            loadListener.onContactsLoaded(authorized, contacts.size());
                        }
                    }
                });
            }
        }, "ContactImport").start();
    }

    private boolean readContacts(List<ContactItem2> out) {
        BaseActivity host = activity;
        if (host == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = host.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor == null) {
                return false;
            }
            ArrayList<String> seenPhones = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = normalizePhone(cursor.getString(1));
                // Only one entry per number is offered.
                if (TextUtils.isEmpty(phone) || seenPhones.contains(phone)) {
                    continue;
                }
                seenPhones.add(phone);
                out.add(new ContactItem2(name, phone));
            }
            return true;
        } catch (Exception e) {
            Logger2.error("ContactImportManager(readContacts) : " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Drops spaces, dashes and a leading +86 country code. */
    private static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String result = phone.replace(" ", "").replace("-", "");
        if (result.startsWith("+86")) {
            result = result.substring(3);
        }
        return result;
    }

    private void applyContacts(List<ContactItem2> contacts) {
        Collections.sort(contacts, new Comparator<ContactItem2>() {
            @Override
            public int compare(ContactItem2 a, ContactItem2 b) {
                int byLetter = sortKey(a).compareTo(sortKey(b));
                return byLetter != 0 ? byLetter : a.getName().compareTo(b.getName());
            }
        });
        contactList.clear();
        sectionData.clear();
        selectedList.clear();
        for (int i = 0; i < contacts.size(); i++) {
            ContactItem2 item = contacts.get(i);
            contactList.append(item.getPhone(), item);
            int section = item.getCatalog().toUpperCase().charAt(0);
            if (!sectionData.containsKey(section)) {
                sectionData.append(section, i);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Letters sort after "#" and digits. */
    private static String sortKey(ContactItem2 item) {
        String catalog = item.getCatalog().toUpperCase();
        char c = catalog.charAt(0);
        return (c >= 'A' && c <= 'Z' ? "1" : "0") + catalog;
    }

    /** Refused once MAX_SELECTED entries are selected; a toast tells the user. */
    public boolean addSelected(ContactItem2 item) {
        if (selectedList.contains(item)) {
            return true;
        }
        if (selectedList.size() >= MAX_SELECTED) {
            if (activity != null) {
                activity.showToast(activity.getString(com.zallarix.iminc.R.string.max_add_staff) + MAX_SELECTED
                        + activity.getString(com.zallarix.iminc.R.string.max_add_staff_per));
            }
            return false;
        }
        selectedList.add(item);
        return true;
    }

    public void removeSelected(ContactItem2 item) {
        selectedList.remove(item);
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public List<ContactItem2> getSelectedList() {
        return selectedList;
    }

    /** Stops delivering results; the lists are kept so a visible page can still draw them. */
    public void release() {
        released = true;
        loadListener = null;
    }
}
