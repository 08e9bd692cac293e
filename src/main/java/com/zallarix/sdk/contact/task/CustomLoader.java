package com.zallarix.sdk.contact.task;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.zallarix.sdk.contact.db.ContactsDbManager;

/**
 * Loads the card list of one account from ContactsDbManager.queryContactList. sortMode 0 orders
 * by name, 1 by last update time.
 */
public class CustomLoader extends CursorLoader {
    private final String accountId;
    private final int sortMode;

    public CustomLoader(Context context, String accountId, int sortMode) {
        super(context);
        this.accountId = accountId;
        this.sortMode = sortMode;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = ContactsDbManager.getInstance(getContext()).queryContactList(accountId, sortMode);
        if (cursor != null) {
            // Fill the window here, off the main thread.
            cursor.getCount();
        }
        return cursor;
    }
}
